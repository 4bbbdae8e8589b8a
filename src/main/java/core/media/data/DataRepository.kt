package core.media.data

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Videos, photos and music as MediaStore lists them; a delete removes the file and its row.
 */
class DataRepository private constructor(context: Context) {

    private val resolver = context.applicationContext.contentResolver

    fun getVideos() = rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) { uri, path, _, size -> FileItem(uri, path, size) }

    fun getPhotos() = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) { uri, path, _, size -> FileItem(uri, path, size) }

    fun getMusics() = rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ::MusicItem)

    fun deleteFile(item: FileItem) = delete(item.uri, item.path)

    fun deleteMusic(item: MusicItem) = delete(item.uri, item.path)

    private fun <T> rows(table: Uri, make: (Uri, String, String, Long) -> T): MutableList<T> {
        val list = mutableListOf<T>()
        val columns = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE
        )
        resolver.query(table, columns, null, null, null)?.use {
            while (it.moveToNext()) {
                list.add(make(ContentUris.withAppendedId(table, it.getLong(0)), it.getString(1), it.getString(2), it.getLong(3)))
            }
        }
        return list
    }

    /** False when the file is there and can't be deleted, or the row is not removed. */
    private fun delete(uri: Uri, path: String): Boolean {
        val file = File(path)
        if (file.exists() && !file.delete()) return false
        return resolver.delete(uri, null, null) > 0
    }

    companion object {
        /** Holds no state of its own, so each caller gets a light one on the app's resolver. */
        fun getInstance(context: Context) = DataRepository(context)
    }
}
