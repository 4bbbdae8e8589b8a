package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.MediaStore.Images.Media.DATA
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.provider.Settings
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.clear.daily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest {

    private val media = mediaRows()

    /** Files named [names] (those in [missing] never written), each with its MediaStore row, oldest first. */
    private fun images(names: List<String>, missing: String = "") = names.map { name ->
        File(app.cacheDir, name).also {
            if (name != missing) it.writeText("x")
            app.contentResolver.insert(EXTERNAL_CONTENT_URI, ContentValues().apply { put(DATA, it.path) })
        }.path
    }

    private fun PhotoPickerActivity.checked(): List<Int> {
        settle { true }
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.measure(0, 0); rv.layout(0, 0, 320, 480)
        return (0 until rv.adapter!!.itemCount).filter {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<RadioButton>(R.id.rb).isChecked
        }
    }

    private fun PhotoPickerActivity.tap(position: Int) {
        checked()
        findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<RadioButton>(R.id.rb).performClick()
    }

    @Test
    fun listsGalleryImagesNewestFirstAndPassesTheCheckedOne() {
        val paths = images(listOf("a.jpg", "b.PNG", "c.gif", "d.jpeg", "e.bmp", "f.txt"), missing = "d.jpeg")
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java).setup().get()
        assertEquals(listOf(paths[4], paths[1], paths[0]), picker.getPhotoAdapter()!!.data.map { it.url })

        picker.tap(0)
        assertEquals(listOf(0), picker.checked())
        picker.tap(2)
        assertEquals(listOf(2), picker.checked())
        picker.tap(2)
        assertEquals(listOf<Int>(), picker.checked())

        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        picker.tap(1)
        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        val result = shadowOf(picker).nextStartedActivity
        assertEquals(CartoonResultActivity::class.java.name, result.component!!.className)
        assertEquals(paths[1], result.getStringExtra("imageUri"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun refusalWithRationaleAsksAgainAndWithoutItLeadsToSettings() {
        images(listOf("a.jpg"))
        fun open() = Robolectric.buildActivity(PhotoPickerActivity::class.java).setup().get()
        fun confirm() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_setting).performClick()

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        val picker = open()
        picker.answer(PERMISSION_DENIED)
        confirm()
        picker.answer(PERMISSION_GRANTED)
        assertEquals(1, picker.getPhotoAdapter()!!.itemCount)

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false)
        val second = open()
        second.answer(PERMISSION_DENIED)
        confirm()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(second).nextStartedActivity.action)
    }
}
