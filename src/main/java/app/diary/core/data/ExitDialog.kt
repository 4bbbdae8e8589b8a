package app.diary.core.data

import android.content.Context

/**
 * Asks before a diary that was written but not saved is left.
 */
class ExitDialog(context: Context) : ChoiceDialog<ExitDialog.ExitAction>(
    context, "日记还没有保存，确定退出吗？", listOf(0 to "取消", 0 to "退出")
) {
    fun setExitListener(exitAction: ExitAction) = setListener(exitAction)

    override fun onChosen(index: Int) {
        if (index == 1) callback?.onExit()
    }

    interface ExitAction {
        fun onExit()
    }
}
