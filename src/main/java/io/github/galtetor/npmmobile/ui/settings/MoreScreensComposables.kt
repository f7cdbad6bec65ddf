/*
 * Renders two account summaries from a signed-in session and an optional user profile, preferring
 * profile values and falling back to the stored account. The name fallback is the profile's
 * display name, then the account name, then the account e-mail when that name is blank.
 * SignedInCard supplies only row content inside a caller's column, while SuperAdminCard draws its
 * own Card within a lazy list item.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.components.InitialsAvatar
import io.github.galtetor.npmmobile.ui.components.Tag
import io.github.galtetor.npmmobile.ui.theme.AppIcons

// Card content: avatar, name, e-mail and host of the signed-in account.
@Composable
fun ColumnScope.SignedInCard(signedIn: SessionState.SignedIn, user: User?) {
    val account = signedIn.account
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // With no user or a null display name, the account name is used, and ifBlank swaps in the
        // e-mail when that name is empty or whitespace; a blank display name is not replaced.
        InitialsAvatar(user?.displayName ?: account.name.ifBlank { account.email }, size = 48)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column the width left after the avatar, spacer and chevron,
        // keeping the icon at the right edge.
        Column(Modifier.weight(1f)) {
            Text(user?.displayName ?: account.name.ifBlank { account.email }, style = MaterialTheme.typography.titleMedium)
            Text(user?.email ?: account.email, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(account.host, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Icon(AppIcons.ChevronRight, null)
    }
}

// List item: greeting card with host, NPM version and an admin tag.
@Composable
fun LazyItemScope.SuperAdminCard(signedIn: SessionState.SignedIn, user: User?) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        val account = signedIn.account
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(
                name = user?.displayName ?: account.name.ifBlank { account.email },
                size = 48,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                // ifBlank maps a blank nickname to null so the elvis chain goes on; with nickname
                // "" and display name "Ana" the text is "Hi, Ana".
                val greet = user?.nickname?.ifBlank { null } ?: user?.displayName ?: account.name.ifBlank { account.email }
                Text("Hi, $greet", style = MaterialTheme.typography.titleMedium)
                // listOfNotNull drops a missing version: host "example.host" alone yields
                // "example.host", and with version "2.10" yields "example.host · NPM 2.10".
                val meta = listOfNotNull(account.host, account.npmVersion?.let { "NPM $it" }).joinToString(" · ")
                Text(meta, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
            // Comparing with true treats a null user or null flag as not admin, so the tag needs a
            // loaded admin profile.
            if (user?.isAdmin == true) Tag("Admin", icon = AppIcons.Admin)
        }
    }
}
