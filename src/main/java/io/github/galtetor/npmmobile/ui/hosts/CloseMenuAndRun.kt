/*
 * Wraps a callback as a plain () -> Unit that first closes a menu by clearing the shared expanded
 * flag and then runs the callback. Both variants take the same steps.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.MutableState

internal class CloseMenuAndRun(
  private val action: () -> Unit,
  private val menuExpanded: MutableState<Boolean>,
  private val variant: Byte
) : () -> Unit {
  override fun invoke() {
        when (variant) {
            0.toByte() -> {
                // The flag is cleared before the callback runs, so the callback already sees it as
                // false, whatever the variant.
                menuExpanded.value = false
                action()
            }
            else -> {
                // Same order as variant 0.
                menuExpanded.value = false
                action()
            }
        }
    }
}
