/*
 * Draws one entry of a lazy list of users as a tappable card showing an initials avatar, the
 * display name, the email, and role and status tags. The class is built once with the list, the
 * navigation controller and an optional current user. Its invoke is then called per item with that
 * item's index and reads users[index] on each call.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.User
import io.github.galtetor.npmmobile.ui.UserRoute
import io.github.galtetor.npmmobile.ui.components.InitialsAvatar
import io.github.galtetor.npmmobile.ui.components.Tag
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors

/**
 * When me is null no row gets the (you) suffix.
 */
class UsersItemContent(private val users: List<User>, private val nav: NavHostController, private val me: User?) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int) {
        // index must lie in 0 until users.size, or get throws IndexOutOfBoundsException.
        val user = this.users[index]
        // Keyed on nav and user so the click lambda survives recomposition; a user with id 7 opens
        // UserRoute(7).
        val onClick = remember(this.nav, user) { { this.nav.navigate(UserRoute(user.id)) } }
        // The whole card is the tap target, stretched to the full list width.
        Card(
             modifier = Modifier
                 .fillMaxWidth()
                 .clickable(onClick = onClick),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) { 
            Row(
                 modifier = Modifier
                     .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically) { 
                InitialsAvatar(name = user.displayName)
                Spacer(modifier = Modifier.width(16.dp))
                // weight(1f) gives the text column the width left after the avatar and the 16 dp
                // spacer, so long names and emails end in an ellipsis instead of widening the row.
                Column(modifier = Modifier.weight(1f)) {
                    // A user whose id equals me.id shows its name with " (you)" appended, for
                    // example id 5 when me.id is 5; any other id shows the bare name.
                    Text(
                        text = if (this@UsersItemContent.me != null && user.id == this@UsersItemContent.me.id) "${user.displayName} (you)" else user.displayName,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium)
                    Text(
                        text = user.email,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Row(
                         modifier = Modifier
                             .padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The role tag switches its text and icon together on isAdmin.
                        Tag(
                            text = if (user.isAdmin) "Administrator" else "User",
                            icon = if (user.isAdmin) AppIcons.Admin else AppIcons.Person)
                        if (user.isDisabled) {
                            val disabledColor = LocalStatusColors.current.disabled
                            // The disabled colour is used at full strength for the text and at 14
                            // percent alpha for the background.
                            Tag(text = "Disabled", containerColor = disabledColor.copy(alpha = 0.14f), contentColor = disabledColor)
                        }
                    }
                }
            }
        }
    }
}
