/*
 * Wraps a content or file Uri as an OkHttp request body that streams the bytes from the
 * ContentResolver into the sink when written, without loading them first. The media type comes
 * from the companion resolver, and the length is reported as unknown.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.source

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class UriRequestBody(private val context: Context, private val uri: Uri) : RequestBody() {

    override fun contentType(): MediaType? {
        val mimeType = MimeTypeResolver.getMimeType(context, uri)
        return if (mimeType != null) mimeType.toMediaTypeOrNull() else null
    }


    /**
     * A new stream is opened on every call, so each write reads the content afresh, and use closes
     * the source once the copy ends.
     */
    override fun writeTo(sink: BufferedSink) {
        val inputStream = context.contentResolver.openInputStream(uri)
        // Stream the content behind the uri straight into the request sink
        inputStream!!.source().use { source -> sink.writeAll(source) }
    }



    companion object MimeTypeResolver {
        fun getMimeType(context: Context, uri: Uri): String? {
            // content: uris ask the provider for the type, and file: uris map the lowercased
            // extension through MimeTypeMap. Any other scheme yields null, so the body has no
            // Content-Type.
            return when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    context.contentResolver.getType(uri)
                }
                ContentResolver.SCHEME_FILE -> {
                    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US))
                }
                else -> null
            }
        }
    }

    /**
     * -1 is OkHttp's value for an unknown length.
     */
    override fun contentLength(): Long {
        return -1
    }
}
