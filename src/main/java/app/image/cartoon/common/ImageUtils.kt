package app.image.cartoon.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    fun toFile(path: String?) = File(path.orEmpty())

    /**
     * The picture at [path] as JPEG bytes.
     */
    fun toCompressedPath(path: String?): ByteArray {
        val out = ByteArrayOutputStream()
        BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    /** Null when [bytes] hold no picture. */
    fun toBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Writes [bitmap] as a JPEG into the pictures folder and returns its path; the caller adds its
     * MediaStore row or asks the media scanner.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, "cartoon_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
