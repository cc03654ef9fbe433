// Stand-in for the carrier one-tap login SDK, which no registry serves: there is no carrier number here unless a test sets a token, so token requests fail and the app falls back to SMS login; only what this app calls.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter only stores its value under a key, and only the login button text is ever read back,
 * so the other settings have no effect on the stub's login page, unlike the SDK, whose
 * authorization page takes its look from them.
 */
public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    String getLogBtnText() {
        return (String) values.get("logBtnText");
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return put("appPrivacyOne", new String[]{name, url});
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return put("appPrivacyTwo", new String[]{name, url});
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            return put("appPrivacyColor", new int[]{baseColor, protocolColor});
        }

        public Builder setPrivacyOffsetY_B(int dp) {
            return put("privacyOffsetY_B", dp);
        }

        public Builder setPrivacyMargin(int dp) {
            return put("privacyMargin", dp);
        }

        public Builder setPrivacyTextSizeDp(int dp) {
            return put("privacyTextSizeDp", dp);
        }

        public Builder setPrivacyState(boolean checked) {
            return put("privacyState", checked);
        }

        public Builder setPrivacyBefore(String text) {
            return put("privacyBefore", text);
        }

        public Builder setPrivacyEnd(String text) {
            return put("privacyEnd", text);
        }

        public Builder setProtocolGravity(int gravity) {
            return put("protocolGravity", gravity);
        }

        public Builder setCheckboxHidden(boolean hidden) {
            return put("checkboxHidden", hidden);
        }

        public Builder setNavHidden(boolean hidden) {
            return put("navHidden", hidden);
        }

        public Builder setNavColor(int color) {
            return put("navColor", color);
        }

        public Builder setNavText(String text) {
            return put("navText", text);
        }

        public Builder setWebNavColor(int color) {
            return put("webNavColor", color);
        }

        public Builder setWebNavTextColor(int color) {
            return put("webNavTextColor", color);
        }

        public Builder setLogoHidden(boolean hidden) {
            return put("logoHidden", hidden);
        }

        public Builder setSloganHidden(boolean hidden) {
            return put("sloganHidden", hidden);
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return put("switchAccHidden", hidden);
        }

        public Builder setLightColor(boolean light) {
            return put("lightColor", light);
        }

        public Builder setStatusBarHidden(boolean hidden) {
            return put("statusBarHidden", hidden);
        }

        public Builder setNumberColor(int color) {
            return put("numberColor", color);
        }

        public Builder setNumberSizeDp(int dp) {
            return put("numberSizeDp", dp);
        }

        public Builder setNumFieldOffsetY(int dp) {
            return put("numFieldOffsetY", dp);
        }

        public Builder setLogBtnOffsetY(int dp) {
            return put("logBtnOffsetY", dp);
        }

        public Builder setLogBtnHeight(int dp) {
            return put("logBtnHeight", dp);
        }

        public Builder setLogBtnWidth(int dp) {
            return put("logBtnWidth", dp);
        }

        public Builder setLogBtnBackgroundPath(String drawableName) {
            return put("logBtnBackgroundPath", drawableName);
        }

        public Builder setLogBtnText(String text) {
            return put("logBtnText", text);
        }

        public Builder setLogBtnTextSizeDp(int dp) {
            return put("logBtnTextSizeDp", dp);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
