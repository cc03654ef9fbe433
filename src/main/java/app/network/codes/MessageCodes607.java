/*
 * String message codes 60701 through 60704, held in an annotation type kept only in source.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageCodes607 {

    String CODE_60701 = "60701";


    String CODE_60702 = "60702";


    String CODE_60703 = "60703";


    String CODE_60704 = "60704";
}
