/*
 * Binds one zero-argument callback to a single MutableState, and a variant byte fixed at
 * construction picks the one action every invoke performs. Most variants write a fixed value into
 * the state (true, false, null, Unit or a fresh anchor-type instance) and return Unit. A few
 * variants read the held value instead and return something built from it. The reading variants
 * cast the held value, so the state must already hold the expected type before they run.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/** Callbacks that read or update a single state holder. */
class StateHolderCallback(
    val state: MutableState<Any?>,
    val variant: Byte
) : Function0<Any?> {

    /**
     * The function-type casts in variants 1 and 2 check only the Function0 or Function1 interface,
     * so a held function with the wrong parameter or result type fails later, when it is called,
     * and not at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Only variants 4 to 6 assign coordinates; no other branch reads it.
        var coordinates: LayoutCoordinates? = null
        // Every writing branch returns this same Unit, so their result carries nothing and they
        // are used only for the write.
        val unit = Unit
        // Most variants write a fixed value. True: 0, 11, 12, 18, 19, 25 and values above 28.
        // False: 9, 10, 13, 14, 17, 20, 21, 24, 26, 27. Null: 15, 16, 28.
        when (variant.toInt()) {
            0 -> {
                // Assigning state.value goes through the snapshot system, so composables that read
                // this state are scheduled to recompose.
                state.value = true
                return unit
            }
            // Variant 1 wraps the held function as lazy-list content.
            1 -> return LazyListIntervalContent(state.value as Function1<Any?, Unit>)
            // Variant 2 calls the held factory. A result that is not a LazyLayoutItemProvider
            // fails the cast.
            2 -> return (state.value as Function0<*>).invoke() as LazyLayoutItemProvider
            3 -> {
                // Variant 3 reads the flag. The cast fails if the state holds anything other than
                // a Boolean.
                return state.value as Boolean
            }
            4 -> {
                // Variants 4 to 6 require coordinates. A null value throws
                // IllegalStateException("Required value was null.").
                val value = state.value as LayoutCoordinates?
                if (value != null) {
                    // The else path throws, so the return below only ever yields a non-null
                    // coordinates value.
                    coordinates = value
                } else {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    `Arrangement$$ExternalSyntheticLambda0`.`m$3`()
                }
                return coordinates
            }
            // Variants 5 and 6 repeat variant 4 exactly, with the same cast, the same null check
            // and the same return.
            5 -> {
                val value = state.value as LayoutCoordinates?
                if (value != null) {
                    coordinates = value
                } else {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    `Arrangement$$ExternalSyntheticLambda0`.`m$3`()
                }
                return coordinates
            }
            6 -> {
                val value = state.value as LayoutCoordinates?
                if (value != null) {
                    coordinates = value
                } else {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    `Arrangement$$ExternalSyntheticLambda0`.`m$3`()
                }
                return coordinates
            }
            7 -> {
                // Variant 7 stores Unit itself, not a Boolean.
                state.value = unit
                return unit
            }
            8 -> {
                // Variant 8 stores a new anchor-type instance on each call.
                state.value = ExposedDropdownMenuAnchorType()
                return unit
            }
            9 -> {
                state.value = false
                return unit
            }
            10 -> {
                state.value = false
                return unit
            }
            11 -> {
                state.value = true
                return unit
            }
            12 -> {
                state.value = true
                return unit
            }
            13 -> {
                state.value = false
                return unit
            }
            14 -> {
                state.value = false
                return unit
            }
            // After a null write, a later variant 3, 22 or 23 call on this same holder fails its
            // Boolean cast.
            15 -> {
                state.value = null
                return unit
            }
            16 -> {
                state.value = null
                return unit
            }
            17 -> {
                state.value = false
                return unit
            }
            18 -> {
                state.value = true
                return unit
            }
            19 -> {
                state.value = true
                return unit
            }
            20 -> {
                state.value = false
                return unit
            }
            21 -> {
                state.value = false
                return unit
            }
            22 -> {
                // Variants 22 and 23 flip the flag. They fail if the state is null or not a
                // Boolean.
                state.value = !(state.value as Boolean)
                return unit
            }
            23 -> {
                // Each call reads and then writes, so two calls in a row restore the start value:
                // false becomes true, then false again.
                state.value = !(state.value as Boolean)
                return unit
            }
            24 -> {
                state.value = false
                return unit
            }
            25 -> {
                state.value = true
                return unit
            }
            26 -> {
                state.value = false
                return unit
            }
            27 -> {
                state.value = false
                return unit
            }
            28 -> {
                state.value = null
                return unit
            }
            else -> {
                // Negative bytes also land here, because toInt keeps the sign. For example, -1
                // writes true.
                state.value = true
                return unit
            }
        }
    }
}
