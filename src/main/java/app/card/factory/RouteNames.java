/*
 * Publishes the class names of app screens as static strings on a RouteTable subclass. Each value
 * is set when the class initializes. Every entry except webActivityName uses the fully qualified
 * name. The fields are not final, so any code can reassign them.
 */
package app.card.factory;

import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.ui.audiovideo.ConsultWaitActivity;
import com.zendemex.doctor.ui.login.HealthLoginActivity;
import com.zendemex.doctor.ui.me.CounselorCheckInActivity;
import com.zendemex.doctor.ui.message.list.MessageActivity;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.consult.MyConsultDetailActivity;
import com.zendemex.ws.ui.consult.MyConsultListActivity;
import com.zendemex.ws.ui.doctor.AddPatientCaseActivity;
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity;
import com.zendemex.ws.ui.doctor.MyInquiryDetailActivity;
import com.zendemex.ws.ui.doctor.MyInquiryHomeListActivity;
import com.zendemex.ws.ui.doctor.register.RegisterDetailActivity;
import com.zendemex.ws.ui.me.visitor.DoctorAddCaseActivity;
import com.zendemex.ws.ui.me.visitor.list.MyCaseListActivity;
import com.zendemex.ws.ui.me.visitor.list.MyIncomeVisitorActivity;
import com.zendemex.ws.ui.me.visitor.record.DoctorMaintainCaseRecordActivity;
import com.zendemex.ws.ui.me.visitor.record.DoctorSeeCaseRecordActivity;
import com.zendemex.ws.ui.order.OrderDetailActivity;
import com.zendemex.ws.ui.order.OrderListNoTopActivity;
import com.zendemex.ws.ui.wallet.BillDetailActivity;
import com.zendemex.ws.ui.wallet.BillListActivity;

import app.core.consult.prefs.RouteTable;

/**
 * 开放路由
 */
public class RouteNames extends RouteTable {

    /**
     * getSimpleName gives only "WebActivity", without the package, so a lookup expecting a fully
     * qualified name will not match it.
     */
    public static String webActivityName = WebActivity.class.getSimpleName();
    /**
     * This and the entries below hold fully qualified names, such as
     * com.zendemex.doctor.ui.audiovideo.ConsultWaitActivity.
     */
    public static String consultWaitActivityName = ConsultWaitActivity.class.getName();
    public static String counselorCheckInActivityName = CounselorCheckInActivity.class.getName();
    public static String chatActivityName = ChatActivity.class.getName();
    public static String doctorMainActivityName = DoctorMainActivity.class.getName();
    public static String healthLoginActivityName = HealthLoginActivity.class.getName();
    // 账单列表
    public static String billListActivityName = BillListActivity.class.getName();
    // 账单详情
    public static String billDetailActivityName = BillDetailActivity.class.getName();
    // 消息
    public static String messageActivityName = MessageActivity.class.getName();
    // 快速问诊列表
    public static String myInquiryHomeListActivityName = MyInquiryHomeListActivity.class.getName();
    // 我的问诊详情
    public static String myInquiryDetailActivityName = MyInquiryDetailActivity.class.getName();
    /**
     * Fully qualified name of RegisterDetailActivity.
     */
    public static String registerDetailActivityName = RegisterDetailActivity.class.getName();
    // 订单列表
    public static String orderListActivityName = OrderListNoTopActivity.class.getName();
    // 订单详情
    public static String orderDetailActivityName = OrderDetailActivity.class.getName();

    // 添加病例
    public static String addPatientCaseActivityName = AddPatientCaseActivity.class.getName();
    /**
     * Fully qualified name of IMOnlineInquiryActivity.
     */
    public static String imOnlineInquiryActivityName = IMOnlineInquiryActivity.class.getName();
    // 我的咨询列表
    public static String myConsultListActivityName = MyConsultListActivity.class.getName();
    // 我的咨询详情
    public static String myConsultDetailActivityName = MyConsultDetailActivity.class.getName();
    /**
     * Fully qualified name of MyIncomeVisitorActivity, with the class name's own capitalisation
     * kept.
     */
    public static String myIncomeVisitorActivityName = MyIncomeVisitorActivity.class.getName();
    public static String myCaseListActivityName = MyCaseListActivity.class.getName();

    /**
     * The field drops the "Doctor" prefix, but the value is still the full name of
     * DoctorMaintainCaseRecordActivity.
     */
    public static String maintainCaseRecordActivityName = DoctorMaintainCaseRecordActivity.class.getName();
    /**
     * Likewise, this value is the full name of DoctorSeeCaseRecordActivity.
     */
    public static String seeCaseRecordActivityName = DoctorSeeCaseRecordActivity.class.getName();

    /**
     * Keeps the class's "Doctor" prefix, unlike the two case-record entries above.
     */
    public static String doctorAddCaseActivityName = DoctorAddCaseActivity.class.getName();


}
