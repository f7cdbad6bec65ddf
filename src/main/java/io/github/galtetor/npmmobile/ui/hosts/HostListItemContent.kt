/*
 * Draws one row of the hosts list for any kind of NpmHost: a status marker, a two-line summary
 * with up to three tags, and an overflow menu of actions. The row reads everything from the host,
 * so it holds no state of its own. The caller owns the menu's open flag through menuExpanded, and
 * every menu item closes the menu before it acts. The caller also supplies the edit, toggle and
 * delete callbacks, and canEdit decides whether those three appear at all.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.ProxyHost
import io.github.galtetor.npmmobile.core.RedirectionHost
import io.github.galtetor.npmmobile.core.Stream
import io.github.galtetor.npmmobile.ui.Format
import io.github.galtetor.npmmobile.ui.copyToClipboard
import io.github.galtetor.npmmobile.ui.openUrl
import io.github.galtetor.npmmobile.ui.components.StatusDot
import io.github.galtetor.npmmobile.ui.components.Tag
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.StatusColors

@Composable
internal fun HostListItemContent(
    host: NpmHost,
    isBusy: Boolean,
    colors: StatusColors,
    menuExpanded: MutableState<Boolean>,
    context: Context,
    canEdit: Boolean,
    onEdit: () -> Unit,
    onToggle: () -> Unit,
    onDelete: () -> Unit,
) {
    // Only a ProxyHost carries an access list and locations, so for every other kind these come
    // out null and empty, and their tags never appear.
    val accessList = ((host as? ProxyHost)?.accessList)
    val locations = ((host as? ProxyHost)?.locations).orEmpty()
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box is a fixed 20dp, so swapping the dot for the spinner while the host is busy does
        // not shift the text beside it.
        Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            if (isBusy) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else {
                StatusDot(host.status)
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left between the status box and the menu
        // button, so long text is cut with an ellipsis and the button stays in place.
        Column(modifier = Modifier.weight(1f)) {
            // First domain name plus the count of the others, or the host title when there are none
            Text(
                text = (
                    (host as? ProxyHost)?.domainNames
                        ?: (host as? RedirectionHost)?.domainNames
                        ?: (host as? DeadHost)?.domainNames
                    )
                    ?.let { "${it.firstOrNull().orEmpty()}${if (it.size > 1) "  +${it.size - 1}" else ""}" }
                    ?: host.title,
                style = MaterialTheme.typography.titleMedium,
                color = if (host.enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The when has no else branch, so it must cover every NpmHost kind; a new subtype
            // needs a branch here. For example, a redirection with code 301 reads "→ 301 · "
            // followed by its target.
            Text(
                text = when (host) {
                    is ProxyHost -> "→ ${host.target}"
                    is RedirectionHost -> "→ ${host.forwardHttpCode} · ${host.target}"
                    is Stream -> host.protocols + " → " +
                        "${host.forwardingHost}:${host.forwardingPort}"

                    is DeadHost -> "Serves a 404 page"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Each tag is a label, a colour and an icon, added in priority order. Offline and
            // Disabled cannot both match, because status is compared to a single value.
            val tags = buildList {
                if (host.status == HostStatus.Offline) {
                    add(Triple("Offline", colors.offline, AppIcons.Error))
                }
                if (host.status == HostStatus.Disabled) {
                    add(Triple("Disabled", colors.disabled, AppIcons.Power))
                }
                // A certificate id above zero counts as having SSL. "HTTPS only" needs sslForced,
                // which is checked only on the proxy, redirection and dead kinds, so a Stream
                // always shows plain "SSL".
                if (host.certificateId > 0) {
                    val forced = (host as? ProxyHost)?.sslForced == true ||
                        (host as? RedirectionHost)?.sslForced == true ||
                        (host as? DeadHost)?.sslForced == true
                    add(Triple(if (forced) "HTTPS only" else "SSL", colors.online, AppIcons.Lock))
                }
                // The access list's name becomes the tag label, in the theme's tertiary colour.
                accessList?.let { add(Triple(it.name, MaterialTheme.colorScheme.tertiary, AppIcons.AccessList)) }
                // The label comes from Format.plural applied to the number of locations.
                if (locations.isNotEmpty()) {
                    add(
                        Triple(
                            Format.plural(locations.size.toLong(), "location"),
                            MaterialTheme.colorScheme.secondary,
                            AppIcons.Route,
                        ),
                    )
                }
            }
            if (tags.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 6.dp)) {
                    // Only the first three tags are drawn. An offline proxy with a certificate, an
                    // access list and two locations builds four tags, so the locations tag is
                    // dropped. Each tag uses its colour for the text and the same colour at 14%
                    // alpha for the background.
                    tags.take(3).forEach { (label, color, icon) ->
                        Tag(label, color.copy(alpha = 0.14f), color, icon)
                    }
                }
            }
        }
        // The Box anchors the DropdownMenu to the button, so the menu opens next to it.
        Box {
            // The test tag includes the host id, so each row's menu button can be found on its
            // own.
            IconButton(
                onClick = { menuExpanded.value = true },
                modifier = Modifier.testTag("hostmenu-${host.id}"),
            ) {
                Icon(AppIcons.MoreVert, contentDescription = "Host actions")
            }
            // Tapping outside the menu clears the shared flag, the same way each item does.
            DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                // Edit, Enable/Disable and Delete are offered only when canEdit is true; the open
                // and copy items are always there.
                if (canEdit) {
                    DropdownMenuItem(
                        text = { Text("Edit") },
                        onClick = {
                            menuExpanded.value = false
                            onEdit()
                        },
                    )
                }
                // Wildcard domains can't be opened, so the first concrete one is used.
                host.domains.firstOrNull { !it.startsWith("*") }?.let { domain ->
                    DropdownMenuItem(
                        text = { Text("Open $domain") },
                        onClick = CloseMenuAndRun({ openUrl(context, "https://$domain") }, menuExpanded, 0),
                        leadingIcon = { Icon(AppIcons.OpenInNew, contentDescription = null) },
                    )
                }
                // The host title is used as both the clipboard label and the copied text.
                DropdownMenuItem(text = { Text("Copy name") }, onClick = {
                    menuExpanded.value = false
                    copyToClipboard(context, host.title, host.title)
                })
                // This copies the first domain as it stands, even a wildcard one, and copies an
                // empty string when the host has no domains.
                DropdownMenuItem(text = { Text("Copy domain") }, onClick = {
                    menuExpanded.value = false
                    copyToClipboard(context, "Domain", host.domains.firstOrNull().orEmpty())
                })
                // The smart cast to ProxyHost is what makes advancedConfig reachable here.
                if (host is ProxyHost) {
                    DropdownMenuItem(text = { Text("Copy configuration") }, onClick = {
                        menuExpanded.value = false
                        copyToClipboard(context, "Configuration", host.advancedConfig)
                    })
                }
                // The label shows the action that applies to the current state, so an enabled host
                // offers "Disable".
                if (canEdit) {
                    DropdownMenuItem(
                        text = { Text(if (host.enabled) "Disable" else "Enable") },
                        onClick = CloseMenuAndRun(onToggle, menuExpanded, 0),
                        modifier = Modifier.testTag("toggle-${host.id}"),
                        leadingIcon = { Icon(AppIcons.Power, contentDescription = null) },
                    )
                    // The divider sets Delete apart from the other actions.
                    HorizontalDivider()
                    // Delete closes the menu and calls onDelete at once; this row shows no
                    // confirmation step.
                    DropdownMenuItem(
                        text = { Text("Delete", color = MaterialTheme.colorScheme.error) },
                        leadingIcon = {
                            Icon(
                                AppIcons.Delete,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.error,
                            )
                        },
                        onClick = {
                            menuExpanded.value = false
                            onDelete()
                        },
                    )
                }
            }
        }
    }
}
