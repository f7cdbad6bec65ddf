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
    val showBusy: MutableState<Any?>,
    val variant: Byte
) : Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        var coordinates: LayoutCoordinates? = null
        val unit = Unit
        // Most variants write a fixed value. True: 0, 11, 12, 18, 19, 25 and values above 28.
        // False: 9, 10, 13, 14, 17, 20, 21, 24, 26, 27. Null: 15, 16, 28.
        when (variant.toInt()) {
            0 -> {
                showBusy.value = true
                return unit
            }
            // Variant 1 wraps the held function as lazy-list content.
            1 -> return LazyListIntervalContent(showBusy.value as Function1<Any?, Unit>)
            // Variant 2 calls the held factory. A result that is not a LazyLayoutItemProvider
            // fails the cast.
            2 -> return (showBusy.value as Function0<*>).invoke() as LazyLayoutItemProvider
            3 -> {
                // Variant 3 reads the flag. The cast fails if the state holds anything other than
                // a Boolean.
                return showBusy.value as Boolean
            }
            4 -> {
                // Variants 4 to 6 require coordinates. A null value throws
                // IllegalStateException("Required value was null.").
                val value = showBusy.value as LayoutCoordinates?
                if (value != null) {
                    coordinates = value
                } else {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    `Arrangement$$ExternalSyntheticLambda0`.`m$3`()
                }
                return coordinates
            }
            5 -> {
                val value = showBusy.value as LayoutCoordinates?
                if (value != null) {
                    coordinates = value
                } else {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    `Arrangement$$ExternalSyntheticLambda0`.`m$3`()
                }
                return coordinates
            }
            6 -> {
                val value = showBusy.value as LayoutCoordinates?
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
                showBusy.value = unit
                return unit
            }
            8 -> {
                // Variant 8 stores a new anchor-type instance on each call.
                showBusy.value = ExposedDropdownMenuAnchorType()
                return unit
            }
            9 -> {
                showBusy.value = false
                return unit
            }
            10 -> {
                showBusy.value = false
                return unit
            }
            11 -> {
                showBusy.value = true
                return unit
            }
            12 -> {
                showBusy.value = true
                return unit
            }
            13 -> {
                showBusy.value = false
                return unit
            }
            14 -> {
                showBusy.value = false
                return unit
            }
            15 -> {
                showBusy.value = null
                return unit
            }
            16 -> {
                showBusy.value = null
                return unit
            }
            17 -> {
                showBusy.value = false
                return unit
            }
            18 -> {
                showBusy.value = true
                return unit
            }
            19 -> {
                showBusy.value = true
                return unit
            }
            20 -> {
                showBusy.value = false
                return unit
            }
            21 -> {
                showBusy.value = false
                return unit
            }
            22 -> {
                // Variants 22 and 23 flip the flag. They fail if the state is null or not a
                // Boolean.
                showBusy.value = !(showBusy.value as Boolean)
                return unit
            }
            23 -> {
                showBusy.value = !(showBusy.value as Boolean)
                return unit
            }
            24 -> {
                showBusy.value = false
                return unit
            }
            25 -> {
                showBusy.value = true
                return unit
            }
            26 -> {
                showBusy.value = false
                return unit
            }
            27 -> {
                showBusy.value = false
                return unit
            }
            28 -> {
                showBusy.value = null
                return unit
            }
            else -> {
                showBusy.value = true
                return unit
            }
        }
    }
}
