/*
 * Holds the method, headers, optional JSON body, URI, timeout, signers and encryption settings for
 * one HTTP call.
 */
package unnamed

import android.net.Uri

import org.json.JSONObject

data class NetworkRequest(
  val requestType: HttpMethod,
  val headers: Map<String, String>,
  val requestBody: JSONObject?,
  val contentType: String,
  val uri: Uri,
  val timeOut: Int,
  val shouldLogRequest: Boolean,
  val interceptors: List<RequestSigner>,
  val networkDataEncryptionKey: EncryptionConfig
)
