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
    private val _loading = mutableStateOf(true)
    var loading: Boolean by _loading
        private set

    private val _loadError = mutableStateOf<UiError?>(null)
    val loadError: UiError? by _loadError

    var value: String by mutableStateOf("congratulations")
    val redirect = mutableStateOf("")
    val html = mutableStateOf("")

    val busy = mutableStateOf(false)
    val error = mutableStateOf<UiError?>(null)
    val saved = mutableStateOf(false)

    init {
        _loading.value = true
        _loadError.value = null
        viewModelScope.launch {
            try {
                val settings = graph.session.call { client -> client.getSettings() }
                // A missing entry is raised as an error, so it shows as a load error rather than
                // leaving the defaults looking loaded.
                val entry = settings.firstOrNull { it.id == "default-site" }
                    ?: throw IllegalStateException("default-site setting missing")
                value = entry.value
                // A missing, non-primitive or JSON-null meta field becomes an empty string, so the
                // text fields never hold null.
                redirect.value = (entry.meta["redirect"] as? JsonPrimitive)?.contentOrNull.orEmpty()
                html.value = (entry.meta["html"] as? JsonPrimitive)?.contentOrNull.orEmpty()
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing the view model ends the load quietly
                // instead of showing it as a load error.
                if (e is CancellationException) throw e
                _loadError.value = e.toUiError()
            } finally {
                // Runs on success, failure and cancellation, so loading never stays stuck on.
                _loading.value = false
            }
        }
    }

    /** With the redirect option chosen, the redirect target must be an absolute http(s) URL. */
    val redirectError: String?
        get() = if (value == "redirect" && !redirect.value.startsWith("http://") &&
            !redirect.value.startsWith("https://")
        ) "Enter a full URL (https://…)" else null

    fun save() {
        busy.value = true
        viewModelScope.launch {
            try {
                // All three fields are sent whichever option is chosen.
                graph.session.call { client ->
                    client.updateSetting("default-site", value, redirect.value, html.value)
                }
                saved.value = true
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                error.value = e.toUiError()
            } finally {
                busy.value = false
            }
        }
    }
}
