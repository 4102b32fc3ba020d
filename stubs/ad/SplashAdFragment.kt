// Stand-in for the splash ad page /app/splashAd (an ad SDK's, not served): shows no ad and goes on to
// the main page, or, when the app comes back from the background, back to the page below, where the
// activity's pending intent task is posted on PUSHGO.
package ad

import android.content.Intent
import app.HotStartBridge
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import configs.APP_MAIN

class SplashAdFragment : BaseFragment() {
    @JvmField
    var isHotstartBack = false

    override fun onFragmentFirstVisible() {
        if (!isHotstartBack) return router.replace(APP_MAIN)
        router.back()
        (activity as? HotStartBridge)?.consumeIntentTask()?.let { LiveEventBus.get<Intent>("PUSHGO").post(it) }
    }
}
