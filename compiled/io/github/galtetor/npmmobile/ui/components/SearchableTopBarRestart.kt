/*
 * Captures the full argument list of one SearchableTopBar call, including its search state,
 * callbacks and actions slot, and replays the call on the composer passed to invoke. The changed
 * mask stays a full Int, while defaults are stored as a Short.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts SearchableTopBar with the captured arguments.
class SearchableTopBarRestart(
    val title: String,
    val searching: Boolean,
    val query: String,
    val onQueryChange: (String) -> Unit,
    val onSearchSubmit: (String) -> Unit,
    val onClose: () -> Unit,
    val placeholder: String,
    val actions: Function3<RowScope, Composer, Int, Unit>,
    val changed: Int,
    defaultFlags: Int
) : (Composer, Int) -> Unit {
    /**
     * Defaults are kept as a Short and widened back to Int when passed on.
     */
    val defaultFlags: Short = defaultFlags.toShort()

    /**
     * query and searching hold the values captured at construction, and a restart replays exactly
     * those values.
     */
    override fun invoke(composer: Composer, ignored: Int) {
        // Setting bit 0 of the changed flags forces the restarted SearchableTopBar to recompose.
        // The recomposer's int argument is ignored.
        SearchableTopBar(
            title,
            searching,
            query,
            onQueryChange,
            onSearchSubmit,
            onClose,
            placeholder,
            actions,
            composer,
            updateChangedFlags(changed or 1),
            defaultFlags.toInt()
        )
    }
}
