/*
 * Integer codes matched against CommonCardBean.cardType to tell robot chat cards apart. The values
 * run 111 to 117 and 130 to 135, with CARD_AI_SCALE alone at 146, so each constant here has its
 * own code.
 */
package app.core.base.model.card;

/** Card type codes of the robot chat cards (CommonCardBean.cardType). */
public class CardTypes {
    public static final int CARD_QUESTION = 111;
    public static final int CARD_CONTENT = 112;
    public static final int CARD_BACK_MESSAGE = 113;
    public static final int CARD_HINT_LOCKED = 114;
    public static final int CARD_HINT = 115;
    public static final int CARD_STATUS_SELECT = 116;
    public static final int CARD_LINK = 117;
    public static final int CARD_MULTI_SELECT = 130;
    public static final int CARD_SINGLE_SELECT = 131;
    public static final int CARD_AI_TYPING = 132;
    public static final int CARD_AI_ARTICLE = 133;
    public static final int CARD_AI_COURSE = 134;
    public static final int CARD_AI_MUSIC = 135;
    public static final int CARD_AI_SCALE = 146;
}
