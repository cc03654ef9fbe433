/*
 * Returns the device manufacturer string from android.os.Build, unchanged.
 */
package app.util

import android.os.Build

object DeviceInfo {
    fun getManufacturer() : String {
        return Build.MANUFACTURER
    }
}
