/*
 * Turns chat traffic for one inquiry session into list rows on the owning fragment. Incoming
 * packets are decoded, filtered to the open conversation, acknowledged with a read instruction and
 * appended. Outgoing text, image, instruction and card messages are built, passed to the
 * fragment's view model for sending, and usually echoed into the list. Every list update goes
 * through getDataSets, which parses one packet into rows and wires their adapter or actions. Those
 * rows are then added to both provider.mDataList and the adapter, keeping the two in step. A time
 * separator row (type "1001") goes in when five or more minutes separate the last row's packet
 * from the new one.
 */
package com.zendemex.ws.ui.doctor

import android.graphics.BitmapFactory
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.bean.MemberBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.chat.parser.ChatItemParser
import app.config.AppConfig
import zendemex.base.model.AppConstants
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.data.item.chat.ChatAddPrescriptionDataItem as AddPrescriptionChatItem
import chat.item.ChatSelfImageItem
import com.zendemex.doctor.data.item.chat.ChatOtherImageDataItem as OtherImageChatItem
import com.zendemex.doctor.data.bean.Card152Bean
import com.zendemex.doctor.data.bean.Card400Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import app.login.LoginRouter
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.entity.ImageBean
import com.zendemex.im.entity.InstructEntity
import com.zendemex.im.entity.MessageExtBean
import com.zendemex.ws.ui.ImOnlineInquiryFragment
import java.io.FileInputStream

/**
 * 处理im消息发送逻辑
 */
class ImLogic(val provider: ImOnlineInquiryFragment) {
    /**
     * 收到消息后
     */
    fun parseImMessage(packet: PacketResponseBean<JsonElement>?) {
        // A null packet is ignored.
        packet?.let {
            // The JsonElement payload is decoded into a ChatCommentBean, and a null result skips
            // all further handling.
            val chatBean =
                GsonUtil.createGson().fromJson(it.getData(), ChatCommentBean::class.java)
            chatBean?.let { bean ->
                bean.status = 0
                // The packet id is copied into the bean so the message row carries the id it
                // arrived with.
                bean.newMsgId = it.id
                LogUtil.e("mylog","chatBean.targetId----"+bean.targetId+" --- CurrentData.user().memberBean.id  "+CurrentData.user().memberBean.id)
                LogUtil.e("mylog","chatBean.fromId ----"+bean.fromId+" --- provider.mTargetId is "+provider.mTargetId)
                //收到刷新指令
                if (bean.targetId == CurrentData.user().memberBean.id && bean.extBean.operation == "refresh") {
                    // A refresh instruction addressed to the current user reloads the screen and
                    // returns before the sender check, so it works whatever fromId it has.
                    provider.refresh(true)
                    return
                }
                //是标记属于本次会话的id
                if (bean.targetId == CurrentData.user().memberBean.id&& bean.fromId == provider.mTargetId) {
                    //指令消息不回复已读，也不加入列表
                    if (bean.messageTyp == "20") return
                    //发送已读指令
                    sendMessage(type = 20, instructEntity = InstructEntity("read"))
                    // Only messages sent by the open conversation's target to the current user get
                    // here; all others are dropped silently. A read receipt (type 20) is sent
                    // before the message row is appended.
                    addMessageToAdapter(
                        getPacket(
                            bean,
                            it
                        )
                    )
                }
            }
        }
    }


    /**
     * 发送消息
     * @param content String
     * @param type Int
     * @param imageBean ImageBean?
     * @param instructEntity InstructEntity?
     * @param obj Any?
     */
    fun sendMessage(
        content: String = "",
        type: Int,
        imageBean: ImageBean? = null,
        instructEntity: InstructEntity? = null,
        obj: Any? = null
    ) {
        // Only type 20 clears this flag, so instruction messages are sent but never shown.
        var isAddMessage = true
        val chatBean = ChatCommentBean()
        chatBean.statistics = 0
        chatBean.fromId = CurrentData.user().memberBean.id
        chatBean.extBean = MessageExtBean()
        chatBean.targetId = provider.mTargetId
        chatBean.type = AppConstants.stateUnknown.toString()
        var memberBean = MemberBean()
        // Roles 1 and 2 send as the consult identity and role 5 as the doctor identity, using the
        // same avatar URL for all three CoverBean slots. Any other role sends as the logged-in
        // member.
        val roleType = ChatPrefs.roleType
        if (roleType == 1
            || roleType == 2) {
            memberBean.avatar =
                CoverBean(
                    ChatPrefs.getConsultAvatar(),
                    ChatPrefs.getConsultAvatar(),
                    ChatPrefs.getConsultAvatar()
                )
            memberBean.nickName = ChatPrefs.getConsultName()
        } else if (roleType == 5) {
            memberBean.avatar =
                CoverBean(
                    ChatPrefs.getDoctorAvatar(),
                    ChatPrefs.getDoctorAvatar(),
                    ChatPrefs.getDoctorAvatar()
                )
            memberBean.nickName = ChatPrefs.getDoctorName()
        }else{
            memberBean = CurrentData.user().memberBean
        }
        // The user bean takes the avatar's m field, so avatar must be non-null for every role
        // branch.
        chatBean.userBean = ChatCommentBean.UserBean(
            memberBean.displayId,
            memberBean.nickName,
            memberBean.avatar.m
        )
        // Types other than 0, 1 and 20 are still sent, but without any type-specific fields set.
        when (type) {
            0 -> {
                chatBean.extBean.content = content
                //设置订单号
                chatBean.extBean.orderId = provider.currentOrder?.orderId.toString()
                chatBean.messageTyp = "0"
            }
            1 -> {
                // Type 1 requires a non-null imageBean, or the !! throws a NullPointerException.
                // The image is queued for upload, and the chat message below carries the same
                // source as fileurl and cover.
                val imageList: MutableList<AppraisalImageBean> = mutableListOf()
                val resultBean = AppraisalImageBean().apply {
                    this.source = imageBean!!.Source
                    this.height = imageBean.height
                    this.width = imageBean.width
                }
                imageList.add(resultBean)
                provider.mImViewModel.uploadImages(imageList)

                //设置订单号
                chatBean.extBean.orderId = provider.currentOrder?.orderId.toString()
                chatBean.extBean.content = "图片"
                chatBean.extBean.fileurl = imageBean?.Source
                chatBean.extBean.cover = imageBean?.Source
                // Gives "width*height", for example a 1080 by 1920 image yields "1080*1920".
                chatBean.extBean.size =
                    "${imageBean?.width.toString()}*${imageBean?.height.toString()}"
                chatBean.messageTyp = "1"
                // Image messages are marked status 1 here, while incoming and pre-added messages
                // get status 0.
                chatBean.status = 1
            }
            20 -> {
                //指令类型，不加入列表
                isAddMessage = false
                chatBean.messageTyp = "20"
                //设置订单号
                chatBean.extBean.orderId = provider.currentOrder?.orderId.toString()
                // Type 20 requires a non-null instructEntity; its operation string, such as
                // "read", is what the receiver checks.
                chatBean.extBean.operation = instructEntity!!.operation
            }

        }
        //发送消息

        provider.mImViewModel.sendMessage(chatBean, provider.mSession, AppConstants.stateUnknown.toString())
        // The echoed row is built locally and stamped with the current time, not taken from any
        // server reply.
        if (isAddMessage) {

            addMessageToAdapter(wrapInPacket(chatBean))
        }
    }

    //封装成好友消息结构
    private fun wrapInPacket(bean: ChatCommentBean?): PacketResponseBean<ChatCommentBean> {
        // Local packets get only a creation time and data; their routing fields keep whatever
        // defaults PacketResponseBean gives.
        val packet = PacketResponseBean<ChatCommentBean>()
        packet.creatTime = System.currentTimeMillis()
        packet.data = bean
        return packet
    }

    /**
     * 发送卡片
     */
    fun sendCardMessage(cardType:Int,isSendToService:Boolean,tip152Content:String? = ""){
        // Sets up the same sender header as sendMessage; the card type "90" is set below.
        val chatBean = buildChatBean()
        val commonCardBean = CommonCardBean<Any>()
        // Any cardType other than 400 builds a Card152Bean from tip152Content and is recorded as
        // CODE_152, so 152 and 999 give the same card.
        when (cardType) {
            400 -> {
                commonCardBean.singleItem = Card400Bean("进行开方",null,1,1)
            }
            else->{
                commonCardBean.singleItem = Card152Bean(tip152Content,null,1)
            }
        }
        //设置卡片类型
        commonCardBean.cardType = if (cardType == 400) cardType else AppConfig.StatusCodes.CODE_152
        chatBean.extBean.setCardMessage(commonCardBean)
        chatBean.messageTyp = "90"
        // When false, the card is shown only on this device and nothing is sent.
        if (isSendToService){
            provider.mImViewModel.sendMessage(chatBean, provider.mSession, AppConstants.stateUnknown.toString())
        }
        addMessageToAdapter(wrapInPacket(chatBean))
    }

    /**
     * Builds the sender header (from, target, type and user bean) with the same role rules as
     * sendMessage. It leaves messageTyp to the caller.
     */
    fun buildChatBean():ChatCommentBean{
        val chatBean = ChatCommentBean()
        chatBean.statistics = 0
        chatBean.fromId = CurrentData.user().memberBean.id
        chatBean.extBean = MessageExtBean()
        chatBean.targetId = provider.mTargetId
        chatBean.type = AppConstants.stateUnknown.toString()
        val roleType = ChatPrefs.roleType
        var memberBean = MemberBean()
        if (roleType == 1
            || roleType == 2) {
            memberBean.avatar =
                CoverBean(
                    ChatPrefs.getConsultAvatar(),
                    ChatPrefs.getConsultAvatar(),
                    ChatPrefs.getConsultAvatar()
                )
            memberBean.nickName = ChatPrefs.getConsultName()
        } else if (roleType == 5) {
            memberBean.avatar =
                CoverBean(
                    ChatPrefs.getDoctorAvatar(),
                    ChatPrefs.getDoctorAvatar(),
                    ChatPrefs.getDoctorAvatar()
                )
            memberBean.nickName = ChatPrefs.getDoctorName()
        }else{
            memberBean = CurrentData.user().memberBean
        }
        chatBean.userBean = ChatCommentBean.UserBean(
            memberBean.displayId,
            memberBean.nickName,
            memberBean.avatar.m
        )
        return chatBean
    }

    /**
     * 发送图片消息
     * @param local String?
     */
    fun sendPictureToRemoteTarget(local: String?) {
        // A null path does nothing.
        if (local != null) {
            var fileInputStream: FileInputStream? = null
            try {
                fileInputStream = FileInputStream(local)
                // The whole file is decoded only to read its width and height. An undecodable file
                // yields null, and no message is sent.
                val bitmap = BitmapFactory.decodeStream(fileInputStream)
                bitmap?.let {
                    sendMessage(
                        type = 1,
                        imageBean = ImageBean(
                            Source = local,
                            width = bitmap.width,
                            height = bitmap.height
                        )
                    )
                }
            } catch (e: Throwable) {
                // Any Throwable, including a missing file, is logged and swallowed, so the caller
                // gets no sign of failure.
                Log.d("IMAGE","im图片解析失败" +Gson().toJson(e))
                // 解析失败则忽略
            } finally {
                // Closed in finally so the stream is released whether decoding succeeds or throws.
                fileInputStream?.close()
            }
        }
    }

    /**
     * 直接添加到adapter中
     * @param chatBean ChatCommentBean
     */
    fun preAddChatToAdapter(chatBean: ChatCommentBean) {
        // Checks the last row in the adapter. A time row is added first only when that row holds a
        // PacketResponseBean five or more minutes from now. With no adapter, an empty list or a
        // non-packet last row, the message is added without a time row.
        if (provider.mAdapter != null) {
            if (provider.mAdapter?.itemCount!! > 0 && provider.mAdapter
                    ?.dataList?.get(provider.mAdapter?.itemCount!!.minus(1))?.mData != null
            ) {
                if (provider.mAdapter?.dataList
                        ?.get(provider.mAdapter?.itemCount!!.minus(1))?.mData is PacketResponseBean<*>
                ) {
                    // wrapInPacket(null) serves only to carry the current time for the comparison.
                    if (canAddTime(
                            provider.mAdapter?.dataList?.get(provider.mAdapter?.itemCount!!.minus(1))
                                ?.mData as PacketResponseBean<*>, wrapInPacket(null)
                        )
                    ) {
                        //添加时间
                        val timeBean = ChatCommentBean()
                        timeBean.fromId = CurrentData.user().memberBean.id
                        timeBean.extBean = MessageExtBean()
                        // Type "1001" marks a time separator row; it carries the current user as
                        // sender and an empty ext bean.
                        timeBean.messageTyp = "1001"
                        addMessageToAdapter(wrapInPacket(timeBean))
                    }
                }
            }
        }
        addMessageToAdapter(wrapInPacket(chatBean))
    }

    /**
     * 直接添加到adapter中
     * @param chatBean PacketResponseBean<ChatCommentBean>
     * @param history Boolean
     */
    fun preAddChatToAdapter(
        chatBean: PacketResponseBean<ChatCommentBean>,
        history: Boolean = false
    ) {
        // Like the other overload, but the time check uses the given packet's own creatTime. The
        // comparison is always against the last row of the list, and history chooses whether new
        // rows go to the front or the back.
        if (provider.mAdapter != null) {
            if (provider.mAdapter?.itemCount!! > 0 && provider.mAdapter
                    ?.dataList?.get(provider.mAdapter?.itemCount!!.minus(1))?.mData != null
            ) {
                if (provider.mAdapter?.dataList
                        ?.get(provider.mAdapter?.itemCount!!.minus(1))?.mData is PacketResponseBean<*>
                ) {
                    if (canAddTime(
                            provider.mAdapter?.dataList?.get(provider.mAdapter?.itemCount!!.minus(1))
                                ?.mData as PacketResponseBean<*>, chatBean
                        )
                    ) {
                        //添加时间
                        val timeBean = ChatCommentBean()
                        timeBean.fromId = CurrentData.user().memberBean.id
                        timeBean.extBean = MessageExtBean()
                        timeBean.messageTyp = "1001"
                        if (history) {
                            addHistoryMessageToAdapter(wrapInPacket(timeBean))
                        } else {
                            addMessageToAdapter(wrapInPacket(timeBean))
                        }
                    }
                }
            }
        }
        // data must be non-null; the status is reset to 0 before the rows are built.
        chatBean.data!!.status = 0
        if (history) {
            addHistoryMessageToAdapter(chatBean)
        } else {
            addMessageToAdapter(chatBean)
        }
    }

    /**
     * 添加到前面
     */
    fun addHistoryMessageToAdapter(bean: PacketResponseBean<ChatCommentBean>) {
        // Rows go in front of both provider.mDataList and the adapter, and the view is not
        // scrolled.
        val result = getDataSets(bean)
        for (dataSet in result) {
            provider.mDataList.add(0, dataSet)
        }
        provider.mAdapter?.addItemsToFront(result, true)
    }

    /**
     * 封装
     * @param bean ChatCommentBean?
     * @param packet PacketResponseBean<JsonElement>
     * @return PacketResponseBean<ChatCommentBean>
     */
    fun getPacket(
        bean: ChatCommentBean?,
        packet: PacketResponseBean<JsonElement>
    ): PacketResponseBean<ChatCommentBean> {
        // The packet is stamped with the local receive time, which canAddTime later compares.
        val newBean = PacketResponseBean<ChatCommentBean>()
        newBean.creatTime = System.currentTimeMillis()
        newBean.data = bean
        //消息来源id
        newBean.fromId = packet.fromId
        //消息类型
        newBean.type = packet.getType()
        //消息目标id
        newBean.setToId(packet.getToId())
        return newBean
    }


    /**
     * 生成列表数据
     * @param bean PacketResponseBean<ChatCommentBean>
     * @return ArrayList<HealthDataItem<*, *>> list
     */
    private fun getDataSets(bean: PacketResponseBean<ChatCommentBean>): ArrayList<HealthDataItem<*, *>> {
        // A single packet may parse into several rows, and each gets the wiring below.
        val list: ArrayList<HealthDataItem<*, *>> =
            ChatItemParser.parse(
                listOf(
                    bean
                )
            )
        for (item in list) {
            // Image rows get the adapter only when one exists; otherwise they are left without it.
            if ((item is ChatSelfImageItem || item is OtherImageChatItem)&& provider.mAdapter != null) {
                item.setAdapter(provider.mAdapter!!)
            } else if (item is AddPrescriptionChatItem) {
                //在线开方
                item.itemAction = { type, scheme ->
                    if (type == 1) {
                        provider.mPrescriptionHelper.openPrescription("在线开方", provider.mTargetId)
                    } else {
                        LoginRouter.openUrl(provider.requireContext(), scheme)
                    }
                }
            }
        }
        return list
    }


    /**
     * 向适配器添加数据
     * @param bean PacketResponseBean<ChatCommentBean>
     */
    private fun addMessageToAdapter(bean: PacketResponseBean<ChatCommentBean>) {
        // The rows go to the end of provider.mDataList even when the adapter is null. The view
        // scrolls to the bottom after every append.
        val list: ArrayList<HealthDataItem<*, *>> = getDataSets(bean)
        provider.mDataList.addAll(list)
        provider.mAdapter?.addItems(list, true)
        provider.scrollToBottom()
    }

    //判断是否满足提示条件
    private fun canAddTime(
        message: PacketResponseBean<*>,
        newMessage: PacketResponseBean<ChatCommentBean>
    ): Boolean {
        // The difference is made absolute, so argument order does not matter, and then whole
        // minutes are counted with integer division. For example, 299,999 ms gives 4 and no
        // separator, while 300,000 ms gives 5 and a separator.
        val oldTime = message.creatTime
        val newTime = newMessage.creatTime
        return Math.abs(oldTime - newTime).div(60 * 1000) >= 5
    }

}
