/*
 * Every call parses the whole stored list anew, and save and delete write the whole list back, so
 * nothing is cached between calls.
 */
package app.diary.core.data

import android.text.TextUtils
import app.util.common.PreferenceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The stored diaries, as one Gson list in PreferenceUtil.
 */
object DiaryRepository {
    private const val SP_DIARY = "diary_list"

    class DiaryListType : TypeToken<MutableList<DiaryBean>>()

    fun getAll(): MutableList<DiaryBean> {
        val prefDiary = PreferenceUtil.get(SP_DIARY)
        /**
         * Nothing stored yet gives an empty list rather than a parse.
         */
        return if (TextUtils.isEmpty(prefDiary)) ArrayList()
        else Gson().fromJson(prefDiary, DiaryListType().type)
    }

    //同id的日记被替换，否则加在最后
    fun save(diary: DiaryBean) {
        val list = getAll()
        val index = list.indexOfFirst { it.id == diary.id }
        if (index >= 0) list[index] = diary else list.add(diary)
        PreferenceUtil.put(SP_DIARY, Gson().toJson(list))
    }

    fun delete(diary: DiaryBean) {
        val list = getAll()
        // Drops every entry with the same id; an unknown id still rewrites the unchanged list.
        list.removeAll { it.id == diary.id }
        PreferenceUtil.put(SP_DIARY, Gson().toJson(list))
    }
}
