package core.media.data

import android.net.Uri

/** A music file of MediaStore: its row [uri], file [path] and display [name]. */
class MusicItem(val uri: Uri, val path: String, val name: String, val size: Long) {
    var isChecked = false
}
