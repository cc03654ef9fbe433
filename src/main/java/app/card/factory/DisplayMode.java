/*
 * Source-retained int constants for three display modes, numbered 0 to 2.
 */
package app.card.factory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 显示模式
 */

@Retention(RetentionPolicy.SOURCE)
public @interface DisplayMode {
    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;
}
