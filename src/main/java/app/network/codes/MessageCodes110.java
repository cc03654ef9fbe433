/*
 * String message codes, mostly in the 110000 range plus two 606xx codes, held in an annotation
 * type whose annotation is kept only in source.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageCodes110 {

    String CODE_110000 = "110000";

    String CODE_110001 = "110001";


    String CODE_110002 = "110002";


    String CODE_110003 = "110003";


    String CODE_110004 = "110004";


    String CODE_110005 = "110005";


    String CODE_60602 = "60602";


    String CODE_60601 = "60601";


    String CODE_110008 = "110008";

    String CODE_110009 = "110009";

}
