/*
 * Drives a history list popup. It fills a RecyclerView from one of two history managers, toggles
 * an edit mode with per-item checkboxes, tracks select-all and the selected count, and deletes
 * chosen entries after a confirmation dialog. HistoryPopupWindow calls bindViews once with the
 * inflated layout, and bindViews wires the listeners and then runs updateButtons, which loads the
 * items. The items list, allSelected and the view fields are shared by the click handlers and the
 * adapter's check listener, so every handler reads the same selection state. After each deletion
 * updateButtons runs again to reload the list and reset the buttons.
 */
package app.dialog

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.PermissionUtils
import app.dialog.util.BasicHistoryManager
import app.dialog.util.ScienceHistoryManager

import com.pelrirel.qqaas.nnmmm.HistoryAdapter
import com.gm.clear.daily.R

import java.util.Collections

/**
 * Binds the history popup views; type 0 reads [BasicHistoryManager], any other value [ScienceHistoryManager].
 */
internal class HistoryBinder(
    private val activity: Activity,
    private val type: Int
) : HistoryPopupWindow.Callback {

    private var bottomLayout: RelativeLayout? = null
    private var selectAllBox: CheckBox? = null
    private var selectedCountView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var editButton: TextView? = null
    private var actionButton: TextView? = null

    /**
     * True when every item is marked selected. The select-all box sets it and the adapter's check
     * listener recomputes it. On confirm it decides between clearing the whole history and
     * removing entries one by one.
     */
    private var allSelected = false
    /**
     * Backing list handed to the adapter when it is built. loadItems refills this same object in
     * place instead of replacing it.
     */
    private val items = ArrayList<HistoryItem>()
    /**
     * The next Edit tap enters edit mode while this is true, and the adapter receives the flipped
     * value.
     */
    private var notEditing = true
    private var adapter: HistoryAdapter? = null

    override fun bindViews(view: View?) {
        bottomLayout = view?.findViewById(R.id.rl_bottom)
        selectAllBox = view?.findViewById(R.id.checkbox_all)
        selectedCountView = view?.findViewById(R.id.tv_selected_count)
        recyclerView = view?.findViewById(R.id.rv)
        editButton = view?.findViewById(R.id.tv_edit)
        actionButton = view?.findViewById(R.id.tv_action)

        // Set here so that the adapter attached later in loadItems has a vertical layout to place
        // its rows in.
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        actionButton?.setOnClickListener(ActionClickListener())

        editButton?.setOnClickListener {
            if (notEditing) {
                // Enters edit mode. The "删除" label set on the action button is what
                // ConfirmDeleteAction later checks to choose between deleting and closing.
                PermissionUtils.runAfterLoadGG(activity, NoOpAction)
                editButton?.text = "取消"
                actionButton?.text = "删除"
                bottomLayout?.visibility = View.VISIBLE
            } else {
                // Leaves edit mode. The action button is re-enabled because selection changes may
                // have disabled it, and the "返回" label makes it close the popup again.
                editButton?.text = "编辑"
                actionButton?.text = "返回"
                actionButton?.isEnabled = true
                bottomLayout?.visibility = View.GONE
            }
            // Flipped after the branch, so the adapter hides the checkboxes only when leaving edit
            // mode. For example, on the first tap notEditing goes from true to false and
            // setChecksHidden(false) shows them.
            notEditing = !notEditing
            adapter?.setChecksHidden(notEditing)
            adapter?.notifyDataSetChanged()
        }

        selectAllBox?.setOnClickListener {
            // The box's checked state is set from allSelected rather than taken from the tap,
            // which keeps the two in step.
            allSelected = !allSelected
            Log.e("全选", allSelected.toString())
            selectAllBox?.isChecked = allSelected
            if (allSelected) {
                // The count shows the full list size. With zero items it reads zero, yet the
                // action button is still enabled below.
                if (items.isNotEmpty()) {
                    selectedCountView?.text = "已选择" + items.size + "项"
                } else {
                    selectedCountView?.text = "已选择0项"
                }
                actionButton?.isEnabled = true
            } else {
                selectedCountView?.text = "已选择0项"
                actionButton?.isEnabled = false
            }

            // Every item's flag is overwritten, so both select-all and deselect-all discard any
            // individual checks.
            for (item in items) {
                item.isSelected = allSelected
            }
            adapter?.notifyDataSetChanged()
        }

        // Runs only after the views are found, because it changes their state and then loads the
        // list.
        updateButtons()
    }

    /**
     * Reloads items from the manager that type selects. The adapter is created on the first call
     * and only notified on later calls.
     */
    private fun loadItems() {
        items.clear()
        val list: List<HistoryItem> = if (type == 0) {
            BasicHistoryManager.instance.getHistoryList()
        } else {
            ScienceHistoryManager.instance.getHistoryList()
        }

        // Reverses the fetched list before copying it, so rows appear in the opposite order to the
        // manager's list.
        Collections.reverse(list)
        items.addAll(list)
        if (adapter == null) {
            adapter = HistoryAdapter(activity, items)
            recyclerView?.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }

        // Recomputes the selection state from scratch on every check change, and one id is
        // appended per selected item, so the shown count equals the number of selected items. For
        // example, 3 items with 2 checked give "x,x", a split size of 2, and allSelected false.
        adapter?.setOnItemCheckListener { historyId, checkBox ->
            Log.e("historyIds", "" + historyId)
            // Starts true and is cleared by the first unselected item. With an empty list it stays
            // true.
            allSelected = true
            var historyIds = ""
            var hasSelection = false
            for (item in items) {
                if (item.isSelected!!) {
                    hasSelection = true
                    if (TextUtils.isEmpty(historyIds)) {
                        historyIds += historyId
                        Log.e("historyIds", historyIds)
                    } else {
                        historyIds += "," + historyId
                        Log.e("historyIds", historyIds)
                    }
                } else {
                    allSelected = false
                }
            }

            selectAllBox?.isChecked = allSelected
            if (hasSelection) {
                actionButton?.isEnabled = true
            } else {
                actionButton?.isEnabled = false
            }

            if (!TextUtils.isEmpty(historyIds)) {
                val split = historyIds.split(",")
                selectedCountView?.text = "已选择" + split.size + "项"
            } else {
                selectedCountView?.text = "已选择0项"
            }
        }
    }

    /**
     * Shared refresh step after binding and after every deletion. It adjusts the edit and action
     * buttons to whether the chosen history is empty, then reloads the list.
     */
    private fun updateButtons() {
        val historyList: List<HistoryItem> = if (type == 0) {
            BasicHistoryManager.instance.getHistoryList()
        } else {
            ScienceHistoryManager.instance.getHistoryList()
        }

        Log.e("historyList ", historyList.toString())

        // With no history, the edit button is disabled, the labels return to their non-edit text
        // and the bottom bar is hidden.
        if (historyList.size <= 0) {
            editButton?.isEnabled = false
            actionButton?.isEnabled = true
            editButton?.text = "编辑"
            actionButton?.text = "返回"
            bottomLayout?.visibility = View.GONE
        } else {
            editButton?.isEnabled = true
        }

        loadItems()
    }

    /**
     * Empty action handed to runAfterLoadGG when entering edit mode. Invoking it does nothing.
     */
    private object NoOpAction : Function0<Unit> {
        override fun invoke() {}
    }

    private inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // ConfirmDeleteAction is passed to PermissionUtils.runAfterLoadGG rather than invoked
            // directly here.
            PermissionUtils.runAfterLoadGG(activity, ConfirmDeleteAction())
        }

        private inner class ConfirmDeleteAction : Function0<Unit> {
            override fun invoke() {
                // With the "删除" label, the confirmation dialog opens. Any other label closes the
                // popup recorded by HistoryPopupManager.
                if (actionButton?.text.toString() == "删除") {
                    val dialog = DeleteConfirmDialog(activity)
                    dialog.setCallback(HistoryDeleteCallback())
                    dialog.show()
                } else {
                    HistoryPopupManager.getPopup()?.dismiss()
                }
            }

            private inner class HistoryDeleteCallback : DeleteConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    var historyIds = ""
                    // When everything is selected, the chosen manager's whole history is cleared
                    // in one call and the selection UI is reset.
                    if (allSelected) {
                        if (items.size > 0) {
                            for (item in items) {
                                historyIds += item.itemId.toString() + ","
                            }
                            allSelected = false
                            selectAllBox?.isChecked = false
                            selectedCountView?.text = "已选择0项"
                            actionButton?.isEnabled = false
                            if (type == 0) {
                                BasicHistoryManager.instance.clearHistory()
                            } else if (type == 1) {
                                ScienceHistoryManager.instance.clearHistory()
                            }
                            updateButtons()
                        }
                    } else {
                        // Builds an id list of the selected items with a trailing comma. For
                        // example, ids 3 and 7 give "3,7,", whose split yields "3", "7" and "",
                        // and the empty piece is skipped below.
                        if (items.size > 0) {
                            for (item in items) {
                                if (item.isSelected!!) {
                                    historyIds += item.itemId.toString() + ","
                                }
                            }
                            selectAllBox?.isChecked = false
                            selectedCountView?.text = "已选择0项"
                            actionButton?.isEnabled = false
                            if (!TextUtils.isEmpty(historyIds)) {
                                val split = historyIds.split(",")
                                for (itemId in split) {
                                    if (TextUtils.isEmpty(itemId)) continue
                                    if (type == 0) {
                                        // Each id is looked up in the manager, and the matching
                                        // entry is then removed.
                                        val entryById = BasicHistoryManager.instance.getEntryById(itemId)
                                        BasicHistoryManager.instance.removeEntry(entryById!!)
                                    } else if (type == 1) {
                                        val entryById = ScienceHistoryManager.instance.getEntryById(itemId)
                                        ScienceHistoryManager.instance.removeEntry(entryById!!)
                                    }
                                    // Runs after each removal and reloads the items from the
                                    // manager.
                                    updateButtons()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
