package common.app.module.profile;

import com.zendemex.base.network.FormTask;

/**
 * A feedback post: its type, the business it is about (id and type, "0" for none), the description, the uploaded
 * picture's link (none when no picture was chosen) and a contact.
 */
public class FeedbackRequest extends FormTask<Object> {

    public FeedbackRequest(int type, String businessId, String businessType, String content, String imageUrl, String contact) {
        addParams("type", String.valueOf(type));
        addParams("businessId", businessId);
        addParams("businessType", businessType);
        addParams("content", content);
        if (imageUrl != null) addParams("images", imageUrl);
        addParams("contact", contact);
    }

    @Override
    public String getPath() {
        return "/interaction/feedback/feedback";
    }
}
