/*
 * Turns app scheme URLs into screen launches. `parseUrl` rewrites the custom scheme prefixes into
 * an http URL so that `java.net.URL` can split off the path and query. `dispatch` first checks a
 * login flag stored in `ROUTES`, then switches on the path: it opens main tabs, passes named query
 * values, the origin URL or a page type through `RouteBuilder`, and sends any unmatched path to
 * the web screen. `ROUTES` is a static concurrent map filled by `registerRoutes` and
 * `SchemeRegistrar`. It must hold a path before that path is resolved through it, and because all
 * state is static, every instance shares it.
 */
package app.card.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.consult.prefs.ChatPrefs;
import app.consult.prefs.LogUtil;
import com.zendemex.base.util.StringUtil;
import app.consult.router.RouteBuilder;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.bean.MainAcStateEvent;
import com.zendemex.doctor.bean.event.LoginStateEvent;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.ui.login.BeforeLoginIdentitySelectActivity;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;

import app.login.LoginRouter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class SchemeRouter {
    public static SchemeRouter instance;

    /**
     * Lazily creates the shared instance with a double check under the class lock. DEFAULT is a
     * separate object, but it behaves identically because the class keeps no instance fields.
     */
    public static SchemeRouter getInstance() {
        if (instance == null) {
            synchronized (SchemeRouter.class) {
                if (instance == null) {
                    instance = new SchemeRouter();
                }
            }
        }
        return instance;
    }

    public static final SchemeRouter DEFAULT = new SchemeRouter();

    public static SchemeRouter getDefault() {
        return DEFAULT;
    }

    /**
     * 跳转页面地址集合
     */

    public static final String HOME = "/home";//首页
    /**
     * Each path constant is compared with URL.getPath() after parseUrl, so it starts with '/' and
     * holds no query.
     */
    public static final String MSG = "/msg";//消息页
    public static final String MY = "/my"; //我的页面
    public static final String DOCTOR_HOME = "/doctor/home"; //医生端首页
    public static final String RECORD_TO_SAVE = "/record/to_save";
    public static final String LOGIN_HEALTH = "/login/health";
    public static final String CONSULT_ORDER_INTO_ROOM = "/consult/order_into_room";
    public static final String IM_TO_CUSTOM = "/im/toCustom";
    public static final String ROOM_INTO = "/room/into";//聊天界面
    public static final String MY_CONSULT_DETAIL = "/my/consult/detail";// 我的咨詢
    public static final String COMMON_LIST = "/common/list";
    public static final String CUSTOM_CONSULT_ORDER = "/custom/consult/order";
    public static final String MY_CONSULT_HOME = "/my/consult/home";
    public static final String BILL_LIST = "/bill/list";//账单列表

    public static final String ACCOUNT_DETAIL = "/account/detail";//单条账单详情
    public static final String MESSAGE_SYSTEM = "/message/system";//系统消息
    public static final String MY_INQUIRY_HOME = "/my/inquiry/home";
    public static final String MY_INQUIRY_DETAIL = "/my/inquiry/detail";
    public static final String MY_REGISTER_DETAIL = "/my/register/detail";
    public static final String MY_LONG_CONSULT_DETAIL = "/my/long/consult/detail";
    public static final String DOCTOR_ORDER_HOME = "/doctor/order/home";//订单列表
    public static final String DOCTOR_INCOME_VISITOR = "/doctor/my/income/visitor";//收入~访客列表
    public static final String DOCTOR_CASE_FILE_LIST = "/doctor/my/case/file/list";//医生的患者档案列表

    public static final String ORDER_DETAIL = "/order/detail";//订单详情
    public static final String DOCTOR_ADD_CASE = "/doctor/addCase";//新增患者档案
    public static final String QUICK_INQUIRY = "/quick/inquiry";//快速问诊

    public static final String USER_DETAIL = "/user/user_detail";
    public static final String CUSTOM_CONSULT_PAY_ORDER = "/custom/consult/pay/order";

    public static final String LOGIN = "/login";
    public static final String DOCTOR_CASE_MODIFY_RECORD = "/doctor/case/modify/record";//维护病历记录
    public static final String DOCTOR_CASE_SEE_RECORD = "/doctor/case/see/record";//查看病历记录
    public static final String DOCTOR_CASE_ADD_RECORD = "/doctor/case/add/record";//添加病历记录
    public static final String DOCTOR_CASE_RECORD_WRITE = "/doctor/case/record/write"; //续填写病历记录页面

    /**
     * Handled only inside dispatch; it has no ROUTES entry.
     */
    public static final String LOGOUT = "/__logout__";//退出登录

    /**
     * 路由注册表
     */
    public static final ConcurrentHashMap<String, String> ROUTES = new ConcurrentHashMap<>();


    /**
     * url格式转换
     */
    public URL parseUrl(String schemeUrl) {
        if (schemeUrl == null) {
            return null;
        }
        String http = schemeUrl.replace("zdhealth:/", "http://app-host.example")
                .replace("somou:/", "http://app-host.example");
        URL uri = null;
        try {
            uri = new URL(http);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * 普通容器路由，常用容器路由
     */
    private void openMainTab(Context context, String schemeUrl) {
        // For role types other than 1 and 2, MSG does not open the tab. A logged-in user goes to
        // system messages, and anyone else goes to login.
        if (schemeUrl.equals(MSG)) {
            int cardType = ChatPrefs.INSTANCE.getRoleType();
            if (cardType != 1 && cardType != 2) {
                if (CurrentData.getInstance().isLogin()) {
                    LoginRouter.INSTANCE.openUrl(context,
                            "zdhealth://message/system", null);
                } else {
                    LoginRouter.INSTANCE.dispatchLogin(context, 0, null);
                }

                return;
            }
        }
        Intent intent = null;
        switch (schemeUrl) {
            case HOME:
                intent = new Intent(context, DoctorMainActivity.class);
                // Each tab sends its index twice, through EventBus and as the "point" extra: HOME
                // is 0, MSG is 2 and MY is 3.
                EventBus.getDefault().post(new MainAcStateEvent(0));
                intent.putExtra("point", 0);
                break;
            case MSG:
                intent = new Intent(context, DoctorMainActivity.class);
                EventBus.getDefault().post(new MainAcStateEvent(2));
                intent.putExtra("point", 2);
                break;
            case MY:
                intent = new Intent(context, DoctorMainActivity.class);
                EventBus.getDefault().post(new MainAcStateEvent(3));
                intent.putExtra("point", 3);
                break;

        }
        // Only dispatch calls this, and only with HOME, MSG or MY, so intent is always set here.
        context.startActivity(intent);
    }


    /**
     * Must run before dispatch resolves these paths, because openWithParams and openWithOrigin
     * navigate to ROUTES.get(path). put overwrites, so a later SchemeRegistrar call for the same
     * path replaces an entry made here.
     */
    public void registerRoutes() {
        ROUTES.put(HOME, RouteNames.doctorMainActivityName);
        ROUTES.put(MSG, RouteNames.doctorMainActivityName);
        ROUTES.put(MY, RouteNames.doctorMainActivityName);
        ROUTES.put(DOCTOR_HOME, RouteNames.doctorMainActivityName);
        ROUTES.put(RECORD_TO_SAVE, RouteNames.counselorCheckInActivityName);
        ROUTES.put(LOGIN_HEALTH, RouteNames.healthLoginActivityName);
        ROUTES.put(CONSULT_ORDER_INTO_ROOM, RouteNames.consultWaitActivityName);
        ROUTES.put(IM_TO_CUSTOM, RouteNames.chatActivityName);
        ROUTES.put(BILL_LIST, RouteNames.billListActivityName);
        ROUTES.put(ACCOUNT_DETAIL, RouteNames.billDetailActivityName);
        ROUTES.put(MESSAGE_SYSTEM, RouteNames.messageActivityName);
        ROUTES.put(MY_INQUIRY_DETAIL, RouteNames.myInquiryDetailActivityName);
        ROUTES.put(MY_REGISTER_DETAIL, RouteNames.registerDetailActivityName);
        ROUTES.put(ORDER_DETAIL, RouteNames.orderDetailActivityName);
        ROUTES.put(DOCTOR_ADD_CASE, RouteNames.addPatientCaseActivityName);
        ROUTES.put(QUICK_INQUIRY, RouteNames.imOnlineInquiryActivityName);
        ROUTES.put(MY_CONSULT_DETAIL, RouteNames.myConsultDetailActivityName);
        ROUTES.put(DOCTOR_CASE_MODIFY_RECORD, RouteNames.maintainCaseRecordActivityName);
        ROUTES.put(DOCTOR_CASE_SEE_RECORD, RouteNames.seeCaseRecordActivityName);
        ROUTES.put(DOCTOR_CASE_ADD_RECORD, RouteNames.doctorAddCaseActivityName);

    }

    private void openDoctorHome(Context context, String schemeUrl) {
        Intent intent = null;
        switch (schemeUrl) {
            case DOCTOR_HOME:
                intent = new Intent(context, DoctorMainActivity.class);
                break;

        }
        // Only dispatch calls this, with DOCTOR_HOME, so intent is set.
        context.startActivity(intent);
    }


    /**
     * 查询表中是否需要登录
     */
    private boolean isLoginRequired(URL uri) {
        String uriPath = uri.getPath();
        String value = ROUTES.get(uriPath);
        if (!TextUtils.isEmpty(value)) {
            // Route values may carry a flag after '&'. For example, "name&true" splits into
            // ["name","true"] and returns true; a plain "name" or an unregistered path returns
            // false.
            String[] split = value.split("&");
            if (split.length > 1) {
                return String.valueOf(split[1]).equals("true");
            }
        }
        return false;
    }

    /**
     * 对外全局接口，开放scheme跳转
     */
    public void openScheme(Activity activity, String schemeUrl, int requestCode, Object... extras) {
        // Checks that the URL parses, then hands off to open(Activity, …), which parses it again.
        LogUtil.e("somao--", "  schemeurl  " + schemeUrl);
        if (schemeUrl == null) {
            return;
        }
        URL uri = parseUrl(schemeUrl);
        if (uri == null) {
            return;
        }
        LogUtil.e("somao--", " uri.getPath  " + uri.getPath());
        open(activity, schemeUrl, requestCode, extras);
    }


    /**
     * 等号后面的值是否有效
     */
    private boolean isValidQueryParam(String query) {
        if (query == null) {
            return false;
        }
        // Looks at the text after the first '=': "id=5" is valid, while "id=null" is not.
        String[] split = query.split("=");
        if (split[1].equals("null") || split[1].equals("")) {
            return false;
        }
        return true;
    }

    /**
     * 对外全局接口，开放scheme跳转
     */
    public void open(Context context, String schemeUrl) {
        if (schemeUrl == null) {
            return;
        }
        // Casting to Object[] makes extra itself null rather than a one-element array holding
        // null; ROOM_INTO in dispatch tests extra == null.
        dispatch(context, schemeUrl, (Object[]) null);
    }

    /**
     * 对外全局接口，开放scheme跳转
     */
    public void open(Context context, String schemeUrl, int tabIndex) {
        if (schemeUrl == null) {
            return;
        }
        // tabIndex and null become extra = {tabIndex, null}. dispatch reads extra only for
        // ROOM_INTO, where a non-UserBean first element opens nothing.
        dispatch(context, schemeUrl, tabIndex, (Object) null);
    }

    /**
     * 对外全局接口，开放scheme跳转
     */
    public void open(Activity activity, String schemeUrl, int requestCode, Object... extras) {
        if (schemeUrl == null) {
            return;
        }
        URL uri = parseUrl(schemeUrl);
        if (uri == null) {
            return;
        }
        // Only USER_DETAIL uses requestCode, through navigateForResult with userId and position;
        // every other path goes to dispatch and the code is dropped.
        switch (uri.getPath()) {
            case USER_DETAIL://用户详情
                openWithParams(activity, uri, requestCode, "userId", "position");
                break;
            default:
                dispatch(activity, schemeUrl, extras);
                break;
        }
    }


    public void openLogin(Context context, Map<String, String> params) {
        StringBuilder url = new StringBuilder("zdhealth:/" + LOGIN);
        char separator = '?';
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
                separator = '&';
            }
        }
        dispatch(context, url.toString());
    }

    public void dispatch(Context context, String schemeUrl, Object... extra) {
        LogUtil.e("somao--", "  schemeurl  " + schemeUrl);
        if (schemeUrl == null) {
            return;
        }
        URL uri = parseUrl(schemeUrl);
        if (uri == null) {
            return;
        }
        // The login check comes before the path switch. A route whose ROUTES value ends in "&true"
        // goes to login, and the target itself is not opened.
        if (isLoginRequired(uri)) {
            LoginRouter.INSTANCE.dispatchLogin(context, 0, null);
            return;
        }
        switch (uri.getPath()) {
            case HOME://首页
            case MSG:
            case MY:
                openMainTab(context, uri.getPath());
                break;
            case DOCTOR_HOME://医生首页
                openDoctorHome(context, uri.getPath());
                break;
            case MESSAGE_SYSTEM://系统消息
                openWithParams(context, uri);
                break;
            case USER_DETAIL://用户详情
                openWithParams(context, uri, "userId");
                break;
            case LOGIN://登录
            case LOGIN_HEALTH://登录
                // The identity-selection screen receives the full original scheme URL.
                BeforeLoginIdentitySelectActivity.launcher.start(context, 0, schemeUrl);
                break;
            case LOGOUT://退出登录
                // Logging out posts LoginStateEvent(1); it does nothing when no user is logged in.
                if (CurrentData.getInstance().isLogin()) {
                    LogUtil.e("userEvent", "Scheme退出登录");
                    CurrentData.user().logout();
                    EventBus.getDefault().post(new LoginStateEvent(1));
                }
                break;
            case IM_TO_CUSTOM:
                // When not logged in, the scheme URL goes to identity selection; otherwise the
                // chat route opens with start=1.
                if (!CurrentData.getInstance().isLogin()) {//未登录跳转登录
                    BeforeLoginIdentitySelectActivity.launcher.start(context, 0, schemeUrl);
                    return;
                } else {
                    RouteBuilder.create().with("start", 1).navigate(ROUTES.get(IM_TO_CUSTOM), false, context);
                }
                break;
            case RECORD_TO_SAVE:
                // parseUrl(schemeUrl) rebuilds the same URL as uri.
                openWithParams(context, parseUrl(schemeUrl), "orderId");
                break;
            case ORDER_DETAIL:
                openWithParams(context, parseUrl(schemeUrl), "orderId", "businessId");
                break;
            case DOCTOR_ADD_CASE:
                openWithParams(context, parseUrl(schemeUrl), "caseId");
                break;
            case MY_INQUIRY_DETAIL:
                openWithParams(context, parseUrl(schemeUrl), "orderId", "inquiryId");
                break;
            case MY_CONSULT_DETAIL:
                openWithParams(context, parseUrl(schemeUrl), "orderId", "status", "userId", "fromType");
                break;
            case ROOM_INTO:
                // Needs a UserBean as the first extra, and silently does nothing without one.
                // Exactly two extras, whatever the second one holds, select the five-argument
                // start.
                if (extra == null || extra.length == 0 || !(extra[0] instanceof ChatCommentBean.UserBean)) {
                    break;
                }
                ChatCommentBean.UserBean doctor = (ChatCommentBean.UserBean) extra[0];
                if (extra.length == 2) {
                    ChatActivity.start(context, 0, doctor.getUser_id(), doctor, true);
                } else {
                    ChatActivity.start(context, 0, doctor.getUser_id(), doctor);
                }
                break;
            case CONSULT_ORDER_INTO_ROOM:
            case QUICK_INQUIRY:
            case CUSTOM_CONSULT_PAY_ORDER:
            case DOCTOR_CASE_MODIFY_RECORD:
            case DOCTOR_CASE_SEE_RECORD:
            case DOCTOR_CASE_ADD_RECORD:
            case MY_REGISTER_DETAIL:
            case MY_LONG_CONSULT_DETAIL:
                // These paths pass only the caller's class name and the untouched scheme URL to
                // their registered route.
                openWithOrigin(context, uri, schemeUrl);
                break;
            case COMMON_LIST:
                // Each path passes its own type code. openWithPageType navigates only when
                // containerId contains the code tied to that type, and a type with no branch there
                // opens nothing.
                openWithPageType(context, uri, schemeUrl, 3);
                break;
            case CUSTOM_CONSULT_ORDER:
                openWithPageType(context, uri, schemeUrl, 6);
                break;
            case MY_CONSULT_HOME:
                openWithPageType(context, uri, schemeUrl, 7);
                break;
            case BILL_LIST:
                openWithPageType(context, uri, schemeUrl, 10);
                break;
            //单条账单详情
            case ACCOUNT_DETAIL:
                openWithParams(context, uri, "detailId");
                break;
            case MY_INQUIRY_HOME:
                openWithPageType(context, uri, schemeUrl, 13);
                break;
            case DOCTOR_ORDER_HOME:
                openWithPageType(context, uri, schemeUrl, 14);
                break;
            case DOCTOR_INCOME_VISITOR:
                openWithPageType(context, uri, schemeUrl, 15);
                break;
            case DOCTOR_CASE_FILE_LIST:
                openWithPageType(context, uri, schemeUrl, 16);
                break;
            default:
                // 其他地址用网页打开
                Intent intent = new Intent(context, WebActivity.class);
                // The web screen gets the rewritten http form from uri.toString(), not the
                // original scheme string.
                intent.putExtra("url", uri.toString());
                intent.putExtra("html_title", true);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * 加入containerId或则pageType参数
     */
    public void openWithPageType(Context context, URL uri, String schemeUrl, int type) {
        Map<String, String> query = parseQuery(uri);
        String pageType = query.get("pageType");
        String containerId = query.get("containerId");
        if (TextUtils.isEmpty(pageType)) {
            pageType = "1001";
        }
        // A URL without containerId opens nothing.
        if (TextUtils.isEmpty(containerId)) {
            return;
        }
        // pageType was defaulted above, so requireNonNull cannot throw; only "1001" leads to any
        // navigation.
        switch (Objects.requireNonNull(pageType)) {
            case "1001":
                if (type == 3) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                } else if (type == 7) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20106"))
                        builder.navigate(RouteNames.myConsultListActivityName, false, context);
                } else if (type == 10) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20112"))
                        builder.navigate(RouteNames.billListActivityName, false, context);
                } else if (type == 13) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20117"))
                        builder.navigate(RouteNames.myInquiryHomeListActivityName, false, context);
                } else if (type == 14) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20114"))
                        builder.navigate(RouteNames.orderListActivityName, false, context);
                } else if (type == 15) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20118"))
                        builder.navigate(RouteNames.myIncomeVisitorActivityName, false, context);
                } else if (type == 16) {
                    RouteBuilder builder = RouteBuilder.create();
                    builder.with("containerId", containerId);
                    builder.with("originUrl", schemeUrl);
                    if (containerId.contains("20119"))
                        builder.navigate(RouteNames.myCaseListActivityName, false, context);
                }
                break;
            case "1002":
                break;
            default:
                break;
        }
    }

    public void openWithParams(Context context, URL uri, String... params) {
        // The caller is identified by the local class name of the current top activity, sent as
        // "simpleName"; this needs ActivityTaskManager to have a top activity.
        String simpleName = ActivityTaskManager.Companion.getInstance().getTopActivity().getLocalClassName();
        Map<String, String> query = parseQuery(uri);
        RouteBuilder builder = RouteBuilder.create();
        if (!query.isEmpty()) {
            // Only the listed names are copied. A name absent from the query is passed with a null
            // value, and an empty query adds none.
            for (String param : params) {
                String value = query.get(param);
                builder.with(param, value);
            }
        }
        builder.with("simpleName", simpleName);
        // The route name is looked up by path, so the path must already be in ROUTES.
        builder.navigate(ROUTES.get(uri.getPath()), false, context);
    }

    public void openWithOrigin(Context context, URL uri, String schemeUrl) {
        String simpleName = ActivityTaskManager.Companion.getInstance().getTopActivity().getLocalClassName();
        RouteBuilder builder = RouteBuilder.create();
        builder.with("simpleName", simpleName);
        // originUrl is the untouched scheme string, not the rewritten http form.
        builder.with("originUrl", schemeUrl);
        builder.navigate(ROUTES.get(uri.getPath()), false, context);
    }

    public String getQueryParam(URL uri, String key) {
        Map<String, String> query = parseQuery(uri);
        if (!query.isEmpty()) {
            // Returns "" both for a missing key and for a key that parseQuery dropped because its
            // value was empty.
            if (query.containsKey(key)) {
                return query.get(key);
            }
        }
        return "";
    }

    public void openWithParams(Activity activity, URL uri, int requestCode, String... params) {
        // The for-result counterpart of the Context overload, with the same parameter copying; the
        // opened screen reports back to activity under requestCode.
        String simpleName = ActivityTaskManager.Companion.getInstance().getTopActivity().getLocalClassName();
        Map<String, String> query = parseQuery(uri);
        RouteBuilder builder = RouteBuilder.create();
        if (!query.isEmpty()) {
            for (String param : params) {
                String value = query.get(param);
                builder.with(param, value);
            }
        }
        builder.with("simpleName", simpleName);
        builder.navigateForResult(ROUTES.get(uri.getPath()), false, activity, requestCode);
    }


    /**
     * Values are not percent-decoded. A query with no '=' gives an empty map.
     */
    public static Map<String, String> parseQuery(URL uri) {
        String query = uri.getQuery();
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isEmpty(query)) {
            return map;
        }
        try {
            if (!query.isEmpty() && query.contains("&") && query.contains("=")) {
                String[] split = query.split("&");
                for (String s : split) {
                    try {
                        // The limit of 2 keeps later '=' signs inside the value. For example,
                        // "a=1&b=&c=x=y" gives {a=1, c=x=y}: the empty b is skipped, and a segment
                        // with no '=' throws on split1[1] and is passed over. A repeated key keeps
                        // its last value.
                        String[] split1 = s.split("=", 2);
                        if (!split1[1].isEmpty()) {
                            map.put(split1[0], split1[1]);
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (!query.isEmpty() && query.contains("=")) {
                // A single pair with no '&' takes this branch and follows the same rules.
                String[] split1 = query.split("=", 2);
                if (!split1[1].isEmpty()) {
                    map.put(split1[0], split1[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
