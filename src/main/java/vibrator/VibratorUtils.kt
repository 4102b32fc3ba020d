/*
 * Looks up the system vibrator on every call, then either runs a one-shot vibration of the given
 * length or cancels the running one.
 */
package vibrator

import android.content.Context
import android.os.Vibrator
import com.zm.common.BaseApplication

object VibratorUtils {
    private val vibrator get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // VibrationEffect needs API 26 and the app starts at 21; this call does the same one-shot on every version.
    @Suppress("DEPRECATION")
    fun vibrate(ms: Long) = vibrator.vibrate(ms)

    fun cancel() = vibrator.cancel()
}
