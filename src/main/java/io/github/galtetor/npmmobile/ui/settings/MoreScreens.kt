package io.github.galtetor.npmmobile.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.data.Account
import io.github.galtetor.npmmobile.ui.AccessListsRoute
import io.github.galtetor.npmmobile.ui.AuditLogRoute
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.UsersRoute
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.DetailTopBar
import io.github.galtetor.npmmobile.ui.components.EnumDropdown
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.RowHint
import io.github.galtetor.npmmobile.ui.theme.AppIconPicker
import io.github.galtetor.npmmobile.ui.theme.Spacing
import io.github.galtetor.npmmobile.ui.theme.ThemeModePicker

/**
 * The More tab and the settings screens reached from it: Profile, Appearance,
 * Default site, Servers, Diagnostics and About.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    val user = session.user
    val confirmSignOut = remember { mutableStateOf(false) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("More") }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            ListItem(
                headlineContent = { Text(user.name) },
                supportingContent = { Text("${user.email} · ${session.account.host}") },
            )
            // Shown only to the users NPM lets open them.
            if (user == null || user.canView(Section.AccessLists)) ListItem(headlineContent = { Text("Access lists") }, modifier = Modifier.clickable { nav.navigate(AccessListsRoute.INSTANCE) })
            if (user == null || user.isAdmin) ListItem(headlineContent = { Text("Users") }, modifier = Modifier.clickable { nav.navigate(UsersRoute.INSTANCE) })
            if (user == null || user.isAdmin) ListItem(headlineContent = { Text("Audit log") }, modifier = Modifier.clickable { nav.navigate(AuditLogRoute.INSTANCE) })
            // Each route string must match a destination registered in the navigation graph.
            ListItem(headlineContent = { Text("Profile") }, modifier = Modifier.clickable { nav.navigate("profile") })
            ListItem(headlineContent = { Text("Appearance") }, modifier = Modifier.clickable { nav.navigate("appearance") })
            ListItem(headlineContent = { Text("Default site") }, modifier = Modifier.clickable { nav.navigate("default-site") })
            ListItem(headlineContent = { Text("Servers") }, modifier = Modifier.clickable { nav.navigate("servers") })
            ListItem(headlineContent = { Text("Diagnostics") }, modifier = Modifier.clickable { nav.navigate("diagnostics") })
            ListItem(headlineContent = { Text("About") }, modifier = Modifier.clickable { nav.navigate("about") })
            ListItem(headlineContent = { Text("Sign out") }, modifier = Modifier.clickable { confirmSignOut.value = true })
        }
    }

    // The dialog is drawn outside the Scaffold, so it overlays the whole screen. Dismissing it
    // only resets the flag.
    if (confirmSignOut.value) {
        ConfirmDialog(
            title = "Sign out?",
            message = "You'll need your password to sign in to ${session.account.host} again.",
            confirmText = "Sign out",
            onConfirm = { graph.session.signOut() },
            onDismiss = { confirmSignOut.value = false },
        )
    }
}

@Composable
fun ProfileScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    val context = LocalContext.current
    // viewModel() reuses an existing instance for this back-stack entry, so the factory runs only
    // once. Later changes to session.user do not reach this ProfileViewModel.
    val vm: ProfileViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ProfileViewModel(graph.users, graph.authFlow, session.user) }
        },
    )
    val snackbar = remember { SnackbarHostState() }
    // Holds the title of the code-confirmed action awaiting input, or null when no prompt is open.
    val codePrompt = remember { mutableStateOf<String?>(null) }
    val showTotpDialog = remember { mutableStateOf(false) }

    // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
    // cleared only after it has been shown. A new message changes the key and restarts this
    // effect, which cancels the snackbar still on screen.
    LaunchedEffect(vm.message) {
        val msg = vm.message
        if (msg != null) {
            snackbar.showSnackbar(msg)
            vm.clearMessage()
        }
    }

    Scaffold(
        topBar = { DetailTopBar(title = session.user.name, onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("Your profile") {
                RowHint("Name", session.user.name)
                RowHint("Email", session.user.email)
                RowHint("Nickname", session.user.nickname)
                RowHint("Roles", session.user.roles.joinToString(", "))
            }

            val isTotpEnabled = session.user.isTotpEnabled
            FormCard("Two-factor authentication") {
                if (isTotpEnabled) {
                    Text(
                        "Two-factor authentication is on.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The button's title string is also the action passed to confirmWithCode, so
                    // renaming it changes what the view model receives.
                    TextButton(onClick = { codePrompt.value = "Regenerate backup codes" }) {
                        Text("Regenerate backup codes")
                    }
                    // Same rule as above: this title is passed as the action, not only shown.
                    TextButton(onClick = { codePrompt.value = "Turn off two-factor authentication" }) {
                        Text("Turn off")
                    }
                } else {
                    TwoFactorSetupCard(vm)
                }
            }

            val pendingSetup = vm.setup
            // The activation button appears only while two-factor is off and a setup from the view
            // model is pending.
            if (!isTotpEnabled && pendingSetup != null) {
                Button(onClick = { showTotpDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("Enter your authenticator code")
                }
            }
        }
    }

    vm.busy?.let { BusyDialog(it) }

    // onDismissRequest is empty, so tapping outside or pressing back does not close this dialog.
    // Only Done dismisses the backup codes.
    vm.backupCodes?.let { codes ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { vm.dismissBackupCodes() }) { Text("Done") }
            },
            dismissButton = {
                TextButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, codes.joinToString("\n"))
                    context.startActivity(Intent.createChooser(send, null))
                }) { Text("Share codes") }
            },
            title = { Text("Backup codes") },
            text = {
                SelectionContainer {
                    Column {
                        codes.forEach { Text(it, fontFamily = FontFamily.Monospace) }
                    }
                }
            },
        )
    }

    // The typed code is remembered only while a prompt is open. When codePrompt becomes null, the
    // state leaves composition, so each prompt starts empty.
    codePrompt.value?.let { action ->
        var code by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { codePrompt.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.confirmWithCode(action, code)
                        code = ""
                        codePrompt.value = null
                    },
                    enabled = code.isNotBlank(),
                ) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(onClick = { codePrompt.value = null }) { Text("Cancel") }
            },
            title = { Text(action) },
            text = {
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = { Text("6-digit code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }

    if (showTotpDialog.value) {
        // Like the code prompt, this state lives only while the dialog is shown. A new dialog
        // starts with an empty field.
        var activateCode by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showTotpDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.activateTwoFactor(activateCode)
                        activateCode = ""
                        showTotpDialog.value = false
                    },
                    enabled = activateCode.isNotBlank(),
                ) { Text("Activate") }
            },
            dismissButton = {
                TextButton(onClick = { showTotpDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Verify authenticator") },
            text = {
                OutlinedTextField(
                    value = activateCode,
                    onValueChange = { activateCode = it },
                    label = { Text("6-digit code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }
}

@Composable
fun TwoFactorSetupCard(vm: ProfileViewModel) {
    // This card renders nothing until the view model holds a setup.
    val setup = vm.setup ?: return
    val imeUrl = setup.otpauthUrl
    val context = LocalContext.current
    // Keyed on the URL, so a new setup resets the payload to null until the effect below sets it
    // again.
    val qrPayload = remember(imeUrl) { mutableStateOf<String?>(null) }
    LaunchedEffect(imeUrl) {
        qrPayload.value = runCatching { setup.otpauthUrl }.getOrNull()
    }
    FormCard {
        Text(
            "Scan this key with your authenticator app (Aegis, Authy, Google Authenticator, ...).",
        )
        // The key is always shown, so setup still works without the QR payload.
        SelectionContainer {
            Text(imeUrl, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
        }
        // The clipboard receives the full otpauth URL under the label "otpauth", not only the key.
        TextButton(onClick = {
            context.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText("otpauth", imeUrl))
        }) {
            Text("Copy \"key\" to clipboard")
        }
        // The hint appears only once qrPayload is non-null.
        qrPayload.value?.let { Text("(or open in your browser)", style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun AppearanceScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val prefs = graph.prefs
    val mode = prefs.themeMode.collectAsStateWithLifecycle()
    val icon = prefs.appIcon.collectAsStateWithLifecycle()
    Scaffold(
        topBar = { DetailTopBar(title = "Appearance", onBack = { nav.popBackStack() }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("Theme") {
                ThemeModePicker(selected = mode.value, onSelect = { prefs.setThemeMode(it) })
            }
            FormCard("App icon") {
                AppIconPicker(selected = icon.value, onSelect = { prefs.setAppIcon(it) })
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DefaultSiteScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val vm: DefaultSiteViewModel = viewModel(
        factory = viewModelFactory { initializer { DefaultSiteViewModel(graph.prefs) } },
    )
    val snackbar = remember { SnackbarHostState() }
    // The saved flag is consumed after the snackbar finishes, so a later save raises it again and
    // shows the message again.
    LaunchedEffect(vm.saved) {
        if (vm.saved) {
            snackbar.showSnackbar("Default site saved.")
            vm.consumeSaved()
        }
    }
    Scaffold(
        topBar = { DetailTopBar(title = "Default site", onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("Default site") {
                Text(
                    "Where your next Remote Access launch starts — empty picks the first site automatically.",
                )
                // Selecting a site stores only its id. The dropdown shows remoteName.
                EnumDropdown(
                    label = "Default site",
                    options = vm.sites,
                    selected = vm.defaultSite,
                    display = { it.remoteName },
                    onSelect = { vm.setDefaultSite(it.id) },
                )
            }
            // With no sites loaded there is nothing to choose, so Save stays disabled.
            Button(
                onClick = { vm.save() },
                enabled = vm.sites.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Save") }
        }
    }
}

@Composable
fun ServersScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    // Collection stops while the screen is below STARTED. The list reflects the store whenever it
    // emits.
    val saved = graph.session.store.saved.collectAsStateWithLifecycle()
    val confirmRemove = remember { mutableStateOf<Account?>(null) }

    Scaffold(
        topBar = { DetailTopBar(title = "Servers", onBack = { nav.popBackStack() }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("Saved sign-ins") {
                if (saved.value.isEmpty()) {
                    Text("No saved sign-ins — you'll see each server you've ever signed in to here once that's the case, not just the one you're on now.")
                } else {
                    saved.value.forEach { account ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(account.host, style = MaterialTheme.typography.titleSmall)
                                Text(account.email, style = MaterialTheme.typography.bodySmall)
                            }
                            // The account in use gets a "Current" chip instead of Remove, so it
                            // cannot be removed from this screen. The match relies on Account
                            // equality with session.account.
                            if (account == session.account) {
                                SuggestionChip(onClick = {}, label = { Text("Current") })
                            } else {
                                TextButton(onClick = { confirmRemove.value = account }) { Text("Remove") }
                            }
                        }
                    }
                }
            }
        }
    }

    confirmRemove.value?.let { target ->
        ConfirmDialog(
            title = "Remove ${target.host}?",
            message = "The saved sign-in for ${target.email} will be deleted from this device. Nothing changes on the server.",
            confirmText = "Remove",
            onConfirm = { graph.session.forget(target) },
            onDismiss = { confirmRemove.value = null },
            destructive = true,
        )
    }
}

@Composable
fun DiagnosticsScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    // The report text is built once, when the screen enters composition. Reports recorded while it
    // stays open are not shown. Null stands for "no reports" and drives the empty state and both
    // enabled flags.
    val text = remember { mutableStateOf(graph.diagnostics.reports().takeIf { it.isNotEmpty() }?.joinToString("\n\n") { it.toText() }) }

    // Runs once per visit, so opening the screen marks the recorded reports as seen.
    LaunchedEffect(Unit) {
        graph.diagnostics.markSeen()
    }

    Scaffold(
        topBar = {
            DetailTopBar(
                title = "Diagnostics",
                onBack = { nav.popBackStack() },
                actions = {
                    TextButton(onClick = {
                        val value = text.value
                        if (value != null) {
                            val send = Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, value)
                            // The chooser lets the user pick any app that accepts plain text.
                            context.startActivity(Intent.createChooser(send, null))
                        }
                    }, enabled = text.value != null) { Text("Share") }
                    TextButton(
                        onClick = { text.value = null; graph.diagnostics.clear() },
                        enabled = text.value != null,
                    ) { Text("Clear log") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("Error log") {
                val current = text.value
                if (current == null) {
                    Text("No errors recorded.")
                } else {
                    SelectionContainer {
                        Text(current, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                    }
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            .setPrimaryClip(ClipData.newPlainText("Diagnostics", current))
                    }) { Text("Copy") }
                }
            }
        }
    }
}

@Composable
fun AboutScreen(nav: NavHostController) {
    val context = LocalContext.current
    val session = LocalSession.current
    Scaffold(
        topBar = { DetailTopBar(title = "About", onBack = { nav.popBackStack() }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            FormCard("NPM Mobile") {
                // This is looked up on every recomposition of this card. If versionName is null,
                // the template prints "null".
                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                Text("App version: $versionName")
                Text("Server: ${session.account.host}")
            }
        }
    }
}
