/*
 * Renders the More tab and the settings screens reached from it. Each screen reads the app graph
 * and the current session from composition locals and moves between routes through the shared
 * NavHostController. The profile and default-site screens get a ViewModel from a factory that
 * captures the graph. They show one-shot messages by clearing the ViewModel's field once the
 * snackbar returns. The appearance and servers screens collect StateFlows from prefs or the
 * session store, so a change is written there and comes back as new state. Dialogs are drawn after
 * the Scaffold so they sit over the screen, and remembered state decides when each one opens.
 */
package io.github.galtetor.npmmobile.ui.settings

import android.content.Intent
import android.os.Build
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.data.Account
import io.github.galtetor.npmmobile.ui.AboutRoute
import io.github.galtetor.npmmobile.ui.AccessListsRoute
import io.github.galtetor.npmmobile.ui.AppearanceRoute
import io.github.galtetor.npmmobile.ui.AuditLogRoute
import io.github.galtetor.npmmobile.ui.DefaultSiteRoute
import io.github.galtetor.npmmobile.ui.DiagnosticsRoute
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.ProfileRoute
import io.github.galtetor.npmmobile.ui.ServersRoute
import io.github.galtetor.npmmobile.ui.UsersRoute
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoRow
import io.github.galtetor.npmmobile.ui.components.NavRow
import io.github.galtetor.npmmobile.ui.components.PasswordField
import io.github.galtetor.npmmobile.ui.components.PrimaryButton
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.copyToClipboard
import io.github.galtetor.npmmobile.ui.openUrl
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.Spacing
import io.github.galtetor.npmmobile.ui.theme.ThemeModePicker

/**
 * The More tab and the settings screens reached from it: Profile, Appearance,
 * Default site, Servers, Diagnostics and About.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreScreen(nav: NavHostController) {
    // Both locals must be provided by an ancestor; every screen here reads the graph for services
    // and the session for the signed-in account.
    val graph = LocalGraph.current
    val session = LocalSession.current
    val user = session.user
    // True while the sign-out confirmation is open. This is plain remember, not saveable, so the
    // dialog closes if the activity is recreated.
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
            // Tapping the signed-in card goes to the same Profile route as the Profile row below
            // it.
            Column(Modifier.clickable { nav.navigate(ProfileRoute.INSTANCE) }) { SignedInCard(session, user) }
            // Shown only to the users NPM lets open them.
            if (user == null || user.canView(Section.AccessLists)) ListItem(headlineContent = { Text("Access lists") }, modifier = Modifier.clickable { nav.navigate(AccessListsRoute.INSTANCE) })
            // A null user shows the admin-only rows rather than hiding them, so the list is
            // complete until the user record is known.
            if (user == null || user.isAdmin) ListItem(headlineContent = { Text("Users") }, modifier = Modifier.clickable { nav.navigate(UsersRoute.INSTANCE) })
            if (user == null || user.isAdmin) ListItem(headlineContent = { Text("Audit log") }, modifier = Modifier.clickable { nav.navigate(AuditLogRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Profile") }, modifier = Modifier.clickable { nav.navigate(ProfileRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Appearance") }, modifier = Modifier.clickable { nav.navigate(AppearanceRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Default site") }, modifier = Modifier.clickable { nav.navigate(DefaultSiteRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Servers") }, modifier = Modifier.clickable { nav.navigate(ServersRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Diagnostics") }, modifier = Modifier.clickable { nav.navigate(DiagnosticsRoute.INSTANCE) })
            ListItem(headlineContent = { Text("About") }, modifier = Modifier.clickable { nav.navigate(AboutRoute.INSTANCE) })
            ListItem(headlineContent = { Text("Sign out") }, modifier = Modifier.clickable { confirmSignOut.value = true })
        }
    }

    // The dialog is composed outside the Scaffold so it overlays the whole screen; confirming
    // hands off to the session's sign-out.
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
    // The factory runs only when no ViewModel exists yet for this owner, so the graph and
    // session.user are captured at first creation; a later change to session.user is not passed
    // in.
    val vm: ProfileViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ProfileViewModel(graph, session.user) }
        },
    )
    // Remembered per composition so the same host keeps queued snackbars across recompositions.
    val snackbar = remember { SnackbarHostState() }
    // Holds the title of the code-confirmed action awaiting input, or null when no prompt is open.
    val codePrompt = remember { mutableStateOf<String?>(null) }

    // Keyed on the message, so each new value restarts the effect. showSnackbar suspends until the
    // snackbar closes, and only then is the message cleared; clearing it restarts the effect with
    // null, which does nothing. A new message that arrives while one is showing cancels the
    // running effect and shows the new one.
    LaunchedEffect(vm.message) {
        val msg = vm.message
        if (msg != null) {
            snackbar.showSnackbar(msg)
            vm.message = null
        }
    }

    // With no user loaded, the title falls back to an empty string.
    Scaffold(
        topBar = { AppTopBar(title = session.user?.displayName.orEmpty(), onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // Any ViewModel error is shown first, above every form section.
            vm.error?.let { ErrorCard(it.message) }
            SectionHeader("Your profile", padded = false)
            // Each input gets a change handler from ProfileFieldChange with its own index; across
            // this file the indices 0 to 6 are used once each, one per field.
            FormTextField(value = vm.name, onValueChange = ProfileFieldChange(vm, 0), label = "Name")
            FormTextField(value = vm.nickname, onValueChange = ProfileFieldChange(vm, 1), label = "Nickname")
            FormTextField(value = vm.email, onValueChange = ProfileFieldChange(vm, 2), label = "Email", keyboardType = KeyboardType.Email)
            // Roles are joined with a comma and space, for example admin and editor become "admin,
            // editor"; with no user the row is empty.
            FormCard { InfoRow("Roles", session.user?.roles.orEmpty().joinToString(", ")) }
            PrimaryButton("Save", onClick = ProfileAction(vm, 2))

            SectionHeader("Password", padded = false)
            PasswordField(value = vm.currentPassword, onValueChange = ProfileFieldChange(vm, 3), label = "Current password")
            PasswordField(value = vm.newPassword, onValueChange = ProfileFieldChange(vm, 4), label = "New password", supporting = "At least 8 characters")
            // The mismatch error appears only once something is typed: new "abcdefgh" with confirm
            // "abc" shows it, an empty confirm shows nothing. It only labels the field and does
            // not disable the button below.
            PasswordField(
                value = vm.confirmPassword,
                onValueChange = ProfileFieldChange(vm, 5),
                label = "Confirm password",
                error = if (vm.confirmPassword.isNotEmpty() && vm.confirmPassword != vm.newPassword) "Passwords don't match" else null,
            )
            PrimaryButton("Change password", onClick = ProfileAction(vm, 3))

            // A missing two-factor state counts as off, so it falls through to the setup branches.
            val isTotpEnabled = vm.twoFactor?.enabled == true
            SectionHeader("Two-factor authentication", padded = false)
            // Three states: already on offers regenerate and turn-off; off with no setup in
            // progress offers to start setup; a setup in progress shows its card.
            if (isTotpEnabled) {
                Text(
                    "Two-factor authentication is on.",
                    style = MaterialTheme.typography.bodySmall,
                )
                // The button's title picks what the code prompt does on Confirm.
                TextButton(onClick = { codePrompt.value = "Regenerate backup codes" }) {
                    Text("Regenerate backup codes")
                }
                TextButton(onClick = { codePrompt.value = "Turn off two-factor authentication" }) {
                    Text("Turn off")
                }
            } else if (vm.setup == null) {
                TextButton(onClick = ProfileAction(vm, 1)) { Text("Set up two-factor authentication") }
            } else {
                TwoFactorSetupCard(vm)
            }
        }
    }

    // Whenever busy holds a value, a blocking dialog shows it over everything else.
    vm.busy?.let { BusyDialog(it) }

    // The empty onDismissRequest ignores back presses and outside taps, so the dialog stays up as
    // long as backupCodes is non-null.
    vm.backupCodes?.let { codes ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = ProfileAction(vm, 0)) { Text("Done") }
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
                    // Inside the SelectionContainer the codes can be selected and copied, one code
                    // per line in monospace.
                    Column {
                        codes.forEach { Text(it, fontFamily = FontFamily.Monospace) }
                    }
                }
            },
        )
    }

    // The code text is remembered inside this branch, so it leaves composition when the prompt
    // closes and a reopened prompt starts empty.
    codePrompt.value?.let { action ->
        var code by remember { mutableStateOf("") }
        // Confirm compares the action title with the exact turn-off string; any other title
        // regenerates backup codes. It is enabled only for a non-blank code, and no length or
        // digit check happens here.
        AlertDialog(
            onDismissRequest = { codePrompt.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (action == "Turn off two-factor authentication") vm.disableTwoFactor(code) else vm.regenerateBackupCodes(code)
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
}

/**
 * Lets the user enter the new secret into an authenticator and confirm it with a code, or abandon
 * the setup.
 */
@Composable
fun TwoFactorSetupCard(vm: ProfileViewModel) {
    // Reading vm.setup into a local allows the smart cast; if it is null, nothing is drawn, even
    // though the caller only invokes this when setup exists.
    val setup = vm.setup ?: return
    val context = LocalContext.current
    FormCard {
        Column(Modifier.padding(horizontal = Spacing.md)) {
            Text(
                "Scan this key with your authenticator app (Aegis, Authy, Google Authenticator, ...).",
            )
            // The secret and the otpauth URL are selectable, so they can be copied by hand when
            // the link or copy actions can't be used.
            SelectionContainer {
                Column {
                    Text(setup.secret, fontFamily = FontFamily.Monospace)
                    Text(setup.otpauthUrl, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                }
            }
            // A numeric keyboard is requested; Activate below stays disabled until this field is
            // non-blank.
            FormTextField(value = vm.setupCode, onValueChange = ProfileFieldChange(vm, 6), label = "6-digit code", keyboardType = KeyboardType.Number)
        }
        // Both link buttons use TwoFactorLinkAction with the same context and setup, differing
        // only in the trailing index.
        TextButton(onClick = TwoFactorLinkAction(context, setup, 1)) {
            Text("Copy \"key\" to clipboard")
        }
        TextButton(onClick = TwoFactorLinkAction(context, setup, 0)) { Text("Open in authenticator app") }
        TextButton(onClick = ProfileAction(vm, 4), enabled = vm.setupCode.isNotBlank()) { Text("Activate") }
        TextButton(onClick = ProfileAction(vm, 5)) { Text("Cancel") }
    }
}

/**
 * Reads and writes theme preferences directly on graph.prefs, with no ViewModel.
 */
@Composable
fun AppearanceScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val prefs = graph.prefs
    // Collection pauses while the screen is below STARTED, and .value always holds the flow's
    // latest value.
    val mode = prefs.themeMode.collectAsStateWithLifecycle()
    val dynamicColor = prefs.dynamicColor.collectAsStateWithLifecycle()
    Scaffold(
        topBar = { AppTopBar(title = "Appearance", onBack = { nav.popBackStack() }) },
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
                // A selection is written to prefs; the picker shows it once the flow emits the new
                // mode.
                ThemeModePicker(selected = mode.value, onSelect = { prefs.setThemeMode(it) })
            }
            // Wallpaper colours exist from Android 12 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                FormCard {
                    SwitchRow("Dynamic colors", dynamicColor.value, { prefs.setDynamicColor(it) }, "Use colors from your wallpaper")
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DefaultSiteScreen(nav: NavHostController) {
    // The graph is the only thing the ViewModel factory receives.
    val graph = LocalGraph.current
    val vm: DefaultSiteViewModel = viewModel(
        factory = viewModelFactory { initializer { DefaultSiteViewModel(graph) } },
    )
    val snackbar = remember { SnackbarHostState() }
    // Same one-shot pattern as the profile message: the flag is reset only after the snackbar has
    // been shown and closed.
    LaunchedEffect(vm.saved) {
        if (vm.saved) {
            snackbar.showSnackbar("Default site saved.")
            vm.saved = false
        }
    }
    // DefaultSiteContent(vm) returns a function, which is then called with the scaffold's inner
    // padding.
    Scaffold(
        topBar = { AppTopBar(title = "Default site", onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
        content = { padding -> DefaultSiteContent(vm)(padding) },
    )
}

@Composable
fun ServersScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val session = LocalSession.current
    // Lists every saved account from the session store, not only the active one, and updates when
    // an account is forgotten.
    val saved = graph.session.store.accounts.collectAsStateWithLifecycle()
    // The account waiting for removal, or null when no confirmation is open.
    val confirmRemove = remember { mutableStateOf<Account?>(null) }

    Scaffold(
        topBar = { AppTopBar(title = "Servers", onBack = { nav.popBackStack() }) },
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
                    // Shown when the store has no saved accounts at all.
                    Text("No saved sign-ins — you'll see each server you've ever signed in to here once that's the case, not just the one you're on now.")
                } else {
                    saved.value.forEach { account ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.md),
                            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Weight 1 gives the text column the spare width, which keeps the chip
                            // or button at the row's end.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(account.host, style = MaterialTheme.typography.titleSmall)
                                Text(account.email, style = MaterialTheme.typography.bodySmall)
                            }
                            // The account in use gets a "Current" chip instead of Remove, so it
                            // cannot be removed from this screen.
                            if (account.id == session.account.id) {
                                // The chip's click does nothing; it only marks the current
                                // account.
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

    // Confirming calls forget on the session with the chosen account, and the list updates through
    // the store flow.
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

/**
 * Shows stored error reports as one selectable block, with share, clear and copy actions.
 */
@Composable
fun DiagnosticsScreen(nav: NavHostController) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    // Reports are read once, on first composition, and joined with a blank line between them; an
    // empty list becomes null, which shows the empty message and disables Share and Clear. Reports
    // written while the screen is open don't appear until it is entered again.
    val text = remember { mutableStateOf(graph.diagnostics.reports().takeIf { it.isNotEmpty() }?.joinToString("\n\n") { it.readText() }) }

    // The Unit key runs this once per entry into composition, marking current reports as seen.
    LaunchedEffect(Unit) {
        graph.diagnostics.markSeen()
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = "Diagnostics",
                onBack = { nav.popBackStack() },
                actions = {
                    TextButton(onClick = {
                        val value = text.value
                        if (value != null) {
                            // Sends the whole log as plain text through a chooser with no title.
                            val send = Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, value)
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
                    Text("No errors recorded.", Modifier.padding(horizontal = Spacing.md))
                } else {
                    SelectionContainer {
                        Text(current, Modifier.padding(horizontal = Spacing.md), style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                    }
                    // The clipboard entry is labelled "Diagnostics" and holds the same text that
                    // is shown.
                    TextButton(onClick = { copyToClipboard(context, "Diagnostics", current) }) { Text("Copy") }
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
        topBar = { AppTopBar(title = "About", onBack = { nav.popBackStack() }) },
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
                // The version is read from the package manager on each recomposition of this card.
                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                Text("App version: $versionName", Modifier.padding(horizontal = Spacing.md))
                Text("Server: ${session.account.host}", Modifier.padding(horizontal = Spacing.md))
            }
            FormCard {
                // A decorative trailing icon marks rows that leave the app; its null content
                // description keeps it out of accessibility output.
                val external: @Composable () -> Unit = { Icon(AppIcons.OpenInNew, contentDescription = null) }
                NavRow("Source code", AppIcons.Code, { openUrl(context, "https://github.com/sample-dev/npm-mobile") }, "github.com/sample-dev/npm-mobile", external)
                NavRow("Nginx Proxy Manager", AppIcons.Language, { openUrl(context, "https://nginxproxymanager.com") }, "nginxproxymanager.com", external)
                // Opens the active account's server address, which also appears as the row's
                // subtitle.
                NavRow("Open the web UI", AppIcons.Public, { openUrl(context, session.account.server) }, session.account.server, external)
            }
        }
    }
}
