/*
 * Compile-time build constants for the base module; the deprecated legacyPackageName repeats
 * packageName, and the compiler inlines references to these fields.
 */
package zendemex.base;

/**
 * base 模块构建配置
 */
public final class BaseBuildConfig {


  public static final boolean debug = false;
  public static final String packageName = "com.example.base";
  @Deprecated
  public static final String legacyPackageName = "com.example.base";
  public static final String buildType = "release";
  public static final String channel = "";
  public static final int versionCode = 6;
  public static final String versionName = "1.0.9";
}
