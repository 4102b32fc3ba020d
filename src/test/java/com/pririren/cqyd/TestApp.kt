package com.pririren.cqyd

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.zm.common.Kue
import configs.getHttp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until the condition holds, while the app's background calls go on. */
fun idleUntil(condition: () -> Boolean) {
    // The 10-second deadline makes a condition that never holds fail the test instead of hanging
    // it.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep lets background threads advance between passes, and idle then runs whatever
        // they queued on the main looper.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Installs an app whose APK file has the given size. */
fun installApp(context: Context, pkg: String, label: String, bytes: Int, system: Boolean = false) {
    // Zero bytes fill the file so that its length equals bytes.
    val apk = File.createTempFile(pkg, ".apk").apply { deleteOnExit(); writeBytes(ByteArray(bytes)) }
    val info = ApplicationInfo().apply {
        packageName = pkg
        nonLocalizedLabel = label
        sourceDir = apk.path
        publicSourceDir = apk.path
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    }
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
}

/** The backend stand-in with the app pointed at it. */
fun startBackend() = BackendServer().also { Kue.kue.getHttp().baseUrl = it.url }

/** Starts the app as the launcher does; pages lists the path of each page created after the start. */
class StartedApp(intent: Intent? = null) {
    val pages = mutableListOf<String>()
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity = controller.get().apply {
        // The callbacks are registered after setup, so pages created while the activity first
        // starts are not listed.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: android.os.Bundle?) {
                // Only router pages are counted, and their tags are paths starting with "/".
                if (f.tag?.startsWith("/") == true) pages += f.tag!!
            }
        }, false)
    }

    fun page(path: String) = activity.supportFragmentManager.findFragmentByTag(path)

    fun awaitPage(path: String) = idleUntil { page(path)?.isResumed == true }
}
