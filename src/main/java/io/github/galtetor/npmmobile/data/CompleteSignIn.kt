package io.github.galtetor.npmmobile.data

import io.github.galtetor.npmmobile.core.AuthToken
import io.github.galtetor.npmmobile.core.HealthStatus
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.core.User
import java.util.UUID

/** Builds the client from a fresh token, loads the user, and persists + activates the account. */
internal suspend fun SessionManager.completeSignIn(
    address: ServerAddress,
    token: AuthToken,
    health: HealthStatus?,
    rememberPassword: String?,
    email: String,
): Account {
    val client = newClient(address, token.token)
    // The user fetch runs before anything is stored, so if it throws, no account row is written or
    // activated.
    val user = client.call("GET", "users/me?expand=permissions", true, User.serializer())
    val account = synchronized(store) {
        // Keep the existing id only when BOTH the server address AND the email match; otherwise mint a
        // fresh id -> separate rows/sessions. The API-reported email is preferred; when it is blank the
        // entered email is used.
        val displayEmail = user.email.ifBlank { email }
        val id = store.accounts.value
            .firstOrNull { it.server == address.display && it.email.equals(displayEmail, ignoreCase = true) }
            ?.id ?: UUID.randomUUID().toString()
        // A re-sign-in reuses the id, and the filter below then replaces the old row instead of
        // adding one. A null password overwrites any previously saved one.
        Account(
            id = id,
            server = address.display,
            email = displayEmail,
            name = user.displayName,
            npmVersion = health?.version?.toString(),
            tokenExpires = token.expiresAt?.toEpochMilli(),
            tokenEnc = store.crypto.encrypt(token.token),
            // The password is only stored when one was passed in.
            passwordEnc = rememberPassword?.let { store.crypto.encrypt(it) },
        ).also { created -> store.persist(store.accounts.value.filter { it.id != created.id } + created) }
    }
    // Activated only after the row is persisted, so the active id never points at an unsaved
    // account.
    store.setActive(account.id)
    _state.value = SessionState.SignedIn(account, client, user)
    return account
}
