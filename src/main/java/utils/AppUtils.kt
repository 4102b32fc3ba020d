/*
 * Queries the package manager and usage services for facts about installed apps. All package
 * queries share one flag set chosen by SDK level. getUninstallApps builds on getPackagesByType and
 * getApkSize, then sorts the entries with AppSizeComparator. getForegroundPackage reads recent
 * usage events or, before Lollipop, the top running task. The object holds no mutable state, so
 * its methods can be called in any order.
 */
package utils

import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils

import data.UninstallApkEntity

import java.io.File

import timber.log.Timber

object AppUtils {
    private const val TAG = "AppUtils"
    /**
     * Either flag also returns packages whose data was kept after uninstall; O and later use the
     * newer constant.
     */
    private val packageFlags = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
            PackageManager.MATCH_UNINSTALLED_PACKAGES
        else -> PackageManager.GET_UNINSTALLED_PACKAGES
    }

    /**
     * Converts the APK file length from bytes to decimal megabytes, e.g. 25,000,000 bytes gives
     * 25.0; an unknown package yields 0.0.
     */
    private fun getApkSize(packageName: String, context: Context): Double {
        var apkSize = 0.0
        try {
            val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
            apkSize = File(appInfo.publicSourceDir).length().toDouble()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return apkSize / 1000000 //返回apk大小（单位：M）
    }
    /**
     * Joins label/package pairs of apps without the system flag, e.g. "Notes/a.b,Clock/c.d".
     */
    fun getUserAppNames(context: Context): String {
        val pm = context.packageManager
        val apps = pm.getInstalledPackages(packageFlags or PackageManager.GET_PERMISSIONS)
        val userApps = StringBuilder()
        for (app in apps) {
            val applicationInfo = app.applicationInfo
            if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                // 用户应用程序
                val nameString = pm.getApplicationLabel(applicationInfo).toString()
                userApps.append(nameString).append("/").append(applicationInfo.packageName).append(",")
            }
        }

        // Removes the trailing comma; with no user apps the result is an empty string.
        if (userApps.isNotEmpty()) userApps.deleteCharAt(userApps.length - 1)
        return userApps.toString()
    }
    /**
     * Any type other than 0, 1 or 2 matches no branch and returns an empty list.
     */
    fun getPackagesByType(context: Context, type: Int = 0): List<PackageInfo> {
        val apps = context.packageManager.getInstalledPackages(packageFlags or PackageManager.GET_PERMISSIONS)
        val packages = mutableListOf<PackageInfo>()

        for (app in apps) {

            // 获取Application的信息
            val applicationInfo = app.applicationInfo

            // 按type筛选：0 用户应用，1 系统应用，2 全部应用
            when (type) {
                // flags and FLAG_SYSTEM is either 0 or the flag bit, so <= 0 selects non-system
                // apps and > 0 selects system apps.
                0 -> if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0)
                    packages.add(app)
                1 -> if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0) packages.add(app) // Including updated system apps
                2 -> packages.add(app)
            }
        }

        return packages
    }

    /**
     * Returns one ResolveInfo for each activity answering a MAIN intent in the LAUNCHER category.
     */
    fun getLauncherActivities(context: Context): List<ResolveInfo> {
        val packageman = context.packageManager
        val mainActivityIntent = Intent()
        mainActivityIntent.action = Intent.ACTION_MAIN
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        return packageman.queryIntentActivities(mainActivityIntent, 0)
    }

    /**
     * Builds entries for user apps (type 0) with label, icon and size in megabytes, ordered
     * largest first.
     */
    fun getUninstallApps(context: Context): ArrayList<UninstallApkEntity> {
        val list = ArrayList<UninstallApkEntity>()
        val packages = getPackagesByType(context)
        for (p in packages) {
            val info = p.applicationInfo
            val packageName = info.packageName
            val appName = info.loadLabel(context.packageManager).toString()
            val appIcon = info.loadIcon(context.packageManager)
            val size = getApkSize(info.packageName, context)
            list.add(UninstallApkEntity(appName, size, packageName, appIcon))
        }
        // Zero or one entry is already ordered, so the sort is skipped.
        if (list.size > 1) {
            list.sortWith(AppSizeComparator())
        }
        return list
    }
    /**
     * 获取前台activity包名
     * @param context 上下文
     * @return 前台包名
     */
    fun getForegroundPackage(context: Context, defaultTime: Int = 5): String {
        // Stays empty when no foreground event is found or a lookup fails.
        var currentPackageName = ""
        runCatching {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                    val time = System.currentTimeMillis()
                    val usageEvent = UsageEvents.Event()
                    // With the default 5 the window is [now - 5000 ms, now]; each
                    // MOVE_TO_FOREGROUND overwrites the result, so the last one read wins.
                    val usageEvents = manager.queryEvents(time - 1000L * defaultTime, time)
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(usageEvent)
                        if (usageEvent.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            currentPackageName = usageEvent.packageName
                        }
                    }
                } else {
                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val runningTaskInfos = am.getRunningTasks(1)
                    // A null or empty task list, or a task without a top activity, keeps the empty
                    // string.
                    if (!runningTaskInfos.isNullOrEmpty()) currentPackageName = runningTaskInfos[0].topActivity?.packageName ?: ""
                }
            } catch (e: Exception) {
                // Exceptions are logged here; the outer runCatching also absorbs any other
                // Throwable, without logging.
                Timber.tag(TAG).e(e)
            }
        }
        return currentPackageName
    }

    /**
     * 判断app 是否安装
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo?
        try {
            // NameNotFoundException for an unknown package maps to false; other exceptions reach
            // the caller.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
        }
        return packageInfo != null
    }

    fun isAppAvailable(context: Context, packageName: String): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        // Both lookups must succeed; any exception from either gives false.
        return runCatching {
            context.packageManager.getApplicationInfo(packageName, packageFlags) != null &&
                    context.packageManager.getPackageInfo(packageName, 0) != null
        }.getOrDefault(false)
    }
}
