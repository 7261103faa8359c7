package unnamed

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The parts of a multipart request (warranty activation, add/edit vehicle): plain-text fields and an image file. */
object RequestEncoder {

    fun createTextRequestBody(text: String): RequestBody = text.toRequestBody("text/plain".toMediaTypeOrNull())

    fun createImageRequestBody(path: String): RequestBody = File(path).asRequestBody("image/*".toMediaTypeOrNull())
}

fun String.createTextRequestBody(): RequestBody = RequestEncoder.createTextRequestBody(this)

fun String.createImageRequestBody(): RequestBody = RequestEncoder.createImageRequestBody(this)
