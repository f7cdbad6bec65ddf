/*
 * Drives a sign-in form for an NPM admin server. Compose state holds the fields, and getters
 * derive validation and insecure-HTTP checks from them. submit runs the password step, or the
 * two-factor step once a challenge is set. The password step may stop early to ask for
 * local-network access. Otherwise it creates a client, checks health and setup, then logs in. A
 * TwoFactorRequired result stores the challenge, so the next submit sends the code through the
 * same client. finish hands the token to the session and resets the form, while busy blocks
 * re-entry until each job ends.
 */
package io.github.galtetor.npmmobile.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.AuthToken
import io.github.galtetor.npmmobile.core.HealthStatus
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmException
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.Account
import io.github.galtetor.npmmobile.data.SessionManager
import io.github.galtetor.npmmobile.data.completeSignIn
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.toUiError
import java.net.InetAddress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * account prefills server, email and remember. needsLocalNetwork is checked before any request is
 * made, and localNetworkMissing is consulted only after a network failure.
 */
class LoginViewModel(
    private val session: SessionManager,
    private val account: Account?,
    private val needsLocalNetwork: suspend (ServerAddress) -> Boolean,
    private val localNetworkMissing: () -> Boolean,
) : ViewModel() {
    var server by mutableStateOf(account?.server.orEmpty())
    var email by mutableStateOf(account?.email.orEmpty())
    var password by mutableStateOf("")
    var code by mutableStateOf("")
    /**
     * Starts true only when the saved account already holds an encrypted password.
     */
    var remember by mutableStateOf(account?.passwordEnc != null)
    // Sending a password over plain HTTP to a non-local host needs a deliberate opt-in.
    var allowInsecure by mutableStateOf(false)

    /**
     * Holds the progress text; while it is non-null a job is running and submit returns at once.
     */
    var busy by mutableStateOf<String?>(null)
        private set
    internal var error by mutableStateOf<UiError?>(null)
    /**
     * A non-null value switches submit into two-factor mode; it is set from TwoFactorRequired and
     * cleared in finish.
     */
    var challenge by mutableStateOf<String?>(null)
    var health by mutableStateOf<HealthStatus?>(null)
    /** True once Sign in is tapped; gates the field errors. */
    var showErrors by mutableStateOf(false)
    // Set when the server needs local-network access before sign-in can go on.
    var askLocalNetwork by mutableStateOf(false)
    var offerLocalNetwork by mutableStateOf(false)
    var localNetworkDenied by mutableStateOf(false)
    /**
     * Kept across steps because loginWith2fa must run on the same client that received the
     * challenge.
     */
    private var client: NpmClient? = null
    var job: Job? = null
        private set

    // A plain-HTTP address needs consent unless the host is local: localhost, a local domain suffix,
    // or an IP literal that is loopback, LAN or in 100.64.0.0/10.
    val needsInsecureConsent: Boolean get() {
        val address = ServerAddress.parse(server) ?: return false
        if (address.baseUrl.scheme == "https") return false
        val host = address.baseUrl.host.lowercase().trim('[', ']')
        if (host == "localhost" || host.endsWith(".local") || host.endsWith(".lan") ||
            host.endsWith(".home.arpa") || host.endsWith(".internal")) return false
        // The host is lowercased above, so an IPv6 literal such as "fe80::1" passes this character
        // check.
        val literal = (':' in host && host.all { it.isDigit() || it == '.' || it == ':' || it in 'a'..'f' }) ||
            (Validation.ipv4.matches(host.trim()))
        if (!literal) return true
        // If parsing fails, addr is null and the host counts as non-local, so consent is required.
        val addr = runCatching { InetAddress.getByName(host) }.getOrNull()
        val local = addr != null && (addr.isLoopbackAddress || addr.isLanAddress ||
            (addr.address.size == 4 && addr.address[0].toInt() and 0xFF == 100 && addr.address[1].toInt() and 0xC0 == 0x40))
        return !local
    }

    // Field errors, shown only after Sign in has been tapped.
    val serverError: String? get() {
        if (!showErrors) return null
        return if (server.isBlank()) "Enter the address of your NPM admin UI"
        else if (ServerAddress.parse(server) == null) "Not a valid address" else null
    }
    val emailError: String? get() = if (showErrors) Validation.emailError(email) else null
    val passwordError: String? get() = if (showErrors && password.isEmpty()) "Enter your password" else null

    fun submit() {
        if (busy != null) return
        val pending = challenge
        if (pending != null) {
            val address = ServerAddress.parse(server) ?: return
            val active = client ?: return
            // Whitespace is dropped, so "123 456" counts as 6 characters; any length from 6 to 8
            // passes.
            val typedCode = code.filterNot { it.isWhitespace() }
            if (typedCode.length !in 6..8) { error = UiError("Enter the 6-digit code from your authenticator app or an 8-character backup code."); return }
            error = null
            job = viewModelScope.launch {
                try {
                    busy = "Verifying code…"
                    val token = active.loginWith2fa(pending, typedCode)
                    finish(address, token, true)
                } catch (e: Exception) {
                    // Cancellation is rethrown so a cancelled job never shows up as a form error;
                    // busy is still cleared in finally.
                    if (e is CancellationException) throw e
                    error = e.toUiError()
                } finally {
                    busy = null
                }
            }
            return
        }
        // Must be set before the checks below, since the error getters return null until it is
        // true.
        showErrors = true
        if (emailError != null || passwordError != null || serverError != null) return
        if (needsInsecureConsent && !allowInsecure) {
            error = UiError("Confirm that you want to send your password over unencrypted HTTP, or use https://.")
            return
        }
        val typed = ServerAddress.parse(server) ?: return
        error = null
        offerLocalNetwork = false
        job = viewModelScope.launch {
            try {
                busy = "Checking server…"
                // Ask for local-network access first when this address needs it.
                if (needsLocalNetwork(typed)) { askLocalNetwork = true; return@launch }
                // The client is stored so a later two-factor submit can reuse it.
                val c = session.newClient(typed, null).also { client = it }
                val status = c.health()
                health = status
                // A server that is not set up is turned into an exception, so it reaches the same
                // catch and error display as other failures.
                if (!status.setup) throw NpmException.NotNpm("This NPM instance isn't set up yet. Finish the first-run setup in its web UI.", null)
                busy = "Signing in…"
                when (val result = c.login(email.trim(), password)) {
                    is NpmClient.LoginResult.Success -> finish(typed, result.token, false)
                    is NpmClient.LoginResult.TwoFactorRequired -> { challenge = result.challengeToken; code = "" }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                error = e.toUiError()
                // A network failure may come from missing local-network access, so offer that way out.
                if (e is NpmException.Network && localNetworkMissing()) offerLocalNetwork = true
            } finally {
                busy = null
            }
        }
    }

    suspend fun finish(address: ServerAddress, token: AuthToken, twoFactor: Boolean) {
        busy = "Loading your account…"
        // The password is passed on only if remember is on and the sign-in did not go through
        // two-factor; the code path calls finish with true, so nothing is saved there.
        val savedPassword = password.takeIf { remember && !twoFactor }
        session.completeSignIn(address, token, health, savedPassword, email.trim())
        // The form starts over for the next sign-in on this screen, e.g. after signing out.
        server = account?.server.orEmpty()
        email = account?.email.orEmpty()
        password = ""
        challenge = null
        health = null
        showErrors = false
        remember = account?.passwordEnc != null
    }
}

/** A private (RFC 1918), link-local or unique-local (fc00::/7) address. */
val InetAddress.isLanAddress: Boolean
    get() = isSiteLocalAddress || isLinkLocalAddress || (address.size == 16 && address[0].toInt() and 0xFE == 0xFC)
