// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

/** The named parts of a multipart/form-data body, each as bytes. */
internal fun parseMultipart(contentType: String, body: ByteArray): Map<String, ByteArray> {
    if (!contentType.startsWith("multipart/form-data", ignoreCase = true)) bad("Expected a multipart/form-data body")
    val boundary = Regex("boundary=(\"?)([^\";]+)\\1", RegexOption.IGNORE_CASE).find(contentType)?.groupValues?.get(2)
        ?: bad("The multipart body has no boundary")
    // ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
    val text = String(body, Charsets.ISO_8859_1)
    val parts = LinkedHashMap<String, ByteArray>()
    for (chunk in text.split("--$boundary").drop(1)) {
        if (chunk.startsWith("--")) break
        val part = chunk.removePrefix("\r\n").removePrefix("\n")
        val split = Regex("\r?\n\r?\n").find(part) ?: continue
        val headers = part.substring(0, split.range.first)
        val data = part.substring(split.range.last + 1).removeSuffix("\n").removeSuffix("\r")
        val disposition = headers.lines().firstOrNull { it.startsWith("content-disposition:", ignoreCase = true) } ?: continue
        val name = Regex("""(?:^|[;\s])name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
        parts[name] = data.toByteArray(Charsets.ISO_8859_1)
    }
    return parts
}
