/*
 * Private composable that hands all six of its parameters, in the same order, straight to HostCard
 * and adds nothing else.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.runtime.Composable

import io.github.galtetor.npmmobile.core.NpmHost

@Composable
private fun HostCardContent(
    host: NpmHost,
    busy: Boolean,
    canManage: Boolean,
    onEdit: () -> Unit,
    onToggle: () -> Unit,
    onDelete: () -> Unit,
) {
    HostCard(host, busy, canManage, onEdit, onToggle, onDelete)
}
