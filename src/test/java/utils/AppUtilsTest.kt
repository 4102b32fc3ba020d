/*
 * Checks AppUtils against fake installs: two user apps of 1 and 3 MB and a 5 MB system app. It
 * covers the uninstall list, selection by type, the installed and available checks, and the
 * foreground package taken from usage events.
 */
package utils

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import com.pririren.cqyd.installApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        installApp(context, "p.small", "Small", 1_000_000)
        installApp(context, "p.big", "Big", 3_000_000)
        installApp(context, "p.sys", "Sys", 5_000_000, system = true)
    }

    @Test
    fun listsUserAppsLargestFirstWithSizes() {
        // The app under test is installed too, so it is filtered out here.
        val apps = AppUtils.getUninstallApps(context).filter { it.appPackage != context.packageName }
        assertEquals(listOf("p.big", "p.small"), apps.map { it.appPackage })
        assertEquals(listOf("Big", "Small"), apps.map { it.appName })
        // Sizes are in megabytes of 1,000,000 bytes, so 3,000,000 bytes gives 3.0; the system app
        // is not offered.
        assertEquals(listOf(3.0, 1.0), apps.map { it.appSize })
    }

    @Test
    fun selectsPackagesByTypeAndJoinsUserNames() {
        // Type 0 gives user apps, 1 gives system apps, 2 gives both and 3 gives none.
        fun names(type: Int) = AppUtils.getPackagesByType(context, type).map { it.packageName }.filter { it.startsWith("p.") }.sorted()
        assertEquals(listOf("p.big", "p.small"), names(0))
        assertEquals(listOf("p.sys"), names(1))
        assertEquals(listOf("p.big", "p.small", "p.sys"), names(2))
        assertEquals(emptyList<String>(), names(3))
        val userNames = AppUtils.getUserAppNames(context).split(",")
        // Each entry is label/package, the entries are joined with commas, and only user apps are
        // included.
        assertTrue(userNames.containsAll(listOf("Small/p.small", "Big/p.big")))
        assertFalse(userNames.contains("Sys/p.sys"))
    }

    @Test
    fun checksInstalledAndAvailablePackages() {
        assertTrue(AppUtils.isPackageInstalled(context, "p.big"))
        assertFalse(AppUtils.isPackageInstalled(context, "p.none"))
        assertTrue(AppUtils.isAppAvailable(context, "p.big"))
        assertFalse(AppUtils.isAppAvailable(context, "p.none"))
        // An empty package name counts as unavailable.
        assertFalse(AppUtils.isAppAvailable(context, ""))
    }

    @Test
    fun foregroundPackageIsTheLastMovedToForeground() {
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        usage.addEvent("p.small", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        usage.addEvent("p.big", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        usage.addEvent("p.small", now - 500, UsageEvents.Event.MOVE_TO_BACKGROUND)
        // In time order, Small comes to the front, then Big comes to the front, then Small goes to
        // the back, so the latest move to the front is Big's.
        assertEquals("p.big", AppUtils.getForegroundPackage(context))
        // Passing 0 as the second argument finds no package and returns an empty string.
        assertEquals("", AppUtils.getForegroundPackage(context, 0))
    }
}
