/*
 * Offers editing or deleting one diary as a two-choice ChoiceDialog.
 */
package app.diary.core.data

import android.content.Context
import com.gm.clear.daily.R

class DeleteDialog(context: Context) : ChoiceDialog<DeleteDialog.Listener>(
    context, "编辑或删除这篇日记", listOf(R.drawable.ic_edit to "编辑", R.drawable.ic_diary_delete to "删除")
) {
    override fun onChosen(index: Int) {
        // Index 0 (编辑) edits; any other index, here only 1, deletes.
        if (index == 0) callback?.onEditClick() else callback?.onDelete()
    }

    interface Listener {
        fun onEditClick()
        fun onDelete()
    }
}
