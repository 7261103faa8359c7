/*
 * Backs a PDI screen by downloading PDF files into a cache directory, reloading one SPK detail
 * from the history endpoint, and publishing results and errors through LiveData and the inherited
 * errorEvent. Both loadPdfData and getPDI name a cache file and call downloadPdfTo only when that
 * file is absent, so a cached copy is reused without a network call. A separate checklist lives in
 * dialogItems: loadDialogItems rebuilds it from the SPK history, and the check, select and query
 * methods work on whatever it last built, so it has to be loaded first.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.spktracker.model.PDIResultModule
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKDialogModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File

class PDIViewModel(private val repository: SpkRemoteRepository) :
    SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {

    private val _pdiResult = MutableLiveData<PDIResultModule>()
    val pdiResult: LiveData<PDIResultModule> get() = _pdiResult

    private val _pdfFile = MutableLiveData<File>()
    val pdfFile: LiveData<File> get() = _pdfFile

    private val _statusMessage = MutableLiveData<String>()
    val statusMessage: LiveData<String> get() = _statusMessage

    /**
     * Shared checklist state; it is cleared and refilled by loadDialogItems and changed in place
     * or by replacement in the methods below.
     */
    var dialogItems = mutableListOf<SPKDialogModel>()

    private val _spkDetail: MutableLiveData<SpkDetailModel> = MutableLiveData()
    val spkDetail: LiveData<SpkDetailModel> get() = _spkDetail

    fun loadPdfData(cacheDir: File, data: PDIResultModule) {
        launch {
            withContext(Dispatchers.IO) {
                // The cache name joins vin and filename with an underscore, e.g. vin "ABC" and
                // filename "pdi.pdf" give "ABC_pdi.pdf".
                val filename = "${data.vin}"+ "_" + "${data.filename}"
                val file = File(cacheDir, filename)
                try {
                    if (!file.exists()) {
                        Logger2.a("File not exist ${file.absolutePath}")

                        downloadPdfTo(data.file, file)
                    }

                    // Posted whether the file was just downloaded or already cached.
                    _pdfFile.postValue(file)
                } catch (e: Exception) {
                    errorEvent.postValue(ResultEvent.ErrorMessage(e.message))
                } finally {
                    // Runs after success or failure, so the loading state is always cleared.
                    hideLoading()
                }
            }
        }
    }

    fun refreshData(data: SpkDetailModel){
        launch {
            runWithToken {
                val result = repository.spkHistory(
                    it
                )

                // Each ApiResult kind maps to its own error event; failures report
                // throwable.toString(), while the other error kinds report only the message.
                if (result is ApiResult.ApiFailure) {
                    errorEvent.postValue(ResultEvent.ErrorResource(result.throwable.toString()))
                }
                else if (result is ApiResult.ApiError) {
                    errorEvent.postValue(ResultEvent.ErrorMessage(result.throwable.message))
                }
                else if (result is ApiResult.ApiException2) {
                    errorEvent.postValue(ResultEvent.ErrorMessage(result.exception.message))
                }
                else if (result is ApiResult.Success) {
                    (result.data as List<SPKTrackerSearchResultModel>?)?.let {
                        if (it.isNotEmpty()) {
                            // Flatten all details and pick the one matching the current SPK
                            var spk2 = mutableListOf<SpkDetailModel>()
                            for (spks in it){
                                spk2.addAll(spks.details)
                            }
                            // All SPK details from every result are merged first, so the match is
                            // found whichever group holds it; no match posts null.
                            _spkDetail.value = spk2.find {
                                it.id == data.id
                            }
                        }
                    }
                }
                else if (result is ApiResult.ApiTokenExpired) {
                    errorEvent.postValue(ResultEvent.ErrorResource("Token Expired"))
                }
            }
        }
    }

    fun getPDI(data: SpkDetailModel, cacheDir: File) {
        launch {
            if (data.tracking_status.history.isNotEmpty()) {
                // Only history entries that carry a PDI file link are candidates for download.
                var es = data.tracking_status.history.filter { it.pdi_file.isNotEmpty() }
                withContext(Dispatchers.IO) {
                    try {
                        // If no entry has a pdi_file, first() throws NoSuchElementException, which
                        // the catch below turns into the not-found error. The name depends only on
                        // vin, so entries sharing a vin share one cached file.
                        val fileName = "file_" + es.first().vin
                        val file = File(cacheDir, fileName)
                        if (!file.exists()) {
                            Logger2.a("File not exist ${file.absolutePath}")

                            downloadPdfTo(es.first().pdi_file, file)
                        }
                        _pdfFile.postValue(file)
                    } catch (e: Exception) {
                        errorEvent.postValue(ResultEvent.ErrorResource("File PDI tidak ditemukan"))
                    }
                }

            }

            // Count history entries that reached process step 4
            var cmp = 0

            // This count runs whether the download succeeded or not; e.g. 2 of 5 entries at step 4
            // give "2/5", and an empty history gives "0/0".
            for (es in data.tracking_status.history) {
                if (es.current_process_sequence == 4)
                    cmp += 1
            }
            _statusMessage.postValue("$cmp/${data.tracking_status.history.size}")
        }
    }

    /** Writes the PDF at [url] to [file]; a failed download leaves no partial file behind. */
    private suspend fun downloadPdfTo(url: String, file: File) {
        // Fetched outside the try, so a failed request has no file to delete and no body to close.
        val body = repository.downloadPdf(url)
        try {
            val input = BufferedInputStream(body.byteStream())
            val output = file.outputStream()
            try {
                input.copyTo(output)

                output.flush()
            } finally {
                output.close()
                input.close()
            }
        } catch (e: Exception) {
            // Removes a partly written file so the exists() checks above never reuse it; the
            // rethrow lets the caller report the error.
            file.delete()
            throw e
        } finally {
            body.close()
        }
    }

    /** The e-PDI screen's names for getPDI and loadPdfData, and for the checked units' chassis numbers. */
    fun downloadPdi(data: SpkDetailModel, cacheDir: File) = getPDI(data, cacheDir)

    fun loadPdf(cacheDir: File, data: PDIResultModule) = loadPdfData(cacheDir, data)

    /**
     * Renames the getter for the JVM, since its default name would clash with
     * getCheckedChassisNumbers().
     */
    @get:JvmName("checkedChassisNumbersText")
    val checkedChassisNumbers: String get() = getCheckedChassisNumbers().orEmpty()

    /**
     * Always returns the same dialogItems instance, never null; only history entries at process
     * step 3 become items.
     */
    fun loadDialogItems(spkDetail: SpkDetailModel): MutableList<SPKDialogModel>? {
        dialogItems.clear()
        val histories = spkDetail.tracking_status.history

        histories
            .forEach {
                Logger2.d(">>>> ${it.current_process_sequence}")

                if (it.current_process_sequence == 3) {
                    val item = SPKDialogModel(it.vin, it.engine_number)
                    dialogItems.add(item)
                }

            }

        return dialogItems
    }

    /**
     * Joins with the default ", " separator; when nothing is checked the result is an empty
     * string.
     */
    fun getCheckedChassisNumbers(): String? {
        return dialogItems.filter {
            it.isCheckState
        }.joinToString {
            it.chassisNo
        }
    }

    fun setItemChecked(isChecked: Boolean, data: SPKDialogModel){
        // Only the first item with a matching chassisNo changes; no match leaves the list
        // unchanged.
        dialogItems.find { it.chassisNo == data.chassisNo }?.isCheckState = isChecked
    }

    fun deselectAll() {
        // Items are replaced with copies rather than mutated, so references taken before this call
        // keep their old check state.
        dialogItems.forEachIndexed { index, spkDialogModel ->
            dialogItems[index] = spkDialogModel.copy(
                isCheckState = false
            )
        }
    }

    fun isAnyChecked(): Boolean {
        return dialogItems.any {
            it.isCheckState
        }
    }

    /**
     * Same replacement by copy as deselectAll, setting every item checked.
     */
    fun selectAll() {
        dialogItems.forEachIndexed { index, spkDialogModel ->
            dialogItems[index] = spkDialogModel.copy(
                isCheckState = true
            )
        }
    }


}

/** The name the e-PDI screen takes this view model by. */
typealias PdiViewModel = PDIViewModel
