// Stand-in for the ad SDK's ad dialogs (not served): shows no ad, keeps the position asked for and calls
// back as when the ad closes.
package utils

import android.view.ViewGroup
import androidx.fragment.app.Fragment

object NormalAdDialogUtils {
    val shown = mutableListOf<String>()

    fun showVideo(fragment: Fragment, container: ViewGroup, position: String, onClose: () -> Unit) {
        shown += position
        onClose()
    }

    fun showInterstitial(fragment: Fragment, container: ViewGroup, position: String, onClose: () -> Unit) {
        shown += position
        onClose()
    }
}
