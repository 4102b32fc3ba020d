/*
 * Drives the uninstall screen with two installed apps of 1 and 3 MB. It covers selection and the
 * button total, the uninstall requests and their results, and the way back to the task tab. It
 * also checks how the uninstall ad depends on the configured rates.
 */
package com.pririren.cqyd

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.NormalAdDialogUtils

@RunWith(RobolectricTestRunner::class)
class UninstallTest {
    private lateinit var backend: BackendServer
    private lateinit var app: StartedApp
    private lateinit var page: Fragment

    @Before
    fun setUp() {
        backend = startBackend()
        app = StartedApp()
        installApp(app.activity, "p.small", "Small", 1_000_000)
        installApp(app.activity, "p.big", "Big", 3_000_000)
        app.awaitPage(APP_MAIN)
        open()
    }

    @After
    fun tearDown() = backend.stop()

    /** Opens the screen and waits for its entry ad, which tells that the rates are loaded. */
    private fun open() {
        // The list is cleared before and after the wait, so later checks see only ads shown by the
        // test's own actions.
        NormalAdDialogUtils.shown.clear()
        app.activity.router.push("/app/uninstallapk")
        idleUntil { app.page("/app/uninstallapk")?.isResumed == true && NormalAdDialogUtils.shown == listOf("in_xz_chaping") }
        page = app.page("/app/uninstallapk")!!
        NormalAdDialogUtils.shown.clear()
    }

    private fun <T : View> view(id: Int): T = page.requireView().findViewById(id)

    private fun row(position: Int): View {
        val list = view<RecyclerView>(R.id.rvUninstallApk)
        // Measuring and laying out at 1080 by 1920 makes sure the list has bound view holders for
        // the positions asked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private val buttonText get() = view<Button>(R.id.btnUninstall).text.toString()
    private val count get() = view<TextView>(R.id.tvUninstallNumb).text.toString()

    private fun selectedTab(): String {
        val tabs = app.page(APP_MAIN)!!.requireView() as LinearLayout
        return (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.single { it.isSelected }.text.toString()
    }

    @Test
    fun selectedAppsAreUninstalledAndBackShowsTheTaskTab() {
        // The count is read before any removal and includes any other installed apps.
        val apps = count.toInt()
        // The list is largest first, so Big is at row 0.
        assertEquals("Big", row(0).findViewById<TextView>(R.id.tvApkName).text)
        row(0).performClick()
        // Tapping a row and tapping its checkbox both select the app, and 3 MB plus 1 MB gives
        // 4.00MB.
        row(1).findViewById<View>(R.id.scbUninstall).performClick()
        assertEquals("一键卸载4.00MB", buttonText)
        view<Button>(R.id.btnUninstall).performClick()
        // The video ad comes before the delete requests.
        assertEquals(listOf("in_xz_video"), NormalAdDialogUtils.shown)
        val uninstallSmall = shadowOf(app.activity).nextStartedActivityForResult.intent
        // One delete request is started per selected app, with p.small first.
        val uninstallBig = shadowOf(app.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_DELETE, uninstallSmall.action)
        assertEquals("package:p.small", uninstallSmall.dataString)

        shadowOf(app.activity.packageManager).deletePackage("p.small")
        // A confirmed delete drops one app from the count and its 1 MB from the total, leaving
        // 3.00MB.
        shadowOf(app.activity).receiveResult(uninstallSmall, Activity.RESULT_OK, null)
        assertEquals((apps - 1).toString(), count)
        assertEquals("一键卸载3.00MB", buttonText)
        // A cancelled delete changes nothing, and Big stays listed.
        shadowOf(app.activity).receiveResult(uninstallBig, Activity.RESULT_CANCELED, null)
        assertEquals((apps - 1).toString(), count)
        assertEquals("Big", row(0).findViewById<TextView>(R.id.tvApkName).text)

        val toolbar = view<Toolbar>(R.id.tbTitle)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        app.awaitPage(APP_MAIN)
        // Leaving the screen returns to the main page with the task tab selected.
        assertEquals("任务", selectedTab())
    }

    @Test
    fun tappingAgainDeselectsAndNothingSelectedToasts() {
        row(0).performClick()
        row(0).performClick()
        // Two taps deselect the app, leaving a total of 0MB, and uninstalling with nothing
        // selected only shows a toast.
        assertEquals("一键卸载0MB", buttonText)
        view<Button>(R.id.btnUninstall).performClick()
        assertEquals("请选择应用进行卸载", ShadowToast.getTextOfLatestToast())
        app.activity.onBackPressed()
        app.awaitPage(APP_MAIN)
        assertEquals("任务", selectedTab())
    }

    /** The ads shown and whether the uninstall started, for rate B (none when null) of the given type. */
    private fun uninstallWith(rate: Int?, type: Int): Pair<List<String>, Boolean> {
        // A always has rate 100 and type 1. B takes the given rate and type, or is left out when
        // rate is null.
        val rates = listOfNotNull(mapOf("lo" to "A", "rate" to 100, "at" to 1), rate?.let { mapOf("lo" to "B", "rate" to it, "at" to type) })
        backend.config.add("uninstallRates", Gson().toJsonTree(rates))
        open()
        row(0).performClick()
        view<Button>(R.id.btnUninstall).performClick()
        return NormalAdDialogUtils.shown.toList() to (shadowOf(app.activity).nextStartedActivityForResult != null)
    }

    @Test
    fun uninstallAdFollowsItsRateAndType() {
        // Rate 100 with type 1 shows "in_xz_chaping" and uninstalls, type 0 or rate 0 uninstalls
        // without an ad, and without B no uninstall starts.
        assertEquals(listOf("in_xz_chaping") to true, uninstallWith(100, 1))
        assertEquals(emptyList<String>() to true, uninstallWith(100, 0))
        assertEquals(emptyList<String>() to true, uninstallWith(0, 2))
        assertEquals(emptyList<String>() to false, uninstallWith(null, 0))
        assertTrue(NormalAdDialogUtils.shown.isEmpty())
    }
}
