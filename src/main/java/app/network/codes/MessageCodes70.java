/*
 * String message codes in the 700xx range, held in a source-only annotation type; CODE_70001_ALT
 * has the same value as CODE_70001, so both match the same code.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageCodes70 {

    String CODE_70000 = "70000";

    String CODE_70001 = "70001";

    String CODE_70002 = "70002";

    String CODE_70003 = "70003";

    String CODE_70005 = "70005";

    String CODE_70001_ALT = "70001";

    String CODE_70007 = "70007";

    String CODE_70008 = "70008";

    String CODE_70009 = "70009";

    String CODE_70004 = "70004";

    String CODE_70006 = "70006";

    String CODE_70010 = "70010";

    String CODE_70011 = "70011";

}
