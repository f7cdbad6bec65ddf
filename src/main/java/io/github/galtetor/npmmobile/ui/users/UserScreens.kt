package io.github.galtetor.npmmobile.ui.users

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.LoadingBox

/**
 * The first value of each entry is the key stored in model.level. The second is the label shown in
 * the picker.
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
    // Assumes the session is signed in. Any other SessionState fails this cast with a
    // ClassCastException.
    val session = LocalSession.current as SessionState.SignedIn
    val state by graph.repository.users.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the list loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { graph.repository.users.load() }

    Scaffold(
        topBar = {
            AppTopBar(
                title = "Users",
                onBack = { controller.popBackStack() },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { controller.navigate(Routes.NEW_USER) }) {
                Icon(Icons.Filled.Add, contentDescription = "Add user")
            }
        },
    ) { values ->
        PullToRefreshBox(
            isRefreshing = state.loading && state.data != null,
            onRefresh = { graph.repository.users.refresh() },
            modifier = Modifier.fillMaxSize().padding(values),
        ) {
            when {
                state.isInitialLoading -> LoadingBox()
                // The error card replaces the list only when there is no data. A failed refresh
                // over existing data keeps the old list visible.
                state.data == null && state.error != null -> Column(Modifier.padding(16.dp)) {
                    // error is non-null here because the branch condition checks it.
                    ErrorCard(state.error!!, onRetry = { graph.repository.users.refresh() })
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val users = state.data.orEmpty()
                    // Keying rows by user id keeps each row's state tied to its user when the list
                    // reorders or refreshes.
                    items(users, key = { it.id }) { user ->
                        val isYou = user.id == session.user?.id
                        ManageListItem(
                            title = if (isYou) "${user.name} (you)" else user.name,
                            subtitle = "${user.email} · ${user.levelLabel.lowercase()}",
                            enabled = user.isEnabled,
                            leadingLabel = user.name,
                            onClick = {
                                if (session.user?.isAdmin == true || isYou) controller.navigate(Routes.user(user.id))
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun UserEditor(controller: NavHostController, id: Int) {
    val graph = LocalGraph.current
    val session = LocalSession.current as SessionState.SignedIn
    // Keyed by id so each user gets its own view model, and the new-user form (id 0) never shares
    // state with an existing user's editor.
    val model: UserEditorViewModel = viewModel(key = "user-$id") { UserEditorViewModel(graph, id) }

    var showDelete by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The id != 0 check means the new-user form is never treated as the signed-in user's own
    // account.
    val isSelf = id != 0 && id == session.user?.id

    // Keyed on done, so the screen pops once when the model finishes a save or delete.
    LaunchedEffect(model.done) { if (model.done) controller.popBackStack() }
    // Keyed on the message value. Posting the same text twice in a row does not restart the
    // effect, so it is not shown again. Null or blank messages are skipped.
    LaunchedEffect(model.message) {
        val message = model.message
        if (!message.isNullOrBlank()) snackbarHostState.showSnackbar(message)
    }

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
                    IconButton(onClick = { model.submit() }, enabled = model.canSubmit) {
                        Icon(Icons.Filled.Check, contentDescription = "Save")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { values ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(values),
            contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 88.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                OutlinedTextField(
                    value = model.name,
                    onValueChange = { model.name = it },
                    label = { Text("Name") },
                    singleLine = true,
                    isError = showErrors && !model.nameValid,
                    supportingText = if (showErrors && !model.nameValid) {
                        { Text("Name is required") }
                    } else null,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = model.email,
                    onValueChange = { model.email = it },
                    label = { Text("Email") },
                    singleLine = true,
                    isError = showErrors && !model.emailValid,
                    supportingText = if (showErrors && !model.emailValid) {
                        { Text("Enter a valid email") }
                    } else null,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            item {
                Text("Account", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                SwitchRow(
                    title = "Enabled",
                    subtitle = "A disabled user can't sign in",
                    checked = model.enabled,
                    onCheckedChange = { if (!isSelf) model.enabled = it },
                    enabled = !isSelf,
                )
                if (isSelf) {
                    Text(
                        "You can't disable your own account",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(8.dp))
                LabeledField("Access level") {
                    Picker(
                        selectedLabel = LEVEL_OPTIONS.first { it.first == model.level },
                        options = LEVEL_OPTIONS,
                        render = { it.second },
                        onSelect = { model.level = it.first },
                        enabled = !isSelf,
                    )
                }
            }

            // Only new users get an inline password field. Existing users other than self get the
            // Set password dialog. Self gets neither.
            if (id == 0) {
                item {
                    Text("Password", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                    OutlinedTextField(
                        value = model.password,
                        onValueChange = { model.password = it },
                        label = { Text("Password") },
                        singleLine = true,
                        isError = showErrors && !model.passwordValid,
                        supportingText = if (showErrors && !model.passwordValid) {
                            { Text("At least 8 characters") }
                        } else null,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    PasswordStrengthMeter(strengthScore(model.password))
                }
            } else if (!isSelf) {
                item {
                    OutlinedButton(
                        onClick = { showPassword = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Set password") }
                }
            }
        }
    }

    // A non-null busy message shows a blocking dialog until the model clears it.
    model.busy?.let { message ->
        BusyDialog(message)
    }

    if (showDelete) {
        ConfirmDialog(
            title = "Delete user?",
            body = "${model.name} will be deleted. Their hosts and certificates stay.",
            confirmText = "Delete",
            onConfirm = { model.delete() },
            onDismiss = { showDelete = false },
            destructive = true,
        )
    }
    if (showPassword) {
        SetPasswordDialog(
            onDismiss = { showPassword = false },
            onConfirm = { model.setPassword(it) },
        )
    }
}

@Composable
fun SetPasswordDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Length is checked before the match, so a mismatch is reported only once the password has 8
    // or more characters. Empty fields show no error until typed in.
    val error = when {
        password.isNotEmpty() && password.length < 8 -> "At least 8 characters"
        confirm.isNotEmpty() && confirm != password -> "Passwords don't match"
        else -> null
    }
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
