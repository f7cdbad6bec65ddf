/*
 * Handles the two buttons of the default site screen. It sets the view model's loading or busy
 * flag and clears the matching error, then starts load or save on the model.
 */
package io.github.galtetor.npmmobile.ui.settings

// action 0: reloads the default site; otherwise: submits it unless busy or the redirect is invalid
class DefaultSiteAction(
    val model: DefaultSiteViewModel,
    val action: Byte
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (action) {
            0.toByte() -> {
                // Loading is set and the old error cleared before the task starts, so the screen
                // shows progress immediately.
                model.loading = true
                model.loadError = null
                model.load()
            }
            else -> {
                // Nothing happens while the redirect has an error or a save is running. busy is
                // set before launching, so a second tap is rejected.
                if (model.redirectError == null && !model.busy) {
                    model.busy = true
                    model.error = null
                    // error is cleared first, so a message from an earlier save doesn't stay up
                    // during this one.
                    model.save()
                }
            }
        }
    }
}
