/*
 * Holds one InfoBanner call's arguments and masks. invoke replays that call on the GapComposer it
 * is handed and returns Unit to fit the untyped Function2 shape.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * icon may be null and is passed through as is.
 */
class InfoBannerRestart(
    private val label: String,
    private val modifier: Modifier,
    private val icon: ImageVector?,
    private val enabled: Boolean,
    changed: Int,
    defaults: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * changed keeps 16 bits and defaults 8. Larger masks lose high bits and can read back
     * negative.
     */
    private val changed: Short = changed.toShort()
    private val defaults: Byte = defaults.toByte()

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // A first argument that is not a GapComposer throws here.
        val composer: GapComposer = composerArg as GapComposer
        // Bit 0 is forced so InfoBanner runs its body on restart. changedArg is unused.
        InfoBanner(label, modifier, icon, enabled, composer, Updater.updateChangedFlags(changed.toInt() or 1), defaults.toInt())
        return kotlin.Unit
    }
}
