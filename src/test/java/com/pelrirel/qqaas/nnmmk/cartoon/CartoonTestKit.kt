/*
 * Shared helpers for the cartoon tests. MediaRows stands in for MediaStore so the app's rows can
 * be read back. answer completes a pending permission request, and confirmLatestDialog presses the
 * confirm button of the newest dialog. settle polls until background work has posted its results,
 * and photo writes a solid-colour test image.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.app.Activity
import android.content.*
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media.DATA
import android.view.View
import com.gm.clear.daily.R
import org.junit.Assert.fail
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.io.File

/** MediaStore: Robolectric's own refuses rows naming their file (`_data`), which the app reads and writes. */
class MediaRows : ContentProvider() {
    /**
     * Inserted values in insertion order; tests read them to see exactly what the app wrote.
     */
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        // Each row's id is its 1-based position, so the third insert returns the uri with 3
        // appended.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(DATA)).apply { rows.forEach { addRow(arrayOf(it[DATA])) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/**
 * Registered under MediaStore.AUTHORITY, so the app's resolver calls on that authority reach this
 * provider.
 */
fun mediaRows(): MediaRows = Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)

val app get() = RuntimeEnvironment.getApplication()

/** The system's answer to the activity's last permission request. */
fun Activity.answer(result: Int) = shadowOf(this).nextStartedActivityForResult.intent.let {
    // One result per requested permission name, all set to the same value, so two names and a
    // denial give two denials.
    val results = IntArray(it.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!.size) { result }
    // nextStartedActivityForResult consumes the pending request, so each call answers a different
    // request.
    shadowOf(this).receiveResult(it, Activity.RESULT_OK, Intent(it).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
}

/**
 * Both PermissionDialog and PermissionDeniedDialog are confirmed through bt_setting in these
 * tests.
 */
fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_setting).performClick()

fun settle(done: () -> Boolean) {
    // Up to 1000 rounds of idling and 10 ms sleeps, about ten seconds, give background threads
    // time to post back; settle { true } just idles once.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("never settled")
}

/**
 * Returns the file after writing a 64×64 PNG filled with one colour.
 */
fun photo(name: String, colour: Int) = File(app.cacheDir, name).apply {
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(colour)
    outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
