package ui.web;

import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.bean.ScaleToImBean;

/**
 * Gson type of the ScaleToImBean a web page hands to the app.
 */
public class ScaleToImTypeToken extends TypeToken<ScaleToImBean> {
    public ScaleToImTypeToken(Object owner) {
    }
}
