/*
 * Tests CartoonResultActivity, which shows the picked photo, fetches styled versions from
 * StandInServer and saves the picture it shows. Native graphics mode gives bitmaps real pixels. A
 * 64×64 PNG of one colour is written to the cache dir and passed as "imageUri". MediaRows records
 * any rows the save inserts. Pixel checks use a per-channel tolerance, because saving as JPEG and
 * decoding shift colour values slightly.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color.rgb
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore.Images.Media.DATA
import android.provider.MediaStore.Images.Media.MIME_TYPE
import android.view.View
import android.widget.ImageView
import app.image.cartoon.common.ErrorDialog
import app.image.cartoon.common.LoadingDialog
import com.gm.clear.daily.R
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import org.junit.Assert.*
import org.robolectric.annotation.GraphicsMode
import server.StandInServer
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartoonResultActivityTest {

    /**
     * Created before the activity, so the fake MediaStore provider is registered before the page
     * can use it.
     */
    private val media = mediaRows()
    private val original = rgb(200, 100, 50)
    private val warm = rgb(240, 100, 10)
    /**
     * An external storage dir is added before the activity starts, so the pictures folder exists
     * when saving.
     */
    private val screen = ShadowEnvironment.addExternalDir("sd").let {
        Robolectric.buildActivity(CartoonResultActivity::class.java, Intent(app, CartoonResultActivity::class.java)
            .putExtra("imageUri", photo("face.png", original).path)).setup().get()
    }

    @After
    fun stopServer() = StandInServer.stop()

    private fun near(expected: Int, actual: Int?) = actual != null &&
        listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 8 }

    private fun shown(colour: Int) = settle {
        // Waits until the image view holds a bitmap whose pixel (8, 8) is near the colour; a
        // drawable that is not a BitmapDrawable counts as not yet shown.
        near(colour, (screen.findViewById<ImageView>(R.id.iv_picture).drawable as? BitmapDrawable)?.bitmap?.getPixel(8, 8))
    }

    private fun tap(id: Int) = screen.findViewById<View>(id).performClick()

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** 保存 writes a picture of [colour] into the pictures folder, asks the scanner, adds [rows] rows and closes. */
    private fun savesAs(colour: Int, rows: Int) {
        tap(R.id.tv_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // The scan request is the last broadcast, and its data path names the saved file.
        val scan = Shadows.shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        val file = File(scan.data!!.path!!)
        // rows is the expected count of inserted rows, each naming the file as image/jpeg; 0 means
        // the save inserted nothing.
        assertEquals(List(rows) { file.path to "image/jpeg" }, media.rows.map { it[DATA] to it[MIME_TYPE] })
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.parentFile)
        assertTrue(near(colour, BitmapFactory.decodeFile(file.path).run { getPixel(width / 2, height / 2) }))
    }

    @Test
    fun styleIsFetchedShownKeptAndSaved() {
        StandInServer.start()
        shown(original)
        tap(R.id.rl_rmf)
        // The loading dialog appears while the styled result is fetched, and is closed once the
        // result near warm is shown.
        assertTrue(dialog() is LoadingDialog)
        shown(warm)
        assertFalse(dialog().isShowing)

        StandInServer.stop()
        tap(R.id.rl_yutu)
        shown(original)
        tap(R.id.rl_rmf)
        // With the server stopped, choosing rl_rmf again shows warm without any loading dialog, so
        // the first result is reused and not fetched again.
        assertFalse(dialog().isShowing)
        shown(warm)
        savesAs(warm, 1)
    }

    @Test
    fun saveWritesTheOriginal() {
        shown(original)
        // Saving the unstyled original still writes and scans the file but inserts no media row.
        savesAs(original, 0)
    }

    @Test
    fun refusedOrLostRequestShowsTheErrorAndLeavesNothingToSave() {
        val server = StandInServer.start()
        // Without the /cartoon context the server refuses the request, and the page shows
        // ErrorDialog.
        server.removeContext("/cartoon")
        tap(R.id.rl_qtrmf)
        settle { dialog() is ErrorDialog }
        dialog().findViewById<View>(R.id.tv_ok).performClick()

        // This handler closes the exchange without sending a response, so the request is lost
        // rather than refused.
        server.createContext("/cartoon") { it.close() }
        tap(R.id.rl_qtgmf)
        settle { dialog() is ErrorDialog && dialog().isShowing }
        // After the failure no loading dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing })

        tap(R.id.tv_save)
        // With no styled result, saving only toasts, keeps the page open and writes no row.
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, media.rows.size)
    }
}
