package com.pelrirel.qqaas.clean

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.SingleButtonDialog
import app.settings.SettingsManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.clear.daily.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** MediaStore's tables for the tests: Robolectric has no provider for the `media` authority. */
class MediaTables : ContentProvider() {
    private val db = SQLiteDatabase.create(null)
    private fun table(uri: Uri) = uri.pathSegments[1].also {
        db.execSQL("CREATE TABLE IF NOT EXISTS $it (_id INTEGER PRIMARY KEY, _data, _display_name, _size)")
    }
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query(table(uri), p, s, a, null, null, o)
    override fun insert(uri: Uri, v: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(table(uri), null, v))
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete(table(uri), "_id=?", arrayOf(uri.lastPathSegment))
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class WasteCleanTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaTables::class.java, "media")
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun add(table: Uri, name: String) = File(app.filesDir, name).apply {
        writeText(name)
        app.contentResolver.insert(table, ContentValues().apply {
            put("_data", path); put("_display_name", name); put("_size", length())
        })
    }

    private fun android.app.Activity.pressBack() {
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { assertTrue(dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))) }
        assertFalse(isFinishing)
    }

    private fun android.app.Activity.grid() = findViewById<RecyclerView>(R.id.recycler_view)

    private fun android.app.Activity.check(vararg at: Int) = at.forEach {
        grid().findViewHolderForAdapterPosition(it)!!.itemView.performClick(); idle()
    }

    private fun android.app.Activity.clear() {
        tap(R.id.tv_clear)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun android.app.Activity.items() = (grid().adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun weChatScanCountsThenTheResultCountsDownToTheStatusPage() {
        SettingsManager.getInstance().cacheSize = 123
        val scan = Robolectric.buildActivity(CacheScanActivity::class.java).create().get()
        scan.pressBack()
        idle()
        assertEquals("123", scan.text(R.id.tv_wc_size))
        assertEquals("123M", scan.text(R.id.tv_total_cache))
        for (id in listOf(R.id.tv_cache, R.id.tv_cache_two, R.id.tv_cache_3, R.id.tv_cache_4)) {
            assertTrue(scan.text(id).removeSuffix("MB").toDouble() in 10.0..15.0)
        }
        val result = Robolectric.buildActivity(CacheResultActivity::class.java, scan.next().opens(CacheResultActivity::class.java)).create().get()
        result.pressBack()
        idle()
        assertEquals("0", result.text(R.id.natv))
        assertEquals(5, result.next().opens(CleanStatusActivity::class.java).getIntExtra("from_statu", 0))
        val again = open(CacheScanActivity::class.java)
        assertEquals(5, again.next().opens(CleanStatusActivity::class.java).getIntExtra("from_statu", 0))
    }

    @Test
    fun mediaAndMusicCleanDeleteUpToTenCheckedFiles() {
        val files = (1..2).map { add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v$it.mp4") } +
            (1..11).map { add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p$it.jpg") }
        val page = open(WasteFileActivity::class.java, Intent().putExtra("file_type", 1)).also { idle() }
        assertEquals(files.map { it.path }, page.items().map { (it as core.media.data.FileItem).path })
        assertFalse(page.findViewById<TextView>(R.id.tv_clear).isEnabled)
        page.check(*(0..10).toList().toIntArray())
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择10张", page.text(R.id.tv_select_count))
        assertEquals(app.getColor(R.color.clear_button_on), page.findViewById<TextView>(R.id.tv_clear).currentTextColor)
        page.clear()
        assertEquals(files.drop(10).map { it.path }, page.items().map { (it as core.media.data.FileItem).path })
        assertTrue(files.take(10).none { it.exists() } && files.drop(10).all { it.exists() })
        assertTrue(ShadowDialog.getLatestDialog() is SingleButtonDialog)
        assertEquals("已选择0张", page.text(R.id.tv_select_count))
        assertEquals(app.getColor(R.color.clear_button_off), page.findViewById<TextView>(R.id.tv_clear).currentTextColor)

        val song = add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3")
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3")
        val music = open(WasteMusicActivity::class.java).also { idle() }
        music.check(0)
        assertEquals("已选择1个", music.text(R.id.tv_select_count))
        music.clear()
        assertFalse(song.exists())
        assertEquals(listOf("b.mp3"), music.items().map { (it as core.media.data.MusicItem).name })
    }
}
