package accounts

import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.toSaltString

/** The OTP request signature: SHA-256 hex of the fields sorted by name, joined as k=v&k=v. */
class SignatureRulesTest {
    @Test
    fun otpSignatureIsSortedSha256() {
        val signature = arrayListOf(
            ModelSalt("value", "08123456789"),
            ModelSalt("type", "phone"),
            ModelSalt("flag", "apps")
        ).toSaltString()
        assertEquals("149ac6d84303731007fdbf163f660646c164eb5c5f905a7d66d5cd0edeb0cc86", signature)
    }
}
