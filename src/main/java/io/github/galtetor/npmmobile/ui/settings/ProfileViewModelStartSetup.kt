/*
 * Starts two-factor enrolment and saves the profile form, both through act.
 */
package io.github.galtetor.npmmobile.ui.settings

import io.github.galtetor.npmmobile.core.TwoFactorSetup
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.core.UserRequest

fun ProfileViewModel.startSetup() = act("Generating secret…") { id ->
    setup = call("POST", "users/$id/2fa", auth = true, reply = TwoFactorSetup.serializer())
    setupCode = ""
}

/**
 * The fields are trimmed, and the roles and disabled flag are copied from the passed user so the
 * request leaves them unchanged.
 */
fun ProfileViewModel.saveProfile(user: User) = act("Saving…") { id ->
    val updated = updateUser(
        id,
        UserRequest(
            name = name.trim(),
            nickname = nickname.trim(),
            email = email.trim(),
            roles = user.roles, // kept as they are
            isDisabled = user.isDisabled,
            null,
        ),
    )
    // The session gets the user the server returned, so me reflects the saved values.
    graph.session.updateUser(updated)
    message = "Profile saved"
}
