package com.pelrirel.qqaas.nnmmk.cartoon

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore.Images.Media.DATA
import android.view.View
import android.widget.ImageView
import app.image.cartoon.common.ErrorDialog
import app.image.cartoon.common.LoadingDialog
import com.gm.clear.daily.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartoonResultActivityTest {

    private val media = mediaRows()
    private val original = Color.rgb(200, 100, 50)
    private val screen = ShadowEnvironment.addExternalDir("sd").let {
        Robolectric.buildActivity(CartoonResultActivity::class.java, Intent(app, CartoonResultActivity::class.java)
            .putExtra("imageUri", photo("face.png", original).path)).setup().get()
    }

    @After
    fun stopServer() = StandInServer.stop()

    private fun near(expected: Int, actual: Int?) = actual != null &&
        listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 8 }

    private fun shown(colour: Int) = settle {
        near(colour, (screen.findViewById<ImageView>(R.id.iv_picture).drawable as? BitmapDrawable)?.bitmap?.getPixel(8, 8))
    }

    private fun tap(id: Int) = screen.findViewById<View>(id).performClick()

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** The saved row's file, which lies in the pictures folder; its centre colour. */
    private fun savedColour() = File(media.rows.last()[DATA] as String).let {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), it.parentFile)
        BitmapFactory.decodeFile(it.path).run { getPixel(width / 2, height / 2) }
    }

    @Test
    fun styleIsFetchedShownKeptAndSaved() {
        StandInServer.start()
        shown(original)
        tap(R.id.rl_rmf)
        assertTrue(dialog() is LoadingDialog)
        shown(Color.rgb(240, 100, 10))
        assertFalse(dialog().isShowing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_select_1).visibility)

        StandInServer.stop()
        tap(R.id.rl_yutu)
        shown(original)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.view_select_1).visibility)
        tap(R.id.rl_rmf)
        assertFalse(dialog().isShowing)
        shown(Color.rgb(240, 100, 10))

        tap(R.id.tv_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertTrue(near(Color.rgb(240, 100, 10), savedColour()))
    }

    @Test
    fun saveWritesTheOriginal() {
        shown(original)
        tap(R.id.tv_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertTrue(near(original, savedColour()))
    }

    @Test
    fun refusedOrLostRequestShowsTheErrorAndLeavesNothingToSave() {
        val server = StandInServer.start()
        server.removeContext("/cartoon")
        tap(R.id.rl_qtrmf)
        settle { dialog() is ErrorDialog }
        dialog().findViewById<View>(R.id.tv_ok).performClick()

        server.createContext("/cartoon") { it.close() }
        tap(R.id.rl_qtgmf)
        settle { dialog() is ErrorDialog && dialog().isShowing }
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing })

        tap(R.id.tv_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, media.rows.size)
    }
}
