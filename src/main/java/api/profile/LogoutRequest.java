package api.profile;

import com.dubmic.basic.http.internal.InternalTask;

/** Logs the account out on the server. */
public class LogoutRequest extends InternalTask<Integer> {
    @Override
    public String getPath() {
        return "/user/login/logout";
    }
}
