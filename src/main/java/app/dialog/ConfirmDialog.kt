/*
 * A cancelable dialog that shows the dialog_clear_progress layout in NotificationDialogTheme and
 * closes itself when tv_sure is tapped or the user touches outside it.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView

import com.gm.clear.daily.R

class ConfirmDialog(activity: Activity) : Dialog(activity, R.style.NotificationDialogTheme) {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_clear_progress)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<TextView>(R.id.tv_sure).setOnClickListener { dismiss() }
    }
    
}
