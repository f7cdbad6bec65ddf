/*
 * Holds the arguments of one AppTopBar or NavRow call so that call can be run again with a
 * Composer later. Each constructor fills the shared fields in its own layout and fixes variant.
 * invoke switches on variant, casts the untyped fields back to the types that constructor stored,
 * and calls the matching composable. The changed mask keeps 16 bits and the defaults mask 8, so
 * only masks that fit those widths arrive unchanged.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.vector.ImageVector

// Restarts AppTopBar (variant 0) or NavRow (variant 1) with the captured arguments.
class AppTopBarOrNavRowRestart : (Composer, Int) -> Unit {
    /**
     * Records which constructor filled the fields, and so which composable invoke calls. The casts
     * in invoke only succeed if this matches what was stored.
     */
    val variant: Byte

    val title: String

    /**
     * Both callees take onClick, but at different argument positions, and invoke places it
     * correctly for each.
     */
    val onClick: () -> Unit

    val text: String

    // Scroll behavior for AppTopBar, icon for NavRow.
    val scrollBehaviorOrIcon: Any

    // Actions for AppTopBar, supporting content for NavRow.
    val content: Function<*>

    /**
     * Only the low 16 bits of the caller's changed mask are kept, so a mask of 0x10001 reads back
     * as 1.
     */
    val changed: Short

    /**
     * Keeps 8 bits of the defaults mask, so 0x1FF would read back as -1.
     */
    val defaultFlags: Byte

    constructor(
        title: String,
        onClick: () -> Unit,
        text: String,
        scrollBehavior: TopAppBarScrollBehavior,
        actions: Function3<RowScope, Composer, Int, Unit>,
        changed: Int,
        flags: Int
    ) {
        // In the AppTopBar form, scrollBehaviorOrIcon holds a TopAppBarScrollBehavior and content
        // holds the three-argument actions lambda.
        variant = 0
        this.title = title
        this.onClick = onClick
        this.text = text
        scrollBehaviorOrIcon = scrollBehavior
        content = actions
        this.changed = changed.toShort()
        defaultFlags = flags.toByte()
    }

    constructor(
        title: String,
        icon: ImageVector,
        onClick: () -> Unit,
        text: String,
        supporting: Function2<Composer, Int, Unit>,
        changed: Int,
        flags: Int
    ) {
        // In the NavRow form, the icon goes into scrollBehaviorOrIcon and the two-argument
        // supporting lambda goes into content.
        variant = 1
        this.title = title
        scrollBehaviorOrIcon = icon
        this.onClick = onClick
        this.text = text
        content = supporting
        this.changed = changed.toShort()
        defaultFlags = flags.toByte()
    }

    override fun invoke(composer: Composer, ignored: Int) {
        // Only 0 selects AppTopBar. Every other value goes to the NavRow branch.
        when (variant.toInt()) {
            // Bit 0 is set in the changed flags so the restarted call recomposes. The recomposer's
            // own int argument is ignored.
            0 -> AppTopBar(
                title,
                onClick,
                text,
                scrollBehaviorOrIcon as TopAppBarScrollBehavior,
                content as Function3<RowScope, Composer, Int, Unit>,
                composer,
                updateChangedFlags(changed.toInt() or 1),
                defaultFlags.toInt()
            )
            else -> NavRow(
                title,
                scrollBehaviorOrIcon as ImageVector,
                onClick,
                text,
                content as Function2<Composer, Int, Unit>,
                composer,
                updateChangedFlags(changed.toInt() or 1),
                defaultFlags.toInt()
            )
        }
    }
}
