/*
 * Mood chooser: the tapped choice's icon and name become a FeelBean for the listener.
 */
package app.diary.core.data

import android.content.Context
import com.gm.clear.daily.R

class FeelDialog(context: Context) : ChoiceDialog<FeelDialog.Listener>(
    context, "选择心情", listOf(
        R.drawable.ic_emoticon_joy to "幸福",
        R.drawable.ic_emoticon_calm to "平静",
        R.drawable.ic_emoticon_sad to "难过"
    )
) {
    override fun onChosen(index: Int) {
        // choices[index] pairs an icon resource with a name, in the order 幸福, 平静, 难过.
        callback?.onFeelSelected(FeelBean(choices[index].first, choices[index].second))
    }

    interface Listener {
        fun onFeelSelected(feelBean: FeelBean)
    }
}
