/*
 * Stores the scientific calculator's history as a JSON array of HistoryItem in preferences under
 * SP_SCIENCE_HISTORY. Every call reads and parses the whole array, changes it in memory and writes
 * it back as a whole. New entries replace any with the same itemId and go to the end.
 */
package app.dialog.util

import android.text.TextUtils
import app.dialog.HistoryItem
import app.util.common.PreferenceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ScienceHistoryManager {
    val instance get() = this
    //科学计算器
    private const val SP_SCIENCE_HISTORY = "science_history_manager"

    /**
     * Gives Gson the generic list element type, which a plain class literal would lose to erasure.
     */
    class ScienceHistoryListType : TypeToken<List<HistoryItem?>?>()

    //添加一条记录
    fun addEntry(historyEntity: HistoryItem) {
        /**
         * Removes every entry whose itemId equals the new one, then appends, so the most recent
         * entry is always last. Parse errors are not caught here.
         */
        val historyList = getHistoryList()
        val iterator = historyList.iterator()

        while (iterator.hasNext()) {
            val currentEntity = iterator.next()
            if (currentEntity.itemId == historyEntity.itemId) {
                iterator.remove()
            }
        }
        historyList.add(historyEntity)
        saveHistoryList(historyList)
    }

    //删除最后一条id相同的记录
    fun removeEntry(bean: HistoryItem): Boolean {
        return try {
            val historyList = getHistoryList()

            var targetItem: HistoryItem? = null
            for (item in historyList) {
                if (item.itemId == bean.itemId) targetItem = item
            }
            if (targetItem != null) {
                historyList.remove(targetItem)
            }

            // An emptied list is written as a blank string here, since saveHistoryList returns
            // without writing for empty input.
            if (historyList.size > 0) {
                saveHistoryList(historyList)
            } else {
                PreferenceUtil.put(SP_SCIENCE_HISTORY, "")
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun clearHistory() {
        PreferenceUtil.put(SP_SCIENCE_HISTORY, "")
    }

    //id对应的记录
    fun getEntryById(id: String): HistoryItem? {
        var targetItem: HistoryItem? = null
        val historyList = getHistoryList()
        if (historyList.size > 0) {
            for (item in historyList) {
                if (TextUtils.equals(id, item.itemId.toString())) {
                    targetItem = item
                }
            }
        }
        return targetItem
    }

    //获得数据源-科学计算器
    fun getHistoryList(): MutableList<HistoryItem> {
        // A blank stored value yields a new empty ArrayList, so callers can add to the result
        // directly.
        val prefHistory = PreferenceUtil.get(SP_SCIENCE_HISTORY)
        return if (TextUtils.isEmpty(prefHistory)) {
            ArrayList()
        } else Gson().fromJson<MutableList<HistoryItem>>(
            prefHistory,
            ScienceHistoryListType().type
        )
    }

    //保存数据源-科学计算器
    fun saveHistoryList(list: MutableList<HistoryItem>) {
        // Empty lists are skipped, so clearing must go through clearHistory.
        if (list.isEmpty()) return
        PreferenceUtil.put(SP_SCIENCE_HISTORY, Gson().toJson(list))
    }
}
