/*
 * Handles the user editor's delete, load and save buttons. Save reads the model's fields and
 * checks the name and the email, and also the password when id is 0. Only when every check passes
 * does it build a trimmed UserRequest and hand it to model.save.
 */
package io.github.galtetor.npmmobile.ui.users

import io.github.galtetor.npmmobile.core.UserRequest
import io.github.galtetor.npmmobile.core.Validation
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Runs one of three editor actions by [action]: 0 deletes, 1 loads the user into the fields, and
 * any other value validates and saves.
 */
internal class UserEditorAction(
    private val model: UserEditorViewModel,
    private val action: Byte,
) : Function0<Unit> {
    override fun invoke() {
        when (action.toInt()) {
            0 -> model.delete()
            1 -> model.load()
            else -> {
                // Password, id and email are read once into locals, so the checks and the request
                // use the same values.
                val currentPassword = model.password
                val currentId = model.id
                val currentEmail = model.email
                // Set before validation, so field errors show even when the save is rejected.
                model.showErrors = true
                val name = model.name
                // A name of only spaces counts as blank and is rejected.
                val nameError = if (name.isBlank()) "Enter a name" else null
                // The email is validated as typed but sent trimmed.
                val emailError = Validation.emailError(currentEmail)
                // A password is checked only when id is 0; for example, a 7-character password is
                // rejected.
                val passwordError: String? = if (currentId == 0 && currentPassword.length < 8) {
                    "At least 8 characters"
                } else {
                    null
                }
                // Nothing is sent unless all three checks pass.
                if (nameError == null && emailError == null && passwordError == null) {
                    // Name, nickname and email are trimmed before sending; the password is sent as
                    // typed.
                    val trimmedName = name.trim()
                    val trimmedNick = model.nickname.trim()
                    // Without a nickname, the first word of the name is used.
                    val nick = if (trimmedNick.isBlank()) name.trim().substringBefore(' ') else trimmedNick
                    val trimmedEmail = currentEmail.trim()
                    // Admin maps to the single role "admin"; otherwise the role list is empty.
                    val roles = if (model.admin) listOf("admin") else emptyList<String>()
                    val disabled = model.disabled
                    val request = UserRequest(
                        name = trimmedName,
                        nickname = nick,
                        email = trimmedEmail,
                        roles = roles,
                        isDisabled = disabled,
                        auth = if (currentId == 0) {
                            // Password auth is sent only when id is 0; for any other id, auth is
                            // null.
                            JsonObject(
                                mapOf(
                                    "type" to JsonPrimitive("password"),
                                    "secret" to JsonPrimitive(currentPassword),
                                ),
                            )
                        } else {
                            null
                        },
                    )
                    // This is reached only when validation passes; showErrors stays true either
                    // way.
                    model.save(request)
                }
            }
        }
    }
}
