package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.MutableState

internal class HostsScreenLambda39(
  private val function: () -> Unit,
  private val state: MutableState<Boolean>,
  private val classId: Byte
) : () -> Unit {
  override fun invoke() {
        when (classId) {
            0.toByte() -> {
                // The flag is cleared before the callback runs, so the callback already sees it as
                // false, whatever the class id.
                state.value = false
                function()
            }
            else -> {
                state.value = false
                function()
            }
        }
    }
}
