// Part of the backend stand-in (stubs/server): reads a multipart/form-data body into text fields
// and file parts.
package stubserver

import com.google.gson.JsonObject

object Multipart {
    fun parse(raw: ByteArray, contentType: String, fields: JsonObject, files: MutableMap<String, Pair<String, ByteArray>>) {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: throw StubServer.ApiError(400, "multipart without boundary")
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip.
        val text = String(raw, Charsets.ISO_8859_1)
        for (chunk in text.split("--$boundary")) {
            if (chunk.startsWith("--") || chunk.isBlank()) continue
            val part = chunk.removePrefix("\r\n").removeSuffix("\r\n")
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n", "").toByteArray(Charsets.ISO_8859_1)
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: continue
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (filename != null) files[name] = filename to content
            else fields.addProperty(name, String(content, Charsets.UTF_8))
        }
    }
}
