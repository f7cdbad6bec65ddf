package io.github.galtetor.npmmobile.ui.access

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.galtetor.npmmobile.core.Validation
import java.net.InetAddress
import java.util.UUID

class ClientRuleForm {
    val id = UUID.randomUUID().toString()
    var directive by mutableStateOf("allow")
    var address by mutableStateOf("")

    /** Address / CIDR / "all" validation; null when the address is valid. */
    val addressError: String?
        get() {
            val a = address.trim()
            if (a == "all") return null

            // IPv4 address or CIDR.
            if (Validation.ipv4Cidr.matches(a)) {
                val ip = a.substringBefore('/')
                return if (ip.split('.').all { it.toInt() in 0..255 })
                    null else "Not a valid IPv4 address"
            }

            // IPv6 address or CIDR: only letters, digits, colons and dots, and it must parse as an address.
            if (a.contains(':')) {
                val core = a.substringBefore('/')
                // Without a slash the prefix defaults to 128, a single host.
                val prefix = a.substringAfter('/', "128").toIntOrNull()
                if (prefix == null || prefix < 0 || prefix > 128 || core.any { !it.isLetterOrDigit() && it != ':' && it != '.' }) return "Not a valid IPv6 address"
                // Any exception from parsing the address part makes it invalid.
                if (runCatching { InetAddress.getByName(core) }.isSuccess) return null
                return "Not a valid IPv6 address"
            }
            return "Use an IP address, a CIDR range (10.0.0.0/8) or \"all\""
        }

}
