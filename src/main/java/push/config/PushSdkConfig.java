/*
 * Holds push build settings as compile-time constants; enableLog copies debug, so both are false
 * here, and callers get these values inlined when compiled.
 */
package push.config;

public final class PushSdkConfig {
  
  public static final boolean debug = false;
  public static final String packageName = "com.pushsdk";
  public static final String buildType = "release";
  public static final String channel = "";
  public static final int timeoutMs = 3000;
  public static final String versionName = "3.0.0";
  public static final boolean enableLog = debug;
}
