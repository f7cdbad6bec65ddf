package io.github.galtetor.npmmobile.ui.hosts

import kotlin.Unit

/** Field setter of the proxy-host location row ([HostEditorsFormContent] / `LocationForm`). */
class LocationFormFieldSetter(
    val form: LocationForm,
    val field: Byte,
) : (String) -> Unit {
    /**
     * 0 sets path, 1 scheme, 2 host, 3 port, and any other field sets advanced.
     */
    override fun invoke(value: String) = when (field.toInt()) {
        0 -> {
            form.path = value
        }
        1 -> {
            form.scheme = value
        }
        2 -> {
            form.host = value
        }
        3 -> {
            form.port = value
        }
        else -> {
            form.advanced = value
        }
    }
}
