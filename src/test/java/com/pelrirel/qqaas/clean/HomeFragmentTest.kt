package com.pelrirel.qqaas.clean

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.PermissionDialog
import app.settings.SettingsManager
import app.util.common.PreferenceUtil
import com.gm.clear.daily.R
import com.lorvono.ui.warn.WarnActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val ticks = TestScheduler()
    private lateinit var host: AppCompatActivity

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun home() = host.supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, HomeFragment()).commitNow().also { idle() }

    private fun started() = shadowOf(host).nextStartedActivityForResult?.intent

    /** Taps a home row, runs the screen it opens to its end, and brings its result back home. */
    private fun run(row: Int, cls: Class<out Activity>): Activity {
        host.tap(row)
        val intent = started()!!.opens(cls)
        val screen = open(cls, intent)
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle(5000)
        shadowOf(host).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()
        while (started() != null) Unit
        return screen
    }

    private val jokes get() = host.findViewById<RecyclerView>(R.id.rcv_everyday).adapter!!.itemCount

    private fun SmartRefreshLayout.loadMore() {
        assertTrue(autoLoadMore())
        waitFor { state == RefreshState.Loading }
        waitFor { state == RefreshState.None }
    }

    @Test
    fun homeShowsScoreRubbishMemoryAndBattery() {
        home()
        assertTrue(host.text(R.id.tv_safe_score).toInt() in 65..79)
        assertTrue(host.text(R.id.tv_rubbish_size).removeSuffix("MB").toDouble() in 270.0..430.0)
        assertTrue(Regex("(3[5-9]|[45]\\d)%已占用").matches(host.text(R.id.tv_speedup)))
        host.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100))
        idle()
        assertEquals("57%", host.text(R.id.tv_percent))
    }

    @Test
    fun jokesLoadPageByPage() {
        StandInServer.start()
        try {
            home()
            waitFor { jokes == 20 }
            val refresh = host.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refresh.loadMore()
            assertEquals(36, jokes)
            assertFalse(refresh.autoLoadMore())
        } finally {
            StandInServer.stop()
        }
    }

    @Test
    fun quickCleanThenHomeShowsTheStoredScore() {
        home()
        run(R.id.iv_lijql, QuickCleanActivity::class.java).next().opens(CleanStatusActivity::class.java)
        assertEquals("100", host.text(R.id.tv_safe_score))
    }

    @Test
    fun rubbishCleanEmptiesTheRubbish() {
        home()
        run(R.id.rl_rubbish, RubbishCleanActivity::class.java).next().opens(CleanStatusActivity::class.java)
        assertEquals("0.0MB", host.text(R.id.tv_rubbish_size))
        host.tap(R.id.rl_rubbish)
        assertEquals("暂无垃圾可清理", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun speedUpCountsToAHundredThenFreesMemory() {
        home()
        val before = SettingsManager.getInstance().speed
        val speed = run(R.id.rl_speedup, SpeedUpActivity::class.java)
        assertEquals("100%", speed.text(R.id.tv_speedup))
        assertEquals(3, speed.next().opens(CleanStatusActivity::class.java).getIntExtra("from_statu", 0))
        val after = SettingsManager.getInstance().speed
        assertTrue(before - after in 3..11)
        assertEquals("$after%已占用", host.text(R.id.tv_speedup))
        host.tap(R.id.rl_speedup)
        assertEquals("您的手机状态已经很好了待会再来加速吧", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun batteryRepairEndsOnTheStatusPage() {
        home()
        run(R.id.rl_dcxf, BatteryRepairActivity::class.java).next().opens(CleanStatusActivity::class.java)
    }

    @Test
    fun deepCleanAsksForStorageFirstThenOpensItsPages() {
        home()
        host.tap(R.id.rl_sdql)
        assertNull(started())
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_permission_content).text.contains("管理文件"))
        dialog.findViewById<TextView>(R.id.bt_setting).performClick()
        idle()
        val asked = shadowOf(host).lastRequestedPermission
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        idle()
        val deep = open(DeepCleanActivity::class.java, started()!!.opens(DeepCleanActivity::class.java))
        assertEquals("${SettingsManager.getInstance().cacheSize}M", deep.text(R.id.tv_wechat_size))
        deep.tap(R.id.rl_wechat)
        deep.next().opens(CacheScanActivity::class.java)
        listOf(R.id.rl_media, R.id.rl_photo, R.id.rl_video).forEachIndexed { i, row ->
            deep.tap(row)
            assertEquals(i + 1, deep.next().opens(WasteFileActivity::class.java).getIntExtra("file_type", 0))
        }
        deep.tap(R.id.rl_music)
        deep.next().opens(WasteMusicActivity::class.java)
    }

    @Test
    fun warningPageOpensFromHome() {
        home()
        host.tap(R.id.iv_main_warn)
        val warn = open(WarnActivity::class.java, host.next().opens(WarnActivity::class.java))
        assertTrue(warn.text(R.id.tv_warn).contains("${SettingsManager.getInstance().rubbishSize}MB"))
    }

    @Test
    fun scoreIsKeptForTenMinutesAfterAQuickClean() {
        PreferenceUtil.put("clear_opt_score", 100)
        PreferenceUtil.put("clear_opt_time", System.currentTimeMillis() - 9 * 60 * 1000L)
        home()
        assertEquals("100", host.text(R.id.tv_safe_score))
        PreferenceUtil.put("clear_opt_time", System.currentTimeMillis() - 11 * 60 * 1000L)
        home()
        assertTrue(host.text(R.id.tv_safe_score).toInt() in 65..79)
        assertEquals(host.text(R.id.tv_safe_score).toInt(), PreferenceUtil.getInt("clear_opt_score"))
    }

    @Test
    fun speedUpLeftEarlyChangesNothingAndTenMinutesLaterStartsAfresh() {
        home()
        val before = SettingsManager.getInstance().speed
        host.tap(R.id.rl_speedup)
        val controller = Robolectric.buildActivity(SpeedUpActivity::class.java, started()).setup()
        ticks.advanceTimeBy(2, TimeUnit.SECONDS)
        idle(2000)
        controller.pause()
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle(5000)
        assertEquals(before, SettingsManager.getInstance().speed)
        assertEquals(0L, PreferenceUtil.getLong("speed_time"))
        host.next().opens(SpeedUpActivity::class.java)
        PreferenceUtil.put("speed_time", System.currentTimeMillis() - 11 * 60 * 1000L)
        SettingsManager.getInstance().speed = 5
        host.tap(R.id.rl_speedup)
        started()!!.opens(SpeedUpActivity::class.java)
        assertTrue(SettingsManager.getInstance().speed in 35..59)
    }

    @Test
    fun jokesStayAsTheyWereWithoutServerOrWithAWrongKey() {
        StandInServer.start()
        try {
            home()
            waitFor { jokes == 20 }
            val refresh = host.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            StandInServer.stop()
            refresh.loadMore()
            assertEquals(20, jokes)
            assertNull(ShadowToast.getTextOfLatestToast())
            StandInServer.start().apply {
                removeContext("/config")
                createContext("/config") { StandInServer.reply(it, 200, "{\"code\":200,\"data\":{\"configValue\":\"wrong\",\"status\":1}}") }
            }
            refresh.loadMore()
            assertEquals(20, jokes)
        } finally {
            StandInServer.stop()
        }
    }
}
