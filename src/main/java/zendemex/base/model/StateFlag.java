/*
 * Source-retained annotation that only declares the int constants -1, 0 and 1.
 */
package zendemex.base.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 状态标记取值
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StateFlag {

    int stateUnset = -1,stateZero = 0,stateOne = 1;



}
