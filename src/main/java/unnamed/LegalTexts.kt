/*
 * Holds three short HTML snippets as raw strings. trimIndent drops the shared leading indent and
 * the first and last blank lines, so each snippet begins at its h3 heading.
 */
package unnamed

/**
 * The legal pages the settings screen opens in the HTML viewer.
 */
object LegalTexts {
    val termsOfService = """
        <h3>Syarat dan Ketentuan</h3>
        <p>Dengan menggunakan aplikasi ini Anda menyetujui syarat dan ketentuan penggunaan layanan.</p>
    """.trimIndent()

    val privacyPolicy = """
        <h3>Kebijakan Privasi</h3>
        <p>Data pribadi yang Anda berikan hanya digunakan untuk memberikan layanan di aplikasi ini.</p>
    """.trimIndent()

    val companyProfile = """
        <h3>Tentang Kami</h3>
        <p>Aplikasi layanan pelanggan untuk pemilik kendaraan.</p>
    """.trimIndent()
}
