/*
 * Serves as two callbacks of the domain names field, which share the field's text state, the
 * current item list and the change callback. Variant 0 is the keyboard action and commits the
 * state's current text. Variant 1 receives each new text: it commits the text when it contains a
 * comma, space or newline, and otherwise only stores it in state. Both paths end in
 * DomainNamesField$commit with the same first three arguments.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

// Keyboard action (variant 0) and text input handler (variant 1) of the domain names field.
class DomainNamesFieldInput : (Any?) -> Unit {
    /**
     * 0 is the keyboard action, which commits the field's current text. 1 is the value change,
     * which scans the new text for separators.
     */
    val variant: Byte

    val state: MutableState<String>

    val onValueChange: (List<String>) -> Unit

    val items: List<String>

    /**
     * The two constructors take the same types in a different order, and that order alone decides
     * which variant is set.
     */
    constructor(
        state: MutableState<String>,
        onValueChange: (List<String>) -> Unit,
        items: List<String>
    ) {
        variant = 0
        this.state = state
        this.onValueChange = onValueChange
        this.items = items
    }

    constructor(
        onValueChange: (List<String>) -> Unit,
        items: List<String>,
        state: MutableState<String>
    ) {
        variant = 1
        this.onValueChange = onValueChange
        this.items = items
        this.state = state
    }

    override fun invoke(arg: Any?) {
        when (variant.toInt()) {
            0 -> {
                // The cast throws if the argument is not a KeyboardActionScope. The scope itself
                // is never used.
                arg as KeyboardActionScope
                `DomainNamesField$commit`(onValueChange, items, state, state.value)
            }
            else -> {
                val text = arg as String
                // A separator commits the typed text instead of keeping it in the field.
                for (i in 0 until text.length) {
                    val c = text[i]
                    if (c == ',' || c == ' ' || c == '\n') {
                        // The whole new text, separator included, is handed to commit, and state
                        // is not set to it here.
                        `DomainNamesField$commit`(onValueChange, items, state, text)
                        return
                    }
                }
                // When there is no separator, the text stays in the field uncommitted.
                state.value = text
            }
        }
    }
}
