/*
 * Handles a back press in an editor by either raising a discard prompt or popping the navigation
 * back stack. The variant byte decides which editor view model the ViewModel is cast to and what
 * the call returns.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.ui.access.AccessListEditorViewModel

/** Back handling: asks to discard unsaved changes, otherwise pops the back stack. */
class EditorBackAction(
    val vm: ViewModel,
    val dirty: Boolean,
    val nav: NavHostController,
    val showDiscard: MutableState<Boolean>,
    val variant: Byte
) : Function0<Any> {

    override fun invoke(): Any {
        // Stays Unit whenever the discard prompt is shown, so every variant returns Unit in that
        // case.
        var result: Any = Unit
        when (variant.toInt()) {
            0 -> {
                // The cast assumes variant 0 is only built with a HostEditorViewModel. Any other
                // model throws ClassCastException here.
                val editor = vm as HostEditorViewModel
                val initialSnapshot = editor.initialSnapshot
                // The discard prompt needs all three: a loaded baseline, a snapshot differing from
                // it, and dirty set. A null baseline never blocks leaving.
                if (initialSnapshot != null && initialSnapshot != editor.snapshot() && dirty) {
                    showDiscard.value = true
                } else {
                    // Variant 0 returns popBackStack's Boolean; variant 1 below returns Unit.
                    result = nav.popBackStack()
                }
                return result
            }
            else -> {
                // Every variant other than 0 expects an AccessListEditorViewModel.
                val editor = vm as AccessListEditorViewModel
                val initial = editor.initial
                // Applies the same three-part test as variant 0, using the access list editor's
                // `initial` baseline.
                if (initial != null && initial != editor.snapshot() && dirty) {
                    showDiscard.value = true
                } else {
                    nav.popBackStack()
                }
                return result
            }
        }
    }
}
