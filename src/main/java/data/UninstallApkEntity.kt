/*
 * isSelected is declared outside the constructor, so equals and hashCode ignore it.
 */
package data

import android.graphics.drawable.Drawable

data class UninstallApkEntity(val appName: String, val appSize: Double, val appPackage: String, val appIcon: Drawable) {
    var isSelected = false
}
