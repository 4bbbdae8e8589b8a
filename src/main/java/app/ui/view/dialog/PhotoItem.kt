package app.ui.view.dialog

/**
 * One picture in the photo picker: its file path and its item type (1, a photo).
 */
data class PhotoItem(val url: String, val type: Int)
