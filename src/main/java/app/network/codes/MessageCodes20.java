/*
 * Four string message codes in the 2001x range, held in a source-only annotation type.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageCodes20 {

    String CODE_20011 = "20011";


    String CODE_20012 = "20012";


    String CODE_20013 = "20013";


    String CODE_20014 = "20014";


}
