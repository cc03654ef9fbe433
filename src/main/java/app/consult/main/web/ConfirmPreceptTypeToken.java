package app.consult.main.web;

import com.google.gson.reflect.TypeToken;
import com.zendemex.ws.bean.ConfirmPreceptH5Bean;

/**
 * Gson type of the ConfirmPreceptH5Bean a web page hands to the app.
 */
public class ConfirmPreceptTypeToken extends TypeToken<ConfirmPreceptH5Bean> {
    public ConfirmPreceptTypeToken(Object owner) {
    }
}
