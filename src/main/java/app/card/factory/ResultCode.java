/*
 * String result codes kept only in source. CODE_10000 and CODE_10000_ALT hold the same value, so a
 * comparison against either matches the same code.
 */
package app.card.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    String CODE_10000 = "10000";
    /**
     * Same string as CODE_10000, so the two constants are interchangeable.
     */
    String CODE_10000_ALT = "10000";
    String CODE_40001 = "40001";
    String CODE_10005 = "10005";
    String CODE_10018 = "10018";
    String CODE_10019 = "10019";
    String CODE_10006 = "10006";
    String CODE_10208 = "10208";
    String CODE_10204 = "10204";
    String CODE_10025 = "10025";
    String CODE_10001 = "10001";

    String CODE_10003 = "10003";


    String CODE_10009 = "10009";
    String CODE_10004 = "10004";


    String CODE_10008 = "10008";

    String CODE_10012 = "10012";

    String CODE_10013 = "10013";

    String CODE_10020 = "10020";

    String CODE_10021 = "10021";

    String CODE_10014 = "10014";


    String CODE_10016 = "10016";


    String CODE_10205 = "10205";


    String CODE_10017 = "10017";


    String CODE_10015 = "10015";


    String CODE_10011 = "10011";

    String CODE_10023 = "10023";


    String CODE_10010 = "10010";


    String CODE_10007 = "10007";

}
