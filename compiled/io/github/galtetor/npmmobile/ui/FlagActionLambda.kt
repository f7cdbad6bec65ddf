/*
 * Runs the click handlers that depend on a captured Boolean. Variant 0 navigates to a top-level
 * tab, variant 1 flips a dropdown's expanded state, and any other variant removes a key from a
 * saved-state registry. invoke casts first and second to the types that variant's branch expects.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import androidx.savedstate.internal.SavedStateRegistryImpl
import okhttp3.internal.cache.CacheStrategy

// Click actions driven by a captured flag; the other captures depend on the variant.
class FlagActionLambda : Function0<Any?> {
    @JvmField val variant: Byte
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val flag: Boolean

    /**
     * Fixes variant 1, so first must be a MutableState and second a callback taking a Boolean.
     */
    constructor(state: MutableState<*>, onToggle: Function1<*, *>, flag: Boolean) {
        variant = 1
        first = state
        second = onToggle
        this.flag = flag
    }

    constructor(flag: Boolean, first: Any?, second: Any?, variant: Byte) {
        this.variant = variant
        this.flag = flag
        this.first = first
        this.second = second
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (variant.toInt()) {
            0 -> {
                val selected = flag
                val controller = first as NavHostController
                val level = second as TopLevel
                // Navigation happens only when the tab is not already selected, so tapping the
                // current tab does nothing.
                if (!selected) {
                    MainShellKt.navigateTopLevel(controller, level.route)
                }
                return Unit
            }
            1 -> {
                val state = first as MutableState<Any?>
                val onToggle = second as Function1<Boolean, Any?>
                val expanded = flag
                // Stores a new anchor type and then calls onToggle with the negated flag; with
                // flag true, onToggle receives false.
                state.value = ExposedDropdownMenuAnchorType()
                onToggle.invoke(!expanded)
                return Unit
            }
            else -> {
                val registered = flag
                val strategy = first as CacheStrategy
                val key = second as String
                if (registered) {
                    val registry = strategy.networkRequest as SavedStateRegistryImpl
                    // The key is removed only when the flag is true, and the removal runs while
                    // holding the registry's lock.
                    synchronized(registry.lock) {
                        registry.keyToProviders.remove(key)
                    }
                }
                return Unit
            }
        }
    }
}
