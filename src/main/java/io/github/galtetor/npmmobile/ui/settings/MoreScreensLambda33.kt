package io.github.galtetor.npmmobile.ui.settings

// classId 0: sets the redirect; otherwise: sets the HTML
class MoreScreensLambda33(
    val model: DefaultSiteViewModel,
    val classId: Byte
) : Function1<String, Unit> {
    override fun invoke(value: String): Unit {
        when (classId) {
            // classId picks the field, so one class backs both the redirect and the HTML inputs.
            0.toByte() -> model.redirect = value
            else -> model.html = value
        }
        return Unit
    }
}
