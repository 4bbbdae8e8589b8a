// Stand-in for the image compressor (library not served by any registry): scales a photo down and
// writes it as a JPEG into the app's cache folder, off the main thread.
package i.a.a

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

class a private constructor(private val context: Context, private val source: File) {

    private var sampleSize = 1

    /** Keeps one pixel in [n] along each side. */
    fun f(n: Int): a {
        sampleSize = maxOf(1, n)
        return this
    }

    fun e(listener: d_2) {
        listener.onStart()
        Thread {
            try {
                val bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                    ?: throw IllegalArgumentException("not an image: $source")
                val out = File(context.cacheDir, "compressed_" + System.currentTimeMillis() + ".jpg")
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                listener.a(out)
            } catch (e: Exception) {
                listener.onError(e)
            }
        }.start()
    }

    companion object {
        fun b(context: Context, source: File) = a(context, source)
    }
}
