package com.pririren.cqyd

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import backend.BackendServer
import com.android.sdk.realization.ReaSDK
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.common.util.PreloadWebView
import com.zm.sdk_badge.BadgeSdk
import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import configs.getSp
import magicx.device.DeviceRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var backend: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Obtains the device id while the backend runs, so a later stop makes the start fail after the
     * device step.
     */
    private fun registerDevice() {
        DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
            override fun onUDIReceive() {}
        })
        idleUntil { Constants.UDI.isNotEmpty() }
    }

    @Test
    fun newUserGoesThroughTheSplashAdToTheMainPage() {
        val app = StartedApp()
        app.awaitPage(APP_MAIN)
        // This background work continues after the page shows: the badge count reaching 3 and the
        // page timing event.
        idleUntil { BadgeSdk.count == 3 && backend.events.any { it["event"].asString == "page" } }
        // /app/splash is missing from the list because it was created during setup, before
        // StartedApp registered its callbacks.
        assertEquals(listOf("/app/splashAd", APP_MAIN), app.pages)
        assertTrue(Constants.UDI.startsWith("udi-"))
        assertTrue(TokenHelper.getToken(context).startsWith("token-"))
        assertTrue(Kue.kue.getSp().getString("InitStep", "")!!.contains("6000"))
        assertEquals("https://h5.example.com/lele.html?goindex=true",
            shadowOf(PreloadWebView.getInstance().webView).lastLoadedUrl)
        val tabs = app.page(APP_MAIN)!!.requireView() as LinearLayout
        assertEquals(listOf("首页", "任务", "乐乐", "我的"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text })
        // The first tab is marked because nothing has been selected yet.
        assertTrue(tabs.getChildAt(0).isSelected)
    }

    @Test
    fun reviewStateGoesStraightToTheMainPage() {
        // A review state skips the splash ad.
        backend.config.getAsJsonObject("startup").addProperty("review", true)
        val app = StartedApp()
        app.awaitPage(APP_MAIN)
        assertEquals(listOf(APP_MAIN), app.pages)
    }

    @Test
    fun noDeviceIdToastsAndStays() {
        // With the backend down, no device id is obtained, so the start stops with a toast.
        backend.stop()
        StartedApp()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("初始化设备信息失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedTemporaryUserToasts() {
        // The device step has already passed, so the temporary user call is the one that fails
        // against the stopped backend.
        registerDevice()
        backend.stop()
        StartedApp()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("初始化用户信息失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changedQidResetsTheSdkAndIsPosted() {
        registerDevice()
        backend.config.addProperty("qid", "qid-2")
        var posted = false
        // observeForever receives posts without a lifecycle owner, so posted flips to true when
        // the change is announced.
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).observeForever { posted = it }
        StartedApp().awaitPage(APP_MAIN)
        assertEquals("qid-2", ReaSDK.qid)
        assertTrue(posted)
    }

    @Test
    fun stepIsLoadedOnceACalendarDay() {
        // DateUtils reads the host's clock
        Kue.kue.getSp().edit().putLong("InitStepSaveTime", ShadowSystem.currentTimeMillis()).commit()
        StartedApp().awaitPage(APP_MAIN)
        assertFalse(Kue.kue.getSp().contains("InitStep"))
        // 86_400_000 ms moves the save time one day back, onto another calendar day, so the step
        // is fetched and stored.
        Kue.kue.getSp().edit().putLong("InitStepSaveTime", ShadowSystem.currentTimeMillis() - 86_400_000L).commit()
        StartedApp().awaitPage(APP_MAIN)
        assertTrue(Kue.kue.getSp().contains("InitStep"))
    }
}
