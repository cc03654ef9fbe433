/*
 * Source-retained string status codes; the values are 1 to 4 and 6, with no 5.
 */
package app.card.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusCode {
    String STATUS_1 = "1";
    String STATUS_2 = "2";
    String STATUS_3 = "3";
    String STATUS_4 = "4";
    String STATUS_6 = "6";
}
