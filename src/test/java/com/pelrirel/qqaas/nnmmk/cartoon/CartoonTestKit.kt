package com.pelrirel.qqaas.nnmmk.cartoon

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media.DATA
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * MediaStore for the tests: Robolectric's own provider refuses rows that name their file (`_data`),
 * which the picker reads and the result screen writes; this one keeps the rows in a list.
 */
class MediaRows : ContentProvider() {
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(DATA)).apply { rows.forEach { addRow(arrayOf(it[DATA])) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

fun mediaRows(): MediaRows = Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)

val app get() = RuntimeEnvironment.getApplication()

/** The system's answer, [result] for each permission, to the last question [activity] asked it. */
fun Activity.answer(result: Int) {
    val asked = shadowOf(this).nextStartedActivityForResult.intent
    val names = asked.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    shadowOf(this).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
}

/** Runs the main looper (and lets worker threads go on) until [done]. */
fun settle(done: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("never settled")
}

/** A one-colour PNG (real pixels need NATIVE graphics). */
fun photo(name: String, colour: Int) = File(app.cacheDir, name).apply {
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(colour)
    outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
