/*
 * Loads owner manual lists and filter data through the repository, emails a manual, checks whether
 * the signed-in user has vehicles, and downloads, caches and renders manual PDFs. Results reach
 * the UI through pairs of a private MutableLiveData and a read-only LiveData view. One PdfiumSDK
 * instance holds the open document, so onProcessData or openDocument must succeed before
 * pdfPageCount, renderPage or closePage work on a file, and onCleared closes it. A download is
 * written to a temp file in the cache dir and then copied to the final name, so the final file
 * exists only after a complete download.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModel
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModelFilter
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.benjinus.pdfium.PdfiumSDK
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserManualViewModel(
    private val repository: UserManualRepository,
    private val getVehicleRepository: GetVehicleRepository,
    vehicleRepository: VehicleRepository
) : BaseViewModel() {

    /**
     * Shared by every PDF method; it holds whichever document openDocument opened last, and that
     * is the document renderPage reads.
     */
    private val pdfiumSdk = PdfiumSDK()

    // Live Data
    private val _manualList = MutableLiveData<List<UserManualModel.Data?>?>()
    val manualListLive: LiveData<List<UserManualModel.Data?>?> = _manualList

    private val _pdfFile = MutableLiveData<File?>()
    val pdfFileLive: LiveData<File?> = _pdfFile

    private val _searchQuery = MutableLiveData<String?>()
    val searchQueryLive: LiveData<String?> = _searchQuery

    private val _loading = MutableLiveData<Boolean?>()
    val loadingLive: LiveData<Boolean?> = _loading

    private val _filteredList = MutableLiveData<List<UserManualModelFilter.Data>?>()
    val filteredListLive: LiveData<List<UserManualModelFilter.Data>?> = _filteredList

    private val _emailResult = MutableLiveData<String?>()
    val emailResultLive: LiveData<String?> = _emailResult

    private val _errorState = MutableLiveData<ViewState?>()
    val errorStateLive: LiveData<ViewState?> = _errorState

    private val _result = MutableLiveData<ResultState>()
    val resultLive: LiveData<ResultState> = _result

    private val _hasVehicle = MutableLiveData<Boolean?>()
    val hasVehicleLive: LiveData<Boolean?> = _hasVehicle

    /**
     * Retry is the only case; it carries the message shown when downloading or opening a manual
     * fails.
     */
    sealed class ViewState {
        data class Retry(val errorMessage: String) : ViewState()

    }

    /**
     * Read from the currently open document, so it has meaning only after openDocument succeeded.
     */
    val pdfPageCount: Int
        get() = pdfiumSdk.getPageCount()

    suspend fun getFilterData() {
        // This is set with value rather than postValue, so the method must start on the main
        // thread.
        _loading.value = true
        repository.getOwnerManualFilter2().handleResultAndLoading {
            // A null result posts nothing, so _loading stays true.
            it?.let {
                // Null entries are dropped to match the non-null element type of filteredListLive.
                _filteredList.postValue(it.filterNotNull())
                _loading.postValue(false)
            }
        }
    }

    suspend fun getOwnerManualByYearAndModelV2(year: Int?, modelCode: String?) {
        _loading.postValue(true)
        // Both branches clear _loading; errors go to the base class errorEvent, not to
        // _errorState.
        repository.getOwnerManualByYearAndModel(year, modelCode)
            .handleResult(
                onSuccess = {
                    _manualList.postValue(it)
                    _loading.postValue(false)
                },
                onError = { errorMessage, _ ->
                    errorEvent.postValue(ResultEvent.ErrorResource(message = errorMessage))
                    _loading.postValue(false)
                },
            )
    }

    suspend fun sendToEmail(
        modelCode: String?,
        email: String?
    ) {
        // The repository takes email before modelCode, the reverse of this method's parameter
        // order. Only the second lambda argument is posted.
        repository.sendOwnerManualToEmail2(email, modelCode)
            .handleResultAndHideLoading { _, result ->
                _emailResult.postValue(result)
            }
    }

    /**
     * The cast throws if the cache holds a non-null value of another type.
     */
    val isVehicleRegistered: Boolean
        get() = ProfileValidator.isBasicProfileComplete(CachePrefs.instance.cachedData as ProfileModel.Data?)

    /**
     * Cek apakah user sudah punya kendaraan
     */
    suspend fun checkVehicle() {
        showLoading()
        val token = CachePrefs.instance.sessionToken
        // Without a session token no request is made and _hasVehicle keeps its previous value.
        if (token == null) {
            hideLoading()
            return
        }
        getVehicleRepository.fetchVehicles(token, 1)
            .handleResultAndLoading {
                // A non-empty list posts true and an empty one false; a null list posts nothing.
                it?.let { vehicles ->
                    _hasVehicle.postValue(vehicles.isNotEmpty())
                }
            }
        hideLoading()
    }

    fun onProcessData(
        cacheDir: File,
        url: String,
        name: String,
        type: Int,
        nameCache: String
    ) {
        // Set with value, so onProcessData must be called on the main thread.
        _loading.value = true
        launch {
            withContext(Dispatchers.IO) {
                val filename: String
                val tempFilename: String
                // For nameCache "M", name "A" and type 2 the names are "M_A_2" and "M_A_2_Temp";
                // for "Service_Booklet" the type is left out, so every type shares one cached file
                // per name.
                if (nameCache == "Service_Booklet") {
                    filename = nameCache + "_" + name
                    tempFilename = nameCache + "_" + name + "_Temp"
                } else {
                    filename = nameCache + "_" + name + "_" + type
                    tempFilename = nameCache + "_" + name + "_" + type + "_Temp"
                }

                Logger2.a("FILENAME_$filename")
                val file = File(cacheDir,
                    filename
                )
                val tempFile =
                    File(cacheDir, tempFilename)

                // A cached file is opened directly with no network call.
                if (file.exists()) {
                    Logger2.a("File exist " + file.absolutePath)
                    openDocument(file)
                    _pdfFile.postValue(file)
                } else {
                    try {
                        // Removes a temp file left by an earlier failed download so the new copy
                        // starts empty.
                        tempFile.delete()
                        Logger2.a("File not exist " + file.absolutePath)
                        // A new client and Retrofit instance are built for each download.
                        val client: OkHttpClient = OkHttpClient() // Build OkHttp client
                        val baseUrl = ApiConfig.apiBaseUrl
                        val retrofit: Retrofit =
                            Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(
                                GsonConverterFactory.create()
                            ).build()

                        val dataSource =
                            retrofit.create(VehicleDataSource::class.java)

                        // Make the request
                        val response = dataSource.downloadPDF(url)

                        val inputStream: InputStream =
                            BufferedInputStream(response.byteStream())
                        // The nested finally blocks close the output stream, then the input stream
                        // and the response, even when copying throws.
                        try {
                            val outputStream = FileOutputStream(tempFile)
                            try {
                                inputStream.copyTo(outputStream)
                                outputStream.flush()
                            } finally {
                                outputStream.close()
                            }
                        } finally {
                            inputStream.close()
                            response.close()
                        }

                        // The final name appears only after the whole body was written, so an
                        // interrupted download never looks cached.
                        tempFile.copyTo(file)

                    openDocument(file)
                    _pdfFile.postValue(file)
                    } catch (e: Exception) {
                        _errorState.postValue(ViewState.Retry("Download failed"))
                        Logger2.c(e)
                    }
                }
                // Runs after both branches, including the failure path.
                _loading.postValue(false)
            }
        }
    }

    fun closePage(index: Int) {
        pdfiumSdk.closePage(index)
    }

    fun openDocument(file: File) {
        try {
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfiumSdk.newDocument(fd)
        } catch (e: IOException) {
            // The unreadable file is deleted so the next onProcessData downloads it again instead
            // of reopening the bad copy.
            file.delete()
            _errorState.postValue(ViewState.Retry("File owner manual tidak dapat di buka"))
            Logger2.c(e)
        }
    }

    /**
     * Renders page pagePosition into a new width by height ARGB bitmap, then draws a rectangle
     * over each match of queryText. Failures when opening or rendering the page are logged and the
     * bitmap is still returned, so the caller may get a blank page.
     */
    fun renderPage(
        pagePosition: Int,
        queryText: String?,
        width: Int,
        height: Int
    ): Bitmap? {
        // Create initial bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // resultBitmap is the target of both the page render and the highlights.
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(bitmap, Matrix(), Paint())

        // Open the page and render
        try {
            Logger2.d("TRY_TO_OPEN_PDF")
            pdfiumSdk.openPage(pagePosition)
        } catch (e: Exception) {
            Logger2.c(e)
        }

        try {
            pdfiumSdk.renderPageBitmap(
                resultBitmap,
                pagePosition,
                0, 0,
                width, height,
                true
            )
        } catch (e: Exception) {
            Logger2.c(e)
        }

        // Draw search highlights
        if (!queryText.isNullOrEmpty()) {
            // Searching happens only for a non-empty query.
            val pdfPageLinks =
                pdfiumSdk.newPageSearch(pagePosition, queryText, false, false)
            // Matches are read until pdfPageLinks.searchNext() yields null. Each non-null rect is
            // highlighted.
            do {
                Logger2.a("Loop")
                val rect = pdfPageLinks.searchNext()
                if (rect != null) {
                    // Maps the match from page coordinates into the same 0, 0, width, height area
                    // used for rendering, so the rectangle lands on the rendered text.
                    val highlight: RectF = pdfiumSdk.mapRectToDevice(
                        pagePosition,
                        0, 0,
                        width, height,
                        0,
                        rect
                    )

                    val paint = Paint().apply { color = 0x40FFEB3B /* semi-transparent yellow */ }
                    canvas.drawRect(highlight, paint)
                }
            } while (rect != null)
        }

        return resultBitmap
    }

    fun setSearchQuery(query: String) {
        // Uses postValue, so it can be called off the main thread.
        _searchQuery.postValue(query)
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the document held by pdfiumSdk when the view model is cleared.
        pdfiumSdk.closeDocument()
    }
}
