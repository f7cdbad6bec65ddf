/*
 * Holds one location's editable fields as Compose state, seeded from constructor arguments that
 * default to path "/", scheme http and port 80.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.UUID

class LocationForm(
  path: String = "/",
  scheme: String = "http",
  host: String = "",
  port: String = "80",
  advanced: String = (""),
) {
    init {
        // A random id is generated for each form but not kept.
        UUID.randomUUID().toString()
    }

    /**
     * Each field is its own state object, so assigning one notifies only that field's readers; the
     * port is kept as text.
     */
    var path: String by mutableStateOf(path)
    var scheme: String by mutableStateOf(scheme)
    var host: String by mutableStateOf(host)
    var port: String by mutableStateOf(port)
    var advanced: String by mutableStateOf(advanced)
}
