/*
 * Writes text field input straight into the default site view model, with no trimming or checks.
 */
package io.github.galtetor.npmmobile.ui.settings

// field 0: sets the redirect; otherwise: sets the HTML
class DefaultSiteFieldChange(
    val model: DefaultSiteViewModel,
    val field: Byte
) : Function1<String, Unit> {
    override fun invoke(value: String): Unit {
        when (field) {
            // field picks which one is set, so one class backs both the redirect and the HTML inputs.
            0.toByte() -> model.redirect = value
            else -> model.html = value
        }
        // The explicit Unit return matches the Function1<String, Unit> signature.
        return Unit
    }
}
