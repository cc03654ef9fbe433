package ui.web;

import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.bean.ScaleShareBean;

/**
 * Gson type of the ScaleShareBean a web page hands to the app.
 */
public class ScaleShareTypeToken extends TypeToken<ScaleShareBean> {
    public ScaleShareTypeToken(Object owner) {
    }
}
