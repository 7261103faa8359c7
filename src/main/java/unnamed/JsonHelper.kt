package unnamed

import id.co.sellara.mitsubishimotors.network.model.ModelSalt

/** The request signature ("salt") of a list of parameters, as SaltHasher computes it. */
object JsonHelper {

    fun toSaltString(salt: List<ModelSalt>): String = SaltHasher.createSignature(ArrayList(salt))
}
