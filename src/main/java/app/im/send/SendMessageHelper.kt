/*
 * Builds an UploadBean for an outgoing chat message and hands it to MessageTaskManager as a task.
 * Callers may first attach voice or image payloads with createVoiceBody or createImageBody, which
 * return the helper for chaining. They then call sendPrivateMessage or revertPrivateMessage, which
 * fill in the sender and ids. sendUploadMessage then copies the message fields into the bean's
 * params, queues the bean and clears it. The pending bean is shared state on the singleton, so a
 * create call and its send must not be interleaved with another send. Upload listeners are
 * registered on the task manager, not kept here.
 */
package app.im.send

import app.consult.prefs.ChatPrefs
import app.image.UploadListener
import app.im.task.MessageTaskManager
import com.zendemex.base.bean.UserBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.doctor.bean.VoiceBean
import com.zendemex.im.entity.ChatCommentBean
import zendemex.base.model.AppConstants
import java.util.UUID

class SendMessageHelper {

    /**
     * Pending upload between a create call and a send call; when it is null, the next send builds
     * a fresh bean itself.
     */
    var uploadBean: UploadBean? = null

    /**
     * The body param is the message's toString and statistics its statistics' toString; roleType
     * is read from ChatPrefs at send time rather than when the bean was created.
     */
    private fun sendUploadMessage(chatFeedBean: ChatCommentBean, businessId: String, imType: String) {
        uploadBean?.addParams("targetId", chatFeedBean.targetId)
        uploadBean?.addParams("imType", imType)
        uploadBean?.addParams("messageType", chatFeedBean.messageTyp)
        uploadBean?.addParams("body", chatFeedBean.toString())
        uploadBean?.addParams("businessId", businessId)
        uploadBean?.addParams("statistics", chatFeedBean.statistics.toString())
        uploadBean?.addParams("roleType", ChatPrefs.instance.roleType.toString())
        MessageTaskManager.getInstance().addTask(uploadBean)
        // Cleared after queuing so the next message starts with a fresh bean and does not reuse
        // this one's voices or images.
        uploadBean = null
    }

    /**
     * 创建语音上传消息体
     */
    fun createVoiceBody(voiceBeans: ArrayList<VoiceBean>): SendMessageHelper {
        // Replaces any pending bean, so calling this after createImageBody discards the images,
        // and the reverse.
        uploadBean = UploadBean(7, "")
        uploadBean?.voices = voiceBeans
        return this
    }

    /**
     * 创建图片上传消息体
     */
    fun createImageBody(imageoBeans: ArrayList<AppraisalImageBean>): SendMessageHelper {
        uploadBean = UploadBean(7, "")
        uploadBean?.images = imageoBeans
        return this
    }

    /**
     * 发送私聊信息
     */
    fun revertPrivateMessage(chatFeedBean: ChatCommentBean, businessId: String, imType: String = AppConstants.unknownState.toString()) {
        // A bean prepared by a create call is kept. Otherwise the second UploadBean argument is
        // "through" when the message operation is "through", else empty.
        if (uploadBean == null)
            uploadBean = if (chatFeedBean.extBean.operation == "through") {
                UploadBean(7, "through")
            } else {
                UploadBean(7, "")
            }
        val userBean: UserBean = CurrentData.user().memberBean
        chatFeedBean.fromId = userBean.id
        val uuid = UUID.randomUUID()
        // For "through" messages the bean id is left as created while the message still gets a
        // fresh UUID, so only non-through sends give the bean and the message the same id.
        if (chatFeedBean.extBean.operation != "through")
            uploadBean?.id = "" + uuid.toString()
        chatFeedBean.id = "" + uuid.toString()
        sendUploadMessage(chatFeedBean, businessId, imType)

    }

    /**
     * 发送私聊信息
     */
    fun sendPrivateMessage(chatFeedBean: ChatCommentBean, businessId: String, imType: String) {
        if (uploadBean == null)
            uploadBean = UploadBean(7, "")
        val userBean: UserBean = CurrentData.user().memberBean
        chatFeedBean.fromId = userBean.id
        // Reuses the message's existing id for the bean instead of generating a UUID, so the
        // caller's id is what gets queued.
        uploadBean?.id = chatFeedBean.id
        sendUploadMessage(chatFeedBean, businessId, imType)
    }

    fun setListener(listener: UploadListener<UploadBean, Any>) {
        MessageTaskManager.getInstance().addListener(listener)
    }

    fun unListener(listener: UploadListener<UploadBean, Any>) {
        MessageTaskManager.getInstance().removeListener(listener)
    }

    companion object {
        private var instance: SendMessageHelper? = null
            private set

        private fun setInstance(value: SendMessageHelper?) {
            instance = value
        }

        private val ensureInstance: SendMessageHelper
            get() {
                if (instance == null) {
                    setInstance(SendMessageHelper())
                }
                return instance!!
            }

        /**
         * Lazily creates the single shared helper; ensureInstance is only reached through this
         * synchronized getter, so two threads cannot each create an instance.
         */
        @Synchronized
        fun getInstance(): SendMessageHelper = ensureInstance
    }

}
