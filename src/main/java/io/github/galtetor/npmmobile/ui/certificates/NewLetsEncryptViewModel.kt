/*
 * Backs the form for requesting a new Let's Encrypt certificate. The UI fills in the domains and
 * the SslForm options, which start preset to request a new certificate. create builds
 * LetsEncryptOptions, sends the request through graph.session, stores the returned certificate in
 * created and refreshes the certificate list. checkReachability runs a separate server test for
 * the same domains. Both launch on viewModelScope, put non-cancellation failures into error and
 * clear busy when they finish.
 */
package io.github.galtetor.npmmobile.ui.certificates

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.CertificateRef
import io.github.galtetor.npmmobile.core.LetsEncryptOptions
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.hosts.SslForm
import io.github.galtetor.npmmobile.ui.toUiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal class NewLetsEncryptViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * Starts with one empty entry, so the form shows a single blank domain field.
     */
    var domains by mutableStateOf(listOf(""))
    val options = SslForm().apply { certificate = CertificateRef.RequestNew }
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<UiError?>(null)
    var showErrors by mutableStateOf(false)
    var reachability by mutableStateOf<Map<String, String>?>(null)
    var created by mutableStateOf<Certificate?>(null)

    /**
     * An empty list gets its own message. Otherwise the first domain that Validation.domainError
     * rejects sets the error, and null means every domain passes.
     */
    val domainsError: String?
        get() = when {
            domains.isEmpty() -> "Add at least one domain"
            else -> domains.firstNotNullOfOrNull { Validation.domainError(it) }
        }

    fun create() {
        viewModelScope.launch {
            // propagation must parse as a positive integer: "120" gives 120, while "0" or "abc"
            // gives null.
            try {
                // DNS settings are only sent when the DNS challenge is enabled
                val leOptions = LetsEncryptOptions(
                    options.dnsChallenge,
                    options.dnsProvider.takeIf { options.dnsChallenge },
                    options.dnsCredentials.takeIf { options.dnsChallenge },
                    options.propagation.toIntOrNull()?.takeIf { options.dnsChallenge && it > 0 },
                    options.keyType,
                )
                created = graph.session.call { it.requestLetsEncrypt(domains, leOptions) }
                // Runs only after the request succeeds, so a failed request leaves created and the
                // list untouched.
                graph.repository.certificates.refresh()
            } catch (e: Exception) {
                // Rethrown so cancellation ends the coroutine instead of being shown as an error.
                if (e is CancellationException) throw e
                error = e.toUiError()
            } finally {
                busy = null
            }
        }
    }

    fun checkReachability() {
        viewModelScope.launch {
            try {
                // The returned map replaces any earlier result; on failure the previous map stays.
                reachability = graph.session.call { it.testReachability(domains) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                error = e.toUiError()
            } finally {
                busy = null
            }
        }
    }
}
