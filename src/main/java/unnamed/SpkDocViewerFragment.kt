/*
 * Downloads a PDF into the activity's cache directory and shows it in a PDFView. The file is named
 * by the VIN argument, so a VIN whose file already exists is shown without a new download. When no
 * VIN is given, a random name is used and a fresh download happens every time. The work runs on
 * the IO dispatcher, and view updates go back to the UI thread. Any failure is logged and shown as
 * an error message.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.pdfview.PDFView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/** The e-PDI detail's pages are this viewer under the name it gives them. */
typealias PdfViewerFragment = SpkDocViewerFragment

class SpkDocViewerFragment : BaseFragment() {

    /**
     * The repository is injected lazily by Koin, on first use inside the download.
     */
    private val spkApi: SpkRemoteRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_spk_doc_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val urlPdf = arguments?.getString("urlPdf")
        val vinNumber = arguments?.getString("vin")

        Logger.log(">>>>>>> $urlPdf")

        launch {
            withContext(Dispatchers.IO) {
                try {
                    // A random UUID name never matches an earlier file, so only VIN-named files
                    // can be reused.
                    val file = File(activity?.cacheDir, vinNumber ?: UUID.randomUUID().toString())
                    // A file that exists is trusted as complete, because failed downloads are
                    // deleted below.
                    if (!file.exists()) {
                        Logger.log("File not exist ${file.absolutePath}")
                        // A missing urlPdf throws here, and the outer catch turns that into the
                        // error message.
                        val body = spkApi.downloadPdf(urlPdf!!)
                        try {
                            // Nested use blocks close the stream and the response body even when
                            // copying fails.
                            body.use {
                                BufferedInputStream(body.byteStream()).use { bis ->
                                    FileOutputStream(file).use { out ->
                                        bis.copyTo(out)
                                        out.flush()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // The partial file is removed so the exists check above will not reuse
                            // a truncated PDF.
                            file.delete()
                            // Rethrowing lets the outer handler log the error and show the
                            // message.
                            throw e
                        }
                    }

                    // The view can only be touched on the main thread, while this code runs on the
                    // IO dispatcher.
                    requireActivity().runOnUiThread {
                        requireView().findViewById<PDFView>(R.id.pdf_view).run {
                            V0(file)
                                .X0()
                        }
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    // The error message is also posted to the UI thread, because this catch still
                    // runs on IO.
                    requireActivity().runOnUiThread {
                        showErrorMessage("File tidak ditemukan, silahkan coba lagi nanti")
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * These keys must match the ones read in onViewCreated, or the download gets a null URL.
         */
        fun newInstance(urlPdf: String, vinNumber: String): SpkDocViewerFragment {
            val bundle = bundleOf(
                "urlPdf" to urlPdf,
                "vin" to vinNumber
            )

            return SpkDocViewerFragment().apply {
                arguments = bundle
            }
        }
    }
}
