/*
 * Holds build settings as compile-time constants; the deprecated legacyPackageName carries the
 * same value as packageName, so either name yields one identifier.
 */
package schedule.config;

public final class ScheduleConfig {
  
  public static final boolean debug = false;
  public static final String packageName = "com.wittyneko.schedule";
  @Deprecated
  public static final String legacyPackageName = "com.wittyneko.schedule";
  public static final String buildType = "release";
  public static final String channel = "";
  public static final int versionCode = 6;
  public static final String versionName = "1.0.9";
}
