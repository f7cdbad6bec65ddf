/*
 * Holds a theme's set of status colours; @Immutable tells Compose the values never change once
 * created.
 */
package io.github.galtetor.npmmobile.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class StatusColors(
    val online: Color,
    val offline: Color,
    val warning: Color,
    val disabled: Color,
    val onlineContainer: Color,
    val warningContainer: Color,
)
