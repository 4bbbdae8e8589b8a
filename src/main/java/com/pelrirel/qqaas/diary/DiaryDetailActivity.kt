/*
 * Shows one diary entry, passed in through the static start call, either as a blank new entry (id
 * 0) or as a saved entry that opens read-only. refreshView fills the fields and chooses the mode.
 * The save button then either validates and writes the entry or, for a read-only entry, opens a
 * dialog to switch to editing or to delete it. Weather, feel and icon picks are held in fields and
 * drawn by the show methods, and saveDiary copies them with the typed text into the shared bean
 * before DiaryRepository.save. Both save and delete notify the stored listener and finish the
 * screen.
 */
package com.pelrirel.qqaas.diary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.util.PermissionUtils
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R
import app.diary.core.data.DeleteDialog
import app.diary.core.data.DiaryActionListener
import app.diary.core.data.DiaryBean
import app.diary.core.data.DiaryRepository
import app.diary.core.data.ExitDialog
import app.diary.core.data.FeelBean
import app.diary.core.data.FeelDialog
import app.diary.core.data.IconBean
import app.diary.core.data.ImageDialog
import app.diary.core.data.WeatherBean
import app.diary.core.data.WeatherDialog
import app.util.common.ClickHelper
import app.util.common.ColorHelper
import app.util.common.PreferenceUtil
import app.util.common.StatusBarUtil

class DiaryDetailActivity : BaseActivity() {
    /**
     * Id given to the entry on save: the entry's own id when it already exists, or a newly counted
     * one for a new entry, set in refreshView.
     */
    private var diaryId = 0
    /**
     * Date array taken from the passed diary; refreshView reads indices 1 and 2 as month and day,
     * so the array needs at least three elements.
     */
    private var date: IntArray? = null
    private var title: String? = ""
    private var content: String? = ""
    private var weather: WeatherBean? = null
    private var feel: FeelBean? = null
    private var icon: IconBean? = null
    /**
     * False until the edit action in the delete dialog runs; while true, the save button and the
     * back key treat a saved entry like a new one.
     */
    private var isEditable: Boolean = false

    companion object {
        /**
         * These are static, so the latest call to start replaces the diary and listener for any
         * detail screen. A finished screen clears them unless a newer call replaced them.
         */
        private var diaryBean: DiaryBean? = null
        private var callback: DiaryActionListener? = null

        /**
         * Stores the diary and optional listener in the companion before launching, because the
         * Intent carries no extras and the new screen reads them from there.
         */
        fun start(activity: Activity, diary: DiaryBean, listener: DiaryActionListener? = null) {
            diaryBean = diary
            callback = listener
            activity.startActivity(Intent(activity, DiaryDetailActivity::class.java))
        }
    }

    /**
     * Captured when the instance is built, which follows start setting diaryBean, so onDestroy can
     * tell whether a later start has replaced the shared diary.
     */
    private val startedDiary = diaryBean

    override fun getLayoutId() = R.layout.activity_diary_detail

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing excludes destruction for a configuration change, where the recreated screen
        // still needs the shared diary and listener.
        if (isFinishing && diaryBean === startedDiary) {
            diaryBean = null
            callback = null
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_write_top))
        StatusBarUtil.setLightMode(this, true)
        // Both flags are set to true each time this screen opens; this class never reads them.
        PreferenceUtil.put("isFirst", true)
        PreferenceUtil.put("isFirst4", true)

        findViewById<TextView>(R.id.tv_title).text = "日记详情页"

        // 设置点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { handleBack() }
        // Each action below runs inside PermissionUtils.runAfterLoadGG with this activity, so the
        // save or dialog happens from that call's callback.
        ClickHelper.setOnClick(findViewById(R.id.iv_save)) {
            PermissionUtils.runAfterLoadGG(this) {
                saveOrEdit()
            }
        }
        findViewById<LinearLayout>(R.id.ll_img).setOnClickListener {
            PermissionUtils.runAfterLoadGG(this) {
                // Each picker stores the chosen bean in its field and redraws it at once; the
                // choice reaches the diary only when saveDiary copies it.
                ImageDialog(this).apply {
                    setListener(object : ImageDialog.Listener {
                        override fun onIconSelected(iconBean: IconBean) {
                            icon = iconBean
                            showIcon()
                        }
                    })
                }.show()
            }
        }
        findViewById<LinearLayout>(R.id.ll_select_weather).setOnClickListener {
            PermissionUtils.runAfterLoadGG(this) {
                WeatherDialog(this).apply {
                    setListener(object : WeatherDialog.Listener {
                        override fun onWeatherSelected(weatherBean: WeatherBean) {
                            weather = weatherBean
                            showWeather()
                        }
                    })
                }.show()
            }
        }
        findViewById<LinearLayout>(R.id.ll_select_feel).setOnClickListener {
            PermissionUtils.runAfterLoadGG(this) {
                FeelDialog(this).apply {
                    setListener(object : FeelDialog.Listener {
                        override fun onFeelSelected(feelBean: FeelBean) {
                            feel = feelBean
                            showFeel()
                        }
                    })
                }.show()
            }
        }
    }

    private fun saveOrEdit() {
        // New entries and entries switched to editing are validated and saved, while a read-only
        // entry opens the edit-or-delete dialog. Title is checked before content, so an entry with
        // both blank shows only the title toast.
        if ((diaryBean?.id == 0) || isEditable) {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_title).text.toString())) {
                Toast.makeText(this, "请编辑日记标题", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())) {
                Toast.makeText(this, "请编辑日记内容", Toast.LENGTH_SHORT).show()
                return
            }
            saveDiary()
        } else {
            DeleteDialog(this).apply {
                setListener(object : DeleteDialog.Listener {
                    override fun onEditClick() {
                        PermissionUtils.runAfterLoadGG(this@DiaryDetailActivity) {
                            // Edit mode changes only the flag, the button image and the enabled
                            // state of the inputs; the loaded values and diaryId stay, so saving
                            // rewrites the same entry.
                            isEditable = true
                            this@DiaryDetailActivity.findViewById<ImageView>(R.id.iv_save).setImageResource(R.drawable.ic_write_save)
                            this@DiaryDetailActivity.findViewById<EditText>(R.id.et_title).isEnabled = true
                            this@DiaryDetailActivity.findViewById<EditText>(R.id.et_content).isEnabled = true
                            this@DiaryDetailActivity.findViewById<LinearLayout>(R.id.ll_img).isEnabled = true
                            this@DiaryDetailActivity.findViewById<LinearLayout>(R.id.ll_select_weather).isEnabled = true
                            this@DiaryDetailActivity.findViewById<LinearLayout>(R.id.ll_select_feel).isEnabled = true
                        }
                    }

                    override fun onDelete() {
                        PermissionUtils.runAfterLoadGG(this@DiaryDetailActivity) {
                            // Removes the held entry, then reports "delete" to the listener and
                            // closes the screen even when no diary is held.
                            diaryBean?.let {
                                DiaryRepository.delete(it)
                            }
                            callback?.onAction("delete")
                            finish()
                        }
                    }
                })
            }.show()
        }
    }

    override fun refreshView() {
        // id 0 marks a diary that has not been saved yet
        if (diaryBean?.id == 0) {
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.drawable.ic_write_save)
            // A new id counts on from the last one stored under diary_id: with a stored 7 and a
            // nonempty repository the entry gets 8. An empty repository restarts at 1, whatever is
            // stored.
            diaryId = if (DiaryRepository.getAll().isEmpty()) 1 else getSavedDiaryId() + 1
            date = diaryBean?.date
        } else {
            findViewById<ImageView>(R.id.iv_save).setImageResource(R.drawable.ic_edit)
            diaryId = diaryBean?.id ?: 0
            date = diaryBean?.date
            title = diaryBean?.title
            content = diaryBean?.content

            // A saved entry missing weather, feel or icon gets a fixed default for each, so the
            // show methods always have something to draw.
            weather = diaryBean?.weather ?: WeatherBean(R.drawable.ic_weather_sunshine, "晴天")
            feel = diaryBean?.feel ?: FeelBean(R.drawable.ic_emoticon_joy, "幸福")
            icon = diaryBean?.icon ?: IconBean(R.drawable.ic_icon1)

            findViewById<EditText>(R.id.et_title).setText(title)
            findViewById<EditText>(R.id.et_content).setText(content)
            showWeather()
            showFeel()
            showIcon()

            // Saved entries open read-only; the edit action in saveOrEdit enables these inputs
            // again.
            findViewById<EditText>(R.id.et_title).isEnabled = false
            findViewById<EditText>(R.id.et_content).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_img).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_select_weather).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_select_feel).isEnabled = false
        }
        // Only month and day are shown, from indices 1 and 2; index 0 is not displayed.
        findViewById<TextView>(R.id.tv_date).text = "${date!![1]}月${date!![2]}日"
    }

    private fun showWeather() {
        // Does nothing while no weather has been chosen or loaded, so the layout's placeholder
        // stays.
        if (weather == null) return
        findViewById<LinearLayout>(R.id.ll_select_weather).setBackgroundResource(R.drawable.bg_round_edit)
        val ivAdd = findViewById<ImageView>(R.id.iv_add_weather)
        ivAdd.setImageResource(weather!!.resId)
        val tvAdd = findViewById<TextView>(R.id.tv_add_weather)
        tvAdd.text = weather!!.name
        findViewById<TextView>(R.id.tv_add_weather).setTextColor(ColorHelper.getColor(this))
    }

    private fun showFeel() {
        if (feel == null) return
        findViewById<LinearLayout>(R.id.ll_select_feel).setBackgroundResource(R.drawable.bg_round_edit)
        val ivAdd = findViewById<ImageView>(R.id.iv_add_feel)
        ivAdd.setImageResource(feel!!.resId)
        val tvAdd = findViewById<TextView>(R.id.tv_add_feel)
        tvAdd.text = feel!!.name
        findViewById<TextView>(R.id.tv_add_feel).setTextColor(ColorHelper.getColor(this))
    }

    private fun showIcon() {
        if (icon == null) return
        // Clears the box background and swaps the default placeholder for the chosen icon image.
        findViewById<LinearLayout>(R.id.ll_img).setBackgroundResource(0)
        findViewById<LinearLayout>(R.id.ll_default).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_select).setImageResource(icon!!.resId)
    }

    private fun saveDiary() {
        // A new diary's id is recorded before saving so the next new diary counts on from it.
        if (diaryBean?.id == 0) saveDiaryId(diaryId)
        // The id is overwritten only after the check above, since afterwards the bean no longer
        // reads as new. The fields are written into the bean passed to start, so the caller's
        // object sees the changes.
        diaryBean?.id = diaryId
        diaryBean?.date = date
        diaryBean?.title = findViewById<EditText>(R.id.et_title).text.toString()
        diaryBean?.content = findViewById<EditText>(R.id.et_content).text.toString()
        diaryBean?.weather = weather
        diaryBean?.feel = feel
        diaryBean?.icon = icon
        diaryBean?.let {
            DiaryRepository.save(it)
        }
        // Reports "add" for edited entries as well as new ones.
        callback?.onAction("add")
        finish()
    }

    private fun saveDiaryId(id: Int) {
        PreferenceUtil.put("diary_id", id)
    }

    private fun getSavedDiaryId(): Int = PreferenceUtil.getInt("diary_id")

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key is consumed and routed through handleBack, so it follows the same
        // exit rules as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBack() {
        // Asks before leaving only in new or edit mode when both title and content are filled; a
        // blank field or a read-only entry leaves at once. Only the dialog's exit choice is
        // handled, and it finishes the screen.
        if (diaryBean?.id == 0 || isEditable) {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_title).text.toString()) &&
                !TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())
            ) {
                ExitDialog(this).apply {
                    setExitListener(object : ExitDialog.ExitAction {
                        override fun onExit() {
                            finish()
                        }
                    })
                }.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }
}
