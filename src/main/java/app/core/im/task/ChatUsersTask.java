package app.core.im.task;

import com.zendemex.base.network.FormTask;
import com.zendemex.im.entity.ChatCommentBean;

import java.util.List;

/** The members of a chat (targetId, businessId, imType) with their names and avatars. */
public class ChatUsersTask extends FormTask<List<ChatCommentBean.UserBean>> {
    @Override
    public String getPath() {
        return "/im/user/getGroupUsers";
    }
}
