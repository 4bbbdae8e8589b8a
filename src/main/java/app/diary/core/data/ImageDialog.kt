/*
 * Cover chooser: the tapped choice's icon becomes an IconBean for the listener.
 */
package app.diary.core.data

import android.content.Context
import com.gm.clear.daily.R

class ImageDialog(context: Context) : ChoiceDialog<ImageDialog.Listener>(
    context, "选择封面", listOf(
        R.drawable.ic_icon1 to "粉色",
        R.drawable.ic_icon2 to "蓝色",
        R.drawable.ic_icon3 to "绿色"
    )
) {
    override fun onChosen(index: Int) {
        // Only the drawable id goes on; the colour name is shown but not passed.
        callback?.onIconSelected(IconBean(choices[index].first))
    }

    interface Listener {
        fun onIconSelected(iconBean: IconBean)
    }
}
