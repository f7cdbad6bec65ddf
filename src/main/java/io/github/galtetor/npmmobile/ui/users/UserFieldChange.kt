/*
 * Applies one edited value from the user editor to UserEditorViewModel, choosing the target by the
 * byte id fixed when the object is built. Id 0 does not store anything: it starts a password
 * change through act, using the model's current id. Ids 1 to 5 store the value on a model
 * property.
 */
package io.github.galtetor.npmmobile.ui.users

/**
 * Chooses which field to set by [field]. [value] must be a String for ids 0–4 and a Boolean
 * otherwise, or the cast throws.
 */
internal class UserFieldChange(
    private val model: UserEditorViewModel,
    private val field: Byte,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (field.toInt()) {
            0 -> {
                val password = value as String
                // The id is read before the action is queued, and the password is passed through
                // without trimming.
                val id = model.id
                model.act("Setting password\u2026") { api -> api.setUserPassword(id, password) }
            }
            1 -> {
                model.name = value as String
            }
            2 -> {
                model.nickname = value as String
            }
            3 -> {
                model.email = value as String
            }
            4 -> {
                model.password = value as String
            }
            5 -> {
                model.admin = value as Boolean
            }
            else -> {
                // Every id outside 0 to 5 lands here, so 6 and any negative byte both set
                // disabled.
                model.disabled = value as Boolean
            }
        }
    }
}
