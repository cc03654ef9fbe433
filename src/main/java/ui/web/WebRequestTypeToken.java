package ui.web;

import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.bean.WebRequestEntity;

/**
 * Gson type of the WebRequestEntity a web page hands to the app.
 */
public class WebRequestTypeToken extends TypeToken<WebRequestEntity> {
    public WebRequestTypeToken(Object owner) {
    }
}
