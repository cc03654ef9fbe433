/*
 * Holds the string type constants for request and response packets. The annotation itself is
 * retained in source only.
 */
package app.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求功能标识
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PacketFlag {
    String TYPE_REQUEST = "0x01";
    String TYPE_RESPONSE = "0x02";
}
