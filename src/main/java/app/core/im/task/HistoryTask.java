package app.core.im.task;

import com.zendemex.base.bean.ResponseDataBeanInt;
import com.zendemex.base.network.FormTask;
import com.zendemex.doctor.im.PacketResponseBean;
import com.zendemex.im.entity.ChatCommentBean;

/** One page of a chat's history (targetId, businessId, imType, roleType, limit, cursor), newest first, with the next cursor. */
public class HistoryTask extends FormTask<ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>>> {
    @Override
    public String getPath() {
        return "/im/user/getGroupMessages";
    }
}
