/*
 * Tests the home screen and its cleaning flows under Robolectric. It covers the home figures and
 * battery level, the paged joke list from StandInServer, and each home row's scan page through to
 * CleanStatusActivity. Deep clean, the WeChat cache pages and media deletion are tested as well.
 * MediaTables is registered under the media authority so MediaStore URIs reach an in-memory SQLite
 * database. RxJava's computation scheduler is a TestScheduler that tests move by hand, io work
 * runs on the calling thread, and every tap drains the main looper. started() and next() read
 * starts Robolectric recorded rather than launching anything.
 */
package com.pelrirel.qqaas.clean

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.PermissionDialog
import app.dialog2.SingleButtonDialog
import app.settings.SettingsManager
import app.util.common.PreferenceUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.clear.daily.R
import com.lorvono.ui.warn.WarnActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import core.media.data.DataRepository
import core.media.data.FileItem
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** MediaStore's tables: Robolectric has no `media` provider. */
class MediaTables : ContentProvider() {
    /**
     * A null path gives an in-memory database, shared by every table this provider serves.
     */
    private val db = SQLiteDatabase.create(null)
    private fun t(uri: Uri) = uri.pathSegments[1].also { db.execSQL("CREATE TABLE IF NOT EXISTS $it (_id INTEGER PRIMARY KEY, _data, _display_name, _size)") }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query(t(u), p, s, a, null, null, o)
    override fun insert(u: Uri, v: ContentValues?) = ContentUris.withAppendedId(u, db.insert(t(u), null, v))
    /**
     * Ignores the selection and deletes by the id in the last segment, so only per-item URIs
     * remove a row; a table URI ends in media and matches none.
     */
    override fun delete(u: Uri, s: String?, a: Array<String>?) = db.delete(t(u), "_id=?", arrayOf(u.lastPathSegment))
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(u: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class CleanJobsTest {

    /**
     * Timed Rx work moves only when a test calls advanceTimeBy on it.
     */
    private val ticks = TestScheduler()
    private lateinit var host: AppCompatActivity
    private val settings = SettingsManager.getInstance()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        // Trampoline runs io work at once on the subscribing thread, so loads finish within the
        // triggering call.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Robolectric.setupContentProvider(MediaTables::class.java, "media")
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun home() = host.supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, HomeFragment()).commitNow().also { idle() }

    /**
     * Null when nothing was started for a result; each call consumes one recorded start.
     */
    private fun started() = shadowOf(host).nextStartedActivityForResult?.intent

    /** Runs what a home row opens, brings its result home: the status page's intent. */
    private fun run(row: Int, cls: Class<out Activity>): Intent {
        host.tap(row)
        val intent = started()!!.opens(cls)
        val screen = open(cls, intent)
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle(5000)
        shadowOf(host).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()
        // Each call consumes an entry, so this empties the queue and later started() checks see
        // only new starts.
        while (started() != null) Unit
        return screen.next().opens(CleanStatusActivity::class.java)
    }

    private fun text(id: Int) = host.text(id)

    private val jokes get() = host.findViewById<RecyclerView>(R.id.rcv_everyday).adapter!!.itemCount

    private val refresh get() = host.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    private fun withServer(test: () -> Unit) {
        StandInServer.start()
        try {
            home()
            // The first page from the server holds 20 jokes.
            waitFor { jokes == 20 }
            test()
        } finally {
            StandInServer.stop()
        }
    }

    private fun loadMore() {
        // autoLoadMore reports whether loading was started; the state must then go to Loading and
        // back to None.
        assertTrue(refresh.autoLoadMore())
        waitFor { refresh.state == RefreshState.Loading }
        waitFor { refresh.state == RefreshState.None }
    }

    @Test
    fun homeShowsItsFigures() {
        // Marks the last clean as 11 minutes ago before home opens; the figures must then fall in
        // the ranges below.
        PreferenceUtil.put("clear_opt_time", System.currentTimeMillis() - 11 * 60 * 1000L)
        home()
        assertTrue(text(R.id.tv_safe_score).toInt() in 65..79)
        assertTrue(text(R.id.tv_rubbish_size).removeSuffix("MB").toDouble() in 270.0..430.0)
        assertTrue(text(R.id.tv_speedup).removeSuffix("%已占用").toInt() in 35..59)
        // Level 57 of scale 100 must show as 57%.
        host.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100))
        idle()
        assertEquals("57%", text(R.id.tv_percent))
    }

    @Test
    fun jokesByPage() = withServer {
        loadMore()
        // Pages add 20, then 5 more to reach 45, after which no further load starts.
        assertEquals(40, jokes)
        loadMore()
        assertEquals(45, jokes)
        assertFalse(refresh.autoLoadMore())
    }

    @Test
    fun quickClean() {
        home()
        run(R.id.iv_lijql, QuickCleanActivity::class.java)
        assertEquals("100", text(R.id.tv_safe_score))
    }

    @Test
    fun rubbishClean() {
        home()
        run(R.id.rl_rubbish, RubbishCleanActivity::class.java)
        assertEquals("0.0MB", text(R.id.tv_rubbish_size))
        host.tap(R.id.rl_rubbish)
        assertEquals("暂无垃圾可清理", ShadowToast.getTextOfLatestToast())
        // A second tap after cleaning only toasts and starts nothing.
        assertNull(started())
    }

    @Test
    fun speedUp() {
        home()
        val before = settings.speed
        assertEquals(3, run(R.id.rl_speedup, SpeedUpActivity::class.java).getIntExtra("from_statu", 0))
        // The speed figure must drop by 3 to 11 after one run.
        assertTrue(before - settings.speed in 3..11)
        assertEquals("${settings.speed}%已占用", text(R.id.tv_speedup))
        host.tap(R.id.rl_speedup)
        assertEquals("您的手机状态已经很好了待会再来加速吧", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun batteryRepair() {
        home()
        run(R.id.rl_dcxf, BatteryRepairActivity::class.java)
    }

    @Test
    fun deepClean() {
        home()
        host.tap(R.id.rl_sdql)
        assertNull(started())
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_permission_content).text.contains("管理文件"))
        dialog.findViewById<View>(R.id.bt_setting).performClick()
        // IntArray(2) of zeros reports PERMISSION_GRANTED for both requested permissions.
        shadowOf(host).lastRequestedPermission.run { host.onRequestPermissionsResult(requestCode, requestedPermissions, IntArray(2)) }
        idle()
        val deep = open(DeepCleanActivity::class.java, started()!!.opens(DeepCleanActivity::class.java))
        val opened = listOf(R.id.rl_wechat, R.id.rl_media, R.id.rl_photo, R.id.rl_video, R.id.rl_music).map {
            deep.tap(it)
            deep.next().run { component!!.className.substringAfterLast('.') + getIntExtra("file_type", 0) }
        }
        // Each row's target class plus its file_type extra, for example WasteFileActivity2 for
        // photos.
        assertEquals("CacheScanActivity0 WasteFileActivity1 WasteFileActivity2 WasteFileActivity3 WasteMusicActivity0", opened.joinToString(" "))
    }

    @Test
    fun warningPage() {
        home()
        host.tap(R.id.iv_main_warn)
        val warn = open(WarnActivity::class.java, host.next().opens(WarnActivity::class.java))
        assertTrue(warn.text(R.id.tv_warn).contains("${settings.rubbishSize}MB"))
    }

    @Test
    fun speedUpLeftEarlyOrLater() {
        home()
        val before = settings.speed
        host.tap(R.id.rl_speedup)
        val speedUp = Robolectric.buildActivity(SpeedUpActivity::class.java, started()).setup()
        // Pausing after 2 of the Rx seconds: 5 more seconds must leave the speed unchanged.
        ticks.advanceTimeBy(2, TimeUnit.SECONDS)
        speedUp.pause()
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle(5000)
        assertEquals(before, settings.speed)
        host.next().opens(SpeedUpActivity::class.java)
        speedUp.resume()
        // After resume, 4 more seconds must finish the run and lower the speed.
        ticks.advanceTimeBy(4, TimeUnit.SECONDS)
        idle()
        assertTrue(before - settings.speed in 3..11)
        host.next().opens(CleanStatusActivity::class.java)
        // With the last speed-up 11 minutes ago and speed at 5, the next tap must start SpeedUp
        // and set speed within 35..59.
        PreferenceUtil.put("speed_time", System.currentTimeMillis() - 11 * 60 * 1000L)
        settings.speed = 5
        host.tap(R.id.rl_speedup)
        started()!!.opens(SpeedUpActivity::class.java)
        assertTrue(settings.speed in 35..59)
    }

    @Test
    fun jokesStayWithoutServerOrKey() = withServer {
        // With the server down, loading more must add nothing and show no toast.
        StandInServer.stop()
        loadMore()
        assertEquals(20, jokes)
        assertNull(ShadowToast.getTextOfLatestToast())
        StandInServer.start().apply {
            removeContext("/config")
            // A config reply holding only configValue x must also leave the list at 20.
            createContext("/config") { StandInServer.reply(it, 200, "{\"code\":200,\"data\":{\"configValue\":\"x\"}}") }
        }
        loadMore()
        assertEquals(20, jokes)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val photos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * idleFor advances the looper clock by ms and runs every task due by then.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(done: () -> Boolean) {
        // Up to 400 rounds of 25 ms real sleep plus 25 ms looper time, about 10 s of each, before
        // failing.
        repeat(400) { if (done()) return; Thread.sleep(25); idle(25) }
        fail("timed out")
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The declared non-null type makes a missing start fail here with a null error.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Asserts the target class and returns the same intent for chaining.
     */
    private fun Intent.opens(cls: Class<*>) = also { assertEquals(cls.name, component!!.className) }

    /**
     * Writes a file holding its own name and registers its path and display name, leaving _size
     * empty.
     */
    private fun add(table: Uri, name: String) = File(app.filesDir, name).apply {
        writeText(name)
        app.contentResolver.insert(table, ContentValues().apply { put("_data", path); put("_display_name", name) })
    }

    private fun Activity.pressBack() {
        // The back key must be consumed without finishing the page.
        assertTrue(dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertFalse(isFinishing)
    }

    private fun Activity.adapter() = findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<*, *>

    private fun Activity.check(vararg at: Int) = at.forEach {
        // The holder must already be laid out, or !! fails for that position.
        adapter().recyclerView.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        idle()
    }

    /**
     * Taps clear and presses a button of the confirm dialog; the default positive button confirms,
     * negative cancels.
     */
    private fun Activity.clear(button: Int = DialogInterface.BUTTON_POSITIVE) {
        tap(R.id.tv_clear)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    private fun Activity.clearButton() = findViewById<TextView>(R.id.tv_clear)

    private fun Activity.paths() = adapter().data.map { (it as FileItem).path }

    private fun media(type: Int) = open(WasteFileActivity::class.java, Intent().putExtra("file_type", type)).also { idle() }

    @Test
    fun weChatClean() {
        settings.cacheSize = 123
        // Only created, not started or resumed.
        val scan = Robolectric.buildActivity(CacheScanActivity::class.java).create().get()
        scan.pressBack()
        idle()
        assertEquals("123", scan.text(R.id.tv_wc_size))
        assertEquals("123M", scan.text(R.id.tv_total_cache))
        assertNull(scan.findViewById<View>(R.id.iv_oval).animation)
        for (id in listOf(R.id.tv_cache, R.id.tv_cache_two, R.id.tv_cache_3, R.id.tv_cache_4)) {
            // Each of the four cache parts must show 10 to 15 MB.
            assertTrue(scan.text(id).removeSuffix("MB").toDouble() in 10.0..15.0)
        }
        val result = Robolectric.buildActivity(CacheResultActivity::class.java, scan.next().opens(CacheResultActivity::class.java)).create().get()
        result.pressBack()
        idle()
        assertEquals("0", result.text(R.id.natv))
        assertEquals(5, result.next().opens(CleanStatusActivity::class.java).getIntExtra("from_statu", 0))
        // A fresh, fully set up scan page must also start the status page with from_statu 5.
        assertEquals(5, open(CacheScanActivity::class.java).next().opens(CleanStatusActivity::class.java).getIntExtra("from_statu", 0))
    }

    @Test
    fun mediaAndMusicCleanDeleteUpToTen() {
        // Two videos then eleven photos, 13 files listed in that insertion order.
        val files = (1..2).map { add(videos, "v$it.mp4") } + (1..11).map { add(photos, "p$it.jpg") }
        val page = media(1)
        assertEquals(files.map { it.path }, page.paths())
        assertFalse(page.clearButton().isEnabled)
        // Eleven taps: the eleventh is refused with a toast, leaving ten selected; the next two
        // taps deselect and reselect position 0.
        page.check(*(0..10).toList().toIntArray())
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        page.check(0)
        assertEquals("已选择9张", page.text(R.id.tv_select_count))
        page.check(0)
        assertEquals("已选择10张", page.text(R.id.tv_select_count))
        assertEquals(app.getColor(R.color.clear_button_on), page.clearButton().currentTextColor)
        page.clear(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(13, page.paths().size)
        page.clear()
        // Confirming deletes the first ten, both videos and eight photos, from disk and tables,
        // leaving three.
        assertEquals(files.drop(10).map { it.path }, page.paths())
        assertEquals(files.drop(10), files.filter { it.exists() })
        assertEquals(3, DataRepository.getInstance(app).run { getVideos() + getPhotos() }.size)
        assertTrue(ShadowDialog.getLatestDialog() is SingleButtonDialog)
        assertEquals("已选择0张", page.text(R.id.tv_select_count))
        assertEquals(app.getColor(R.color.clear_button_off), page.clearButton().currentTextColor)

        val song = add(songs, "a.mp3")
        add(songs, "b.mp3")
        val music = open(WasteMusicActivity::class.java).also { idle() }
        music.check(0)
        music.clear()
        // The checked first song must be gone from disk, with one song left in the list.
        assertEquals(false to 1, song.exists() to music.adapter().data.size)
    }

    @Test
    fun eachTypeListsItsOwnFiles() {
        val photo = add(photos, "p.jpg").path
        assertEquals(listOf(photo), media(2).paths())
        // No audio rows exist, so type 3 shows the adapter's empty view.
        assertTrue(media(3).adapter().hasEmptyView())
    }
}
