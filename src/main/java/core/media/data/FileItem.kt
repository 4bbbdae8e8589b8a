package core.media.data

import android.net.Uri

/** A video or photo of MediaStore: its row [uri] and file [path]. */
class FileItem(val uri: Uri, val path: String, val size: Long) {
    var isChecked = false
}
