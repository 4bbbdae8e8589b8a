package com.pelrirel.qqaas.nnmmm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.HistoryItem
import com.gm.clear.daily.R

/**
 * The history list: expression and result per row, with a check box while editing.
 */
class HistoryAdapter(private val context: Context, private val items: List<HistoryItem>) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    private var checksHidden = true
    private var checkListener: ((Int, CheckBox) -> Unit)? = null

    /** HistoryBinder passes true while not editing. */
    fun setChecksHidden(hidden: Boolean) {
        checksHidden = hidden
    }

    /** Called with the item's id after its box was tapped and the item took the new state. */
    fun setOnItemCheckListener(listener: (Int, CheckBox) -> Unit) {
        checkListener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val expression: TextView = view.findViewById(R.id.tv_expression)
        val result: TextView = view.findViewById(R.id.tv_result)
        val check: CheckBox = view.findViewById(R.id.cb_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.expression.text = item.expression
        holder.result.text = "=" + item.result
        holder.check.visibility = if (checksHidden) View.GONE else View.VISIBLE
        holder.check.isChecked = item.isSelected == true
        holder.check.setOnClickListener {
            item.isSelected = holder.check.isChecked
            checkListener?.invoke(item.itemId, holder.check)
        }
    }
}
