/*
 * Holds the extra payload attached to an IM message: file, media, card and order fields plus
 * nested holders. It carries that payload across Android components as a Parcelable. The outer
 * writeToParcel writes its strings and numbers in a fixed order and hands ext and data to
 * writeParcelable, which calls the nested ExtBean and DataBean writers; DataBean in turn writes
 * its autoReply list through ReplayBean. Reading runs the same chain through each class's CREATOR
 * and Parcel constructor, so every reader must consume values in the same order and types as its
 * writer. Instance fields are public and are also reached through getters and setters that touch
 * them directly.
 */
package com.zendemex.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.doctor.bean.RobotChatBean;

import java.util.List;

/**
 * IM消息扩展结构封装
 */
public class MessageExtBean implements Parcelable {

    /**
     * 自定义消息类型，一般app内类型对应枚举定义在这个数字之前
     */
    public static final int CONTENT_TYPE_DEFINE = 90;

    /**
     * Message type codes kept as plain ints; no method in this class reads them. The values are
     * not in declaration order (INSTRUCT is 20, CONTENT_TYPE_CARD is 7), so a new code has to be
     * checked against every value listed here to stay unique.
     */
    public static final int CONTENT_TYPE_TEXT = 0; // 文本消息
    public static final int CONTENT_TYPE_IMAGE = 1; //图片消息
    public static final int CONTENT_TYPE_VOICE = 2; // 语音消息
    public static final int CONTENT_TYPE_ROBOT_MESSAGE = 3; // 机器人消息
    public static final int INSTRUCT = 20; // 指令消息
    public static final int CONTENT_TYPE_CARD = 7; // 组合消息
    public static final int CONTENT_TYPE_ROBOT = 33; // 机器人卡片
    public static final int AUTOREPLY = 32; // 机器人自动回复
    public static final int SYSTEM_MSG = 13; // 系统消息

    /**
     * These three codes are set well above the others, so none of them can equal a message code
     * listed above or CONTENT_TYPE_DEFINE.
     */
    public static final int CONTENT_TYPE_DIVIDER = 10001;
    public static final int CONTENT_TYPE_TIME = 1001; // 每小时的时间标签
    public static final int CONTENT_TYPE_WITHDRAW = 1002; // 消息撤回

    /**
     * Numeric-looking values such as size, duration and leftMessageNum are held as strings. A
     * missing value therefore stays null rather than 0, and nothing in this class checks their
     * format.
     */
    public String localPath;
    public String fileurl;
    public String size;
    public String cover;
    public String duration;
    public String operation;
    public String scheme;
    public String summary;
    public String recommendId; // AIC操作模式
    public String theme;
    public String content;
    public String leftMessageNum;

    /**
     * chatbotMood, cardMessage, aiCardList and cardList are not written by writeToParcel. They are
     * set through setters or direct assignment and come back null after a parcel round trip.
     */
    public String chatbotMood;

    public ExtBean ext;

    public CommonCardBean<Object> cardMessage;
    public List<CommonCardBean<Object>> aiCardList; // AIC消息list
    public List<CommonCardBean<List<RobotChatBean>>> cardList; // AIC消息list

    /**
     * Defaults to 0 when never set and travels through the parcel with writeInt.
     */
    public int interlocution;
    public DataBean data;


    public String orderId; // 患者发起转诊用这个属性接受orderId

    /**
     * Starts as true for objects made with the no-argument constructor. The Parcel constructor
     * replaces it with the stored byte, so a false value survives a round trip.
     */
    public boolean buttonClick = true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format: content, orderId, ext, fileurl, duration,
        // localPath, cover, size, operation, scheme, summary, recommendId, theme, interlocution,
        // buttonClick, data, leftMessageNum. The Parcel constructor must read the same sequence
        // with matching types. Inserting a write anywhere but the end without the same read shifts
        // every later value into the wrong field.
        dest.writeString(this.content);
        dest.writeString(this.orderId);
        // writeParcelable records the concrete class name before the object's own data, or a null
        // marker, so a null ext is written without error and read back as null.
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.fileurl);
        dest.writeString(this.duration);
        dest.writeString(this.localPath);
        dest.writeString(this.cover);
        dest.writeString(this.size);
        dest.writeString(this.operation);
        dest.writeString(this.scheme);
        dest.writeString(this.summary);
        dest.writeString(this.recommendId);
        dest.writeString(this.theme);
        dest.writeInt(this.interlocution);
        // The flag is stored as one byte, with true as 1 and false as 0. The reader turns any
        // nonzero byte back into true.
        dest.writeByte(this.buttonClick ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.leftMessageNum);
    }

    /**
     * Mirrors writeToParcel step by step, and fields absent from the parcel stay at their Java
     * defaults. buttonClick takes its value from the stored byte, overriding the initializer's
     * true.
     */
    public MessageExtBean(Parcel in) {
        this.content = in.readString();
        this.orderId = in.readString();
        // Passing the nested class's loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.ext = in.readParcelable(ExtBean.class.getClassLoader());
        this.fileurl = in.readString();
        this.duration = in.readString();
        this.localPath = in.readString();
        this.cover = in.readString();
        this.size = in.readString();
        this.operation = in.readString();
        this.scheme = in.readString();
        this.summary = in.readString();
        this.recommendId = in.readString();
        this.theme = in.readString();
        this.interlocution = in.readInt();
        this.buttonClick = in.readByte() != 0;
        this.data = in.readParcelable(DataBean.class.getClassLoader());
        this.leftMessageNum = in.readString();
    }

    public List<CommonCardBean<Object>> getAiCardList() {
        return aiCardList;
    }

    public List<CommonCardBean<List<RobotChatBean>>> getCardList() {
        return cardList;
    }

    public CommonCardBean<Object> getCardMessage() {
        return cardMessage;
    }

    public String getChatbotMood() {
        return chatbotMood;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * getDuratio and getDuration return the same duration field, and setDuratio and setDuration
     * both write it, so either pair reads and changes one value.
     */
    public String getDuratio() {
        return duration;
    }

    public String getDuration() {
        return duration;
    }

    public ExtBean getExt() {
        return ext;
    }

    public String getFileurl() {
        return fileurl;
    }

    public int getInterlocution() {
        return interlocution;
    }

    public String getLeftMessageNum() {
        return leftMessageNum;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getOperation() {
        return operation;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSize() {
        return size;
    }

    public String getSummary() {
        return summary;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isButtonClick() {
        return buttonClick;
    }

    public void setAiCardList(List<CommonCardBean<Object>> aiCardList) {
        this.aiCardList = aiCardList;
    }

    public void setButtonClick(boolean buttonClick) {
        this.buttonClick = buttonClick;
    }

    public void setCardList(List<CommonCardBean<List<RobotChatBean>>> cardList) {
        this.cardList = cardList;
    }

    public void setCardMessage(CommonCardBean<Object> cardMessage) {
        this.cardMessage = cardMessage;
    }

    public void setChatbotMood(String chatbotMood) {
        this.chatbotMood = chatbotMood;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDuratio(String duratio) {
        this.duration = duratio;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setInterlocution(int interlocution) {
        this.interlocution = interlocution;
    }

    public void setLeftMessageNum(String leftMessageNum) {
        this.leftMessageNum = leftMessageNum;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public MessageExtBean() {
    }

    /**
     * Rebuilds instances through the Parcel constructor. newArray only allocates an array of nulls
     * for the framework to fill.
     */
    public static final Creator<MessageExtBean> CREATOR = new Creator<MessageExtBean>() {
        @Override
        public MessageExtBean createFromParcel(Parcel source) {
            return new MessageExtBean(source);
        }

        @Override
        public MessageExtBean[] newArray(int size) {
            return new MessageExtBean[size];
        }
    };


    /**
     * Second-level payload, written inside the outer parcel by writeParcelable. Besides its
     * strings and numbers it holds the areas list and a ServiceInfoBean, both carried by its own
     * parcel pair. style travels as an int and, per its comment, separates plain mode from AIC
     * mode.
     */
    public static class ExtBean implements Parcelable {

        public String source_doctor_id; // 转诊医生id
        public String source_doctor_name; // 转诊医生姓名
        public String source_doctor_type; // 转诊医生类型

        public String label;
        public List<String> areas;
        public ServiceInfoBean serviceInfo;

        public String doctorName; // （文章，视频）ai-c模式下的医生姓名
        public int style; // 0，普通模式; 1，AIC模式;

        public String orderId; // ai-c模式下订单id
        public String scaleId; // ai-c模式下量表id


        public double price; // ai-c模式下订单价格
        public String orderText; // ai-c模式下订单描述
        public String time; // ai-c模式下订单时间


        /**
         * Fills only the three source-doctor fields; style and price stay 0 and every other
         * reference stays null.
         */
        public ExtBean(String source_doctor_id, String source_doctor_name, String source_doctor_type) {
            this.source_doctor_id = source_doctor_id;
            this.source_doctor_name = source_doctor_name;
            this.source_doctor_type = source_doctor_type;
        }

        public ExtBean() {
        }

        public List<String> getAreas() {
            return areas;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getLabel() {
            return label;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderText() {
            return orderText;
        }

        public double getPrice() {
            return price;
        }

        public String getScaleId() {
            return scaleId;
        }

        public ServiceInfoBean getServiceInfo() {
            return serviceInfo;
        }

        public String getSource_doctor_id() {
            return source_doctor_id;
        }

        public String getSource_doctor_name() {
            return source_doctor_name;
        }

        public String getSource_doctor_type() {
            return source_doctor_type;
        }

        public int getStyle() {
            return style;
        }

        public String getTime() {
            return time;
        }

        public void setAreas(List<String> areas) {
            this.areas = areas;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderText(String orderText) {
            this.orderText = orderText;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setScaleId(String scaleId) {
            this.scaleId = scaleId;
        }

        public void setServiceInfo(ServiceInfoBean serviceInfo) {
            this.serviceInfo = serviceInfo;
        }

        public void setSource_doctor_id(String source_doctor_id) {
            this.source_doctor_id = source_doctor_id;
        }

        public void setSource_doctor_name(String source_doctor_name) {
            this.source_doctor_name = source_doctor_name;
        }

        public void setSource_doctor_type(String source_doctor_type) {
            this.source_doctor_type = source_doctor_type;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel order is source_doctor_id, source_doctor_name, source_doctor_type, style,
            // doctorName, label, areas, serviceInfo, orderId, scaleId, price, orderText, time. The
            // Parcel constructor reads this same sequence, so the two must be changed together.
            dest.writeString(this.source_doctor_id);
            dest.writeString(this.source_doctor_name);
            dest.writeString(this.source_doctor_type);
            dest.writeInt(this.style);
            dest.writeString(this.doctorName);
            dest.writeString(this.label);
            // writeStringList records the list length first, or a marker for null.
            // createStringArrayList on the read side therefore returns null for a null list and an
            // empty list for an empty one.
            dest.writeStringList(this.areas);
            // A null serviceInfo is stored as a null marker and reads back as null.
            dest.writeParcelable(this.serviceInfo, flags);
            dest.writeString(this.orderId);
            dest.writeString(this.scaleId);
            dest.writeDouble(this.price);
            dest.writeString(this.orderText);
            dest.writeString(this.time);
        }

        public ExtBean(Parcel in) {
            this.source_doctor_id = in.readString();
            this.source_doctor_name = in.readString();
            this.source_doctor_type = in.readString();
            this.style = in.readInt();
            this.doctorName = in.readString();
            this.label = in.readString();
            // Builds a new ArrayList from the stored strings rather than reusing any existing
            // list.
            this.areas = in.createStringArrayList();
            this.serviceInfo = in.readParcelable(ServiceInfoBean.class.getClassLoader());
            this.orderId = in.readString();
            this.scaleId = in.readString();
            this.price = in.readDouble();
            this.orderText = in.readString();
            this.time = in.readString();
        }

        public static final Creator<ExtBean> CREATOR = new Creator<ExtBean>() {
            @Override
            public ExtBean createFromParcel(Parcel source) {
                return new ExtBean(source);
            }

            @Override
            public ExtBean[] newArray(int size) {
                return new ExtBean[size];
            }
        };

    }

    /**
     * Holds a nullable Long duration and a double price. Its only constructor takes a Parcel, so
     * Java code cannot create one with new without a parcel.
     */
    public static class ServiceInfoBean implements Parcelable {
        public Long duration;
        public double price;

        public ServiceInfoBean(Parcel in) {
            // readLong returns a primitive that is boxed here, so duration is never null after
            // reading: a null written as 0 comes back as 0L.
            duration = in.readLong();
            price = in.readDouble();
        }

        public Long getDuration() {
            return duration;
        }

        public double getPrice() {
            return price;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }

        /**
         * The int argument is widened to double, so setPrice(30) stores 30.0 and a fractional
         * price cannot be passed through this method.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null duration is written as 0, so the parcel layout stays a plain long.
            dest.writeLong(duration == null ? 0L : duration);
            // price follows duration, matching the constructor's readLong then readDouble.
            dest.writeDouble(price);
        }

        public static final Creator<ServiceInfoBean> CREATOR = new Creator<ServiceInfoBean>() {
            @Override
            public ServiceInfoBean createFromParcel(Parcel source) {
                return new ServiceInfoBean(source);
            }

            @Override
            public ServiceInfoBean[] newArray(int size) {
                return new ServiceInfoBean[size];
            }
        };
    }

    /**
     * Third nested holder, reached from MessageExtBean.data. Its parcel carries four strings, the
     * autoReply list of ReplayBean, then autoReplyId and messageId.
     */
    public static class DataBean implements Parcelable {
        public String roomId;

        public String token;

        public String uid;

        public String contentId;

        public List<ReplayBean> autoReply;

        public String autoReplyId;

        public String messageId;

        /**
         * Static accessor for the same CREATOR instance declared below.
         */
        public static Creator<DataBean> getCREATOR() {
            return CREATOR;
        }

        public List<ReplayBean> getAutoReply() {
            return autoReply;
        }

        public String getAutoReplyId() {
            return autoReplyId;
        }

        public String getContentId() {
            return contentId;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public void setAutoReply(List<ReplayBean> autoReply) {
            this.autoReply = autoReply;
        }

        public void setAutoReplyId(String autoReplyId) {
            this.autoReplyId = autoReplyId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Sets only roomId; the other strings and the autoReply list stay null.
         */
        public DataBean(String roomId) {
            this.roomId = roomId;
        }


        public DataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.roomId);
            dest.writeString(this.token);
            dest.writeString(this.uid);
            dest.writeString(this.contentId);
            // writeTypedList writes the list size, or -1 for null, then each element through
            // ReplayBean.writeToParcel without class names. Because no class names are stored, the
            // reader has to supply ReplayBean.CREATOR.
            dest.writeTypedList(this.autoReply);
            dest.writeString(this.autoReplyId);
            dest.writeString(this.messageId);
        }

        public DataBean(Parcel in) {
            this.roomId = in.readString();
            this.token = in.readString();
            this.uid = in.readString();
            this.contentId = in.readString();
            // Reads the size written above and returns null when it was -1. Otherwise it returns a
            // new list built element by element with ReplayBean.CREATOR.
            this.autoReply = in.createTypedArrayList(ReplayBean.CREATOR);
            this.autoReplyId = in.readString();
            this.messageId = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * Single auto-reply entry pairing an id with its text. DataBean writes it inline through
         * its typed list and rebuilds it with this class's CREATOR.
         */
        public static class ReplayBean implements Parcelable {
            public String autoReplyId;

            public String content;

            public String getAutoReplyId() {
                return autoReplyId;
            }

            public String getContent() {
                return content;
            }

            public void setAutoReplyId(String autoReplyId) {
                this.autoReplyId = autoReplyId;
            }

            public void setContent(String content) {
                this.content = content;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // autoReplyId goes first, then content, and the Parcel constructor reads them back
                // in this order.
                dest.writeString(this.autoReplyId);
                dest.writeString(this.content);
            }

            public ReplayBean() {
            }

            public ReplayBean(Parcel in) {
                this.autoReplyId = in.readString();
                this.content = in.readString();
            }

            public static final Creator<ReplayBean> CREATOR = new Creator<ReplayBean>() {
                @Override
                public ReplayBean createFromParcel(Parcel source) {
                    return new ReplayBean(source);
                }

                @Override
                public ReplayBean[] newArray(int size) {
                    return new ReplayBean[size];
                }
            };
        }

    }
}
