package common.app.module.profile;

import com.zendemex.base.bean.MemberBean;
import com.dubmic.basic.http.internal.InternalTask;

import java.util.Map;

/**
 * Saves the changed fields of the member's profile (nickName, sex, birthday, signature, avatar); the server answers the
 * updated member.
 */
public class ProfileUpdateTask extends InternalTask<MemberBean> {
    /** self: the profile is the logged-in member's own (the only one this app edits). */
    public ProfileUpdateTask(boolean self) {
    }

    public void setParams(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) addParams(param.getKey(), param.getValue());
    }

    @Override
    public String getPath() {
        return "/user/profile/update";
    }
}
