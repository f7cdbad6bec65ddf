/*
 * Draws the sign-in screen as two steps: a credentials form while model.challenge is null, and a
 * one-time code form once it is set. Every field, flag and progress label lives in a
 * LoginViewModel, and both forms hand off to model.submit(). Local network permission is handled
 * in three ways: the model sets askLocalNetwork to trigger the system request, offerLocalNetwork
 * to show a manual button, and localNetworkDenied to show a settings shortcut. SavedAccounts sits
 * under both forms and reads the session store to offer switching to other saved accounts, plus
 * sign-out when an account is current.
 */
package io.github.galtetor.npmmobile.ui.login

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.Account
import io.github.galtetor.npmmobile.data.switchTo
import io.github.galtetor.npmmobile.ui.LOCAL_NETWORK_PERMISSION
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.localNetworkPermissionMissing
import io.github.galtetor.npmmobile.ui.needsLocalNetworkPermission
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.NavRow
import io.github.galtetor.npmmobile.ui.components.PasswordField
import io.github.galtetor.npmmobile.ui.components.PrimaryButton
import io.github.galtetor.npmmobile.ui.components.TonalButton
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * Renders the form for the given account, or a blank form when account is null, which gives the
 * ViewModel key "login-null". infoMessage appears only while there is no error and no two-factor
 * step. onBack adds a Back button at the top when non-null.
 */
@Composable
fun LoginScreen(account: Account?, infoMessage: String?, onBack: (() -> Unit)?) {
    val graph = LocalGraph.current
    // The application context is used because it is captured by lambdas that live inside the
    // ViewModel, which outlives this composition; holding an Activity there would keep it alive.
    val context = LocalContext.current.applicationContext
    // One ViewModel per account, so each keeps its own form state.
    val model: LoginViewModel = viewModel(key = "login-${account?.id}") {
        // The factory runs only when no ViewModel exists yet for this key, so later recompositions
        // reuse the first instance and its lambdas. The model asks for permission state through
        // these callbacks instead of holding a context itself.
        LoginViewModel(graph.session, account, { needsLocalNetworkPermission(context, it) }, { localNetworkPermissionMissing(context) })
    }
    val focus = LocalFocusManager.current

    // Asks for the local network permission; the outcome decides whether sign-in goes ahead.
    // The result handler clears both permission prompts before acting. A grant goes straight back
    // into submit(). A denial keeps the error on screen and reveals "Open settings", since the
    // system may not show the dialog again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        model.askLocalNetwork = false
        model.offerLocalNetwork = false
        model.localNetworkDenied = !result
        if (result) model.submit()
        else model.error = UiError("Android blocks access to devices on your local network unless you allow it. Allow \"Local network access\" (Nearby devices) for NPM Mobile to reach this server.")
    }
    // Keyed on the flag, so the effect restarts each time askLocalNetwork changes and launches
    // only when it turns true. Because the result handler sets it back to false, a later true
    // value starts a fresh request.
    LaunchedEffect(model.askLocalNetwork) { if (model.askLocalNetwork) permissionLauncher.launch(LOCAL_NETWORK_PERMISSION) }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        // imePadding shrinks the box while the keyboard is open, and together with the scrolling
        // column below this keeps the lower fields reachable.
        Box(Modifier.fillMaxSize().systemBarsPadding().imePadding(), contentAlignment = Alignment.TopCenter) {
            // The width is capped at 480dp so the form stays narrow on tablets. Padding comes
            // after verticalScroll, so it lies inside the scrolled content and scrolls with it.
            Column(
                modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With no back action, a fixed 24dp gap takes the button's place at the top.
                if (onBack != null) {
                    TextButton(onClick = onBack, modifier = Modifier.align(Alignment.Start)) { Text("Back") }
                } else Spacer(Modifier.height(24.dp))

                // Draws a 72dp rounded square in the primary colour with no content inside.
                Surface(
                    Modifier.size(72.dp).align(Alignment.CenterHorizontally),
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.primary,
                ) {}
                Text(
                    if (model.challenge != null) "Two-factor authentication" else "Sign in to Nginx Proxy Manager",
                    Modifier.align(Alignment.CenterHorizontally),
                    style = MaterialTheme.typography.headlineSmall,
                )
                // The subtitle appears only once the model holds a health result that has a
                // version. The server text is parsed again on each recomposition just to show its
                // host part.
                model.health?.version?.let { version ->
                    val host = ServerAddress.parse(model.server)
                    Text(
                        "${host?.baseUrl?.host} · NPM $version",
                        Modifier.align(Alignment.CenterHorizontally),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(8.dp))

                // The banner is dropped as soon as an error appears or the two-factor step starts,
                // so it never competes with those messages.
                infoMessage?.takeIf { model.error == null && model.challenge == null }?.let {
                    InfoBanner(it, icon = AppIcons.Schedule)
                }
                model.error?.let { ErrorCard(it.message, details = it.details) }
                // This button launches the permission request directly instead of setting
                // askLocalNetwork. The outcome still goes through the same result handler, so a
                // grant resubmits here too.
                if (model.offerLocalNetwork) {
                    TonalButton(
                        "Allow local network access",
                        { permissionLauncher.launch(LOCAL_NETWORK_PERMISSION) },
                        modifier = Modifier.fillMaxWidth(),
                        icon = AppIcons.Lan,
                    )
                }
                // The flag neither clears nor reverses, so the shortcut stays visible after the
                // first denial. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                // from the application context, not an Activity.
                if (model.localNetworkDenied) {
                    TextButton(
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null),
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) { Text("Open settings") }
                }

                if (model.challenge == null) {
                    // Errors appear only after the model sets showErrors. The blank check runs
                    // before parsing, so an empty field gets its own message rather than "Not a
                    // valid address".
                    FormTextField(
                        value = model.server,
                        onValueChange = { model.server = it },
                        label = "Server address",
                        error = if (model.showErrors) when {
                            model.server.isBlank() -> "Enter the address of your NPM admin UI"
                            ServerAddress.parse(model.server) == null -> "Not a valid address"
                            else -> null
                        } else null,
                        supportingText = "The address of the NPM admin UI (usually port 81)",
                        placeholder = "npm.example.com or http://192.168.1.10:81",
                        keyboardType = KeyboardType.Uri,
                        leadingIcon = AppIcons.Public,
                        modifier = Modifier.testTag("server"),
                    )
                    // The model decides when consent is needed. The checkbox only writes
                    // allowInsecure, and how that affects submission is left to the model.
                    if (model.needsInsecureConsent) {
                        InfoBanner(
                            text = "This address uses plain HTTP over the internet: your password and session would be readable " +
                                "by anyone on the way.",
                            icon = AppIcons.Warning,
                            error = true,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(model.allowInsecure, { model.allowInsecure = it })
                            Text("I understand, use HTTP anyway", style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                    FormTextField(
                        value = model.email,
                        onValueChange = { model.email = it },
                        label = "E-mail",
                        error = if (model.showErrors) Validation.emailError(model.email) else null,
                        keyboardType = KeyboardType.Email,
                        leadingIcon = AppIcons.Mail,
                        modifier = Modifier.testTag("email"),
                    )
                    // Only an empty password is flagged, so a password made of spaces passes this
                    // check. The keyboard's Done action clears focus and then submits, just like
                    // the button below.
                    PasswordField(
                        value = model.password,
                        onValueChange = { model.password = it },
                        label = "Password",
                        error = if (model.showErrors && model.password.isEmpty()) "Enter your password" else null,
                        imeAction = ImeAction.Done,
                        onSubmit = {
                            focus.clearFocus()
                            model.submit()
                        },
                        modifier = Modifier.testTag("password"),
                    )
                    // The text column is pushed down 12dp so its first line sits level with the
                    // checkbox, which keeps top alignment.
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(
                            checked = model.remember,
                            onCheckedChange = { model.remember = it },
                        )
                        Column(Modifier.padding(top = 12.dp)) {
                            Text("Stay signed in", style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "NPM sessions last one day. With this on, your password is kept encrypted on this device to renew them. Not used for accounts with 2FA.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // busy carries the current progress label. Any non-null value replaces the
                    // button text and switches the button to its loading state.
                    PrimaryButton(
                        text = model.busy ?: "Sign in",
                        onClick = {
                            focus.clearFocus()
                            model.submit()
                        },
                        loading = model.busy != null,
                        modifier = Modifier.testTag("signIn"),
                    )
                } else {
                    Text(
                        "Enter the code from your authenticator app, or one of your backup codes.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Every keystroke or paste is reduced to letters and digits, then cut to 8
                    // characters. For example, "abcd-efgh-ij" becomes "abcdefghij" and then
                    // "abcdefgh".
                    FormTextField(
                        value = model.code,
                        onValueChange = { value -> model.code = value.filter(Char::isLetterOrDigit).take(8) },
                        label = "Code",
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Done,
                        leadingIcon = AppIcons.Key,
                        onSubmit = { model.submit() },
                        modifier = Modifier.testTag("code"),
                    )
                    // Calls the same submit() used by the credentials form.
                    PrimaryButton(
                        text = model.busy ?: "Verify",
                        onClick = model::submit,
                        loading = model.busy != null,
                    )
                    // The running job is cancelled before the two-factor state is cleared. Server,
                    // email and password are not reset, so the credentials form comes back filled
                    // in.
                    TextButton(
                        onClick = {
                            model.job?.cancel()
                            model.challenge = null
                            model.code = ""
                            model.error = null
                        },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) { Text("Back") }
                }
                // Shown under both the credentials form and the two-factor form.
                SavedAccounts(account)
            }
        }
    }
}

/**
 * Lists every stored account except the current one, collecting the store's accounts only while
 * the lifecycle is at least started.
 */
@Composable
fun SavedAccounts(current: Account?) {
    val graph = LocalGraph.current
    // Accounts are matched by id. When current is null, current?.id is null, so every stored
    // account is listed.
    val others = graph.session.store.accounts.collectAsStateWithLifecycle().value.filter { it.id != current?.id }
    // Freshly installed, nothing saved, no session: nothing to offer except the form above.
    if (others.isEmpty() && current == null) return
    Spacer(Modifier.height(8.dp))
    if (others.isNotEmpty()) {
        Text(
            "Saved servers",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        // The switch is launched on the session's scope with its background context rather than a
        // composition scope, so it is not cancelled when this screen leaves composition after the
        // switch.
        others.forEach { account ->
            NavRow(
                headline = account.host,
                leading = AppIcons.Server,
                onClick = { graph.session.scope.launch(graph.session.background) { graph.session.switchTo(account.id) } },
                supporting = account.email,
            )
        }
    }
    // Sign-out is offered only when a current account was passed in. A fresh form with saved
    // accounts shows the list alone.
    if (current != null) {
        TextButton(onClick = { graph.session.signOut() }, modifier = Modifier.fillMaxWidth()) {
            Text("Sign out")
        }
    }
}
