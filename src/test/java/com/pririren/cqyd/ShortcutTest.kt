/*
 * Checks the launcher shortcuts published from the shortcuts list in the startup response. It
 * covers labels, launch targets, the per-activity limit, failed icons and removal.
 */
package com.pririren.cqyd

import android.content.pm.ShortcutManager
import backend.BackendServer
import com.google.gson.Gson
import configs.APP_MAIN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {
    private lateinit var backend: BackendServer
    private val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)
    // the shadow keeps no order: the highest sorts are told by the limit
    private val published get() = shortcuts.dynamicShortcuts.map { it.shortLabel.toString() }.toSet()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /** Shortcuts named by their sort; those in missingIcons have an icon the backend doesn't have. */
    private fun serve(sorts: List<Int>, missingIcons: List<Int> = emptyList()) {
        // Each entry's sort is also its id and its label suffix, so sort 4 is published as s4.
        val list = sorts.map {
            mapOf("id" to it, "sort" to it, "text" to "s$it", "target_url" to APP_MAIN,
                "icon_url" to if (it in missingIcons) "/icons/none.png" else "/icons/shortcut.png")
        }
        // Replaces the shortcuts in every startup response served from now on.
        backend.config.getAsJsonObject("startup").add("shortcuts", Gson().toJsonTree(list))
    }

    @Test
    fun publishedShortcutOpensItsPage() {
        StartedApp().awaitPage(APP_MAIN)
        idleUntil { shortcuts.dynamicShortcuts.isNotEmpty() }
        assertEquals(setOf("一键卸载", "首页"), published)
        // Launching the shortcut's intent as a new start must reach the uninstall page.
        StartedApp(shortcuts.dynamicShortcuts.first { it.shortLabel == "一键卸载" }.intent).awaitPage("/app/uninstallapk")
    }

    @Test
    fun highestSortFirstWithinTheLimitAlsoWhenAnIconFails() {
        shadowOf(shortcuts).setMaxShortcutCountPerActivity(3)
        // Sorts 4, 3 and 2 fit the limit of 3. The icon for 3 fails, so s4 and s2 remain, and s1
        // does not fill the gap.
        serve(listOf(1, 4, 3, 2), missingIcons = listOf(3))
        StartedApp().awaitPage(APP_MAIN)
        idleUntil { shortcuts.dynamicShortcuts.isNotEmpty() }
        assertEquals(setOf("s4", "s2"), published)
    }

    @Test
    fun emptyListRemovesThem() {
        StartedApp().awaitPage(APP_MAIN)
        idleUntil { shortcuts.dynamicShortcuts.isNotEmpty() }
        // The next start receives an empty list and must remove what the first start published.
        serve(emptyList())
        StartedApp().awaitPage(APP_MAIN)
        idleUntil { shortcuts.dynamicShortcuts.isEmpty() }
        assertTrue(published.isEmpty())
    }
}
