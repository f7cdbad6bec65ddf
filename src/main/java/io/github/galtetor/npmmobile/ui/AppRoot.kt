/*
 * Builds the app's top-level Compose tree. It applies the theme from two preference flows,
 * revalidates the session when the app resumes after a while, provides the AppGraph through
 * LocalGraph, and picks a screen from the current SessionState. A crash-report dialog is composed
 * alongside every session state. A separate prompt asks for local network access for one server
 * address and, after a refusal, sends the user to the app's system settings.
 */
package io.github.galtetor.npmmobile.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.galtetor.npmmobile.core.ServerAddress
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.login.LoginScreen
import io.github.galtetor.npmmobile.ui.theme.NpmTheme
import java.time.Duration

/** The app's dependencies, provided to every screen by [AppRoot]. */
val LocalGraph = staticCompositionLocalOf<AppGraph> { error("No AppGraph provided") }

/**
 * Recomposes whenever the theme preferences or the session state flow emit;
 * collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED.
 */
@Composable
fun AppRoot(graph: AppGraph) {
    val themeMode by graph.prefs.themeMode.collectAsStateWithLifecycle()
    val dynamicColor by graph.prefs.dynamicColor.collectAsStateWithLifecycle()

    NpmTheme(themeMode, dynamicColor) {
        // Re-checks the session on resume when it was last checked more than five minutes ago.
        LifecycleResumeEffect(Unit) {
            val session = graph.session
            // Both values are in milliseconds: with the 300000 ms threshold, resuming 299999 ms
            // after the last check skips validation, and 300001 ms runs it.
            if (session.clock() - session.lastValidated > Duration.ofMinutes(5).toMillis()) {
                session.validate()
            }
            // Nothing needs undoing on pause, but LifecycleResumeEffect requires its block to end
            // with onPauseOrDispose.
            onPauseOrDispose { }
        }
        CompositionLocalProvider(LocalGraph provides graph) {
            // The when covers every subtype of the sealed interface, so a new SessionState subtype
            // fails compilation here until it gets a branch.
            when (val state = graph.session.state.collectAsStateWithLifecycle().value) {
                SessionState.Starting -> LoadingBox()
                // All three arguments are null here, while the NeedsSignIn branch passes the
                // account, its reason and an action.
                SessionState.NoAccount -> LoginScreen(null, null, null)
                // Back leaves this account's prompt for the blank form, to add another server.
                is SessionState.NeedsSignIn -> LoginScreen(state.account, state.reason, SessionOrRefreshAction(graph, 8))
                is SessionState.SignedIn -> MainShell(state)
            }
        }
        // Sits outside the LocalGraph provider, so it takes graph as a parameter. It is composed
        // in every state, Starting included.
        CrashReportPrompt(graph)
    }
}

/**
 * The remember block runs only on first composition, so reports written later do not reopen the
 * dialog until the composable leaves and re-enters composition.
 */
@Composable
fun CrashReportPrompt(graph: AppGraph) {
    var seen by remember {
        val diagnostics = graph.diagnostics
        // A missing "seen" key reads as 0, so on first run every report whose name does not start
        // with "error" counts as pending.
        val lastSeen = diagnostics.prefs.getLong("seen", 0L)
        // Reports written since the prompt was last dismissed; "error" files are left out.
        val pending = diagnostics.reports().filter { it.lastModified() > lastSeen && !it.name.startsWith("error") }
        val report = if (pending.isEmpty()) null else pending.joinToString("\n\n") { it.readText() }
        // Only whether a pending report exists sets the initial visibility: two pending files give
        // true, none give false.
        mutableStateOf(report != null)
    }
    if (!seen) return
    // Dismissing outside the dialog and pressing OK do the same two things: they hide the dialog
    // at once and call markSeen.
    AlertDialog(
        onDismissRequest = { seen = false; graph.diagnostics.markSeen() },
        title = { Text("NPM Mobile crashed") },
        text = { Text("A crash report from the last session was saved on this device.") },
        confirmButton = {
            TextButton(onClick = {
                seen = false
                graph.diagnostics.markSeen()
            }) { Text("OK") }
        },
    )
}

/**
 * onGranted runs only after the permission request returns granted. If the check finds no
 * permission is needed, the dialog stays hidden and onGranted is not called.
 */
@Composable
fun LocalNetworkPermissionPrompt(address: ServerAddress, onGranted: () -> Unit) {
    val context = LocalContext.current
    var show by remember { mutableStateOf(false) }
    // Holds a refusal so that the next press opens the settings page instead of asking again.
    var denied by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // On a grant the dialog closes before onGranted runs. A refusal keeps it open and
            // switches it to the settings wording.
            show = false
            onGranted()
        } else {
            denied = true
        }
    }
    // Keyed on address, so only a new server reruns the check. denied is not reset, so after a
    // refusal the next address still gets the settings button.
    LaunchedEffect(address) {
        show = needsLocalNetworkPermission(context, address)
    }
    if (!show) return
    AlertDialog(
        onDismissRequest = { show = false },
        confirmButton = {
            TextButton(onClick = {
                if (denied) {
                    // After a refusal the permission can only be granted from the app's system settings.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null),
                        )
                    )
                } else {
                    // The result comes back in the launcher callback above, not here.
                    launcher.launch(LOCAL_NETWORK_PERMISSION)
                }
            }) { Text(if (denied) "Open settings" else "Allow") }
        },
        dismissButton = {
            TextButton(onClick = { show = false }) { Text("Not now") }
        },
        title = { Text("Local network access") },
        text = {
            Text(
                if (denied) "Access to $address was refused. You can allow it in the app settings."
                else "NPM Mobile needs local network access to reach $address."
            )
        },
    )
}
