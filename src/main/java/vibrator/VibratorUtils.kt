package vibrator

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.zm.common.BaseApplication

object VibratorUtils {
    private val vibrator get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun vibrate(ms: Long) = vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))

    fun cancel() = vibrator.cancel()
}
