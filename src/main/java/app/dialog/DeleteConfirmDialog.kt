/*
 * A two-button confirm dialog: cancel only closes, and confirm closes and then reports to the
 * listener set before the tap.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.gm.clear.daily.R

/**
 * Asks before the checked history entries are deleted; 确定 closes it and calls the callback.
 */
class DeleteConfirmDialog(activity: Activity) : Dialog(activity, R.style.common_dialog) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Null until setCallback; with none set, confirm still closes the dialog.
     */
    private var callback: OnConfirmListener? = null

    fun setCallback(callback: OnConfirmListener) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_confirm)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Dismissed first, so the dialog is gone before onConfirm runs.
            dismiss()
            callback?.onConfirm()
        }
    }
}
