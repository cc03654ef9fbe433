/*
 * Global constants and process-wide mutable settings, all static and with no methods, so other
 * code reads and assigns the fields directly. Non-final fields such as the token, user id, nonce
 * and location start empty or zero and hold whatever was last assigned, with no synchronization.
 * Duration constants are long milliseconds with a long literal as the last factor, so
 * duration15Min is 15 * 60 * 1000 = 900000 and duration48Hours is 172800000.
 */
package zendemex.base.model;

import com.zendemex.base.config.Constants;

/**
 * Inherits the members of Constants; a field here with the same name would hide the inherited one
 * when accessed through AppConstants.
 */
public class AppConstants extends Constants {
    /**
     * 平台最后颁发的token
     */
    public static String accessToken = "";
    /**
     * 用户id
     */
    public static String uid = "";

    /**
     * 用户昵称
     */
    public static String nickname = "";

    /**
     * HTTP接口请求前缀
     */
    public static final String httpPrefix = "http://";

    /**
     * HTTPS接口请求前缀
     */
    public static final String httpsPrefix = "https://";

    /**
     * 测试接口请求地址
     */
    public static final String testApiHost = "test.api.main.example";

    /**
     * 接口请求地址
     */
    public static final String apiHost = "api.main.example";

    /**
     * Bare host name with no scheme, like the two hosts above, so forming a URL takes one of the
     * prefix constants.
     */
    public static final String secondaryApiHost = "api.second.example";

    /**
     * Mutable and empty until some code assigns it.
     */
    public static String deviceToken = "";

    /**
     * 平台id
     */
    public static final String appId = "20001";

    /**
     * 接口版本号
     */
    public static String versionFlag = "1";

    /**
     * 接口请求签名key
     */
    public static String signKey = "";

    /**
     * 消息通知相关类型
     */
    public static final String thirdUserNormalEvent = "thirdUserNormalEvent", thirdUserBindEvent = "thirdUserBindEvent";


    /**
     * 支付方式：支付宝、微信、钱包
     */
    public static final String aliPayKey = "alipay", wxPayKey = "wxpay", walletKey = "wallet";

    /**
     * Not final, unlike the other keys, so it can be reassigned at runtime and is not inlined into
     * callers.
     */
    public static String consultOverTimeKey = "consult_over_time";

    /**
     * 支付类型
     */
    public class PayMode {
        /**
         * PayMode is an inner class, not a static nested one, but its members are compile-time
         * constants, so AppConstants.PayMode.modeA is read without any instance. The modes run
         * from 16 to 20.
         */
        public static final int modeA = 16;

        public static final int modeB = 17;

        public static final int modeC = 18;

        public static final int modeD = 19;

        public static final int modeE = 20;

    }

    /**
     * 服务商品类型
     */
    public class ItemKind {
        /**
         * Kinds are the consecutive values 1 to 5 and are read like PayMode, without an instance.
         */
        public static final int kindOne = 1;
        public static final int kindTwo = 2;
        public static final int kindThree = 3;
        public static final int kindFour = 4;
        public static final int kindFive = 5;
    }

    /**
     * 首页、心理测评、咨询、消息、我的等页面的字符串标识
     */
    public static final String homepageTab = "homepage", psychologyTab = "psytest", consultTab = "consult",
            messageTab = "message", myTab = "my", webTab = "web", groupTab = "group";

    /**
     * 微信API接口前缀
     */
    public static String weixinApiUrl = System.getProperty("weixin.api", "https://api.weixin.qq.com/sns");


    /**
     * Final String constants like these are inlined into the code that uses them, so changing a
     * value requires recompiling every user.
     */
    public static final String informListKey = "informlist";

    public static final String circleFragmentKey = "circlefrg";

    public static final String moodFragmentKey = "moodfrg";

    public static final String psychologicalFragmentKey = "psychologicalfg";

    public static final String listenerFragmentKey = "listenerfg";

    public static final String consultFragmentKey = "consultfg";

    public static final String commonFragmentTypeKey = "commonfrg_type";

    public static final String payCodeKey = "pay_code", payStartKey = "pay_start", orderIdKey = "orderid";

    public static final String indexPageKey = "index_page", typeKey = "type_key", homeShowStatusKey = "home_show_status";


    /**
     * 临时授权码
     */
    public static String nonce = "";

    /**
     * 当前支付渠道，默认微信支付
     */
    public static String payChannel = wxPayKey;

    /**
     * 不同时间长度后的描述文本
     */
    public static String after15Minutes = "15分钟后", after30Minutes = "30分钟后",
                        after1Hour = "1小时后", after2Hours = "2小时后";

    /**
     * 默认重试次数。
     */
    public static int maxRetries = 0;

    /**
     * IM type of a private chat (imType and message type); robot and room sessions send maxRetries instead.
     */
    public static final int unknownState = 1;

    /**
     * Mutable shared index, 0 until assigned.
     */
    public static int selectedIndex = 0;

    /**
     * 各时长定义为毫秒单位便于程序直接使用。
     */
    public static final long duration15Min = 15 * 60 * 1000L,
            duration25Min = 25 * 60 * 1000L,
            duration50Min = 50 * 60 * 1000L,
            duration75Min = 75 * 60 * 1000L,
            duration100Min = 100 * 60 * 1000L,
            duration1Hour = 1 * 60 * 60 * 1000L,
            duration2Hours = 2 * 60 * 60 * 1000L,
            duration4Hours = 4 * 60 * 60 * 1000L,
            duration8Hours = 8 * 60 * 60 * 1000L,
            duration12Hours = 12 * 60 * 60 * 1000L,
            duration17Hours = 17 * 60 * 60 * 1000L,
            duration22Hours = 22 * 60 * 60 * 1000L,
            duration24Hours = 24 * 60 * 60 * 1000L,
            duration48Hours = 48 * 60 * 60 * 1000L;


    /**
     * Holds only the three colour bytes of #999999, with the top byte 0.
     */
    public static final int grayColor = 0x999999; //颜色值 #999999
    public static final int tabZero = 0;
    public static final int tabOne = 1;
    public static final int tabTwo = 2;
    /**
     * States 0 to 5 are distinct. stateIdle is 0, the default of an unassigned int field, so such
     * a field reads as idle.
     */
    public static final int stateIdle = 0;
    public static final int stateRunning = 1;
    public static final int stateDone = 2;
    public static final int stateFailed = 3;
    public static final int stateCancelled = 4;
    public static final int stateUnknown = 5;

    public static final int typeOne = 1,
                            typeTwo = 2,
                            typeThree = 3,
                            typeFour = 4,
                            typeFive = 5,
                            typeSix = 6,
                            typeSeven = 7;


    /**
     * 登录验证次数
     */
    public static int loginCount = 3;


    /**
     * 选项编号
     *
     */
    public static String optionOne = "1", optionTwo = "2", optionThree = "3", optionFour = "4", optionFive = "5";


    /**
     * 页数
     *
     */
    public static int pageOne = 1, pageTwo = 2, pageThree = 3, pageFour = 4;


    /**
     * 错误码
     */
    public static class ErrorCode {
        /**
         * ErrorCode, unlike PayMode, is a static nested class; its codes are consecutive from
         * 1000001 to 1000008.
         */
        public static final int errorCode1 = 1000001;
        public static final int errorCode2 = 1000002;
        public static final int errorCode3 = 1000003;
        public static final int errorCode4 = 1000004;
        public static final int errorCode5 = 1000005;
        public static final int errorCode6 = 1000006;
        public static final int errorCode7 = 1000007;
        public static final int errorCode8 = 1000008;
    }

    /**
     * 级别编号
     */
    public static final int levelZero = 0,
                            levelOne = 1,
                            levelTwo = 2,
                            levelThree = 3;


    /**
     * 时间戳
     */
    public static Long lastTimestamp = 0L;


    /**
     * 音质与优惠券描述文本
     */
    public static final String qualityNormal = "普通音质",
                            qualityHigh = "高品质音质",
                            qualityLossless = "无损音质",
                            selectAvailableCoupon = "选择可用优惠券",
                            selectUnavailableCoupon = "选择不可用优惠券 ",
                            collectCoupon = "领取优惠券",
                            viewCoupon = "查看优惠券";

    /**
     * 经纬度
     */
    public static double latitude = 0.0, longitude = 0.0, accuracy = 0.0;

    /**
     * Inner class holding the two action strings; they are constants, so no instance is needed.
     */
    public class ActionType {
        public static final String createAction = "create";

        public static final String deleteAction = "delete";

    }

    /**
     * 挡位定义
     */
    public static final int tierOne = 1,
                            tierTwo = 2,
                            tierThree = 3,
                            tierFour = 4,
                            tierFive = 5;

    /**
     * 心理列表标识
     */
    public static final String psychologicalListKey = "psychological_list";

    public static final int flagOne = 1;

    /**
     * 请求代码、结果代码
     */
    public static final int requestCode = 10000,
                            resultCodeNone = 0;

}
