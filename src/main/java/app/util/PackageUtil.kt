package app.util

/**
 * Checks whether a package name appears in the installed package list, and returns false when the
 * application context is missing.
 */
object PackageUtil {
    /**
     * 检测目标应用是否安装。
     */
    fun isPackageInstalled(packageName: String): Boolean {
        AppContext.instance.getApplication()?.let {
            val packages = it.packageManager.getInstalledPackages(0)
            packages.forEach {
                if (it.packageName == packageName) {
                    return true
                }
            }
        }
        return false
    }
}
