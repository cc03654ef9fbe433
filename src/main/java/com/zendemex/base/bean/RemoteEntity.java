/*
 * Holds the remote configuration payload as a tree of objects that Gson fills directly from JSON.
 * The top-level fields point to nested holders for basic links, settings, start-up and popup
 * adverts, and service-time text. Keys come from @SerializedName where present; elsewhere, under
 * Gson's default naming, the field name is the key. Only two getters compute anything:
 * getDisplaySwitch turns a string into a flag, and SettingEntity.getWebsocket supplies a default
 * address that depends on the build type. BasicEntity and SettingEntity are inner classes, and the
 * other holders are static nested classes.
 */
package com.zendemex.base.bean;

import com.dubmic.basic.AppBuildConfig;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import com.zendemex.base.util.StringUtil;

import java.util.List;

/**
 * 远程配置参数
 */
public class RemoteEntity extends RemoteConfigBean {

    /**
     * Nested object read from the "basic" key. It stays null when the payload lacks that key, so
     * getBasic() can return null.
     */
    @SerializedName("basic")
    public BasicEntity basic;

    /**
     * Nested settings object read from "setting". Its getWebsocket() is the only accessor in it
     * that does more than return a field.
     */
    @SerializedName("setting")
    public SettingEntity setting;

    /**
     * Read from "prescriptionGate" as a plain int. When the key is absent Gson leaves it at 0, so
     * a real 0 cannot be told apart from a missing value.
     */
    @SerializedName("prescriptionGate")
    public int prescriptionGate;

    /**
     * Maps each key to a list of strings. As a Gson LinkedTreeMap it keeps keys in the order the
     * JSON object lists them, and it is null when the key is absent.
     */
    @SerializedName("channelOperation")
    public LinkedTreeMap<String, List<String>> channelOperation;

    /**
     * im工作时间展示
     */
    public ServiceTimeEntity imShowWorkTimeMsg;

    /**
     * 启动广告
     */
    public AdvertEntity appAdvert;

    /**
     * 弹窗广告
     */
    public PopupAdvertStrParser popupAdvertStr;

    /**
     * 为 hide 时隐藏，默认显示
     */
    @SerializedName("displaySwitch")
    public String displaySwitch;


    public AdvertEntity getAppAdvert() {
        return appAdvert;
    }

    public BasicEntity getBasic() {
        return basic;
    }

    public LinkedTreeMap<String, List<String>> getChannelOperation() {
        return channelOperation;
    }

    /**
     * Returns true only for an exact, case-sensitive "hide". For example, "hide" gives true, while
     * "HIDE", "show", an empty string or null all give false, which means shown. The result is
     * boxed but is never null.
     */
    public Boolean getDisplaySwitch() {
        if (StringUtil.isNotEmpty(displaySwitch)) {
            return "hide".equals(displaySwitch);
        }
        return false;
    }

    public ServiceTimeEntity getImShowWorkTimeMsg() {
        return imShowWorkTimeMsg;
    }

    public PopupAdvertStrParser getPopupAdvertStr() {
        return popupAdvertStr;
    }

    public int getPrescriptionGate() {
        return prescriptionGate;
    }

    public SettingEntity getSetting() {
        return setting;
    }

    public void setAppAdvert(AdvertEntity appAdvert) {
        this.appAdvert = appAdvert;
    }

    public void setBasic(BasicEntity basic) {
        this.basic = basic;
    }

    public void setChannelOperation(LinkedTreeMap<String, List<String>> channelOperation) {
        this.channelOperation = channelOperation;
    }

    /**
     * Stores the raw string, and the flag is only derived later in getDisplaySwitch(). Any value
     * other than "hide" therefore reads as shown.
     */
    public void setDisplaySwitch(String displaySwitch) {
        this.displaySwitch = displaySwitch;
    }

    public void setImShowWorkTimeMsg(ServiceTimeEntity imShowWorkTimeMsg) {
        this.imShowWorkTimeMsg = imShowWorkTimeMsg;
    }

    public void setPopupAdvertStr(PopupAdvertStrParser popupAdvertStr) {
        this.popupAdvertStr = popupAdvertStr;
    }

    public void setPrescriptionGate(int prescriptionGate) {
        this.prescriptionGate = prescriptionGate;
    }

    public void setSetting(SettingEntity setting) {
        this.setting = setting;
    }

    /**
     * 远程参数-基础
     */
    public class BasicEntity {
        /**
         * 预加载资源
         */
        @SerializedName("preResource")
        public PreResource preResource;

        /**
         * app名称
         */
        @SerializedName("appName")
        public String appName;

        @SerializedName("appSlogan")
        public String appSlogan;

        /**
         * Ai开关
         */
        @SerializedName("aiSwitch")
        public int aiSwitch;

        /**
         * 会话开关
         */
        @SerializedName("chatSwitch")
        public int chatSwitch;

        /**
         * 平台分享logo
         */
        @SerializedName("shareLogo")
        public String shareLogo;

        /**
         * 服务链接
         */
        @SerializedName("serviceUrl")
        public String serviceUrl;

        /**
         * 用户认证
         */
        @SerializedName("userauthUrl")
        public String userauthUrl;

        /**
         * 评价服务
         */
        @SerializedName("appraiseServiceUrl")
        public String appraiseServiceUrl;

        /**
         * devUrl, traceUrl and scaleUrl are kept exactly as received; nothing in this class checks
         * or builds them.
         */
        @SerializedName("devUrl")
        public String devUrl;

        @SerializedName("traceUrl")
        public String traceUrl;

        @SerializedName("scaleUrl")
        public String scaleUrl;

        /**
         * 心情
         */
        @SerializedName("mood")
        public LinkedTreeMap<String, String> mood;

        /**
         * 原因
         */
        @SerializedName("moodReason")
        public LinkedTreeMap<String, String> moodReason;

        /**
         * 心情原因来源
         */
        @SerializedName("moodSource")
        public String moodSource;

        /**
         * 服务二维码
         */
        @SerializedName("serviceQrcode")
        public String serviceQrcode;
        /**
         * 下载app二维码
         */
        @SerializedName("downQrcode")
        public String downQrcode;

        /**
         * The JSON key is "scanUrl" while the field keeps an underscore name. The annotation, not
         * the field name, decides the key, so the field can be renamed as long as the annotation
         * stays.
         */
        @SerializedName("scanUrl")
        public String scan_url;

        /**
         * 医生端H5链接
         */
        @SerializedName("doctorLinks")
        public DoctorLinks doctorLinks;

        /**
         * 健康资讯域名
         */
        @SerializedName("newsDomain")
        public String newsDomain;

        /**
         * 咨询协议
         */
        @SerializedName("consultAgreement")
        public String consultAgreement;

        /**
         * 关于我们
         */
        @SerializedName("aboutusUrl")
        public String aboutusUrl;

        /**
         * 帮助中心
         */
        @SerializedName("helpUrl")
        public String helpUrl;

        /***
         * 隐私政策
         */
        @SerializedName("privacyUrl")
        public String privacyUrl;

        /**
         * 客服链接
         */
        @SerializedName("customerService")
        public String customerService;

        /**
         * 详细问答
         */
        @SerializedName("faqUrl")
        public String faqUrl;


        /**
         * 免责声明链接
         */
        @SerializedName("holdHarmlessUrl")
        public String holdHarmlessUrl;


        public PreResource getPreResource() {
            return preResource;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppSlogan() {
            return appSlogan;
        }

        /**
         * Returns the raw int switch value. This class does no mapping to a boolean, so callers
         * decide which numbers mean on.
         */
        public int getAiSwitch() {
            return aiSwitch;
        }

        public int getChatSwitch() {
            return chatSwitch;
        }

        public String getServiceUrl() {
            return serviceUrl;
        }

        public String getUserauthUrl() {
            return userauthUrl;
        }

        public String getAppraiseServiceUrl() {
            return appraiseServiceUrl;
        }

        public String getDevUrl() {
            return devUrl;
        }

        public String getTraceUrl() {
            return traceUrl;
        }

        public String getScaleUrl() {
            return scaleUrl;
        }

        /**
         * Returns the stored map itself, so changes a caller makes to it also change this bean.
         * The same holds for every list and map getter in this class.
         */
        public LinkedTreeMap<String, String> getMood() {
            return mood;
        }

        public LinkedTreeMap<String, String> getMoodReason() {
            return moodReason;
        }

        public String getMoodSource() {
            return moodSource;
        }

        public String getServiceQrcode() {
            return serviceQrcode;
        }

        public String getDownQrcode() {
            return downQrcode;
        }

        public String getScan_url() {
            return scan_url;
        }

        public DoctorLinks getDoctorLinks() {
            return doctorLinks;
        }

        public String getShareLogo() {
            return shareLogo;
        }

        public String getNewsDomain() {
            return newsDomain;
        }

        public String getConsultAgreement() {
            return consultAgreement;
        }

        public String getAboutusUrl() {
            return aboutusUrl;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getCustomerService() {
            return customerService;
        }

        public String getFaqUrl() {
            return faqUrl;
        }

        public String getHoldHarmlessUrl() {
            return holdHarmlessUrl;
        }

        public void setPreResource(PreResource preResource) {
            this.preResource = preResource;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppSlogan(String appSlogan) {
            this.appSlogan = appSlogan;
        }

        public void setAiSwitch(int aiSwitch) {
            this.aiSwitch = aiSwitch;
        }

        public void setChatSwitch(int chatSwitch) {
            this.chatSwitch = chatSwitch;
        }

        public void setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }

        public void setUserauthUrl(String userauthUrl) {
            this.userauthUrl = userauthUrl;
        }

        public void setAppraiseServiceUrl(String appraiseServiceUrl) {
            this.appraiseServiceUrl = appraiseServiceUrl;
        }

        public void setDevUrl(String devUrl) {
            this.devUrl = devUrl;
        }

        public void setTraceUrl(String traceUrl) {
            this.traceUrl = traceUrl;
        }

        public void setScaleUrl(String scaleUrl) {
            this.scaleUrl = scaleUrl;
        }

        public void setMood(LinkedTreeMap<String, String> mood) {
            this.mood = mood;
        }

        public void setMoodReason(LinkedTreeMap<String, String> moodReason) {
            this.moodReason = moodReason;
        }

        public void setMoodSource(String moodSource) {
            this.moodSource = moodSource;
        }

        public void setServiceQrcode(String serviceQrcode) {
            this.serviceQrcode = serviceQrcode;
        }

        public void setDownQrcode(String downQrcode) {
            this.downQrcode = downQrcode;
        }

        public void setScan_url(String scan_url) {
            this.scan_url = scan_url;
        }

        public void setDoctorLinks(DoctorLinks doctorLinks) {
            this.doctorLinks = doctorLinks;
        }

        public void setShareLogo(String shareLogo) {
            this.shareLogo = shareLogo;
        }

        public void setNewsDomain(String newsDomain) {
            this.newsDomain = newsDomain;
        }

        public void setConsultAgreement(String consultAgreement) {
            this.consultAgreement = consultAgreement;
        }

        public void setAboutusUrl(String aboutusUrl) {
            this.aboutusUrl = aboutusUrl;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public void setCustomerService(String customerService) {
            this.customerService = customerService;
        }

        public void setFaqUrl(String faqUrl) {
            this.faqUrl = faqUrl;
        }

        public void setHoldHarmlessUrl(String holdHarmlessUrl) {
            this.holdHarmlessUrl = holdHarmlessUrl;
        }
    }

    /**
     * 远程参数-其他
     */
    public class SettingEntity {
        /**
         * 允许的域名
         */
        @SerializedName("allowDomains")
        public List<String> allowDomains;
        /**
         * 地区字典
         */
        @SerializedName("areaDict")
        public String areaDict;

        /**
         * 第三方登录
         */
        @SerializedName("authLogin")
        public AuthLogin authLogin;

        /**
         * 默认tab
         */
        @SerializedName("defaultTab")
        public int defaultTab;

        /**
         * 首页搜索词
         */
        @SerializedName("homeSearchTab")
        public List<HomeSearchTab> homeSearchTab;

        /**
         * 电话
         */
        @SerializedName("hotline")
        public String hotline;

        /**
         * 注册h5地址
         */
        @SerializedName("registerH5")
        public String registerH5;

        /**
         * 举报原因
         */
        @SerializedName("reportReason")
        public List<String> reportReason;

        /**
         * 图文消息css
         */
        @SerializedName("richtxtCss")
        public String richtxtCss;

        /**
         * 跳转协议
         */
        @SerializedName("schemeProtocol")
        public String schemeProtocol;

        /**
         * 底部tab
         */
        @SerializedName("tabBar")
        public List<HomeConfigEntity> tabBar;

        /**
         * Raw address from the "websocket" key. Read it through getWebsocket(), which substitutes
         * a default when this field is null.
         */
        @SerializedName("websocket")
        public String websocket;

        /**
         * Filled from the "wxLogin" key, whose name differs from the field. It is kept as a string
         * and not parsed to a flag.
         */
        @SerializedName("wxLogin")
        public String wxLoginOpen;

        public List<String> getAllowDomains() {
            return allowDomains;
        }

        public String getAreaDict() {
            return areaDict;
        }

        public AuthLogin getAuthLogin() {
            return authLogin;
        }

        /**
         * Plain int from "defaultTab"; an absent key leaves it at 0.
         */
        public int getDefaultTab() {
            return defaultTab;
        }

        public List<HomeSearchTab> getHomeSearchTab() {
            return homeSearchTab;
        }

        public String getHotline() {
            return hotline;
        }

        public String getRegisterH5() {
            return registerH5;
        }

        public List<String> getReportReason() {
            return reportReason;
        }

        public String getRichtxtCss() {
            return richtxtCss;
        }

        public String getSchemeProtocol() {
            return schemeProtocol;
        }

        public List<HomeConfigEntity> getTabBar() {
            return tabBar;
        }

        /**
         * Returns the address the server sent when there is one, and otherwise a fallback chosen
         * by build type, so it never returns null.
         */
        public String getWebsocket() {
            // Build types "debug" and "ceshi" count as test builds. Any other value, including a
            // null BUILD_TYPE, picks the production address.
            boolean isDebug = "debug".equals(AppBuildConfig.BUILD_TYPE) || "ceshi".equals(AppBuildConfig.BUILD_TYPE);
            String defaultChatAddress = isDebug ? "wss://dev-chat.app.example" : "wss://chat.app.example";
            // Only a null field falls back; any value the server sent is returned unchanged. For
            // example, in a "ceshi" build with no websocket key, the dev address comes back.
            return this.websocket != null ? this.websocket : defaultChatAddress;
        }

        public String getWxLoginOpen() {
            return wxLoginOpen;
        }

        /**
         * Stores the caller's list by reference, so later edits to that list show through
         * getAllowDomains().
         */
        public void setAllowDomains(List<String> allowDomains) {
            this.allowDomains = allowDomains;
        }

        public void setAreaDict(String areaDict) {
            this.areaDict = areaDict;
        }

        public void setAuthLogin(AuthLogin authLogin) {
            this.authLogin = authLogin;
        }

        public void setDefaultTab(int defaultTab) {
            this.defaultTab = defaultTab;
        }

        public void setHomeSearchTab(List<HomeSearchTab> homeSearchTab) {
            this.homeSearchTab = homeSearchTab;
        }

        public void setHotline(String hotline) {
            this.hotline = hotline;
        }

        public void setRegisterH5(String registerH5) {
            this.registerH5 = registerH5;
        }

        public void setReportReason(List<String> reportReason) {
            this.reportReason = reportReason;
        }

        public void setRichtxtCss(String richtxtCss) {
            this.richtxtCss = richtxtCss;
        }

        public void setSchemeProtocol(String schemeProtocol) {
            this.schemeProtocol = schemeProtocol;
        }

        public void setTabBar(List<HomeConfigEntity> tabBar) {
            this.tabBar = tabBar;
        }

        public void setWebsocket(String websocket) {
            this.websocket = websocket;
        }

        public void setWxLoginOpen(String wxLoginOpen) {
            this.wxLoginOpen = wxLoginOpen;
        }
    }

    /**
     * Start-up advert settings. As a static nested class it can be created without an enclosing
     * RemoteEntity, unlike BasicEntity and SettingEntity. Its fields have no annotations, so under
     * Gson's default naming their names serve as the JSON keys.
     */
    public static class AdvertEntity {
        /**
         * 广告内容
         */
        public List<AdvertDetailEntity> appAdvertListArray;

        /**
         * 广告时间
         */
        public int appAdvertTime;

        /**
         * Returns the advert entries, which may be null when absent or empty when sent empty, so
         * callers that iterate must handle both cases.
         */
        public List<AdvertDetailEntity> getAppAdvertListArray() {
            return appAdvertListArray;
        }

        /**
         * An int that defaults to 0 when the key is absent; this class fixes no unit for it.
         */
        public int getAppAdvertTime() {
            return appAdvertTime;
        }

        public void setAppAdvertListArray(List<AdvertDetailEntity> appAdvertListArray) {
            this.appAdvertListArray = appAdvertListArray;
        }

        public void setAppAdvertTime(int appAdvertTime) {
            this.appAdvertTime = appAdvertTime;
        }
    }

    /**
     * Despite its name, it does no parsing. It only holds the popup advert list, which Gson fills
     * from "popupAdvertListArray" under default naming.
     */
    public static class PopupAdvertStrParser {
        public List<AdvertDetailEntity> popupAdvertListArray;

        public List<AdvertDetailEntity> getPopupAdvertListArray() {
            return popupAdvertListArray;
        }

        public void setPopupAdvertListArray(List<AdvertDetailEntity> popupAdvertListArray) {
            this.popupAdvertListArray = popupAdvertListArray;
        }
    }

    /**
     * Start and end times are plain strings. Nothing here parses, validates or compares them, so
     * their format is whatever the server sends.
     */
    public static class ServiceTimeEntity {
        public String startTime;
        public String endTime;
        public String msg;

        public String getEndTime() {
            return endTime;
        }

        public String getMsg() {
            return msg;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Holds a list of strings under "ttf"; the list is null when the key is absent.
     */
    public static class PreResource {
        public List<String> ttf;

        public List<String> getTtf() {
            return ttf;
        }

        public void setTtf(List<String> ttf) {
            this.ttf = ttf;
        }
    }

    /**
     * Describes one advert entry, a type used by both the start-up and the popup lists. Int fields
     * such as type, skip and duration default to 0 when absent.
     */
    public static class AdvertDetailEntity {
        public String advertName;
        public int type;
        public int skip; //是否可跳过
        public String downloadUrl;
        public int duration;
        public List<String> imageUrl;
        public String videoUrl;

        public boolean hasCache;//是否有缓存

        public String getAdvertName() {
            return advertName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Returns the raw int; this class fixes no unit for it.
         */
        public int getDuration() {
            return duration;
        }

        public List<String> getImageUrl() {
            return imageUrl;
        }

        /**
         * Returns the raw int; no mapping to true or false is done here.
         */
        public int getSkip() {
            return skip;
        }

        public int getType() {
            return type;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        /**
         * hasCache starts false and changes through setHasCache or through a "hasCache" key in the
         * payload. Nothing in this class checks any cached data itself.
         */
        public boolean isHasCache() {
            return hasCache;
        }

        public void setAdvertName(String advertName) {
            this.advertName = advertName;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setHasCache(boolean hasCache) {
            this.hasCache = hasCache;
        }

        public void setImageUrl(List<String> imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSkip(int skip) {
            this.skip = skip;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }

    /**
     * Exposes its three int fields only directly, with no getters or setters. Each field defaults
     * to 0 when its key is absent.
     */
    public static class AuthLogin {
        public int dypns;
        public int wechat;
        public int qq;


    }

    /**
     * One entry of SettingEntity.homeSearchTab. The annotations repeat the field names, so the
     * JSON key stays the same if a field is renamed.
     */
    public static class HomeSearchTab {
        @SerializedName("homeSearchType")
        public int homeSearchType;
        @SerializedName("title")
        public String title;

        public int getHomeSearchType() {
            return homeSearchType;
        }

        public String getTitle() {
            return title;
        }

        public void setHomeSearchType(int homeSearchType) {
            this.homeSearchType = homeSearchType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Plain string holder for BasicEntity.doctorLinks. It has no annotations, so under default
     * naming identity_auth keeps its underscore as the JSON key.
     */
    public static class DoctorLinks {
        public String register;
        public String inforFill;
        public String identity_auth;
        public String about;
        public String help;
        public String privacy;
        public String statisticsData;
        public String settledGuide;

        public String getAbout() {
            return about;
        }

        public String getHelp() {
            return help;
        }

        public String getIdentity_auth() {
            return identity_auth;
        }

        public String getInforFill() {
            return inforFill;
        }

        public String getPrivacy() {
            return privacy;
        }

        public String getRegister() {
            return register;
        }

        public String getSettledGuide() {
            return settledGuide;
        }

        public String getStatisticsData() {
            return statisticsData;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public void setHelp(String help) {
            this.help = help;
        }

        /**
         * The parameter is named identityAuth, so the assignment needs no this prefix; the getter
         * and the field keep the underscore form.
         */
        public void setIdentity_auth(String identityAuth) {
            identity_auth = identityAuth;
        }

        public void setInforFill(String inforFill) {
            this.inforFill = inforFill;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public void setSettledGuide(String settledGuide) {
            this.settledGuide = settledGuide;
        }

        public void setStatisticsData(String statisticsData) {
            this.statisticsData = statisticsData;
        }
    }
}
