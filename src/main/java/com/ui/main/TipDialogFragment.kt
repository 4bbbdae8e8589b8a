/*
 * Shows a dialog inflated from dialog_tip. onViewCreated sets the tvMessage text from messageResId
 * and falls back to tip_dialog_default when messageResId is null.
 */
package com.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.gm.clear.daily.R

class TipDialogFragment : DialogFragment() {

    /**
     * Only takes effect if set before the view is created; as a plain field it is not kept in
     * arguments, so an instance the system recreates starts with null and shows the default text.
     */
    var messageResId: Int? = null // 动态传入的文案资源ID

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMessage).apply {
            text = getString(messageResId ?: R.string.tip_dialog_default)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
