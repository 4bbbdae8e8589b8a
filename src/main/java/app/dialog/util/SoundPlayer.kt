/*
 * Preloads short audio clips into one shared SoundPool and plays them by key, with optional
 * vibration feedback. loadSounds must run before playSound, which dereferences the map and pool
 * with !!. Digit strings and financial numerals share the same clips, while unit characters, "-"
 * and "." have their own. Int keys cover view ids and three fixed codes. Each playSound stops the
 * previous stream, so a new clip cuts off the last one, and vibrate only acts when the vibrate
 * setting is on.
 */
package app.dialog.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Vibrator
import app.settings.SettingsManager
import com.appcore.application.ClearApplication
import com.gm.clear.daily.R

object SoundPlayer {
    private var audioManager: AudioManager? = null
    private var vibrator: Vibrator? = null
    private var soundPool: SoundPool? = null
    /**
     * Keys are typed Any, so the String "1" and the Int 1 are different keys. Callers must pass
     * exactly the type used in loadSounds.
     */
    private var soundIds: MutableMap<Any, Int>? = null
    /**
     * Stream returned by the most recent play, and 0 until the first clip plays. It is kept only
     * so the next playSound can stop it.
     */
    private var lastStreamId = 0

    fun loadSounds(context : Context) {
        soundIds = HashMap()
        // The pool is built once, with at most 16 simultaneous streams and media usage. Repeated
        // loadSounds calls load every clip again into that same pool, and the fresh map keeps only
        // the newest sample ids.
        if (soundPool == null) {
            val attr = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            soundPool = SoundPool.Builder()
                .setMaxStreams(16)
                .setAudioAttributes(attr)
                .build()
        }
        soundIds!!["0"] = soundPool!!.load(context, R.raw.scale_n_0, 1)
        soundIds!!["1"] = soundPool!!.load(context, R.raw.scale_n_1, 1)
        soundIds!!["2"] = soundPool!!.load(context, R.raw.scale_n_2, 1)
        soundIds!!["3"] = soundPool!!.load(context, R.raw.scale_n_3, 1)
        soundIds!!["4"] = soundPool!!.load(context, R.raw.scale_n_4, 1)
        soundIds!!["5"] = soundPool!!.load(context, R.raw.scale_n_5, 1)
        soundIds!!["6"] = soundPool!!.load(context, R.raw.scale_n_6, 1)
        soundIds!!["7"] = soundPool!!.load(context, R.raw.scale_n_7, 1)
        soundIds!!["8"] = soundPool!!.load(context, R.raw.scale_n_8, 1)
        soundIds!!["9"] = soundPool!!.load(context, R.raw.scale_n_9, 1)


        // The financial numerals reuse the digit clips, so "壹" and "1" sound alike but hold
        // separate sample ids.
        soundIds!!["零"] = soundPool!!.load(context, R.raw.scale_n_0, 1)
        soundIds!!["壹"] = soundPool!!.load(context, R.raw.scale_n_1, 1)
        soundIds!!["贰"] = soundPool!!.load(context, R.raw.scale_n_2, 1)
        soundIds!!["叁"] = soundPool!!.load(context, R.raw.scale_n_3, 1)
        soundIds!!["肆"] = soundPool!!.load(context, R.raw.scale_n_4, 1)
        soundIds!!["伍"] = soundPool!!.load(context, R.raw.scale_n_5, 1)
        soundIds!!["陆"] = soundPool!!.load(context, R.raw.scale_n_6, 1)
        soundIds!!["柒"] = soundPool!!.load(context, R.raw.scale_n_7, 1)
        soundIds!!["捌"] = soundPool!!.load(context, R.raw.scale_n_8, 1)
        soundIds!!["玖"] = soundPool!!.load(context, R.raw.scale_n_9, 1)


        // These loads take the application context rather than the context argument.
        soundIds!!["拾"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_ms, 1)
        soundIds!!["佰"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_bs, 1)
        soundIds!!["仟"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_qs, 1)
        soundIds!!["万"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_w, 1)
        soundIds!!["亿"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_y, 1)


        soundIds!!["-"] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_fh, 1)
        soundIds!!["."] = soundPool!!.load(ClearApplication.contextDelegate, R.raw.scale_n_dian, 1)



        // Operator sounds are keyed by view-id Ints. 100000, 200000 and 300000 are extra Int keys
        // that callers have to pass verbatim.
        soundIds!![R.id.btn_basic_add] = soundPool!!.load(context, R.raw.scale_fh_add, 1)
        soundIds!![R.id.btn_basic_sub] = soundPool!!.load(context, R.raw.scale_fh_sub, 1)
        soundIds!![R.id.btn_basic_mul] = soundPool!!.load(context, R.raw.scale_fh_mul, 1)
        soundIds!![R.id.btn_basic_div] = soundPool!!.load(context, R.raw.scale_fh_div, 1)
        soundIds!![R.id.tv_scale_extend_left] = soundPool!!.load(context, R.raw.scale_fh_lba, 1)
        soundIds!![R.id.tv_scale_extend_right] = soundPool!!.load(context, R.raw.scale_fh_rba, 1)
        soundIds!![R.id.btn_basic_equal] = soundPool!!.load(context, R.raw.scale_down, 1)
        soundIds!![100000] = soundPool!!.load(context, R.raw.scale_tsyx_w, 1)
        soundIds!![200000] = soundPool!!.load(context, R.raw.scale_tsyx_y, 1)
        soundIds!![300000] = soundPool!!.load(context, R.raw.scale_fh_percentage, 1)
    }

    /**
     * Unknown keys are ignored without error. play uses full left and right volume, priority 0, no
     * loop and normal rate.
     */
    fun playSound(id: Any) {
        if (audioManager == null) audioManager =
            ClearApplication.contextDelegate.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (soundIds!![id] != null) {
            soundPool!!.stop(lastStreamId)
            lastStreamId = soundPool!!.play(soundIds!![id]!!, 1f, 1f, 0, 0, 1f)
        }
    }

    /**
     * The pattern alternates wait and buzz durations: a 0 ms wait, a 0 ms buzz and a 0 ms wait,
     * then a single 100 ms buzz. A repeat index of -1 plays it only once.
     */
    fun vibrate() {
        if (!SettingsManager.instance.isVibrateOn()) {
            return
        }
        if (vibrator == null) vibrator =
            ClearApplication.contextDelegate.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator!!.hasVibrator()) {
            vibrator?.vibrate(longArrayOf(0, 0, 0, 100), -1)
        }
    }

    /**
     * The sound plays regardless of settings; only the vibration checks isVibrateOn.
     */
    fun playSoundAndVibrate(key: Any) {
        playSound(key)
        vibrate()
    }

}
