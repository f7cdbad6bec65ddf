/*
 * Seeds a mutable state with the captured Boolean for callers that take a no-argument factory, and
 * returns it untyped as Any?.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.Updater

class BooleanStateFactory(
    private val initial: Boolean
) : Function0<Any?> {
    /**
     * Creates a new state holder on every call. The value persists only if the caller keeps the
     * returned instance.
     */
    override fun invoke(): Any? {
        return Updater.mutableStateOf(initial)
    }
}
