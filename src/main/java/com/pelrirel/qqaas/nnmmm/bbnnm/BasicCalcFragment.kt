/*
 * A calculator screen: its keys feed tokens to CalculatorPresenter, which reports back through the
 * Display callbacks show and onResult, and each result is then read aloud word by word. Each key
 * press removes the pending spoken words, which are messages whose what is state.previous. It also
 * sets state.isDeleting, so a word already being handled stays silent. onResult clears the flag
 * and queues one delayed message per word. The science subclass reuses this flow with its own
 * layout, isScience and shared state.
 */
package com.pelrirel.qqaas.nnmmm.bbnnm

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.calc.core.input.logic.CalculatorPresenter
import app.dialog.HistoryPopupManager
import app.dialog.NumberConverter
import app.dialog.util.SoundPlayer
import app.settings.SettingsManager
import com.gm.clear.daily.R
import com.pelrirel.qqaas.bhyyg.BaseFragment

/**
 * The result is read aloud by messages whose what is [previous]; a key pressed meanwhile removes
 * them and sets [isDeleting], which stops a word already on its way.
 */
class CalcState(val previous: Int = 1, var isDeleting: Boolean = false)

/**
 * 基础计算器: the display, the history button and the number keys; the science calculator adds
 * its function keys on top.
 */
open class BasicCalcFragment : BaseFragment(), CalculatorPresenter.Display {

    internal lateinit var presenter: CalculatorPresenter
    protected open val state = CalcState()
    protected open val isScience = false
    /**
     * Runs on the main looper; each message carries one word as obj, and returning true marks it
     * as handled.
     */
    internal val handler = Handler(Looper.getMainLooper()) {
        if (!state.isDeleting) SoundPlayer.playSound(it.obj as String)
        true
    }

    override fun getLayoutId() = R.layout.aaab_calc_basic

    override fun initViews() {
        // soundsLoaded lives in the companion, so sounds load once per process, however many
        // calculator fragments are created.
        if (!soundsLoaded) {
            SoundPlayer.loadSounds(requireContext())
            soundsLoaded = true
        }
        presenter = CalculatorPresenter(requireActivity(), isScience, this)
        val root = requireView()
        // The index in DIGIT_KEYS is the digit itself, so the button at index 3 sends token "3"
        // with sound "3".
        DIGIT_KEYS.forEachIndexed { n, id -> root.findViewById<View>(id).setOnClickListener { key("$n", "$n") } }
        for ((id, token) in KEYS) {
            // The sound is the token's entry in SOUNDS when it has one, otherwise the view id: "+"
            // plays by its button id, "C" by its mapped value.
            root.findViewById<View>(id).setOnClickListener { key(token, SOUNDS[token] ?: id) }
        }
        root.findViewById<View>(R.id.tv_history).setOnClickListener {
            // The popup is two thirds of the screen height (1200 px on an 1800 px screen), and 1
            // is passed for the science calculator, 0 otherwise.
            HistoryPopupManager.create(requireActivity(), resources.displayMetrics.heightPixels * 2 / 3, if (isScience) 1 else 0)
                .showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }
        SettingsManager.instance.isScienceMode = isScience
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The mode is written again each time the fragment is unhidden, so the shared setting
        // follows whichever calculator is visible.
        if (!hidden) SettingsManager.instance.isScienceMode = isScience
    }

    private fun key(token: String, sound: Any) {
        // Words still queued for the last result are dropped before new input; the flag stays set
        // until the next onResult.
        handler.removeMessages(state.previous)
        state.isDeleting = true
        SoundPlayer.playSoundAndVibrate(sound)
        presenter.input(token)
    }

    override fun show(expression: String, result: String) {
        requireView().findViewById<TextView>(R.id.tv_expression).text = expression
        requireView().findViewById<TextView>(R.id.tv_result).text = result
    }

    override fun onResult(result: String) {
        state.isDeleting = false
        // Word i is posted after 400 ms × (i + 1), so three words play at 400, 800 and 1200 ms.
        NumberConverter.toReading(result).forEachIndexed { i, word ->
            handler.sendMessageDelayed(handler.obtainMessage(state.previous, word), 400L * (i + 1))
        }
    }

    companion object {
        private var soundsLoaded = false
        private val DIGIT_KEYS = intArrayOf(
            R.id.btn_basic_0, R.id.btn_basic_1, R.id.btn_basic_2, R.id.btn_basic_3, R.id.btn_basic_4,
            R.id.btn_basic_5, R.id.btn_basic_6, R.id.btn_basic_7, R.id.btn_basic_8, R.id.btn_basic_9
        )
        private val KEYS = mapOf(
            R.id.btn_basic_add to "+", R.id.btn_basic_sub to "-", R.id.btn_basic_mul to "×",
            R.id.btn_basic_div to "÷", R.id.tv_scale_extend_left to "(", R.id.tv_scale_extend_right to ")",
            R.id.btn_basic_equal to "=", R.id.btn_basic_dot to ".", R.id.btn_basic_percent to "%",
            R.id.btn_basic_clear to "C", R.id.btn_basic_delete to "DEL"
        )
        /** The sounds not keyed by the view id. */
        private val SOUNDS = mapOf<String, Any>("." to ".", "C" to 100000, "DEL" to 200000, "%" to 300000)
    }
}
