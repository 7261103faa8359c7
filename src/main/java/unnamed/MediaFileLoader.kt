/*
 * Starts background loading of photo directories and of documents, returning nothing directly.
 * Each call wraps its arguments in a task object and hands it to the instrumentation helper's
 * execute, so results arrive later through the callback passed in rather than as return values.
 */
package unnamed

import android.content.ContentResolver
import android.os.Bundle

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import droidninja.filepicker.models.Document
import droidninja.filepicker.models.FileType
import droidninja.filepicker.models.PhotoDirectory

@Instrumented
internal object MediaFileLoader {

    fun loadPhotoDirectories(contentResolver: ContentResolver, args: Bundle, resultCallback: ListCallback<PhotoDirectory>) {
        AsyncTaskInstrumentation.execute(PhotoDirectoryTask(contentResolver, args, resultCallback))
    }

    fun loadDocuments(contentResolver: ContentResolver, fileTypes: List<FileType>, comparator: Comparator<Document>?, fileResultCallback: FilePickerCallback) {
        AsyncTaskInstrumentation.execute(DocumentLoadTask(contentResolver, fileTypes, comparator, fileResultCallback))
    }
}
