// Stand-in for the file picker library's loader tasks (droidninja.filepicker, not served) under the names MediaFileLoader
// (the picker's media store helper) starts them by: each queries the media store off the main thread and hands what it
// found to its callback on the main thread.
package unnamed

import android.content.ContentResolver
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import droidninja.filepicker.models.Document
import droidninja.filepicker.models.FileType
import droidninja.filepicker.models.PhotoDirectory

/** The folders holding images, newest first, each with its newest image as cover. */
@Suppress("DEPRECATION")
class PhotoDirectoryTask(
    private val contentResolver: ContentResolver,
    private val args: Bundle,
    private val resultCallback: ListCallback<PhotoDirectory>
) : AsyncTask<Void, Void, List<PhotoDirectory>>() {
    override fun doInBackground(vararg params: Void?): List<PhotoDirectory> {
        val dirs = LinkedHashMap<String, PhotoDirectory>()
        val columns = arrayOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA)
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
            while (c.moveToNext()) {
                val id = c.getString(0) ?: continue
                if (id !in dirs) dirs[id] = PhotoDirectory(id, c.getString(1) ?: "", c.getString(2) ?: "")
            }
        }
        return dirs.values.toList()
    }

    override fun onPostExecute(result: List<PhotoDirectory>) = resultCallback.onListReceived(result)
}

/** The documents of each of [fileTypes] (by extension), in [comparator]'s order when one is given. */
@Suppress("DEPRECATION")
class DocumentLoadTask(
    private val contentResolver: ContentResolver,
    private val fileTypes: List<FileType>,
    private val comparator: Comparator<Document>?,
    private val fileResultCallback: FilePickerCallback
) : AsyncTask<Void, Void, Map<FileType, List<Document>>>() {
    override fun doInBackground(vararg params: Void?): Map<FileType, List<Document>> {
        val docs = ArrayList<Document>()
        val columns = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA)
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
        contentResolver.query(MediaStore.Files.getContentUri("external"), columns, selection, null, null)?.use { c ->
            while (c.moveToNext()) {
                val path = c.getString(2) ?: continue
                docs.add(Document(c.getLong(0), c.getString(1) ?: path.substringAfterLast('/'), path))
            }
        }
        if (comparator != null) docs.sortWith(comparator)
        return fileTypes.associateWith { type -> docs.filter { doc -> type.extensions.any { doc.path.endsWith(".$it", ignoreCase = true) } } }
    }

    override fun onPostExecute(result: Map<FileType, List<Document>>) = fileResultCallback.onFilesSelected(result)
}
