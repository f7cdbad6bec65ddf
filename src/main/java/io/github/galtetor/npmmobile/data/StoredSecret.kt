package io.github.galtetor.npmmobile.data

/** Decrypt the account's API token. */
internal suspend fun SessionManager.storedToken(fresh: Account): String? =
    fresh.tokenEnc?.let { store.crypto.decrypt(it) }

/** Decrypt this account's saved password, null if absent. */
internal suspend fun SessionManager.storedPassword(fresh: Account): String? =
    fresh.passwordEnc?.let { store.crypto.decrypt(it) }
