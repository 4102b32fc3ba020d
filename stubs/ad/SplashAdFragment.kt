// Stand-in for the splash ad page /app/splashAd (an ad SDK's, not served): shows no ad and goes on to
// the main page, or back to the page below when the app comes back from the background.
package ad

import com.zm.common.BaseFragment
import configs.APP_MAIN

class SplashAdFragment : BaseFragment() {
    @JvmField
    var isHotstartBack = false

    override fun onFragmentFirstVisible() {
        if (isHotstartBack) router.back() else router.replace(APP_MAIN)
    }
}
