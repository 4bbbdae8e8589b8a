package app.image.cartoon.common

import android.util.Base64

/**
 * Pictures to and from base64 text, as the cartoon service sends them.
 */
object ImageEncoder {

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
