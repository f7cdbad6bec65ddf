/*
 * Holds the account settings form state and runs each account request for the signed-in user. The
 * fields are Compose state seeded from the passed user, and the two-factor status is fetched once
 * at creation. Requests go through act, which takes the user id from the live session, lets only
 * one request run at a time through busy, and stores failures in error; the extension functions in
 * the other settings files build on it.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.TwoFactorSetup
import io.github.galtetor.npmmobile.core.TwoFactorStatus
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.toUiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Account settings: edit name/nickname/email, change the password, and manage two-factor
 * authentication. All calls act on the signed-in user's own id.
 */
class ProfileViewModel(
    val graph: AppGraph,
    user: User?,
) : ViewModel() {

    /**
     * This is read from the session on every access, so it becomes null once the state is not
     * SignedIn, and actions then do nothing.
     */
    val me: User? get() = (graph.session.state.value as? SessionState.SignedIn)?.user

    var name by mutableStateOf(user?.name.orEmpty())
    var nickname by mutableStateOf(user?.nickname.orEmpty())
    var email by mutableStateOf(user?.email.orEmpty())

    var currentPassword by mutableStateOf("")
    var newPassword by mutableStateOf("")
    var confirmPassword by mutableStateOf("")

    var twoFactor by mutableStateOf<TwoFactorStatus?>(null)
    var setup by mutableStateOf<TwoFactorSetup?>(null)
    var setupCode by mutableStateOf("")
    var backupCodes by mutableStateOf<List<String>?>(null)

    /**
     * This is non-null while a request runs; act and setRemember refuse to start another, dropping
     * the call rather than queueing it.
     */
    var busy by mutableStateOf<String?>(null) // label when working
        private set
    internal var error by mutableStateOf<UiError?>(null)
        private set
    var message by mutableStateOf<String?>(null)

    init {
        me?.let { u ->
            viewModelScope.launch {
                // A failure is swallowed here, which leaves twoFactor null.
                runCatching { graph.session.call { client -> client.twoFactorStatus(u.id) } }.onSuccess { twoFactor = it }
            }
        }
    }

    fun act(label: String, block: suspend NpmClient.(Int) -> Unit) {
        val u = me ?: return
        if (busy != null) return
        busy = label
        error = null
        viewModelScope.launch {
            try {
                graph.session.call { client -> client.block(u.id) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.toUiError()
            } finally {
                // This clears busy on success, failure and cancellation.
                busy = null
            }
        }
    }

    fun setRemember(password: String?) {
        // Turning the option off needs no check and ignores busy.
        if (password == null) {
            graph.session.setRememberPassword(null)
            message = "Password no longer kept on this device"
            return
        }
        val account = (graph.session.state.value as? SessionState.SignedIn)?.account ?: return
        if (busy != null) return
        busy = "Checking password…"
        error = null
        viewModelScope.launch {
            // Confirm the password before keeping it.
            try {
                // If verification throws, setRememberPassword is skipped and the password is not
                // kept.
                graph.session.verifyPassword(account, password)
                graph.session.setRememberPassword(password)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.toUiError()
            } finally {
                busy = null
            }
        }
    }
}
