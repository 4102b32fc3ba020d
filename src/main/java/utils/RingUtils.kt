/*
 * Plays short sound effects from the app's assets, with an optional 300 ms vibration, controlled
 * by two boolean preferences, vibrate_open and ring_open, that both default to true. All effects
 * share the single mediaPlayer field: each start method first stops whatever that field holds,
 * then creates, prepares and starts a new player and stores it there, so only the latest effect
 * keeps a reference. The button sound goes through stopBtnRing, which leaves any vibration
 * running, while the other effects go through stopRing, which cancels it. Errors while starting an
 * effect are caught and logged at debug level.
 */
package utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

import com.zm.common.BaseApplication
import com.zm.common.Kue

import configs.getSp

import timber.log.Timber

import vibrator.VibratorUtils

object RingUtils {

    private const val TAG = "RingUtils"

    /**
     * Player of the effect most recently started; null before any effect starts and after a stop
     * method completes.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Cancels vibration, then releases the current player whether or not it is still playing.
     */
    fun stopRing() {
        runCatching {
            VibratorUtils.cancel()
            mediaPlayer?.let{
                // A playing player is stopped, reset, released and cleared here, which turns the
                // null-safe calls below into no-ops.
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                    it.release()
                    mediaPlayer = null
                }
                // Reached also for a player that has finished or never started, so it is released
                // too. If any call throws, runCatching swallows it and the later steps, including
                // clearing the field, are skipped.
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }

    /**
     * Same release sequence as stopRing, but without cancelling vibration.
     */
    fun stopBtnRing() {
        runCatching {
            mediaPlayer?.let{
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                    it.release()
                    mediaPlayer = null
                }
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }

    /**
     * 彈窗音效
     */
    fun startOperate() {
        runCatching {
            stopRing()
            val kue = Kue.kue
            // Vibration needs vibrate_open and a ringer mode other than silent, so vibrate mode
            // still vibrates.
            if (kue.getSp().getBoolean("vibrate_open", true)) {
                val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audio.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibratorUtils.vibrate(300L)
                }
            }

            if (kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                // openFd gives a descriptor into the packed APK, so offset and length select just
                // this asset's bytes.
                val fileDescriptor = BaseApplication.app.assets.openFd("OperateDialog.mp3")
                player.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                // Closing the descriptor once setDataSource has returned does not affect the
                // player.
                fileDescriptor.close()
                // Sets the ring stream through audio attributes; the other effects set the same
                // stream with setAudioStreamType.
                player.setAudioAttributes(
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).build()
                )
                player.isLooping = false
                mediaPlayer = player
                // On a playback error this resets the player and plays the asset again; returning
                // false means the completion listener is called as well.
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    mediaPlayer?.reset()
                    BaseApplication.app.assets.openFd("OperateDialog.mp3").use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    false
                }
                // prepare runs synchronously and must complete before start; if it throws, the
                // onFailure log below handles it.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            // Failures are logged at debug level only and never reach the caller.
            Timber.tag(TAG).d(it)

        }
    }

    /**
     * 金币音效
     */
    fun startRing() {
        // Coin sound: same vibrate-then-play sequence as startOperate, using GetGold.mp3 and
        // setAudioStreamType for the ring stream.
        runCatching {
            stopRing()
            val kue = Kue.kue
            if (kue.getSp().getBoolean("vibrate_open", true)) {
                val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audio.ringerMode != AudioManager.RINGER_MODE_SILENT)  //非静音模式时才震动
                    VibratorUtils.vibrate(300L)
            }

            if (kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val fileDescriptor = BaseApplication.app.assets.openFd("GetGold.mp3")
                player.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                fileDescriptor.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                // Same error retry as startOperate, reloading GetGold.mp3.
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    mediaPlayer?.reset()
                    BaseApplication.app.assets.openFd("GetGold.mp3").use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    false
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).d(it)
        }
    }

    /**
     * 活动点击音效
     */
    fun startActivitiesClick() {
        // Same sequence as startRing with ActivitiesClick.mp3.
        runCatching {
            stopRing()
            val kue = Kue.kue
            if (kue.getSp().getBoolean("vibrate_open", true)) {
                val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audio.ringerMode != AudioManager.RINGER_MODE_SILENT)  //非静音模式时才震动
                    VibratorUtils.vibrate(300L)
            }

            if (kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val fileDescriptor = BaseApplication.app.assets.openFd("ActivitiesClick.mp3")
                player.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                fileDescriptor.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    mediaPlayer?.reset()
                    BaseApplication.app.assets.openFd("ActivitiesClick.mp3").use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    false
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).d(it)
        }
    }

    /**
     * 鞋子加成音效
     */
    fun startShoesAddition() {
        // Same sequence as startRing with ShoeAddition.mp3.
        runCatching {
            stopRing()
            val kue = Kue.kue
            if (kue.getSp().getBoolean("vibrate_open", true)) {
                val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audio.ringerMode != AudioManager.RINGER_MODE_SILENT)  //非静音模式时才震动
                    VibratorUtils.vibrate(300L)
            }

            if (kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val fileDescriptor = BaseApplication.app.assets.openFd("ShoeAddition.mp3")
                player.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                fileDescriptor.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    mediaPlayer?.reset()
                    BaseApplication.app.assets.openFd("ShoeAddition.mp3").use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    false
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).d(it)
        }
    }

    /**
     * 点击音效
     */
    fun startBtnRing() {
        runCatching {
            // stopBtnRing leaves any vibration from a previous effect running, and this method
            // never vibrates itself.
            stopBtnRing()
            val kue = Kue.kue
            // Only ring_open is checked; vibrate_open has no effect on the button sound.
            if (kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val fileDescriptor = BaseApplication.app.assets.openFd("Psychonauts.mp3")
                player.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                fileDescriptor.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    mediaPlayer?.reset()
                    BaseApplication.app.assets.openFd("Psychonauts.mp3").use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    false
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).d(it)
        }
    }
}
