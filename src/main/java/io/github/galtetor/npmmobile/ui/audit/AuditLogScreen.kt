/*
 * Renders the audit log as a searchable, pull-to-refresh list in which tapping an event opens a
 * dialog with its metadata as pretty-printed JSON. Entries come from the repository's audit-log
 * state flow, and the screen requests a refresh whenever it enters composition. Filtering happens
 * locally on each recomposition, so the repository is never re-queried as the search text changes.
 * The avatar colour comes from actionColor, and the human-readable object type comes from
 * objectName. objectName feeds both the row subtitle and the search, so a display-name change also
 * changes what queries match.
 */
package io.github.galtetor.npmmobile.ui.audit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.AuditLogEntry
import io.github.galtetor.npmmobile.core.NpmDates
import io.github.galtetor.npmmobile.ui.Format
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.components.EmptyState
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.ListTopBar
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors
import java.time.Duration
import java.time.Instant
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

// Pretty JSON for the event-details dialog.
val PrettyJson = Json { prettyPrint = true }

/** Audit log: event list with action avatar, user, object and relative time. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuditLogScreen(nav: NavHostController) {
    // The graph comes from a composition local, so this screen only works inside a tree that
    // provides LocalGraph.
    val graph = LocalGraph.current
    // Collection is lifecycle-aware, so the flow is not collected while the screen is stopped; the
    // state exposes loading, data, error and isInitialLoading, which are combined below to pick
    // what to draw.
    val data by graph.repository.auditLog.state.collectAsStateWithLifecycle()

    // Query and search mode use rememberSaveable, so they survive rotation and process recreation.
    // The selected event below uses plain remember, so an open dialog is closed by a configuration
    // change.
    var query by rememberSaveable { mutableStateOf("") }
    var searching by rememberSaveable { mutableStateOf(false) }
    // Full-JSON details dialog for the selected event.
    var details by remember { mutableStateOf<AuditLogEntry?>(null) }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { graph.repository.auditLog.refresh() }

    // The top bar owns the search field; its callbacks write back into query and searching, which
    // drive the filter below.
    Scaffold(
        topBar = { ListTopBar("Audit log", query, { query = it }, "Search events", searching, { searching = it }, nav) },
        content = { padding ->
            PullToRefreshBox(
                isRefreshing = data.loading && data.data != null,
                onRefresh = { graph.repository.auditLog.refresh() },
                modifier = Modifier.fillMaxSize().padding(padding),
            ) {
                // Case-insensitive search over object label, user, action and object type.
                val q = query.trim().lowercase(Locale.ROOT)
                // An empty trimmed query keeps every entry. Otherwise any one of the four fields
                // containing it is enough; a missing user counts as an empty string. Matching uses
                // objectName, not the raw type, so the query "proxy host" matches type
                // "proxy-host", while "proxy-host" with a dash matches nothing through that field,
                // and "404" finds dead-host events.
                val entries = (data.data ?: emptyList()).filter { entry ->
                    q.isEmpty() || listOf(
                        entry.objectLabel,
                        entry.user?.displayName ?: "",
                        entry.action,
                        objectName(entry.objectType),
                    ).any { it.lowercase(Locale.ROOT).contains(q) }
                }
                when {
                    // Branch order matters: an error screen appears only when there is no cached
                    // data, so a failed refresh over an existing list keeps the list. The pull
                    // indicator spins only when cached data exists, so the first load shows
                    // LoadingBox instead.
                    data.isInitialLoading -> LoadingBox()
                    data.data == null && data.error != null -> Column(Modifier.padding(16.dp)) {
                        // The enclosing condition has already checked that error is non-null.
                        ErrorCard(data.error!!, onRetry = { graph.repository.auditLog.refresh() })
                    }
                    else -> {
                        LazyColumn(
                            contentPadding = PaddingValues(vertical = 8.dp),
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            if (entries.isEmpty()) {
                                // The key includes the query text, so each different search gets a
                                // distinct placeholder item.
                                item(key = "empty.$q") {
                                    EmptyState(
                                        AppIcons.History,
                                        if (q.isEmpty()) "No events yet" else "No matches",
                                    )
                                }
                            } else {
                                // Tapping a row stores the entry in details, which makes the
                                // dialog at the end of this function appear.
                                items(entries) { entry ->
                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .clickable { details = entry }
                                            .padding(horizontal = 16.dp, vertical = 12.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // The avatar uses the action colour twice: at 14% alpha
                                        // for the circle and at full strength for the letter. An
                                        // action of "deleted" shows "D" in the offline colour; an
                                        // empty action gives take(1) = "", so the circle is left
                                        // blank.
                                        Surface(
                                            Modifier.size(40.dp),
                                            shape = CircleShape,
                                            color = actionColor(entry.action).copy(alpha = 0.14f),
                                        ) {
                                            Box(contentAlignment = Alignment.Center) {
                                                Text(
                                                    entry.action.take(1).uppercase(),
                                                    style = MaterialTheme.typography.titleSmall,
                                                    color = actionColor(entry.action),
                                                )
                                            }
                                        }

                                        Spacer(Modifier.width(16.dp))
                                        // Weight 1 gives this column all width left after the
                                        // avatar and time, so long labels are ellipsized while the
                                        // time keeps its full width.
                                        Column(Modifier.weight(1f)) {
                                            Text(
                                                entry.objectLabel,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                style = MaterialTheme.typography.titleSmall,
                                            )
                                            // With no user, a row reads for example "Someone
                                            // deleted proxy host".
                                            val who = entry.user?.displayName ?: "Someone"
                                            Text(
                                                // "<user> <action> <object type>"
                                                text = "$who ${entry.action} ${objectName(entry.objectType)}",
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                style = MaterialTheme.typography.bodyMedium,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                        Spacer(Modifier.width(8.dp))
                                        // Relative time; older than 7 days shows the date.
                                        val created = NpmDates.parse(entry.createdOn)
                                        // An unparseable or missing timestamp shows a dash. Each
                                        // unit truncates: 90 minutes gives toMinutes 90, which
                                        // fails the first two tests, then toHours 1, so "1 h ago".
                                        // A timestamp in the future gives a negative duration and
                                        // reads "just now". Seven or more days switches to a
                                        // formatted date.
                                        val ago = if (created == null) "—" else run {
                                            val d = Duration.between(created, Instant.now())
                                            when {
                                                d.isNegative || d.seconds < 60 -> "just now"
                                                d.toMinutes() < 60 -> "${d.toMinutes()} min ago"
                                                d.toHours() < 24 -> "${d.toHours()} h ago"
                                                // Only 1 to 6 days reach this branch, because
                                                // anything under 24 hours was handled above.
                                                d.toDays() < 7 -> "${Format.plural(d.toDays(), "day")} ago"
                                                else -> Format.date(created)
                                            }
                                        }
                                        Text(
                                            text = ago,
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    // Divider indented past the avatar.
                                    HorizontalDivider(Modifier.padding(start = 72.dp))
                                }
                            }
                        }
                    }
                }
            }
        },
    )

    // Dialog body is the event metadata as JSON, with the DNS provider credentials
    // and certificate key stripped so secrets are never shown.
    details?.let { entry ->
        val sanitizedJson = remember(entry.id) {
            // Keyed on the entry id, the JSON is encoded again only when a different event is
            // selected, not on every recomposition. The two keys are dropped before encoding, so
            // they never reach the string.
            PrettyJson.encodeToString(
                JsonObject.serializer(),
                JsonObject(entry.meta.filterKeys { it !in setOf("dns_provider_credentials", "certificate_key") }),
            )
        }
        // Both dismissing and pressing Close reset details to null, which removes the dialog
        // because this block only composes when an entry is selected.
        AlertDialog(
            onDismissRequest = { details = null },
            confirmButton = { TextButton(onClick = { details = null }) { Text("Close") } },
            title = { Text("${entry.objectLabel} (${entry.objectType})") },
            text = {
                Column {
                    // A missing timestamp shows as an empty line rather than "null". The title
                    // above uses the raw object type, not objectName.
                    Text(entry.createdOn.orEmpty(), style = MaterialTheme.typography.labelSmall)
                    Text(sanitizedJson)
                }
            },
        )
    }
}

/**
 * Per-action colour: created/enabled/renewed use the online colour, deleted/disabled the
 * offline colour, anything else the primary colour.
 */
@Composable
fun actionColor(action: String): Color {
    // The status palette comes from a composition local, which is why this helper must be
    // @Composable. For example, "renewed" maps to the online colour, and any unlisted action such
    // as "updated" falls back to the theme's primary colour.
    val status = LocalStatusColors.current
    return when (action) {
        "created" -> status.online
        "deleted" -> status.offline
        "enabled" -> status.online
        "disabled" -> status.offline
        "renewed" -> status.online
        else -> MaterialTheme.colorScheme.primary
    }
}

/**
 * Object-type display names; unknown types fall back to the raw type with dashes
 * replaced by spaces.
 */
fun objectName(type: String): String = when (type) {
    "dead-host" -> "404 host"
    "proxy-host" -> "proxy host"
    "redirection-host" -> "redirection host"
    "access-list" -> "access list"
    "certificate" -> "certificate"
    "user" -> "user"
    "setting" -> "setting"
    "stream" -> "stream"
    else -> type.replace('-', ' ')
}
