package io.github.galtetor.npmmobile.ui.access

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.AccessListClientRequest
import io.github.galtetor.npmmobile.core.AccessListItemRequest
import io.github.galtetor.npmmobile.core.AccessListRequest
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.data.AppGraph
import kotlinx.coroutines.launch

/**
 * Add / edit one access list: its name, satisfy and pass-auth flags, its username/password list
 * and its client allow/deny list. An [id] of 0 means a new list.
 */
class AccessListEditorViewModel(private val graph: AppGraph, val id: Int) : ViewModel() {
    /**
     * An existing list starts in the loading state so an empty form is never shown before the
     * fetch finishes.
     */
    var loading by mutableStateOf(id != 0); private set
    var loadError by mutableStateOf<String?>(null); private set

    var name by mutableStateOf("")
    var satisfyAny by mutableStateOf(false)
    var passAuth by mutableStateOf(false)

    /** Working copies of the sub-sections. */
    val items = mutableStateListOf<AuthItemForm>()
    val clients = mutableStateListOf<ClientRuleForm>()

    /** How many hosts use this list. */
    var usedBy by mutableIntStateOf(0); private set

    /** Submit-time state: [busy] names the running operation (`null` when idle), [error] is the
     * last failure, [showErrors] reveals inline field errors, and [done] signals completion. */
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null); private set
    var showErrors by mutableStateOf(false); private set
    var done by mutableStateOf(false); private set

    /** Snapshot of the form right after loading (or at creation), used to detect unsaved
     * changes. Null while an existing list is still loading. */
    var initial: String? = null; private set

    init {
        if (id != 0) {
            loading = true
            loadError = null
            // A failed fetch is caught and turned into loadError with a fallback message, so the
            // screen can show it instead of crashing.
            viewModelScope.launch { runCatching { graph.session.call { it.fetchAccessList(this@AccessListEditorViewModel) } }
                .onSuccess {
                    name = it.name
                    satisfyAny = it.satisfyAny
                    passAuth = it.passAuth
                    // Loaded users are marked isExisting and get only their username; their
                    // password field stays empty.
                    items.clear(); items += it.items.map { a -> AuthItemForm(isExisting = true).apply { username = a.username } }
                    clients.clear(); clients += it.clients.map { c -> ClientRuleForm().apply { directive = c.directive; address = c.address } }
                    // The baseline is taken only after every field is filled, so the loaded values
                    // count as unchanged. Taking it earlier would flag every opened list as
                    // edited.
                    usedBy = it.proxyHostCount; loading = false; initial = snapshot()
                }
                .onFailure { loadError = it.message ?: "Could not load the access list."; loading = false }
            }
        } else {
            // A new list's baseline is the empty form, so only the user's own edits count as
            // changes.
            initial = snapshot()
        }
    }

    /** Checks the form, then creates or replaces the list on the server. */
    fun save() {
        showErrors = true
        if (name.isBlank() || items.any { it.username.isBlank() || (!it.isExisting && it.password.isEmpty()) } ||
            clients.any { it.addressError != null }
        ) return
        // An existing user sent with an empty password keeps the password it has.
        val body = AccessListRequest(
            name.trim(), satisfyAny, passAuth,
            items.map { AccessListItemRequest(it.username.trim(), it.password) },
            clients.map { AccessListClientRequest(it.address.trim(), it.directive) },
        )
        act("Saving\u2026") { it.saveAccessList(id, body) }
    }

    fun delete() = act("Deleting\u2026") { it.deleteAccessList(this) }

    /** Runs [call] with [busy] set to [label]; on success reloads the lists and finishes. */
    private fun act(label: String, call: suspend (NpmClient) -> Unit) {
        busy = label
        error = null
        viewModelScope.launch {
            runCatching { graph.session.call(call) }
                .onSuccess { graph.repository.accessLists.load(); done = true }
                .onFailure { error = it.message ?: "Something went wrong." }
            busy = null
        }
    }

    /** A fingerprint of every form field, compared against [initial] to detect edits. */
    fun snapshot(): String = listOf(
        name, satisfyAny, passAuth,
        items.joinToString { "${it.username}|${it.password}" },
        clients.joinToString { "${it.directive}|${it.address}" },
    ).joinToString("§")
}
