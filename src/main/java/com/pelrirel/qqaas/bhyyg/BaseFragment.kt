/*
 * Subclasses supply only a layout id and override the empty hooks they need. initViews runs on
 * every view creation, and the four hooks run only on the first.
 */
package com.pelrirel.qqaas.bhyyg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Every tab's base: inflates [getLayoutId], runs [initViews] once the view exists, then the
 * one-time hooks in order.
 */
abstract class BaseFragment : Fragment() {

    /**
     * This flag lives on the fragment instance, not on its view, so a view recreated from the back
     * stack skips the hooks.
     */
    private var shown = false

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        if (!shown) {
            shown = true
            onReady()
            onPrepare()
            onInitDone()
            onFirstShow()
        }
    }

    open fun initViews() {}

    open fun onReady() {}

    open fun onPrepare() {}

    open fun onInitDone() {}

    open fun onFirstShow() {}
}
