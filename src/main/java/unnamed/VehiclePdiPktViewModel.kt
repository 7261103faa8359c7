/*
 * Gets a PDI or PKT document for a VIN in one of two ways. It can fetch the document's metadata
 * through the repository, download the PDF into a caller-given directory and publish the resulting
 * File. It can also ask the backend to email the document instead. Both paths rely on
 * SessionViewModel's runWithToken and handleResultAndLoading and report problems through
 * errorEvent. The download path uses the inherited loading state, while the email path uses its
 * own loading LiveData.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehiclePdiPktModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.PDIPKTVinModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File

class VehiclePdiPktViewModel(private val repository: VehicleRepository) :
    SessionViewModel(CachePrefs.instance.sessionToken, CachePrefs.instance) {
    private val mutableFile: MutableLiveData<File> = MutableLiveData()
    val file: LiveData<File> = mutableFile


    /**
     * The file parameter is the target directory, not the final file. The request sets
     * send_to_email to "0", and only non-null result data leads to a download.
     */
    suspend fun getPDIorPKTFile(vin: String, isPdi: Boolean, file: File) {
        showLoading()
        runWithToken { token ->
            val arryExtraPdi =
                arrayListOf(ModelSalt("vin", vin), ModelSalt("send_to_email", "0")).toSaltString()
            val send = PDIPKTVinModel(vin, false, arryExtraPdi)
            if (!isPdi) {//pkt
                val result = repository.getPKTFile2(token, send)
                handleResultAndLoading(result) {
                    it?.let {
                        onProcessData(file, it, "PKT")
                    }
                }
            } else { //pdi
                val result = repository.getPDIFile2(token, send)
                handleResultAndLoading(result) {
                    it?.let {
                        onProcessData(file, it, "PDI")
                    }
                }
            }

        }

    }

    /**
     * Starts its own coroutine and moves to Dispatchers.IO for disk and network work. For that
     * reason every LiveData update below uses postValue rather than setValue.
     */
    private fun onProcessData(directory: File, it: VehiclePdiPktModel.Data, pdiPkt: String) {
        launch {
            withContext(Dispatchers.IO) {
                // it.filename comes from the server response, so for example PDI, VIN1 and doc.pdf
                // give "PDI_VIN1_doc.pdf". A value containing "../" could point outside the
                // directory, which is why the check below runs before anything is written.
                val filename = "${pdiPkt}_${it.vin}_${it.filename}"
                Logger.log("FILENAME_$filename")
                val destinationFile = File(directory, filename)
                if (!isInsideDirectory(directory, destinationFile)) {
                    errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
                    loadingState.postValue(false)
                    return@withContext
                }
                // A file that already exists is treated as cached and returned without downloading
                // again.
                if (destinationFile.exists()) {
                    mutableFile.postValue(destinationFile)
                    loadingState.postValue(false)
                    return@withContext
                }
                try {
                    Logger.log("File not exist ${destinationFile.absolutePath}")
                    // The nested use blocks close the output file, the buffered stream and the
                    // response even when copyTo throws.
                    repository.downloadPDF(it.file).use { downloadResponse ->
                        BufferedInputStream(downloadResponse.byteStream()).use { inputStream ->
                            destinationFile.outputStream().use { outputStream ->
                                inputStream.copyTo(outputStream)
                                outputStream.flush()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Removing a partial file stops the exists() check from later returning a
                    // broken file as a cached one.
                    destinationFile.delete()
                    errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
                    loadingState.postValue(false)
                    return@withContext
                }
                mutableFile.postValue(destinationFile)
                loadingState.postValue(false)
            }
        }
    }


    /**
     * canonicalPath resolves ".." and symlinks before the comparison. Appending the separator
     * stops "/data/docs" from matching a sibling such as "/data/docs2/x", and any exception while
     * resolving counts as outside.
     */
    private fun isInsideDirectory(directory: File, target: File): Boolean {
        return try {
            val basePath = directory.canonicalPath.let {
                if (it.endsWith(File.separator)) it else it + File.separator
            }
            target.canonicalPath.startsWith(basePath)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This loading flag is separate from the inherited one and belongs to the email flow.
     */
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Unlike getPDIorPKTFile, this method is not suspend and launches its own coroutine. It sends
     * send_to_email "1" with true in the model and writes no file.
     */
    fun downloadToEmail(vin: String, isPdi: Boolean) {
        mutableLoading.postValue(true)
        launch {
            runWithToken { token ->
                val arryExtraPdi =
                    arrayListOf(ModelSalt("vin", vin), ModelSalt("send_to_email", "1")).toSaltString()
                val send = PDIPKTVinModel(vin, true, arryExtraPdi)
                if (!isPdi) {//pkt
                    val result = repository.getPKTFile2(token, send)
                    // In the PKT branch, the success text is posted through errorEvent only when
                    // the result data is non-null.
                    handleResultAndLoading(result) {
                        mutableLoading.postValue(false)
                        it?.let {
                            errorEvent.postValue(ResultEvent.ErrorResource("File berhasil dikirim, silahkan cek email"))
                        }
                    }
                } else { //pdi
                    // In the PDI branch, the same text is posted without checking the data for
                    // null.
                    val result = repository.getPDIFile2(token, send)
                    handleResultAndLoading(result) {
                        mutableLoading.postValue(false)
                        errorEvent.postValue(ResultEvent.ErrorResource("File berhasil dikirim, silahkan cek email"))
                    }
                }

            }
        }

    }
}
