// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** RFC 6238 time-based one-time codes and the random strings the stand-in hands out. */
internal object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    private const val BACKUP_ALPHABET = "abcdefghjkmnpqrstuvwxyz23456789"
    val random = SecureRandom()

    fun newSecret(): String = encode(ByteArray(20).also(random::nextBytes))

    /** An 8-character code without look-alike letters. */
    fun backupCode(): String = String(CharArray(8) { BACKUP_ALPHABET[random.nextInt(BACKUP_ALPHABET.length)] })

    /** An opaque URL-safe token of 32 random bytes. */
    fun token(): String =
        java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    fun code(key: ByteArray, counter: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array())
        val offset = hash.last().toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
            ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or
            (hash[offset + 3].toInt() and 0xff)
        return (binary % 1_000_000).toString().padStart(6, '0')
    }

    /** True when [code] is the code of [secret] for the current 30 s step or the one either side. */
    fun verify(secret: String, code: String): Boolean {
        if (code.length != 6 || !code.all(Char::isDigit)) return false
        val step = System.currentTimeMillis() / 1000 / 30
        val key = decode(secret)
        return (-1L..1L).any { code(key, step + it) == code }
    }

    fun encode(bytes: ByteArray): String {
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) {
                out.append(ALPHABET[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        if (bits > 0) out.append(ALPHABET[(buffer shl (5 - bits)) and 31])
        return out.toString()
    }

    fun decode(text: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in text.uppercase()) {
            if (c == '=' || c.isWhitespace() || c == '-') continue
            val v = ALPHABET.indexOf(c)
            require(v >= 0) { "Not a base32 secret" }
            buffer = (buffer shl 5) or v
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}
