/*
 * Holds the saved accounts and the active account id as StateFlows backed by the "accounts"
 * preferences, which are read only once, at construction. Every write goes to preferences with
 * apply() first and to the flow after, under the instance lock. update and clear are built on
 * persist and setActive, and getActive joins the two flows.
 */
package io.github.galtetor.npmmobile.data

import android.content.Context
import io.github.galtetor.npmmobile.core.NpmJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer

/**
 * The saved sign-ins and which one is active, kept in the "accounts" preferences. Secrets in them
 * are encrypted with [crypto].
 */
class AppStore(context: Context, val crypto: Crypto) {
    private val prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)
    private val serializer = ListSerializer(Account.serializer())

    /**
     * A missing entry, or stored JSON that fails to decode, gives an empty list instead of a
     * crash.
     */
    private val _accounts = MutableStateFlow(
        prefs.getString("accounts", null)?.let { runCatching { NpmJson.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
    )
    val accounts: StateFlow<List<Account>> = _accounts.asStateFlow()

    private val _activeId = MutableStateFlow(prefs.getString("active", null))
    val activeId: StateFlow<String?> = _activeId.asStateFlow()

    /**
     * Returns null when no account is active or when the active id matches no saved account.
     */
    fun getActive(): Account? = accounts.value.find { it.id == activeId.value }

    @Synchronized
    fun setActive(id: String?) {
        prefs.edit().putString("active", id).apply()
        _activeId.value = id
    }

    /** Replaces every saved account with [list]. */
    @Synchronized
    fun persist(list: List<Account>) {
        prefs.edit().putString("accounts", NpmJson.encodeToString(serializer, list)).apply()
        _accounts.value = list
    }

    /**
     * The lock is reentrant, so the nested persist call runs under the same lock. An id that
     * matches nothing leaves the list unchanged, but the list is still written again.
     */
    @Synchronized
    fun update(id: String, transform: (Account) -> Account) =
        persist(accounts.value.map { if (it.id == id) transform(it) else it })

    /** Signs the active account out on this device: its secrets go and no account is active. */
    @Synchronized
    fun clear() {
        // The account entry stays in the list; only its token, expiry and password are removed.
        activeId.value?.let { id -> update(id) { it.copy(tokenEnc = null, tokenExpires = null, passwordEnc = null) } }
        setActive(null)
    }
}
