package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.AuthToken
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.NpmException
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.core.User
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.time.Duration

/**
 * Owns the lifecycle of the active session and keeps its [NpmClient] usable.
 *
 * A cached token is used as-is. Without one, or whenever a token is rejected, it logs back in with the
 * account's stored password. If that fails, the user is sent to the sign-in prompt
 * ([SessionState.NeedsSignIn]) rather than a dead end.
 *
 * Crypto and storage round-trips run on [background].
 */
class SessionManager(
    internal val store: AppStore,
    private val http: OkHttpClient,
    internal val scope: CoroutineScope,
) {
    // Dispatcher for the blocking crypto / storage work that re-logins and token saves do, keeping them
    // off every caller's thread.
    internal val background: CoroutineDispatcher = Dispatchers.Default

    // Time of the last [validate] call.
    @Volatile var lastValidated = 0L
        private set

    // Tokens are renewed once less than this remains before they expire.
    private val renewBefore = Duration.ofHours(12)

    // Wall-clock time in milliseconds.
    internal val clock: () -> Long = { System.currentTimeMillis() }

    /** The current session state. */
    internal val _state = MutableStateFlow<SessionState>(SessionState.Starting)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /**
     * Serializes re-authentication and token renewal, so no two token rotations run concurrently.
     */
    private val authLock = Mutex()

    /** Loads the active account at app start. */
    fun start() {
        scope.launch(background) { activateActive() }
    }

    /** Ends the session on this device and goes back to the blank sign-in screen. */
    fun signOut() {
        store.clear()
        _state.value = SessionState.NoAccount
    }

    /** Removes a saved sign-in. */
    fun forget(account: Account) {
        scope.launch(background) { switchAndRemove(account.id) }
    }

    /** Checks [password] against the server by signing in with it; throws when it is refused. */
    suspend fun verifyPassword(account: Account, password: String) {
        val result = newClient(account.address, null).login(account.email, password)
        if (result !is NpmClient.LoginResult.Success) throw NpmException.Unauthorized("This password can't renew sessions for an account with 2FA.")
    }

    /** Tries to make [account] the active, usable session. */
    suspend fun activate(account: Account?) {
        if (account == null) {
            _state.value = SessionState.NoAccount; return
        }
        val token = account.tokenEnc?.let { store.crypto.decrypt(it) }
        when {
            // A cached token is used as-is.
            token != null -> {
                _state.value = SessionState.SignedIn(account, newClient(account.address, token), null)
                // Runs after SignedIn is published, because renewIfNeeded only acts on that state.
                // This is where an expired cached token gets caught.
                validate()
            }
            // No usable token; try to log in afresh with the stored password. If that fails, fall back
            // to the password screen.
            else -> if (!silentSignIn(account)) _state.value = SessionState.NeedsSignIn(account, null)
        }
    }

    /**
     * Runs [call] against the active client, recovering from an expired session: when the request is
     * rejected as unauthorized, it re-authenticates and retries once. If re-authentication fails, the
     * session ends and the original error is rethrown. Throws [NpmException.Unauthorized] when not
     * signed in.
     */
    suspend fun <T> call(call: suspend (NpmClient) -> T): T {
        // Captured once, so the retry and endSession act on this account even if the state changes
        // meanwhile.
        val snapshot = _state.value as? SessionState.SignedIn
            ?: throw NpmException.Unauthorized("Not signed in.", null)
        return try {
            call(snapshot.client)
        } catch (e: NpmException.Unauthorized) {
            if (reauthenticate(snapshot.account, snapshot.client)) {
                // reauthenticate swapped the token inside this same client object, so the retry
                // reuses it. A second Unauthorized is not caught and reaches the caller.
                call(snapshot.client)     // token replaced — retry once
            } else {
                endSession(snapshot.account, "Your session expired. Please sign in again.")
                throw e
        }}
    }

    /** Clears the account's token and shows the password screen for [account], with [error] if any. */
    private fun endSession(account: Account, error: String?) {
        // Forget the stored token
        store.update(account.id) { it.copy(
            tokenEnc = null,
            tokenExpires = null
        ) }
        val value = _state.value
        val current = (value as? SessionState.SignedIn)?.account?.id
            ?: (value as? SessionState.NeedsSignIn)?.account?.id
        // The stored token is cleared above regardless. Only the visible state is left alone when
        // another account is now active.
        if (current != account.id) return     // switched accounts meanwhile — don't disturb the new one
        _state.value = SessionState.NeedsSignIn(
            account = store.accounts.value.find { it.id == account.id } ?: account,
            reason = error,
        )
    }

    internal fun newClient(address: ServerAddress, token: String?) = NpmClient(address, http, token)

    // Re-authenticates against NPM for the account that matches by `id`, updating [client]'s token.
    // Serialized behind [authLock]; returns false if it can't get a usable session by any means.
    private suspend fun reauthenticate(account: Account, client: NpmClient): Boolean {
        return authLock.withLock {
            // Resolve the *current* persisted record — it may carry a newer password/token than the
            // caller's snapshot, and a concurrent re-auth for this account may have just landed ours in it.
            val record = store.accounts.value.find { it.id == account.id } ?: return false
            // If a newer, unexpired token has been stored meanwhile, adopt it.
            val currentToken = withContext(background) { record.tokenEnc?.let { store.crypto.decrypt(it) } }
            // Adopts the stored token only if it differs from the one just rejected, so a failed
            // token is never retried. A missing expiry counts as never expiring.
            if (currentToken != null && currentToken != client.token &&
                (record.tokenExpires ?: Long.MAX_VALUE) > clock())
            {
                client.token = currentToken; return true
            }
            // Otherwise log in afresh with the account's stored password; without one we give up.
            val password = withContext(background) { record.passwordEnc?.let { store.crypto.decrypt(it) } } ?: return false
            // Thrown errors and non-Success results both end as false.
            val loginResult = runCatching { newClient(record.address, null).login(record.email, password) }.getOrNull()
            val success = loginResult as? NpmClient.LoginResult.Success ?: return false
            saveToken(record, client, success.token)
            true
        }
    }

    /**
     * Renews the current token once less than [renewBefore] remains before it expires. If the token has
     * already expired, or its renewal is rejected, re-authenticates silently instead and ends the
     * session if that fails.
     */
    private suspend fun renewIfNeeded(signedIn: SessionState.SignedIn) {
        // Without a known expiry there is nothing to compare, so no renewal or re-login happens.
        val expires = signedIn.account.tokenExpires ?: return   // unknown -> trust the cached token
        val remaining = expires - clock()
        // With renewBefore at 12 h (43,200,000 ms), 20 h remaining returns here, 5 h refreshes the
        // token, and a negative remainder re-authenticates.
        if (remaining > renewBefore.toMillis()) return                       // comfortably fresh -> no network
        if (remaining > 0) {
            // Held under authLock so a refresh cannot interleave with a re-login rotating the same
            // client's token. A rejected refresh re-authenticates as an expired token does; any other
            // failure keeps the token, and the next validate tries again.
            try {
                authLock.withLock { val token = signedIn.client.refreshToken(); saveToken(signedIn.account, signedIn.client, token) }
            } catch (_: NpmException.Unauthorized) {
                if (!reauthenticate(signedIn.account, signedIn.client)) endSession(signedIn.account, "Your session expired.")
            } catch (_: NpmException) {}
        } else {
            // Called outside authLock because Mutex is not reentrant and reauthenticate takes the
            // lock itself.
            if (!reauthenticate(signedIn.account, signedIn.client)) endSession(signedIn.account, "Your session expired.")
    }}

    // Writes a freshly-minted token to [account]'s own record and mirrors the updated record into the
    // in-memory session if that account is still the one shown.
    private suspend fun saveToken(account: Account, client: NpmClient, token: AuthToken) {
        // Set first so later requests through this shared client use the new token even before it
        // is persisted.
        client.token = token.token
        withContext(background) {
            store.update(account.id) { it.copy(
                tokenEnc = store.crypto.encrypt(token.token),
                tokenExpires = token.expiresAt?.toEpochMilli()
            ) }
        }
        // Re-reads the record so the session carries the new encrypted token and expiry. It is
        // skipped if another account is now shown.
        store.accounts.value.find { it.id == account.id }?.let {
            (_state.value as? SessionState.SignedIn)?.let { now ->
                if (now.account.id == account.id) _state.value = now.copy(account = it)
            }}
    }

    /** Stores the password for the signed-in account, or forgets it when [password] is null. */
    fun setRememberPassword(password: String?) {
        val signedIn = _state.value as? SessionState.SignedIn ?: return
        // Off the caller's thread: this encrypts and persists the account.
        scope.launch(background) {
            store.update(signedIn.account.id) { it.copy(
                passwordEnc = password?.let { p -> store.crypto.encrypt(p) }
            ) }
        }
    }

    /**
     * Signs in without user input for [account] via [reauthenticate]. Returns false when that fails —
     * caller then falls back to the sign-in screen.
     */
    private suspend fun silentSignIn(account: Account): Boolean {
        val client = newClient(account.address, null)
        if (!reauthenticate(account, client)) return false
        // A true result from reauthenticate means the record was found under the lock. The
        // reloaded record holds the token just saved.
        val record = store.accounts.value.first { it.id == account.id }
        _state.value = SessionState.SignedIn(record, client, null)
        validate()
        return true
    }

    /** Replaces the signed-in session's user with [user], keeping the known permissions when [user]
     *  carries none. Ignored when the session already shows a different user. */
    fun updateUser(user: User) {
        val signedIn = _state.value as? SessionState.SignedIn ?: return
        // A session with no user yet accepts any user. A different user id is ignored.
        if (signedIn.user != null && signedIn.user.id != user.id) return
        val permissions = user.permissions ?: signedIn.user?.permissions
        _state.value = signedIn.copy(user = user.copy(permissions = permissions))
    }


    /** Stamps [lastValidated] and checks the active session in the background, loading its user when it has none. */
    fun validate() {
        // Records when a check was started, not whether renewal succeeded.
        lastValidated = clock()
        scope.launch(background) {
            (_state.value as? SessionState.SignedIn)?.let { signedIn ->
                renewIfNeeded(signedIn)
                // A session taken from a stored account has no user yet: it is loaded as a sign-in does.
                if (signedIn.user == null) runCatching { call { it.call("GET", "users/me?expand=permissions", true, User.serializer()) } }.onSuccess(::updateUser)
            }
        }
    }

}
