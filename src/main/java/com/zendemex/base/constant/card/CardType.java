package com.zendemex.base.constant.card;

/**
 * Card types the card pages treat specially: a group (999) is flattened behind a header card
 * (1000), and excluded cards (106) are dropped.
 */
public class CardType {
    public static final int CARD_GROUP = 999;
    public static final int CARD_GROUP_HEADER = 1000;
    public static final int EXCLUDED = 106;
}
