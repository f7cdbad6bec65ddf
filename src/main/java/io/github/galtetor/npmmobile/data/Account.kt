package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.ServerAddress
import kotlinx.serialization.Serializable

/** One sign-in account. [name] defaults to empty. */
@Serializable
data class Account(
    val id: String,
    val server: String,   // stored server address, parsed by [address]
    val email: String,
    val name: String = "",
    /** npm server version; null if unknown. */
    val npmVersion: String? = null,
    /** Token expiry; null if unknown. */
    val tokenExpires: Long? = null,
    /** Encrypted token and optional encrypted password. */
    val tokenEnc: String? = null,
    val passwordEnc: String? = null,
) {
    /** Parsed server address. */
    val address: ServerAddress
        get() = checkNotNull(ServerAddress.parse(server)) { "Stored server address is invalid: $server" }

    /** Host, with the port unless it is 80 or 443. */
    val host: String
        get() {
            // Reading address throws IllegalStateException when the stored server string does not
            // parse.
            val h = address.baseUrl.host
            val p = address.baseUrl.port
            // Ports 80 and 443 are dropped whatever the scheme, so http on 443 also shows no port.
            // Port 8443 gives "host:8443".
            return h + (if (p == 80 || p == 443) "" else ":$p")
        }
}
