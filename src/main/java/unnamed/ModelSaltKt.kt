package unnamed

import id.co.sellara.mitsubishimotors.network.model.ModelSalt

import java.util.ArrayList

/**
 * Builds the signature from the salt list through SaltHasher.
 */
fun ArrayList<ModelSalt>.toSaltString(): String {
    return SaltHasher.createSignature(this)
}

/** The same signature for a read-only list (sorted in a copy). */
fun List<ModelSalt>.toSaltString(): String = ArrayList(this).toSaltString()
