/*
 * Shows the user list and a form to create or edit one user. UsersScreen reads the repository's
 * users state flow and starts a load when it first appears. It then shows a loading box, an error
 * card or a keyed list, with pull-to-refresh. UserEditor gets a view model keyed by the user id,
 * where id 0 means a new user, binds each form field to it, and reacts to its done and message
 * values. The delete and set-password dialogs are shown from local flags; SetPasswordDialog keeps
 * its own input and passes the password on only when it is valid.
 */
package io.github.galtetor.npmmobile.ui.users

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.DropdownField
import io.github.galtetor.npmmobile.ui.components.EmptyState
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.PasswordField
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.components.TonalButton
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * The first value of each entry is the level stored in the user's permissions. The second is the
 * label shown in the picker.
 */
val LEVEL_OPTIONS = listOf(
    Triple("manage", "Manage", null),
    Triple("view", "View only", null),
    Triple("hidden", "Hidden", null),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsersScreen(controller: NavHostController) {
    val graph = LocalGraph.current
    // The cast needs the session to be SignedIn and throws ClassCastException for any other state.
    // session.user is handed to each row builder further down.
    val session = LocalSession.current as SessionState.SignedIn
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // updates are gathered while the screen is in the background.
    val state by graph.repository.users.state.collectAsStateWithLifecycle()

    // The Unit key runs load once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { graph.repository.users.load() }

    Scaffold(
        topBar = {
            AppTopBar(
                title = "Users",
                onBack = UsersNavigation(controller, 0),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = UsersNavigation(controller, 1)) {
                Icon(Icons.Filled.Add, contentDescription = "Add user")
            }
        },
    ) { values ->
        PullToRefreshBox(
            isRefreshing = state.loading && state.data != null,
            onRefresh = { graph.repository.users.refresh() },
            modifier = Modifier.fillMaxSize().padding(values),
        ) {
            // The order of branches matters. An error replaces the content only when there is no
            // data, so a failed refresh keeps the old list visible.
            when {
                state.isInitialLoading -> LoadingBox()
                state.data == null && state.error != null -> Column(Modifier.padding(16.dp)) {
                    // The branch condition has already checked that error is not null.
                    ErrorCard(state.error!!, onRetry = { graph.repository.users.refresh() })
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Data can still be null here when neither earlier branch matched, so orEmpty
                    // gives an empty list to work with.
                    val users = state.data.orEmpty()
                    // The empty state is added as its own item. With size 0, the items call below
                    // adds nothing.
                    if (users.isEmpty()) item { EmptyState(AppIcons.Users, "No users") }
                    // The row builder is made once per content pass and called for each index with
                    // the item scope.
                    val row = UsersItemContent(users, controller, session.user)
                    // Keying by id ties each row's state to its user when the list changes.
                    // LazyColumn throws if two users share an id.
                    items(users.size, key = { users[it].id }) { row(this, it) }
                }
            }
        }
    }
}

@Composable
fun UserEditor(controller: NavHostController, id: Int) {
    val graph = LocalGraph.current
    val session = LocalSession.current as SessionState.SignedIn
    // The key gives each id its own view model instance, for example "user-5" for id 5. The
    // factory lambda runs only when no instance exists yet for that key.
    val model: UserEditorViewModel = viewModel(key = "user-$id") { UserEditorViewModel(graph, id) }

    // These flags use remember, not rememberSaveable, so an open dialog closes after a
    // configuration change.
    var showDelete by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Id 0 is excluded, so the new-user form never counts as self. A null session user also gives
    // false.
    val isSelf = id != 0 && id == session.user?.id

    // This effect is keyed on done, so it runs again when done changes and pops the screen once
    // done is true.
    LaunchedEffect(model.done) { if (model.done) controller.popBackStack() }
    // This is keyed on the message. If the same text is set twice in a row, the snackbar is not
    // shown again. A new message cancels the pending showSnackbar.
    LaunchedEffect(model.message) {
        val message = model.message
        if (!message.isNullOrBlank()) snackbarHostState.showSnackbar(message)
    }

    // Field errors stay hidden until the model sets showErrors.
    val showErrors = model.showErrors
    Scaffold(
        topBar = {
            AppTopBar(
                title = if (id == 0) "New user" else "Edit user",
                onBack = { controller.popBackStack() },
                actions = {
                    if (id != 0 && !isSelf) {
                        IconButton(onClick = { showDelete = true }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete user")
                        }
                    }
                    IconButton(onClick = UserEditorAction(model, 2)) {
                        Icon(Icons.Filled.Check, contentDescription = "Save")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { values ->
        when {
            // Loading is checked before loadError, so a retry in progress shows the spinner.
            model.loading -> LoadingBox(Modifier.padding(values))
            model.loadError != null -> Column(Modifier.padding(values).padding(16.dp)) {
                ErrorCard(model.loadError!!, onRetry = UserEditorAction(model, 1))
            }
            else -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(values)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A save or action error is shown above the form. A load error replaces the whole
                // form instead.
                model.error?.let { ErrorCard(it) }
                FormTextField(
                    model.name,
                    UserFieldChange(model, 1),
                    "Full name",
                    error = if (showErrors && model.name.isBlank()) "Enter a name" else null,
                )
                // A nickname has no validation.
                FormTextField(model.nickname, UserFieldChange(model, 2), "Nickname", supportingText = "Shown in the NPM UI")
                FormTextField(
                    model.email,
                    UserFieldChange(model, 3),
                    "E-mail",
                    error = if (showErrors) Validation.emailError(model.email) else null,
                    keyboardType = KeyboardType.Email,
                )
                // A password is entered here only when creating a user. Existing users change it
                // through SetPasswordDialog.
                if (id == 0) {
                    PasswordField(
                        model.password,
                        UserFieldChange(model, 4),
                        "Password",
                        error = if (showErrors && model.password.length < 8) "At least 8 characters" else null,
                    )
                }
                FormCard {
                    // Both switches are disabled for your own account, so you can't remove your
                    // own admin rights or disable yourself.
                    SwitchRow("Administrator", model.admin, UserFieldChange(model, 5), enabled = !isSelf)
                    SwitchRow(
                        title = "Disabled",
                        subtitle = "A disabled user can't sign in",
                        checked = model.disabled,
                        onCheckedChange = UserFieldChange(model, 6),
                        enabled = !isSelf,
                    )
                }
                // Your own account shows only a note, and a new user (id 0) gets neither the note
                // nor the button.
                if (isSelf) {
                    Text(
                        "You can't disable your own account",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else if (id != 0) {
                    TonalButton("Set a new password", { showPassword = true }, Modifier.fillMaxWidth(), AppIcons.Key)
                }
                SectionHeader("Permissions", padded = false)
                // While admin is on, the permission pickers are not shown at all.
                if (model.admin) {
                    InfoBanner("Administrators can manage everything.", AppIcons.Admin)
                } else {
                    // The current permissions snapshot is passed to each change handler together
                    // with the model.
                    val p = model.permissions
                    Text("Item visibility", style = MaterialTheme.typography.bodyMedium)
                    // Each pair holds the stored value and the label shown for it.
                    SegmentedPicker(listOf("user" to "Own items only", "all" to "All items"), p.visibility, PermissionChange(model, p, 4))
                    DropdownField("Proxy hosts", LEVEL_OPTIONS, p.proxyHosts, PermissionChange(model, p, 5), leadingIcon = AppIcons.Hosts)
                    DropdownField("Redirection hosts", LEVEL_OPTIONS, p.redirectionHosts, PermissionChange(model, p, 6), leadingIcon = AppIcons.Redirect)
                    DropdownField("Streams", LEVEL_OPTIONS, p.streams, PermissionChange(model, p, 0), leadingIcon = AppIcons.Stream)
                    DropdownField("404 hosts", LEVEL_OPTIONS, p.deadHosts, PermissionChange(model, p, 1), leadingIcon = AppIcons.Dead)
                    DropdownField("Access lists", LEVEL_OPTIONS, p.accessLists, PermissionChange(model, p, 2), leadingIcon = AppIcons.AccessList)
                    DropdownField("Certificates", LEVEL_OPTIONS, p.certificates, PermissionChange(model, p, 3), leadingIcon = AppIcons.Certificate)
                }
                // The spacer leaves room below the last picker at the end of the scroll.
                Spacer(Modifier.height(48.dp))
            }
        }
    }

    // The busy dialog is drawn outside the Scaffold, so it covers the whole screen while busy is
    // not null.
    model.busy?.let { message ->
        BusyDialog(message)
    }

    if (showDelete) {
        // The message reads the current name from the model, including unsaved edits.
        ConfirmDialog(
            title = "Delete user?",
            message = "${model.name} will be deleted. Their hosts and certificates stay.",
            confirmText = "Delete",
            onConfirm = UserEditorAction(model, 0),
            onDismiss = { showDelete = false },
            destructive = true,
        )
    }
    if (showPassword) {
        // The dialog is removed from composition when it closes, so its fields start empty each
        // time it opens.
        SetPasswordDialog(
            onDismiss = { showPassword = false },
            onConfirm = UserFieldChange(model, 0),
        )
    }
}

@Composable
fun SetPasswordDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Both fields are local to the dialog and are never passed out, except the password on
    // confirm.
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // The length check comes first. "abc" shows the length message even when the confirm field
    // differs. "abcdefgh" with "abcdefgx" shows the mismatch. Empty fields show no error.
    val error = when {
        password.isNotEmpty() && password.length < 8 -> "At least 8 characters"
        confirm.isNotEmpty() && confirm != password -> "Passwords don't match"
        else -> null
    }
    // Set is enabled only when the password has at least 8 characters and both fields match. It
    // calls onConfirm and then onDismiss, so the caller's flag closes the dialog. A back press or
    // tap outside calls only onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Set password") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text("New password") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Either error is shown under the confirm field, including the length error that
                // concerns the first field.
                OutlinedTextField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = { Text("Confirm password") },
                    singleLine = true,
                    isError = error != null,
                    supportingText = error?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onConfirm(password)
                    onDismiss()
                },
                enabled = password.length >= 8 && password == confirm,
            ) { Text("Set") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
