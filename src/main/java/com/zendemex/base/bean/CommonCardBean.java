/*
 * Describes one card of a page response and implements Serializable, so whole cards and their
 * nested beans can pass through Java serialization. The type parameter T sets what item and
 * singleItem hold. cardGroup nests further cards of the same T, so a card can hold a tree of child
 * cards. The nested static classes carry a card's button, its layout options and its robot-chat
 * texts. Each of them is also Serializable, because Java serialization needs every object it
 * reaches to be. Fields are public and also have plain getters and setters, so callers may use
 * either path, and both see the same state.
 */
package com.zendemex.base.bean;

import java.io.Serializable;
import java.util.List;

public class CommonCardBean<T> implements Serializable {
    public int albumNum;
    public RobotChatAnswer answer;
    public RobotChatMessage backInfo;
    public String btnText;
    public ButtonBean button;
    /**
     * Child cards share the parent's T. Nothing keeps this list from being null or empty, so a
     * caller walking the tree must handle both cases at each level.
     */
    public List<CommonCardBean<T>> cardGroup;
    public int cardType;
    public int height;
    public int interlocution;
    public int isAdaption;
    /**
     * T is unbounded, so Java serialization of a card succeeds only when the runtime objects in
     * item and singleItem are themselves Serializable; otherwise writing throws
     * NotSerializableException.
     */
    public T item;
    public OtherProperty otherProperty;
    public String scheme;
    public int selectType;
    public int showPos;
    /**
     * Holds the same T as item, but in a separate field; setting one leaves the other unchanged.
     */
    public T singleItem;
    public String  slideType;
    public String title;
    public int width;
    /**
     * Starts false, so isPlay() returns false until setPlay(true) is called on this card.
     */
    public boolean isPlay = false;

    public int getAlbumNum() {
        return albumNum;
    }

    public RobotChatAnswer getAnswer() {
        return answer;
    }

    public RobotChatMessage getBackInfo() {
        return backInfo;
    }

    public String getBtnText() {
        return btnText;
    }

    public ButtonBean getButton() {
        return button;
    }

    public List<CommonCardBean<T>> getCardGroup() {
        return cardGroup;
    }

    public int getCardType() {
        return cardType;
    }

    public int getHeight() {
        return height;
    }

    public int getInterlocution() {
        return interlocution;
    }

    public int getIsAdaption() {
        return isAdaption;
    }

    public T getItem() {
        return item;
    }

    public OtherProperty getOtherProperty() {
        return otherProperty;
    }

    public String getScheme() {
        return scheme;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getShowPos() {
        return showPos;
    }

    public T getSingleItem() {
        return singleItem;
    }

    public String getSlideType() {
        return slideType;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }

    public void setAnswer(RobotChatAnswer answer) {
        this.answer = answer;
    }

    public void setBackInfo(RobotChatMessage backInfo) {
        this.backInfo = backInfo;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setButton(ButtonBean button) {
        this.button = button;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through this card and through getCardGroup.
     */
    public void setCardGroup(List<CommonCardBean<T>> cardGroup) {
        this.cardGroup = cardGroup;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInterlocution(int interlocution) {
        this.interlocution = interlocution;
    }

    public void setIsAdaption(int isAdaption) {
        this.isAdaption = isAdaption;
    }

    /**
     * Like setCardGroup, this keeps the given reference, so a mutable item stays shared with the
     * caller.
     */
    public void setItem(T item) {
        this.item = item;
    }

    public void setOtherProperty(OtherProperty otherProperty) {
        this.otherProperty = otherProperty;
    }

    /**
     * Named setPlay rather than setIsPlay, pairing with the boolean getter isPlay().
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setShowPos(int showPos) {
        this.showPos = showPos;
    }

    public void setSingleItem(T singleItem) {
        this.singleItem = singleItem;
    }

    public void setSlideType(String slideType) {
        this.slideType = slideType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Button data reached through the card's button field; unlike ButtonVo it has a cover image
     * but no size level or position.
     */
    public static class ButtonBean implements Serializable {
        /**
         * cover : /crius/1599819912575/17.5_00072_20200911-47.jpg
         * title : 付费会员，畅看课程
         */

        public String cover;
        /**
         * Button link string, held apart from the card's own scheme, so the card and its button
         * can point to different targets.
         */
        public String scheme;
        public String title;

        public String getCover() {
            return cover;
        }

        public String getScheme() {
            return scheme;
        }

        public String getTitle() {
            return title;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Layout options reached through otherProperty. Its showPos is separate from the card's own
     * showPos and from ButtonVo.showPos, so each value must be read from the right object.
     */
    public static class OtherProperty implements Serializable {

        /**
         * Optional extra button; null unless set or supplied in the response.
         */
        public ButtonVo buttonVo;
        /**
         * columnNum : 2 一行显示几个label
         * replyRecommend : 课程分类标签
         * showPos : 0 默认标签，1 竖排 2 热招
         * titleSize : 13   字体大小
         */

        public int columnNum;
        public String replyRecommend;
        public int showPos;
        public int titleSize;
        /**
         * A string destination kept next to the layout values; it is independent of the schemes on
         * the card and its buttons.
         */
        public String toPage;

        public ButtonVo getButtonVo() {
            return buttonVo;
        }

        public int getColumnNum() {
            return columnNum;
        }

        public String getReplyRecommend() {
            return replyRecommend;
        }

        public int getShowPos() {
            return showPos;
        }

        public int getTitleSize() {
            return titleSize;
        }

        public String getToPage() {
            return toPage;
        }

        public void setButtonVo(ButtonVo buttonVo) {
            this.buttonVo = buttonVo;
        }

        public void setColumnNum(int columnNum) {
            this.columnNum = columnNum;
        }

        public void setReplyRecommend(String replyRecommend) {
            this.replyRecommend = replyRecommend;
        }

        public void setShowPos(int showPos) {
            this.showPos = showPos;
        }

        public void setTitleSize(int titleSize) {
            this.titleSize = titleSize;
        }

        public void setToPage(String toPage) {
            this.toPage = toPage;
        }
    }

    /**
     * Button described by size level, link, text, text colour and position. Only textColor has no
     * getter or setter, so code reads and writes it directly as a field.
     */
    public static class ButtonVo implements Serializable {
        /**
         * 按钮大小等级
         */
        public int btnSize;
        /**
         * 跳转链接
         */
        public String scheme;
        /**
         * 按钮文字
         */
        public String title;
        public String textColor;

        /**
         * 按钮位置 1 底部 2 头部
         */
        public int showPos;

        public int getBtnSize() {
            return btnSize;
        }

        public String getScheme() {
            return scheme;
        }

        public int getShowPos() {
            return showPos;
        }

        public String getTitle() {
            return title;
        }

        public void setBtnSize(int btnSize) {
            this.btnSize = btnSize;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public void setShowPos(int showPos) {
            this.showPos = showPos;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Reached through the card's backInfo field; both strings stay null unless supplied.
     */
    public static class RobotChatMessage implements Serializable{
        /**
         * title : 管家小可，人性化自动回复
         * backMessage : 我不知道你在说什么
         */
        public String title;
        public String backMessage;

        public String getBackMessage() {
            return backMessage;
        }

        public String getTitle() {
            return title;
        }

        public void setBackMessage(String backMessage) {
            this.backMessage = backMessage;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Reached through the card's answer field; it pairs a tag string with a title sentence, and
     * either may be null.
     */
    public static class RobotChatAnswer implements Serializable{
        /**
         * tag : family
         * title : 你的提问“宝宝能躺着吃吗”是否想问“家庭教育”，希望我能帮助到你
         */
        public String tag;
        public String title;

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
