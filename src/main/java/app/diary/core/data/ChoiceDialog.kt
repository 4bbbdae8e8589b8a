package app.diary.core.data

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.gm.clear.daily.R

/**
 * The diary's dialogs: a title over a row of choices, each a name under its icon (0 for none).
 * A tap reports the choice's index and closes.
 */
abstract class ChoiceDialog<L : Any>(
    context: Context,
    private val title: String,
    val choices: List<Pair<Int, String>>
) : Dialog(context, R.style.common_dialog) {
    protected var callback: L? = null

    fun setListener(listener: L) {
        callback = listener
    }

    abstract fun onChosen(index: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_diary_choice)
        findViewById<TextView>(R.id.tv_choice_title).text = title
        val row = findViewById<LinearLayout>(R.id.ll_choices)
        choices.forEachIndexed { index, (resId, name) ->
            val item = LayoutInflater.from(context).inflate(R.layout.item_diary_choice, row, false) as TextView
            item.text = name
            item.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
            item.setOnClickListener {
                onChosen(index)
                dismiss()
            }
            row.addView(item)
        }
    }
}
