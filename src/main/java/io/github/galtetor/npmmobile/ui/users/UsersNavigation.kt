/*
 * Turns a byte code into one navigation step on the given NavHostController: 0 pops the back
 * stack, and any other code pushes UserRoute with id 0.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.UserRoute

// Navigation action: 0 goes back, anything else opens the editor for a new user.
class UsersNavigation(
    val controller: NavHostController,
    val target: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (target) {
            0.toByte() -> {
                // With nothing left to pop, popBackStack does nothing and returns false.
                controller.popBackStack()
            }
            else -> {
                // Every target other than 0 opens UserRoute with id 0.
                controller.navigate(route = UserRoute(0))
            }
        }
    }
}
