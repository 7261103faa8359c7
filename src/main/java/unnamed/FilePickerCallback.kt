/*
 * Callback that receives picked documents grouped by file type.
 */
package unnamed

import droidninja.filepicker.models.Document
import droidninja.filepicker.models.FileType

interface FilePickerCallback {
    fun onFilesSelected(documents: Map<FileType, List<Document>>)
}
