/*
 * Holds the form state for creating a user (id 0) or editing one, loading the existing user
 * through the session when id is nonzero and copying its fields into the form. Saving and deleting
 * go through act, which runs one labelled action at a time, puts any exception message in error
 * and clears busy afterwards. A successful save or delete reloads the shared user list and sets
 * done.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.core.NpmClient
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.core.UserPermissions
import io.github.galtetor.npmmobile.core.UserRequest
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import kotlinx.coroutines.launch

class UserEditorViewModel(val graph: AppGraph, val id: Int) : ViewModel() {
    var user by mutableStateOf<User?>(null)
    /**
     * Starts true for an existing user, so the form shows loading before init calls load; a new
     * user with id 0 never loads.
     */
    var loading by mutableStateOf(id != 0)
    var loadError by mutableStateOf<String?>(null)
    var name by mutableStateOf("")
    var nickname by mutableStateOf("")
    var email by mutableStateOf("")
    var admin by mutableStateOf(false)
    var disabled by mutableStateOf(false)
    var password by mutableStateOf("")
    var permissions by mutableStateOf(UserPermissions(visibility = "user"))
    var busy by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null)
    var message by mutableStateOf<String?>(null)
    var showErrors by mutableStateOf(false)
    var done by mutableStateOf(false)

    init {
        if (id != 0) load()
    }

    fun load() {
        loading = true
        loadError = null
        viewModelScope.launch {
            try {
                user = graph.session.call { it.call("GET", "users/$id?expand=permissions", true, User.serializer()) }
                user?.let { u ->
                    name = u.name; nickname = u.nickname; email = u.email; admin = u.isAdmin; disabled = u.isDisabled
                    // Keeps the default user-visibility permissions when the server returns none.
                    permissions = u.permissions ?: permissions
                }
            } catch (e: Exception) { loadError = e.message } finally { loading = false }
        }
    }

    /** Runs [block] as a single busy action labelled [label]; ignored while another action is running. */
    fun act(label: String, block: suspend (NpmClient) -> Unit) {
        // A second action started while one is running is dropped, not queued.
        if (busy != null) return
        busy = label
        error = null
        viewModelScope.launch {
            try {
                graph.session.call(block)
            } catch (e: Exception) {
                error = e.message
            } finally {
                busy = null
            }
        }
    }

    fun save(body: UserRequest) {
        act("Saving\u2026") { api ->
            val saved = if (id == 0) api.createUser(body) else api.updateUser(id, body)
            // Uses the form's admin flag, so permissions are sent only when the user is saved as a
            // non-admin.
            if (!admin) {
                api.setUserPermissions(saved.id, permissions)
            }
            // Refreshes the session's copy only when the signed-in user saved their own record,
            // e.g. saved.id 5 and session user id 5.
            graph.session.state.value.let { if (it is SessionState.SignedIn && saved.id == it.user?.id) graph.session.updateUser(saved) }
            graph.repository.users.load()
            // Reached only if every call above succeeded; any exception goes to error through act
            // and leaves done false.
            done = true
        }
    }

    fun delete() {
        act("Deleting\u2026") { api ->
            api.deleteUser(id)
            graph.repository.users.load()
            done = true
        }
    }
}
