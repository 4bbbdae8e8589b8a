/*
 * Tests PhotoPickerActivity: listing gallery images from the fake media rows, choosing one with
 * radio buttons, and passing its path to CartoonResultActivity. It also tests the permission path
 * with a rationale. The fixture inserts one row for each of six names. d.jpeg is never written to
 * disk, and f.txt is not an image. Only e.bmp, b.PNG and a.jpg are expected, in reverse insertion
 * order; c.gif and the missing d.jpeg are not listed.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.MediaStore.Images.Media.DATA
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.gm.clear.daily.R
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest {

    /**
     * mediaRows runs first so the inserts below land in the fake provider.
     */
    private val paths = mediaRows().let {
        listOf("a.jpg", "b.PNG", "c.gif", "d.jpeg", "e.bmp", "f.txt").map { name ->
            File(app.cacheDir, name).also {
                // d.jpeg gets a row but no file, so the row names a path that does not exist.
                if (name != "d.jpeg") it.writeText("x")
                app.contentResolver.insert(EXTERNAL_CONTENT_URI, ContentValues().apply { put(DATA, it.path) })
            }.path
        }
    }

    private fun open() = Robolectric.buildActivity(PhotoPickerActivity::class.java).setup().get()

    private fun PhotoPickerActivity.box(position: Int): RadioButton {
        // Idles once so the list is bound before its view holder is looked up.
        settle { true }
        return findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.rb)
    }

    /**
     * Positions 0 to 2 cover the whole three-item list.
     */
    private fun PhotoPickerActivity.checked() = (0..2).filter { box(it).isChecked }

    @Test
    fun listsGalleryImagesNewestFirstAndPassesTheCheckedOne() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picker = open()
        assertEquals(listOf(paths[4], paths[1], paths[0]), picker.getPhotoAdapter()!!.data.map { it.url })

        picker.box(0).performClick()
        assertEquals(listOf(0), picker.checked())
        // Checking another box clears the first; clicking the checked box again leaves none
        // checked.
        picker.box(2).performClick()
        assertEquals(listOf(2), picker.checked())
        picker.box(2).performClick()
        assertEquals(listOf<Int>(), picker.checked())

        picker.findViewById<View>(R.id.tv_sure).performClick()
        // Confirming with nothing checked toasts and keeps the picker open.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        picker.box(1).performClick()
        picker.findViewById<View>(R.id.tv_sure).performClick()
        val result = shadowOf(picker).nextStartedActivity
        assertEquals(CartoonResultActivity::class.java.name, result.component!!.className)
        assertEquals(paths[1], result.getStringExtra("imageUri"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun refusalWithRationaleAsksAgainAndLoadsOnceGranted() {
        // With the rationale flag set, a denial leads to a dialog; confirming it asks again, and a
        // grant then loads the three images.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        val picker = open()
        picker.answer(PERMISSION_DENIED)
        confirmLatestDialog()
        picker.answer(PERMISSION_GRANTED)
        assertEquals(3, picker.getPhotoAdapter()!!.itemCount)
    }
}
