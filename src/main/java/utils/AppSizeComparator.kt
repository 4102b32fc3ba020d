/*
 * Orders uninstall entries by appSize, largest first, when used to sort lists.
 */
package utils

import data.UninstallApkEntity

internal class AppSizeComparator : Comparator<UninstallApkEntity> {

    override fun compare(lhs: UninstallApkEntity, rhs: UninstallApkEntity): Int {
        return compareValues(rhs.appSize, lhs.appSize) // descending
    }
}
