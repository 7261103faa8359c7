package unnamed

import com.bumptech.glide.request.RequestOptions

/** Glide's request options under the name the screens use; a [RequestOptions] is its own builder. */
typealias RequestOptionsBuilder = RequestOptions

fun RequestOptions.build(): RequestOptions = this

/** Glide's request listener and target under the names the push service uses. */
typealias ResourceLoadListener<R> = com.bumptech.glide.request.RequestListener<R>
typealias ResourceTarget<R> = com.bumptech.glide.request.target.Target<R>
