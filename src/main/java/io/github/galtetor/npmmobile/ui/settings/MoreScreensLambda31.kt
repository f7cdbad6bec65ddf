package io.github.galtetor.npmmobile.ui.settings

// classId 0: reloads the default site; otherwise: submits it unless busy or the redirect is invalid
class MoreScreensLambda31(
    val model: DefaultSiteViewModel,
    val classId: Byte
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (classId) {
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
                    model.save()
                }
            }
        }
    }
}
