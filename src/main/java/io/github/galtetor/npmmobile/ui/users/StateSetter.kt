/*
 * Lets many click handlers share one class: each instance assigns one fixed value, picked by a
 * byte, to a shared state holder, whether a flag, null or an action string.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.runtime.MutableState

/**
 * Sets the shared state to a fixed value chosen by [choice]: false, true, null or an action string.
 * Unknown ids fall back to false.
 */
internal class StateSetter(
    private val state: MutableState<Any?>,
    private val choice: Byte,
) : Function0<Unit> {
    override fun invoke() {
        // Several ids store the same value; for example, 0, 1, 3, 6 and 10 all store false.
        when (choice.toInt()) {
            0 -> state.value = false
            1 -> state.value = false
            2 -> state.value = null
            3 -> state.value = false
            4 -> state.value = true
            5 -> state.value = null
            6 -> state.value = false
            7 -> state.value = "regenerate"
            8 -> state.value = "disable"
            9 -> state.value = null
            10 -> state.value = false
            11 -> state.value = true
            12 -> state.value = true
            else -> state.value = false
        }
    }
}
