package io.github.galtetor.npmmobile.ui.access

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.data.AppGraph
import kotlinx.coroutines.launch

/**
 * Add / edit one access list: its name, satisfy and pass-auth flags, its username/password list
 * and its client allow/deny list. An [id] of 0 means a new list.
 */
internal class AccessListEditorViewModel(private val graph: AppGraph, val id: Int) : ViewModel() {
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
    private var initial: String? = null

    init {
        if (id != 0) {
            loading = true
            loadError = null
            // A failed fetch is caught and turned into loadError with a fallback message, so the
            // screen can show it instead of crashing.
            viewModelScope.launch { runCatching { graph.repository.withClient { it.fetchAccessList(this@AccessListEditorViewModel) } }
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

    /** A fingerprint of every form field, compared against [initial] to detect edits. */
    private fun snapshot(): String = listOf(
        name, satisfyAny, passAuth,
        items.joinToString { "${it.username}|${it.password}" },
        clients.joinToString { "${it.directive}|${it.address}" },
    ).joinToString("§")
}
