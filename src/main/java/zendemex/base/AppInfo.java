/*
 * Mutable holder of app settings with defaults: enabled, mode "debug", version 0 and "1.0.0", an
 * empty channel, and zero start and end times.
 */
package zendemex.base;

public class AppInfo {
    /**
     * 开关
     */
    public boolean enabled = true;
    public String mode ="debug";
    public int versionCode = 0;
    public String versionName ="1.0.0";
    public String minVersionName="1.0.0";
    public String channel ="";
    public long startTime = 0L;
    public long endTime = 0L;
}
