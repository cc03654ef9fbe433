package app.consult.main.web;

import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.bean.JSBean;

/**
 * Gson type of the JSBean a web page hands to the app.
 */
public class JsBeanTypeToken extends TypeToken<JSBean> {
    public JsBeanTypeToken(Object owner) {
    }
}
