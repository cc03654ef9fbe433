/*
 * Builds the bottom tab bar and its fragment pages for the main screen, picking a four-tab consult
 * layout or a four-tab doctor layout from the signed-in user's role and whether a display id is
 * present. The constructor restores the saved tab index and then calls initTab, which fills
 * tabInfos, sets up the bottom layout, wires a selection listener and binds the fragment view to
 * the same list. The shared tabInfos list and currentItemIndex keep bar, pages and saved state in
 * step, and setMessageNum uses them to badge the message tab and refresh it.
 */
package com.zendemex.ws.ui2

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.config.AppConfig
import app.consult.prefs.ChatPrefs
import app.tab.TabFragmentSwitcher
import app.tab.TabLayout
import app.util.ResourceUtil
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.tab.bottom.RainTabBottomInfo
import com.zendemex.doctor.health_ui.tab.bottom.RainTabBottomLayout
import com.zendemex.doctor.health_ui.tab.common.RainTabFragmentView
import app.base.provider.ActivityProvider
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.doctor.ui.message.list.MessageSystemFragment
import com.zendemex.ws.ui.DoctorMainActivity
import com.zendemex.ws.ui.check.NonLoginDataFragment
import com.zendemex.ws.ui.check.NonLoginDoctorMeFragment
import com.zendemex.ws.ui.check.NonLoginDoctorWorkFragment
import com.zendemex.ws.ui.check.NonLoginPatientFragment
import com.zendemex.ws.ui.me.ConsultMeFragment
import com.zendemex.ws.ui.me.DoctorMeFragment
import com.zendemex.ws.ui.order.OrderListFatherFragment
import com.zendemex.ws.ui.patient.PatientMessageListFragment
import com.zendemex.ws.ui.statistics.DataStatisticsFragment
import com.zendemex.ws.ui.work.ConsultWorkFragment
import com.zendemex.ws.ui.work.DoctorWorkFragment

class DoctorLogic {
    val provider: ActivityProvider
    val context: Activity
    /**
     * Holds the tabs in display order; a tab's index here is its page index in the fragment view
     * and the number saved in the instance state.
     */
    private val tabInfos = ArrayList<RainTabBottomInfo<*>>()
    private val bottomTabView : RainTabBottomLayout

    /**
     * Consult layout: work, order, message and me tabs at indexes 0 to 3; setMessageNum and the
     * selection listener rely on the message tab being at index 2.
     */
    private fun initConsultTabs() {
        val session = CurrentData.user()
        val member = session.memberBean
        val doctorId = member.consultId
        //创建首页tab
        consultWorkTab = RainTabBottomInfo("工作台",
            R.drawable.bottom_home_n_consult,
            R.drawable.bottom_home_s_consult)
        consultWorkTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        consultWorkTab?.setFragment(ConsultWorkFragment())
        //订单
        consultOrderTab = RainTabBottomInfo("订单",
            R.drawable.bottom_order_n_consult,
            R.drawable.bottom_order_s_consult)
        consultOrderTab?.setTextStyle(com.zendemex.base.R.color.color_333333, com.zendemex.base.R.color.color_333333, 12f, 12f)
        // The order page gets a route string with the member's consult id appended as doctorId.
        consultOrderTab?.setFragment(
            OrderListFatherFragment.newInstance("zdhealth://doctor/order/home?containerId=20114&pageType=1001&appBusinessId=101&type=1&doctorId=${doctorId}",false))
        //消息列表
        consultMessageTab = RainTabBottomInfo("消息",
            R.drawable.bottom_msg_n_consult,
            R.drawable.bottom_msg_s_consult)
        consultMessageTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        // The message page gets the consult id only for role types 1 or 2; any other role passes
        // null.
        var doctorID : String?
        if (ChatPrefs.instance.roleType == 1 || ChatPrefs.instance.roleType == 2){
            doctorID = doctorId
        }else{
            doctorID = null
        }
        consultMessageTab?.setFragment(MessageSystemFragment.newInstance(doctorID,true))
        //我的tab
        consultMeTab = RainTabBottomInfo("我的",
            R.drawable.bottom_me_n_consult,
            R.drawable.bottom_me_s_consult)
        consultMeTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        consultMeTab?.setFragment(ConsultMeFragment())
        // Clearing first means a repeated call replaces the list instead of adding four more tabs.
        tabInfos.clear()
        tabInfos.add(consultWorkTab!!)
        tabInfos.add(consultOrderTab!!)
        tabInfos.add(consultMessageTab!!)
        tabInfos.add(consultMeTab!!)

    }

    /**
     * Doctor layout: work, visit, data and me tabs; without a display id each tab gets its
     * non-login fragment in place of the real one.
     */
    private fun initDoctorTabs() {
        doctorWorkTab = RainTabBottomInfo("工作台",
            R.drawable.bottom_home_n_dr,
            R.drawable.bottom_home_s_dr)
        doctorWorkTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)

        if (CurrentData.user().hasDisplayId()){
            doctorWorkTab?.setFragment(DoctorWorkFragment())
        }else{
            doctorWorkTab?.setFragment(NonLoginDoctorWorkFragment())
        }

        doctorVisitTab = RainTabBottomInfo("来访",
            R.drawable.bottom_patient_n_dr,
            R.drawable.bottom_patient_s_dr)
        doctorVisitTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        if (CurrentData.user().hasDisplayId()){
            doctorVisitTab?.setFragment(PatientMessageListFragment())
        }else{
            doctorVisitTab?.setFragment(NonLoginPatientFragment())
        }

        doctorDataTab = RainTabBottomInfo("数据",
            R.drawable.bottom_data_n_dr,
            R.drawable.bottom_data_s_dr)
        doctorDataTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        if (CurrentData.user().hasDisplayId()){
            doctorDataTab?.setFragment(DataStatisticsFragment())
        }else{
            doctorDataTab?.setFragment(NonLoginDataFragment())
        }

        doctorMeTab = RainTabBottomInfo("我的",
            R.drawable.bottom_me_n_dr,
            R.drawable.bottom_me_s_dr)
        doctorMeTab?.setTextStyle(
            com.zendemex.base.R.color.color_333333,com.zendemex.base.R.color.color_333333, 12f, 12f)
        if (CurrentData.user().hasDisplayId()){
            doctorMeTab?.setFragment(DoctorMeFragment())
        }else{
            doctorMeTab?.setFragment(NonLoginDoctorMeFragment())
        }

        tabInfos.clear()
        tabInfos.add(doctorWorkTab!!)
        tabInfos.add(doctorVisitTab!!)
        tabInfos.add(doctorDataTab!!)
        tabInfos.add(doctorMeTab!!)


    }


    private fun configDoctorPage() {
    }

    /**
     * Needs the activity layout to contain tab_view and tab_fragment_view, because both are looked
     * up and cast here and in initTab.
     */
    constructor(provider: ActivityProvider, context: Activity,
                savedInstanceState: Bundle?) {
        this.provider = provider
        this.context = context
        bottomTabView= provider.findViewById<View>(R.id.tab_view) as RainTabBottomLayout
        if (savedInstanceState != null) {
            // Restores the tab chosen before recreation, defaulting to 0; for example a saved 2 in
            // the doctor layout reopens the data tab.
            currentItemIndex = savedInstanceState.getInt(CURRENT_INDEX_KEY,0)
        }
        initTab()


    }
    private var messageNum : Int = 0

    /**
     * With a display id, role 1 builds consult tabs, role 5 builds doctor tabs, role 2 builds
     * nothing, and any other role opens the identity page; with no display id the doctor layout is
     * built with non-login pages.
     */
    fun initTab() {
        // 判断角色是医生还是接诊医生
        if (CurrentData.user().hasDisplayId()){
            when (ChatPrefs.instance.roleType){
                1 ->{
                    initConsultTabs()
                }
                // Returns before the bar and fragment view are configured, so this role gets an
                // empty tab list and no listener.
                2 ->{
                    // 暂不配置页签
                    return
                }
                5 ->{
                    initDoctorTabs()
                }
                else ->{
                    // 暂时没开通身份
                    WebActivity.start(context,AppConfig.AppState.identityAuthUrl,"身份",true)
                    // Leaves the bar unconfigured after opening the identity web page.
                    return
                }
            }
        }else{
            initDoctorTabs()
        }

        val fragmentView =  provider.findViewById<View>(R.id.tab_fragment_view) as RainTabFragmentView
        // Bar styling must be set before inflateTabs creates the tab views.
        bottomTabView.setBottomTabHeight(49)
        bottomTabView.setTabAlpha(1f)
        bottomTabView.setBottomDividerColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_black_10))
        bottomTabView.setUseSelfBg(false)
        bottomTabView.setTabBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.white))
        bottomTabView!!.inflateTabs(tabInfos)
        // Selects the restored tab, so currentItemIndex must be a valid index into the list just
        // built.
        bottomTabView!!.defaultSelected(tabInfos[currentItemIndex])

        bottomTabView!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener<RainTabBottomInfo<*>> {
            override fun onTabSelected(i: Int, preInfo: RainTabBottomInfo<*>, nextInfo: RainTabBottomInfo<*>) {
                if (ChatPrefs.instance.roleType == 1){
                    // 医生端消息刷新
                    if (context is DoctorMainActivity){
                        // For role 1, selecting index 0 (work) or 2 (message) asks the main
                        // activity to refresh.
                        if (i == 0 || i == 2) {
                            context.refresh()
                        }
                    }
                }else if (ChatPrefs.instance.roleType == 5){
                    // 医生端
                    if (context is DoctorMainActivity){
                        // For role 5, selecting index 0 (work) or 1 (visit) triggers the refresh.
                        if (i == 0 || i == 1) {
                            context.refresh()
                        }
                    }
                }
                fragmentView.setCurrentItem(i)
                // Storing the index here keeps onSaveInstanceState and the message refresh check
                // in setMessageNum in step with the visible page.
                currentItemIndex = i
                bottomTabView!!.setOutCareSelect(false)
            }

        })

        // The adapter is built from the same tabInfos list, so page positions match tab positions.
        fragmentView.setAdapter(
            TabFragmentSwitcher(provider.getSupportFragmentManager(), tabInfos))
        fragmentView.setCurrentItem(currentItemIndex)
    }
    fun currentSelectPos() : Int{
        // Returns 0 when no tab is selected; otherwise it is the tab's position in tabInfos, or -1
        // if that tab is not in the list.
        return if (bottomTabView.currentTabInfo == null) 0 else tabInfos.indexOf(bottomTabView.currentTabInfo)
    }

    /**
     * Writes the index that the constructor reads back under the same key.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_INDEX_KEY, currentItemIndex)
    }

    /**
     * Starts at 0 and is set from the saved state in the constructor, then from each tab
     * selection.
     */
    private var currentItemIndex = 0

    fun getMessageNum() : Int {
        return messageNum
    }

    /**
     * The badge is set only when the consult layout was built; the count is stored in either case.
     */
    fun setMessageNum(num: Int){
        this.messageNum = num
        // 判断是否有
        if (consultMessageTab != null){
            val findTabView = bottomTabView.findTab(consultMessageTab)
            findTabView?.setBadgeCount(num)
            // 角色是接诊医生并且处于消息页面，加载接口刷新系统消息列表
            if (ChatPrefs.instance.roleType == 1 && currentItemIndex == 2 && (consultMessageTab?.fragment as  MessageSystemFragment).shouldLoad()){
                val consultId = CurrentData.user().memberBean.consultId
                // Skips an empty consult id and one holding the literal text "null".
                if (!consultId.isNullOrEmpty() && consultId != "null") {
                    (consultMessageTab?.fragment as MessageSystemFragment).refreshQueue.refresh(
                        false,consultId
                    ,false)
                }
            }
        }
    }
    fun switchTo(pos:Int){
        // A position past the last tab is ignored, so calling switchTo(4) with four tabs does
        // nothing.
        if (pos > tabInfos.size-1) return
        bottomTabView!!.defaultSelected(tabInfos[pos])
    }

    /**
     * Each tab field stays null until its layout's init method runs, so the consult fields remain
     * null in the doctor layout.
     */
    private var consultWorkTab: RainTabBottomInfo<Int>? = null
    private var doctorWorkTab: RainTabBottomInfo<Int>? = null
    private var consultMessageTab : RainTabBottomInfo<Int>? = null
    private var doctorVisitTab : RainTabBottomInfo<Int>?= null
    private var consultOrderTab: RainTabBottomInfo<Int>?= null
    private var consultMeTab: RainTabBottomInfo<Int>? = null
    private var doctorDataTab: RainTabBottomInfo<Int>?= null
    private var doctorMeTab: RainTabBottomInfo<Int>? = null

    /**
     * CURRENT_INDEX_KEY is the bundle key shared by the constructor and onSaveInstanceState.
     */
    companion object {
        const val CURRENT_INDEX_KEY = "current_index"

    }
}
