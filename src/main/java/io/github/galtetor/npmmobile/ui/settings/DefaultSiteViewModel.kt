/*
 * Loads the default-site setting through the session as soon as the view model is created. It
 * copies the setting's value and its redirect and html meta strings into Compose state for the
 * screen to edit, and sends all three back on save. Loading reports through loading and loadError,
 * and saving through busy, error and saved. redirectError is worked out again on every read.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.toUiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Edits the `default-site` setting: its value plus the redirect/html meta fields. */
class DefaultSiteViewModel(private val graph: AppGraph) : ViewModel() {
    /**
     * Starts true so the screen shows progress before the load started from init finishes.
     */
    private val _loading = mutableStateOf(true)
    var loading: Boolean by _loading

    private val _loadError = mutableStateOf<UiError?>(null)
    internal var loadError: UiError? by _loadError

    /**
     * Holds this default until load replaces it with the server's value.
     */
    var value: String by mutableStateOf("congratulations")
    var redirect by mutableStateOf("")
    var html by mutableStateOf("")

    var busy by mutableStateOf(false)
    internal var error by mutableStateOf<UiError?>(null)
    var saved by mutableStateOf(false)

    init {
        load()
    }

    fun load() {
        _loading.value = true
        _loadError.value = null
        viewModelScope.launch {
            try {
                val settings = graph.session.call { client -> client.getSettings() }
                // If no entry has this id, the exception thrown here becomes loadError.
                val entry = settings.firstOrNull { it.id == "default-site" }
                    ?: throw IllegalStateException("default-site setting missing")
                value = entry.value
                // A meta entry that is absent, not a JSON primitive, or JSON null gives an empty
                // string.
                redirect = (entry.meta["redirect"] as? JsonPrimitive)?.contentOrNull.orEmpty()
                html = (entry.meta["html"] as? JsonPrimitive)?.contentOrNull.orEmpty()
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled scope is not shown as a load error.
                if (e is CancellationException) throw e
                _loadError.value = e.toUiError()
            } finally {
                // Runs on success and failure alike, so the progress state always ends.
                _loading.value = false
            }
        }
    }

    /** With the redirect option chosen, the redirect target must be an absolute http(s) URL. */
    val redirectError: String?
        get() = if (value == "redirect" && !redirect.startsWith("http://") &&
            !redirect.startsWith("https://")
        ) "Enter a full URL (https://…)" else null

    fun save() {
        busy = true
        viewModelScope.launch {
            try {
                graph.session.call { client ->
                    client.updateSetting("default-site", value, redirect, html)
                }
                // Set only when the update call returns without throwing.
                saved = true
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                error = e.toUiError()
            } finally {
                busy = false
            }
        }
    }
}
