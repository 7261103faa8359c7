/*
 * Uploads a spreadsheet picked by content Uri as a multipart file, passing the string argument as
 * the first upload parameter. The Uri's content is copied into a temp file, sent through the view
 * model's repository, and the response goes to handleResultWithFallback, whose callbacks post to
 * vinMutable. An exception posts its message to vinMutable instead. The finally block closes the
 * stream and deletes the temp file on every path.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadBatchInputCoroutine(
    private val path: String?,
    private val uri: Uri,
    private val context: Context,
    private val vehicleViewModel: VehicleViewModel
) : suspend (String) -> Unit {
    override suspend fun invoke(p1: String) {
        val uriFile = path?.let { Uri.parse(it).path }?.let { Uri.fromFile(File(it)) }

        val file = path?.let { File(it) }
        uri.path
        Logger.log("cek uri path = ${uri.path}")
        val requestFile: MultipartBody.Part

        var filepart: String? = null

        // Declared outside try so finally can close and delete them even when a step throws.
        var inputStream:InputStream? = null
        var uploadTempFile: File? = null
        try {
            // Only the last segment of path becomes the multipart filename, and a null path leaves
            // it null.
            filepart = path?.let { File(it).name }
            inputStream = context.contentResolver.openInputStream(uri)

            val fileName = FileUtils.getFileName(context, uri)
            val fileSplitName = FileUtils.splitName(fileName)

            // File.createTempFile throws IllegalArgumentException for a prefix shorter than three
            // characters, which lands in the catch below.
            var tempFile = withContext(Dispatchers.IO) {
                File.createTempFile(fileSplitName[0], fileSplitName[1])
            }
            // Recorded before moveToTemp so the first temp file is still deleted if the move
            // throws, then updated to the moved file.
            uploadTempFile = tempFile
            tempFile = FileUtils.moveToTemp(tempFile, fileName)
            uploadTempFile = tempFile

            // openInputStream may return null, in which case nothing is copied and the upload file
            // stays empty.
            inputStream.use { input ->
                FileOutputStream(tempFile).use { outputStream -> input?.copyTo(outputStream) }
            }


            // MultipartBody.Part is used to send also the actual filename
            val requestBody = tempFile.asRequestBody("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".toMediaTypeOrNull())
            requestFile = MultipartBody.Part.createFormData("file", filepart, requestBody)

            val response = vehicleViewModel.repository.uploadBatchInput2(
                p1,
                requestFile
            )

            // Both callbacks post to vinMutable. Only the fallback also posts false to
            // emailSendingMutable.
            vehicleViewModel.handleResultWithFallback(
                response,
                { r1, r2 ->
                    vehicleViewModel.vinMutable.postValue(r2)
                    // The temp file is no longer needed once the response is handled.
                    tempFile.delete()
                },
                { r1, r2 ->
                    vehicleViewModel.emailSendingMutable.postValue(false)
                    vehicleViewModel.vinMutable.postValue(r1)
                    tempFile.delete()
                }
            )
        } catch (e: Exception) {
            Logger.log("cek error = $e")
            // The posted message may be null.
            vehicleViewModel.vinMutable.postValue(e.message)
        } finally {
            inputStream?.close()
            // File.delete returns false rather than throwing when a callback already removed the
            // file.
            uploadTempFile?.delete()
        }
    }
}
