/*
 * The science calculator: the basic key handling with its own layout, plus a ViewPager page of
 * function keys that shares the presenter and handler. Its state is kept in the companion, so
 * every instance uses one CalcState.
 */
package com.pelrirel.qqaas.nnmmm.bbnnm

import androidx.viewpager.widget.ViewPager
import com.gm.clear.daily.R

/**
 * 科学计算器: the function keys of [ScienceFunctionFragment] above the same number keys.
 */
class ScienceCalcFragmentZs : BasicCalcFragment() {

    override val state get() = calcState
    override val isScience = true

    override fun getLayoutId() = R.layout.aaab_calc_science

    override fun initViews() {
        super.initViews()
        requireView().findViewById<ViewPager>(R.id.vp_function).adapter =
            MyAdapter(requireContext(), childFragmentManager, listOf(ScienceFunctionFragment(presenter, handler)))
    }

    companion object {
        val calcState = CalcState()
    }
}
