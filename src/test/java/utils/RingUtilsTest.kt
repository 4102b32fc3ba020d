/*
 * Robolectric tests that start the ring in several ways and check, through the shadow MediaPlayer
 * and shadow Vibrator, whether sound plays and the device vibrates. setUp runs before each test,
 * so every player the shadow creates has known media and real-like state handling. The tests read
 * RingUtils.mediaPlayer directly, so the shared player must exist while a sound plays and be null
 * after stopRing.
 */
package utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RingUtilsTest {
    /**
     * A getter, so each read fetches the Vibrator service again from BaseApplication.app and wraps
     * it in its shadow.
     */
    private val vibrator get() = shadowOf(BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @Before
    fun setUp() {
        // Every data source gets media info with a 200 ms duration and no preparation delay, so
        // any asset can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // With EMULATE, a call made in the wrong state moves the player to its error state and
        // calls its error listener, as a real MediaPlayer does, instead of throwing.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
    }

    /**
     * False when there is no player, because the safe call then gives null.
     */
    private fun playing() = RingUtils.mediaPlayer?.isPlaying == true

    @Test
    fun soundPlaysFromItsAssetAndVibrates() {
        RingUtils.startOperate()
        assertTrue(playing())
        assertTrue(vibrator.isVibrating)
        assertEquals(300L, vibrator.milliseconds)
        RingUtils.stopRing()
        // stopRing must drop the shared player, not only stop it.
        assertNull(RingUtils.mediaPlayer)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun playbackErrorDoesNotCrash() {
        RingUtils.startOperate()
        // the retry must not throw (the shadow then puts the player back in the error state)
        shadowOf(RingUtils.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
    }

    @Test
    fun silentModeKeepsTheSoundButNotTheVibration() {
        (BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_SILENT
        RingUtils.startRing()
        assertTrue(playing())
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun preferencesTurnSoundAndVibrationOff() {
        // commit writes the value before startActivitiesClick runs; apply would write it
        // asynchronously.
        Kue.kue.getSp().edit().putBoolean("ring_open", false).commit()
        RingUtils.startActivitiesClick()
        assertFalse(playing())
        assertTrue(vibrator.isVibrating)
        // Stops the vibration started above, so the next case's check for no vibration is
        // meaningful.
        RingUtils.stopRing()
        // ring_open is set back to true because the false written above still holds within this
        // test.
        Kue.kue.getSp().edit().putBoolean("ring_open", true).putBoolean("vibrate_open", false).commit()
        RingUtils.startShoesAddition()
        assertTrue(playing())
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun buttonSoundNeverVibrates() {
        RingUtils.startBtnRing()
        assertTrue(playing())
        assertFalse(vibrator.isVibrating)
    }
}
