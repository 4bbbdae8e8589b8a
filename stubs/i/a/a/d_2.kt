// Stand-in for the image compressor's listener (library not served by any registry).
package i.a.a

import java.io.File

interface d_2 {
    fun onStart()

    /** The compressed file. */
    fun a(file: File?)

    fun onError(e: Throwable)
}
