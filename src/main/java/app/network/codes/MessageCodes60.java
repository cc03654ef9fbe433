/*
 * String message codes 60005 to 60007, held in a source-only annotation type.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageCodes60 {

    String CODE_60005 = "60005";

    String CODE_60006 = "60006";

    String CODE_60007 = "60007";
}
