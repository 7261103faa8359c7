/*
 * Downloads a service booklet PDF from the given URL into a directory on the IO dispatcher. A file
 * already on disk is reused instead of being downloaded again. The file is reported through
 * fileMutable and errors through errorEvent. popupLoadingMutable is set to false on the reuse,
 * success and failure paths.
 */
package unnamed

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun serviceBookletDownloadTask(
    name: String,
    file: File,
    viewModel: VehicleViewModel,
    url: String
) {
    withContext(Dispatchers.IO) {
        // The filename is only the prefix plus name, with no extension, so two calls with the same
        // name share one file, whatever their URLs.
        val filename = "Service_Booklet_${name}"
        Logger2.log("FILENAME_$filename")
        val downloadedFile = File(file, filename)
        // Reuse a previously downloaded copy
        if (downloadedFile.exists()) {
            viewModel.fileMutable.postValue(downloadedFile)
            viewModel.popupLoadingMutable.postValue(false)
            return@withContext
        }

        try {
            Logger2.log("File not exist ${downloadedFile.absolutePath}")
            val body: ResponseBody = viewModel.repository.downloadPDF(url)
            // The use blocks close the body and both streams even if copying throws, leaving the
            // file free to delete.
            body.use {
                BufferedInputStream(body.byteStream()).use { bis ->
                    FileOutputStream(downloadedFile).use { fos ->
                        bis.copyTo(fos)
                        fos.flush()
                    }
                }
            }
        } catch (e: Exception) {
            // Removing the partial file stops the existence check from serving a truncated copy
            // later.
            downloadedFile.delete()
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
            viewModel.popupLoadingMutable.postValue(false)
            return@withContext
        }
        // Runs once the download succeeded; the catch dismisses the loading popup itself.
        viewModel.fileMutable.postValue(downloadedFile)
        viewModel.popupLoadingMutable.postValue(false)
    }
}
