// Stand-in for the file picker library's builder (FilePickerBuilder, not served), under the names the chat screen calls:
// it keeps the request's options and asks for files with a GET_CONTENT intent carrying them; the picker's answer holds
// the chosen paths in the SELECTED_PHOTOS extra.
package unnamed

import android.app.Activity
import android.content.Intent

/** Kinds of files the picker offers (MIME patterns). */
enum class FileMimeType(val mimeTypes: Array<String>) {
    DEFAULT(arrayOf("image/*", "video/*")),
    IMAGE(arrayOf("image/*")),
    VIDEO(arrayOf("video/*"))
}

class FilePicker private constructor() {
    private var fileType = FileMimeType.DEFAULT
    private var maxCount = 1
    private var title = ""
    private var camera = false
    private var video = false
    private var folderView = false

    fun setFileType(type: FileMimeType) = apply { fileType = type }
    fun setMaxCount(count: Int) = apply { maxCount = count }
    fun setTitle(text: String) = apply { title = text }
    fun enableCamera(enabled: Boolean) = apply { camera = enabled }
    fun enableVideo(enabled: Boolean) = apply { video = enabled }
    fun enableFolderView(enabled: Boolean) = apply { folderView = enabled }

    /** The request as an intent. */
    fun intent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, if (video) fileType.mimeTypes else arrayOf("image/*"))
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        .putExtra(Intent.EXTRA_TITLE, title)
        .putExtra("MAX_COUNT", maxCount)
        .putExtra("SHOW_CAMERA", camera)
        .putExtra("SHOW_FOLDER_VIEW", folderView)

    /** Opens the picker; the answer comes to [activity]'s onActivityResult with [requestCode]. */
    fun pickFile(activity: Activity, requestCode: Int) = activity.startActivityForResult(intent(), requestCode)

    companion object {
        fun builder() = FilePicker()
    }
}
