/*
 * Closes the new-certificate menu and opens the chosen creation screen when invoked as a plain
 * function value.
 */
package io.github.galtetor.npmmobile.ui.certificates

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import io.github.galtetor.npmmobile.ui.CustomCertRoute
import io.github.galtetor.npmmobile.ui.NewLetsEncryptRoute

/**
 * kind 0 opens NewLetsEncryptRoute, and any other value opens CustomCertRoute with 0. Both set
 * state to false before navigating.
 */
internal class NewCertificateMenuAction(private val controller: NavHostController, private val state: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { state.value = false; controller.navigate(NewLetsEncryptRoute.INSTANCE) }
            else -> { state.value = false; controller.navigate(CustomCertRoute(0)) }
        }
    }
}
