/*
 * Holds the server-delivered RemoteEntity in a static cache backed by the "remote_config"
 * preference. get parses the stored JSON on first use, while set replaces the cache, persists it
 * and copies individual settings into AppConfig.AppState for other code to read there. Once set
 * has run, get returns that object without touching storage.
 */
package app.session;

import android.text.TextUtils;

import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.gson.GsonUtil;
import com.google.gson.Gson;
import com.zendemex.base.bean.RemoteEntity;

import app.config.AppConfig;

public class RemoteConfigManager {

    public static RemoteEntity cachedConfig;

    /**
     * 获取配置信息
     *
     * @return 远程配置信息
     */
    public synchronized RemoteEntity get() {
        // The cache is static, so every instance shares it; only the first call with an empty
        // cache reads storage.
        if (cachedConfig == null) {
            String json = UserDefaults.getInstance().getValue("remote_config", "{}");
            try {
                cachedConfig = GsonUtil.createGson().fromJson(json, RemoteEntity.class);
            } catch (Exception e) {
                UserDefaults.getInstance().setValue("remote_config", "{}");
                cachedConfig = new RemoteEntity();
                e.printStackTrace();
            }
        }
        return cachedConfig;
    }

    /**
     * remoteEntity must be non-null: its getters are called without a check right after it is
     * cached and saved.
     */
    public void set(RemoteEntity remoteEntity) {
        cachedConfig = remoteEntity;
        UserDefaults.getInstance().setValue("remote_config", new Gson().toJson(remoteEntity));

        // 全局配置
        if (remoteEntity.getBasic() != null) {

            if (remoteEntity.getBasic().getDoctorLinks() != null) {
                // Each link is copied only when non-empty, so an empty or missing value keeps
                // whatever URL AppState already held.
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getPrivacy())) {
                    AppConfig.AppState.privacyPolicyUrl = remoteEntity.getBasic().getDoctorLinks().getPrivacy();
                }
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getRegister())) {
                    AppConfig.AppState.doctorRegisterUrl = remoteEntity.getBasic().getDoctorLinks().getRegister();
                }
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getIdentity_auth())) {
                    AppConfig.AppState.identityAuthUrl = remoteEntity.getBasic().getDoctorLinks().getIdentity_auth();
                }
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getAbout())) {
                    AppConfig.AppState.aboutUrl = remoteEntity.getBasic().getDoctorLinks().getAbout();
                }
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getHelp())) {
                    AppConfig.AppState.serverHelpUrl = remoteEntity.getBasic().getDoctorLinks().getHelp();
                }
                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getStatisticsData())) {
                    AppConfig.AppState.statisticsUrl = remoteEntity.getBasic().getDoctorLinks().getStatisticsData();
                }

                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getInforFill())) {
                    AppConfig.AppState.infoFillUrl = remoteEntity.getBasic().getDoctorLinks().getInforFill();
                }

                if (!TextUtils.isEmpty(remoteEntity.getBasic().getDoctorLinks().getSettledGuide())) {
                    AppConfig.AppState.settledGuideUrl = remoteEntity.getBasic().getDoctorLinks().getSettledGuide();
                }
            }
            //是否开通了咨询功能
            AppConfig.AppState.setAuthStatus(remoteEntity.getBasic().getChatSwitch());
            // aiSwitch goes to setRole; this and the chatSwitch call run whenever basic is
            // present, even when the link block is skipped.
            AppConfig.AppState.setRole(remoteEntity.getBasic().getAiSwitch());
        }
        // Runs whether or not basic or setting is present, passing prescriptionGate on as it is.
        AppConfig.AppState.setSettledStatus(remoteEntity.getPrescriptionGate());
        if (remoteEntity.getSetting() != null) {
            // Setting values are applied only when setting exists and, unlike the links, without
            // an emptiness check.
            AppConfig.AppState.setHomeSearchTabs(remoteEntity.getSetting().getHomeSearchTab());
            AppConfig.AppState.setAuthLogin(remoteEntity.getSetting().getAuthLogin());
        }
        // The scale URL here and the websocket below are each applied only when non-empty.
        if (remoteEntity.getBasic() != null && !TextUtils.isEmpty(remoteEntity.getBasic().getScaleUrl())) {
            AppConfig.AppState.setToken(remoteEntity.getBasic().getScaleUrl());
        }

        if (remoteEntity.getSetting() != null && !TextUtils.isEmpty(remoteEntity.getSetting().getWebsocket())) {
            AppConfig.AppState.setChatSocketUrl(remoteEntity.getSetting().getWebsocket());
        }
    }
}
