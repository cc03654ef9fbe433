package api.profile;

import com.dubmic.basic.bean.ResponseDataBean;
import com.dubmic.basic.http.internal.InternalTask;
import com.zendemex.doctor.bean.MessageDetailBean;

/** One page of the notices of a type (msgType, page, limit). */
public class MessageListRequest extends InternalTask<ResponseDataBean<MessageDetailBean>> {
    @Override
    public String getPath() {
        return "/message/message/getMessageListByMsgType";
    }
}
