/*
 * String message codes 72001 through 72004, held in an annotation type kept only in source.
 */
package app.network.codes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public  @interface MessageCodes72 {

  String CODE_72001 = "72001";



  String CODE_72002 = "72002";



  String CODE_72003 = "72003";


  String CODE_72004 = "72004";
}
