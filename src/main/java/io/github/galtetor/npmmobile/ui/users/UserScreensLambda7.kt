package io.github.galtetor.npmmobile.ui.users

/**
 * Chooses which field to set by classId. param1 must be a String for ids 0–4 and a Boolean
 * otherwise, or the cast throws.
 */
internal class UserScreensLambda7(
    private val model: UserEditorViewModel,
    private val classId: Byte,
) : Function1<Any?, Unit> {
    override fun invoke(param1: Any?) {
        val model = model
        when (classId.toInt()) {
            0 -> {
                val p = param1 as String
                // The id is read before the action is queued, and the password is passed through
                // without trimming.
                val id = model.id
                model.act("Setting password\u2026") { api -> api.setUserPassword(id, p) }
            }
            1 -> {
                model.name = param1 as String
            }
            2 -> {
                model.nickname = param1 as String
            }
            3 -> {
                model.email = param1 as String
            }
            4 -> {
                model.password = param1 as String
            }
            5 -> {
                model.admin = param1 as Boolean
            }
            else -> {
                model.disabled = param1 as Boolean
            }
        }
    }
}
