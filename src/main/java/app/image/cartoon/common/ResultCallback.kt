package app.image.cartoon.common

/**
 * The cartoon service's answer, called on a network thread.
 */
interface ResultCallback {
    /** [result]: the styled picture in base64. */
    fun onResult(result: String)

    fun error()
}
