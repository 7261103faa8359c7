/*
 * Puts an owner-manual PDF into the given directory on the IO dispatcher. A file already on disk
 * is reused instead of being downloaded again. The file is reported through downloadedFileMutable
 * and errors through errorEvent. popupLoadingMutable is set to false on the reuse, success and
 * failure paths.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun ownerManualDownloadTask(
    data: OwnerManual.Data,
    file: File,
    viewModel: VehicleViewModel
) {
    withContext(Dispatchers.IO) {
        // The name is built from model and year with no extension; for example, model A and year B
        // give Owner_Manual_A_B. A null field appears as the text null.
        val filename = "Owner_Manual_${data.model}_${data.year}"
        Logger2.log("FILENAME_$filename")
        val downloadedFile = File(file, filename)
        // Reuse a previously downloaded copy
        if (downloadedFile.exists()) {
            viewModel.downloadedFileMutable.postValue(downloadedFile)
            viewModel.popupLoadingMutable.postValue(false)
            return@withContext
        }

        try {
            Logger2.log("File not exist ${downloadedFile.absolutePath}")
            val url = data.file_url.toString()
            val body: ResponseBody = viewModel.repository.downloadPDF(url)
            // The use blocks close the response and both streams even when the copy throws, so the
            // catch can delete the file.
            body.use {
                BufferedInputStream(body.byteStream()).use { bis ->
                    FileOutputStream(downloadedFile).use { fos ->
                        bis.copyTo(fos)
                        fos.flush()
                    }
                }
            }
        } catch (e: Exception) {
            // Deleting the partial file keeps the existence check above from reusing a truncated
            // copy on a later call.
            downloadedFile.delete()
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
        }
        // A failed download has deleted its file, so normally only a completed copy is posted
        // here.
        if (downloadedFile.exists()) viewModel.downloadedFileMutable.postValue(downloadedFile)
        viewModel.popupLoadingMutable.postValue(false)
    }
}
