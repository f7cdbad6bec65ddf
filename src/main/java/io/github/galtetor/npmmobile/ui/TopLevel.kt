package io.github.galtetor.npmmobile.ui

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavDestination

/**
 * A top-level destination: its [label] and [icon], the [route] to open, and [matches], which
 * tells whether a destination belongs to it.
 */
internal data class TopLevel(
    val label: String,
    val icon: ImageVector,
    val route: Any,
    val matches: (NavDestination) -> Boolean,
)
