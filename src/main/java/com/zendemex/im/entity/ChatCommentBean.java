/*
 * Holds one chat message: the ids of the sender, the target and the message, a type code kept as
 * text, a status, voice playback state, the extension payload and the sender's profile. It is
 * passed between components as a Parcelable and printed as Gson JSON by toString. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or moving
 * a field means changing both; UserBean follows the same rule.
 */
package com.zendemex.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * There is no equals or hashCode override, so sets and comparisons such as ChatAdapter's typing
 * set match only the same instance.
 */
public class ChatCommentBean implements Parcelable {
    public String id;
    public String type;
    public String fromId;
    public String targetId;
    /**
     * A number in text form; ChatAdapter parses it through Double, so "2" and "2.0" read alike and
     * unparsable text counts as -1.
     */
    public String messageTyp;
    public String newMsgId;
    public String businessId;
    public int statistics;
    /**
     * ChatAdapter dims a bubble at 1 and shows the resend button at 2.
     */
    public int status;
    public int playAnim;
    public int progress;
    /**
     * Chooses the stop or play mark that ChatAdapter shows on a voice bubble.
     */
    public boolean voicePlaying;
    public MessageExtBean extBean;
    public UserBean userBean;

    public ChatCommentBean() {
    }

    public String getId() {
        return id;
    }

    public String getFromId() {
        return fromId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getMessageTyp() {
        return messageTyp;
    }

    public String getNewMsgId() {
        return newMsgId;
    }

    public int getStatus() {
        return status;
    }

    public int getPlayAnim() {
        return playAnim;
    }

    public MessageExtBean getExtBean() {
        return extBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setMessageTyp(String messageTyp) {
        this.messageTyp = messageTyp;
    }

    public void setNewMsgId(String newMsgId) {
        this.newMsgId = newMsgId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPlayAnim(int playAnim) {
        this.playAnim = playAnim;
    }

    public void setExtBean(MessageExtBean extBean) {
        this.extBean = extBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setVoicePlaying(boolean voicePlaying) {
        this.voicePlaying = voicePlaying;
    }

    @Override
    public String toString() {
        // Serializes the whole object, including the extension and the profile.
        return new Gson().toJson(this);
    }

    protected ChatCommentBean(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.fromId = in.readString();
        this.targetId = in.readString();
        this.messageTyp = in.readString();
        this.newMsgId = in.readString();
        this.businessId = in.readString();
        this.statistics = in.readInt();
        this.status = in.readInt();
        this.playAnim = in.readInt();
        this.progress = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false.
        this.voicePlaying = in.readByte() != 0;
        // Each nested object is read with its own class loader; a null written by writeParcelable
        // comes back as null.
        this.extBean = in.readParcelable(MessageExtBean.class.getClassLoader());
        this.userBean = in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.fromId);
        dest.writeString(this.targetId);
        dest.writeString(this.messageTyp);
        dest.writeString(this.newMsgId);
        dest.writeString(this.businessId);
        dest.writeInt(this.statistics);
        dest.writeInt(this.status);
        dest.writeInt(this.playAnim);
        dest.writeInt(this.progress);
        dest.writeByte(this.voicePlaying ? (byte) 1 : (byte) 0);
        // These two writes must stay last and in this order to match the constructor's reads.
        dest.writeParcelable(this.extBean, flags);
        dest.writeParcelable(this.userBean, flags);
    }

    public static final Creator<ChatCommentBean> CREATOR = new Creator<ChatCommentBean>() {
        @Override
        public ChatCommentBean createFromParcel(Parcel source) {
            return new ChatCommentBean(source);
        }

        @Override
        public ChatCommentBean[] newArray(int size) {
            return new ChatCommentBean[size];
        }
    };

    /**
     * The sender's profile; ChatAdapter reads nickname and avatar from it, and the three-argument
     * constructor leaves birth at 0 and gender null.
     */
    public static class UserBean implements Parcelable {
        public String user_id;
        public String nickname;
        public String avatar;
        public long birth;
        public String gender;

        public UserBean() {
        }

        public UserBean(String user_id, String nickname, String avatar) {
            this.user_id = user_id;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        protected UserBean(Parcel in) {
            this.user_id = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
            // birth travels as a long between the strings, matching writeToParcel's order.
            this.birth = in.readLong();
            this.gender = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.user_id);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeLong(this.birth);
            dest.writeString(this.gender);
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }
}
