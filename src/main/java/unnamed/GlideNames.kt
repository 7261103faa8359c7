package unnamed

import com.bumptech.glide.request.RequestOptions

/** Glide's request options under the name the screens use; a [RequestOptions] is its own builder. */
typealias RequestOptionsBuilder = RequestOptions

fun RequestOptions.build(): RequestOptions = this
