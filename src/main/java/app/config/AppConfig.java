/*
 * Central home for app-wide constants and process-wide session state, grouped into nested static
 * classes. Most groups are plain ints or strings used as codes, keys and ids, and several groups
 * are non-final, so any caller can reassign them. AppState holds the mutable session values (role,
 * auth and settled status, token, chat socket URL, login options, home search tabs) in static
 * fields shared by every caller in the process. Its getters fill defaults lazily: getAuthLogin
 * builds one through initAuthLogin, getChatSocketUrl falls back to CHAT_SOCKET_URL, and
 * getHomeSearchTabs builds a tab list through createTabs. setAuthLogin and setHomeSearchTabs
 * ignore null or empty input, so those two setters cannot clear a default once it is set.
 */
package app.config;

import com.dubmic.basic.http.net.ConfigConstant;
import android.text.TextUtils;

import com.dubmic.basic.log.Log;
import com.zendemex.base.bean.RemoteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container only: it declares no fields or methods of its own, so every value is reached through
 * a nested class, as in AppConfig.AppState.getRole().
 */
public class AppConfig {

    /**
     * Each field holds the number in its own name and is not final, so a caller can reassign it at
     * runtime. The list is out of numeric order and has gaps, for example there is no CODE_116 or
     * CODE_159, so a missing name means the value was never declared here.
     */
    public static class StatusCodes {

        public static int CODE_126 = 126;
        public static int CODE_127 = 127;
        public static int CODE_128 = 128;
        public static int CODE_129 = 129;
        public static int CODE_130 = 130;
        public static int CODE_131 = 131;
        public static int CODE_132 = 132;
        public static int CODE_133 = 133;
        public static int CODE_134 = 134;
        public static int CODE_135 = 135;
        public static int CODE_136 = 136;
        public static int CODE_137 = 137;
        public static int CODE_138 = 138;
        public static int CODE_139 = 139;
        public static int CODE_140 = 140;
        public static int CODE_141 = 141;
        public static int CODE_142 = 142;
        public static int CODE_143 = 143;
        public static int CODE_144 = 144;
        public static int CODE_145 = 145;
        public static int CODE_146 = 146;
        public static int CODE_147 = 147;
        public static int CODE_148 = 148;
        public static int CODE_158 = 158;
        public static int CODE_160 = 160;
        public static int CODE_161 = 161;
        public static int CODE_3 = 3;
        public static int CODE_149 = 149;
        public static int CODE_4 = 4;
        public static int CODE_150 = 150;
        public static int CODE_101 = 101;
        public static int CODE_151 = 151;
        public static int CODE_102 = 102;
        public static int CODE_152 = 152;
        public static int CODE_103 = 103;
        public static int CODE_153 = 153;
        public static int CODE_104 = 104;
        public static int CODE_154 = 154;
        public static int CODE_105 = 105;
        public static int CODE_155 = 155;
        public static int CODE_106 = 106;
        public static int CODE_156 = 156;
        public static int CODE_107 = 107;
        public static int CODE_157 = 157;
        public static int CODE_108 = 108;
        public static int CODE_400 = 400;
        public static int CODE_109 = 109;
        public static int CODE_301 = 301;
        public static int CODE_110 = 110;
        public static int CODE_302 = 302;
        public static int CODE_111 = 111;
        public static int CODE_303 = 303;
        public static int CODE_112 = 112;
        public static int CODE_999 = 999;
        public static int CODE_113 = 113;
        public static int CODE_1000 = 1000;
        public static int CODE_114 = 114;
        public static int CODE_115 = 115;
        public static int CODE_117 = 117;
        public static int CODE_118 = 118;
        public static int CODE_119 = 119;
        public static int CODE_120 = 120;
        public static int CODE_121 = 121;
        public static int CODE_122 = 122;
        public static int CODE_123 = 123;
        public static int CODE_124 = 124;
        public static int CODE_125 = 125;


    }

    /**
     * paramCache starts as an empty HashMap from string keys to string-to-string maps. It is
     * static and mutable, so every user of AppConfig reads and writes the same instance.
     */
    public static class BusinessIds {
        public static String BUSINESS_20100 = "20100";
        public static String BUSINESS_20101 = "20101";
        public static String BUSINESS_20102 = "20102";
        public static Map<String, Map<String, String>> paramCache = new HashMap<>();
    }

    /**
     * pageTypeKey holds the same text as WebParams.pageTypeKey, but they are separate fields, so
     * changing one does not change the other.
     */
    public static class PageTypes {

        public static final String pageTypeKey = "pageType";
        public static final String PAGE_TYPE_1001 = "1001";
        public static final String PAGE_TYPE_1002 = "1002";
    }

    /**
     * Final int codes, each equal to the number in its name; values 11 and 12 are not declared.
     */
    public static class RequestCodes {

        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
        public static final int CODE_6 = 6;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_9 = 9;
        public static final int CODE_10 = 10;
        public static final int CODE_13 = 13;
        public static final int CODE_14 = 14;
        public static final int CODE_15 = 15;
        public static final int CODE_16 = 16;
    }

    /**
     * containerIdKey is a key name, while the CONTAINER_ fields are string codes equal to the
     * digits in their names.
     */
    public static class ContainerCodes {

        public static final String containerIdKey = "containerId";
        public static final String CONTAINER_20106 = "20106";
        public static final String CONTAINER_20107 = "20107";
        public static final String CONTAINER_20112 = "20112";
        public static final String CONTAINER_20113 = "20113";
        public static final String CONTAINER_20114 = "20114";
        public static final String CONTAINER_20116 = "20116";
        public static final String CONTAINER_20117 = "20117";
        public static final String CONTAINER_20118 = "20118";
        public static final String CONTAINER_20119 = "20119";
        public static final String CONTAINER_20999 = "20999";
        public static final String CONTAINER_50000 = "50000";
    }


    /**
     * Key names, not values; unlike PageTypes they are non-final and can be reassigned.
     */
    public static class WebParams {
        public static String originUrlKey = "originUrl";
        public static String appBusinessIdKey = "appBusinessId";
        public static String pageTypeKey = "pageType";
    }


    /**
     * Seven final int types numbered 1 through 7 with no gaps.
     */
    public static class ViewType {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;
        public static final int TYPE_6 = 6;
        public static final int TYPE_7 = 7;
    }


    /**
     * Every member is static, so this class acts as a single shared store for the process and is
     * never used through instances.
     */
    public static class AppState {
        public static int role;
        public static int authStatus;
        public static int settledStatus;
        public static String token;
        public static String chatSocketUrl;
        /**
         * Concatenated once, when AppState is first initialized; it is an ordinary static field,
         * so it stays as built unless something reassigns it.
         */
        public static String BASE_URL = ConfigConstant.SCHEME + ConfigConstant.HOST;

        // 隐私协议的地址
        public static String privacyPolicyUrl = "https://m.appsite.example/about/doctor_privacy.html";
        // 用户注册的地址
        public static String doctorRegisterUrl = "https://m.appsite.example/about/doctor_register.html";
        // 身份认证的地址连接
        public static String identityAuthUrl = "https://m.appsite.example/doctor/identity_auth.html";
        // 关于我们
        public static String aboutUrl = "https://m.appsite.example/about/about_app.html";
        // 帮助中心
        public static String serverHelpUrl = "https://m.appsite.example/about/server_help.html";
        // 统计数据
        public static String statisticsUrl = "https://m.appsite.example/statistics/statistics_data.html?doctorId=#doctorId";
        // 填写基本信息
        public static String infoFillUrl = "https://m.appsite.example/doctor/infor_fill.html";
        // 入驻指南
        public static String settledGuideUrl = "https://m.appsite.example/my/settled_guide.html";

        /**
         * Fallback used by getChatSocketUrl whenever chatSocketUrl is null or empty.
         */
        public static final String CHAT_SOCKET_URL = "wss://chat.appsite.example";


        /**
         * Null until setAuthLogin receives a non-null value or getAuthLogin creates a default.
         */
        public static RemoteEntity.AuthLogin authLogin;

        public static void setRole(int role) {
            AppState.role = role;
        }

        public static void setAuthStatus(int authStatus) {
            AppState.authStatus = authStatus;
        }

        public static void setSettledStatus(int settledStatus) {
            AppState.settledStatus = settledStatus;
        }

        /**
         * Lazy default: the first call while authLogin is null builds the default object through
         * initAuthLogin and stores it, so later calls return that same object.
         */
        public static RemoteEntity.AuthLogin getAuthLogin() {
            if (authLogin == null) {
                initAuthLogin();
            }
            return authLogin;
        }

        public static int getAuthStatus() {
            return authStatus;
        }

        public static int getSettledStatus() {
            return settledStatus;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either one is replaced by
         * CHAT_SOCKET_URL. The fallback is written back into the field, so a later read of
         * chatSocketUrl also sees it.
         */
        public static String getChatSocketUrl() {
            if (TextUtils.isEmpty(chatSocketUrl)) {
                chatSocketUrl = CHAT_SOCKET_URL;
            }
            return chatSocketUrl;
        }

        /**
         * A null list or one with no items is rebuilt through createTabs, which puts a new list in
         * homeSearchTabs, so an empty list held by a caller is dropped rather than filled.
         */
        public static List<RemoteEntity.HomeSearchTab> getHomeSearchTabs() {
            if (homeSearchTabs == null || homeSearchTabs.size() == 0) {
                createTabs();
            }
            return homeSearchTabs;
        }

        public static void setToken(String token) {
            AppState.token = token;
        }

        public static void setChatSocketUrl(String chatSocketUrl) {
            AppState.chatSocketUrl = chatSocketUrl;
        }

        public static int getRole() {
            return role;
        }

        /**
         * Null is ignored and the previous value kept, so this method cannot set authLogin back to
         * null.
         */
        public static void setAuthLogin(RemoteEntity.AuthLogin authLogin) {
            if (authLogin != null)
                AppState.authLogin = authLogin;
        }

        /**
         * Always replaces homeSearchTabs with a new six-item list, even if a list already exists;
         * the capacity of 6 matches the number of tabs added below.
         */
        public static void createTabs() {
            Log.d("mylog", "createTabs");
            AppState.homeSearchTabs = new ArrayList<>(6);

            RemoteEntity.HomeSearchTab comprehensive = new RemoteEntity.HomeSearchTab();
            comprehensive.setHomeSearchType(1);
            comprehensive.setTitle("综合");
            RemoteEntity.HomeSearchTab inquiry = new RemoteEntity.HomeSearchTab();
            inquiry.setHomeSearchType(3);
            inquiry.setTitle("咨询");
            RemoteEntity.HomeSearchTab test = new RemoteEntity.HomeSearchTab();
            test.setHomeSearchType(4);
            test.setTitle("测试");
            RemoteEntity.HomeSearchTab confide = new RemoteEntity.HomeSearchTab();
            confide.setHomeSearchType(5);
            confide.setTitle("倾述");
            RemoteEntity.HomeSearchTab course = new RemoteEntity.HomeSearchTab();
            course.setHomeSearchType(6);
            course.setTitle("课程");
            RemoteEntity.HomeSearchTab article = new RemoteEntity.HomeSearchTab();
            article.setHomeSearchType(2);
            article.setTitle("文章");

            // The add order fixes the list order: types 1, 3, 4, 5, 6, 2, so type 2 comes last
            // even though its number is second.
            AppState.homeSearchTabs.add(comprehensive);
            AppState.homeSearchTabs.add(inquiry);
            AppState.homeSearchTabs.add(test);
            AppState.homeSearchTabs.add(confide);
            AppState.homeSearchTabs.add(course);
            AppState.homeSearchTabs.add(article);
        }

        /**
         * Sets only the qq, wechat and dypns flags to 1; every other field keeps whatever value
         * the AuthLogin constructor gives it. Any object set earlier is replaced.
         */
        public static void initAuthLogin() {
            AppState.authLogin = new RemoteEntity.AuthLogin();
            AppState.authLogin.qq = 1;
            AppState.authLogin.wechat = 1;
            AppState.authLogin.dypns = 1;
        }

        /**
         * Public, so a direct write here skips the non-empty check in setHomeSearchTabs.
         */
        public static List<RemoteEntity.HomeSearchTab> homeSearchTabs;


        /**
         * A null or empty list is ignored. Otherwise the caller's list object itself is stored,
         * not a copy, so later changes the caller makes to it show up in getHomeSearchTabs.
         */
        public static void setHomeSearchTabs(List<RemoteEntity.HomeSearchTab> homeSearchTabs) {
            if (homeSearchTabs != null && homeSearchTabs.size() > 0) {
                AppState.homeSearchTabs = homeSearchTabs;
            }
        }
    }

}
