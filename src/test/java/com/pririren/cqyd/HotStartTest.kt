/*
 * Checks returning from the background after the app has reached its main page. A plain return
 * shows the splash ad over the main page, while a notification path opens its page without the ad.
 */
package com.pririren.cqyd

import android.content.Intent
import app.SysNotifyReceiver
import backend.BackendServer
import configs.APP_MAIN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotStartTest {
    private lateinit var backend: BackendServer
    private lateinit var app: StartedApp

    @Before
    fun setUp() {
        backend = startBackend()
        app = StartedApp().apply { awaitPage(APP_MAIN) }
        app.controller.pause().stop()
        // From here on, only pages created after the return are recorded.
        app.pages.clear()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun comingBackShowsTheSplashAdThenThePageBelow() {
        app.controller.restart().resume()
        // Waits until the ad has come and gone and the main page underneath is resumed again.
        idleUntil { "/app/splashAd" in app.pages && app.page("/app/splashAd") == null && app.page(APP_MAIN)!!.isResumed }
        assertEquals(listOf("/app/splash", "/app/splashAd"), app.pages)
    }

    @Test
    fun notificationPathIsOpenedWithoutTheAd() {
        app.activity.sendBroadcast(Intent(app.activity, SysNotifyReceiver::class.java).putExtra("push", "/app/uninstallapk"))
        idleUntil { shadowOf(app.activity.application).peekNextStartedActivity() != null }
        // Delivers the receiver's launch intent as a new intent, then restarts the activity as a
        // tap on the notification would.
        app.controller.newIntent(shadowOf(app.activity.application).nextStartedActivity).restart().resume()
        app.awaitPage("/app/uninstallapk")
        assertEquals(listOf("/app/splash", "/app/uninstallapk"), app.pages)
    }
}
