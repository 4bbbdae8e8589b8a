/*
 * Panel of science-function keys that sends each key's token (functions, root, power, brackets,
 * and 大写) to a shared CalculatorPresenter. The presenter and handler come from the two-argument
 * constructor, or are taken from the parent fragment in initViews when the no-argument constructor
 * was used. Every key except 大写 first cancels pending handler messages and sets the shared
 * isDeleting flag, then plays feedback and sends its token. 大写 sends its token only from inside
 * the runAfterLoadGG callback.
 */
package com.pelrirel.qqaas.nnmmm.bbnnm

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.gm.clear.daily.R
import app.util.PermissionUtils
import app.calc.core.input.logic.CalculatorPresenter
import app.dialog.util.SoundPlayer

/**
 * 科学计算器
 */
class ScienceFunctionFragment() : BaseFragment(), View.OnClickListener {
    /**
     * Both come from the constructor, or for a page the system recreates, from the science
     * calculator that holds it. Every key here sends its token to this presenter.
     */
    private lateinit var presenter: CalculatorPresenter
    /**
     * Used here only to remove queued messages whose code is
     * ScienceCalcFragmentZs.calcState.previous.
     */
    private lateinit var handler: Handler

    /**
     * With the no-argument constructor, both lateinit fields stay unset until initViews fills
     * them.
     */
    constructor(presenter: CalculatorPresenter, handler: Handler) : this() {
        this.presenter = presenter
        this.handler = handler
    }

    override fun getLayoutId(): Int {

        return R.layout.aaab_calc_science_top_fragment
    }


    override fun initViews() {
        // The isInitialized check keeps values from the constructor. Otherwise the parent must be
        // a BasicCalcFragment, since the cast throws for any other parent or for none, and both
        // fields must be set before the first click.
        if (!::presenter.isInitialized) (parentFragment as BasicCalcFragment).let { presenter = it.presenter; handler = it.handler }
        requireView().findViewById<TextView>(R.id.calc_btn_sin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cos).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_tan).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_cot).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_capital).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_lg).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_power).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_prescribe).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets_left).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets_right).setOnClickListener(this)
    }

    override fun onFirstShow() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * v must not be null, because v!! throws on null.
     */
    override fun onClick(v: View?) {
        // The capital key is exempt, so a tap on it leaves queued messages in place and isDeleting
        // unchanged.
        if (v!!.id!=R.id.calc_btn_capital){
            handler.removeMessages(ScienceCalcFragmentZs.calcState.previous)
            //每个键有反应之后暂停删除计时
            ScienceCalcFragmentZs.calcState.isDeleting = true
        }

        when (v.id) {
            R.id.calc_btn_lg -> {
                // The bracket keys pass 300000 and the other keys pass 100000, while the capital
                // key plays nothing here.
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("lg")
            }
            R.id.calc_btn_sin -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("sin")
            }
            R.id.calc_btn_cos -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("cos")
            }
            R.id.calc_btn_tan -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("tan")
            }
            R.id.calc_btn_cot -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("cot")
            }
            R.id.calc_btn_capital -> {

                // The token reaches the presenter only when this callback runs, unlike every other
                // key, which sends it at once.
                PermissionUtils.runAfterLoadGG(requireActivity()) {
                    presenter.input("大写")
                }

            }
            R.id.calc_btn_brackets_left -> {
                SoundPlayer.playSoundAndVibrate(300000)
                presenter.input("(")
            }
            R.id.calc_btn_brackets_right -> {
                SoundPlayer.playSoundAndVibrate(300000)
                presenter.input(")")
            }
            R.id.calc_btn_prescribe -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("√")
            }

            // An id that no branch names falls through to the empty else, but for it the message
            // removal and isDeleting flag above have already run.
            R.id.calc_btn_power -> {
                SoundPlayer.playSoundAndVibrate(100000)
                presenter.input("^")
            }

            else -> {}
        }
    }

}
