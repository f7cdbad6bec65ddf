/*
 * Renders the certificate list, the certificate detail page, and the forms that create a Let's
 * Encrypt certificate or upload PEM files for a custom one. Each screen reads its state from a
 * view model or from repository state flows and sends user actions back as view-model calls. The
 * detail screen also combines the proxy, redirection, dead-host and stream lists to show which
 * hosts use the certificate. Busy text, error and done or deleted flags on the view models drive
 * the dialogs, error cards and back navigation. CertificateCard, providerLabel and color are
 * shared by the list and detail views so both show provider and expiry the same way.
 */
package io.github.galtetor.npmmobile.ui.certificates

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.NpmDates
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.Section
import io.github.galtetor.npmmobile.data.SessionState
import io.github.galtetor.npmmobile.ui.CustomCertRoute
import io.github.galtetor.npmmobile.ui.Expiry
import io.github.galtetor.npmmobile.ui.Format
import io.github.galtetor.npmmobile.ui.LocalGraph
import io.github.galtetor.npmmobile.ui.LocalSession
import io.github.galtetor.npmmobile.ui.UiError
import io.github.galtetor.npmmobile.ui.expiryOf
import io.github.galtetor.npmmobile.ui.components.AppTopBar
import io.github.galtetor.npmmobile.ui.components.BusyDialog
import io.github.galtetor.npmmobile.ui.components.ConfirmDialog
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.InfoRow
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.PrimaryButton
import io.github.galtetor.npmmobile.ui.hosts.LetsEncryptOptionsForm
import io.github.galtetor.npmmobile.ui.hosts.editRoute
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

@Composable
fun CertificateCard(certificate: Certificate, onClick: () -> Unit) {
    // The expiry is worked out once per composition and used for both the lock icon's tint and the
    // subtitle text.
    val expiry = expiryOf(certificate.expiresAt)
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("cert-${certificate.id}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The lock icon has no content description; its colour comes from color(expiry), so it
            // changes with the certificate's expiry level.
            Icon(AppIcons.Lock, null, tint = color(expiry))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    certificate.displayName,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Provider and expiry are joined with a middle dot, e.g. "Let's Encrypt · HTTP · "
                // followed by the expiry text.
                Text(
                    "${providerLabel(certificate)} \u00b7 ${expiry.text}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Icon(AppIcons.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CertificateDetailScreen(controller: NavHostController, certificateId: Int) {
    val graph = LocalGraph.current
    // This screen requires a signed-in session; any other SessionState makes this cast throw.
    val session = LocalSession.current as SessionState.SignedIn
    val me = session.user
    // A null user counts as able to manage certificates, so all management buttons are shown in
    // that case.
    val canManage = me?.canManage(Section.Certificates) ?: true
    // The view model is keyed by certificate id, so opening two different certificates from the
    // same owner gives each its own view model and loaded state.
    val model: CertificateDetailViewModel =
        viewModel(key = "cert-$certificateId") { CertificateDetailViewModel(graph, certificateId) }
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    var showDelete by remember { mutableStateOf(false) }
    // The document picker returns null when the user cancels, and a cancelled pick starts no
    // import.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) model.importPfx(context, uri)
    }
    // The user picks where to save the archive; the suggested file name is passed in when the
    // launcher is started by the download button.
    val downloader = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) model.download(context, uri)
    }
    // Hosts using this certificate come from every host list.
    val hostSources = listOf(
        graph.repository.proxyHosts,
        graph.repository.redirectionHosts,
        graph.repository.deadHosts,
        graph.repository.streams,
    )
    // Keyed on Unit, so each list is asked to load once per entry into composition, not on every
    // recomposition. Coming back from another screen (e.g. after uploading files) reloads the
    // certificate.
    LaunchedEffect(Unit) {
        hostSources.forEach { it.ensure() }
        if (model.cert != null) model.load()
    }
    // Each host list is collected separately, and with collectAsStateWithLifecycle collection
    // stops while the screen is below the started state.
    val proxyState by graph.repository.proxyHosts.state.collectAsStateWithLifecycle()
    val redirState by graph.repository.redirectionHosts.state.collectAsStateWithLifecycle()
    val deadState by graph.repository.deadHosts.state.collectAsStateWithLifecycle()
    val streamState by graph.repository.streams.state.collectAsStateWithLifecycle()
    // The list is rebuilt on each recomposition from whatever the four lists hold at that moment.
    // A list that has not loaded adds nothing. For example, certificate 7 used by two proxy hosts
    // and one stream gives three entries.
    val hosts: List<NpmHost> = buildList {
        addAll(proxyState.data.orEmpty())
        addAll(redirState.data.orEmpty())
        addAll(deadState.data.orEmpty())
        addAll(streamState.data.orEmpty())
    }.filter { it.certificateId == certificateId }
    // Keyed on the deleted flag, so the screen pops itself once a delete succeeds and the flag
    // turns true.
    LaunchedEffect(model.deleted) { if (model.deleted) controller.popBackStack() }
    // Keyed on the message: the snackbar is shown and then cleared, so the same text sent again
    // later starts the effect again.
    LaunchedEffect(model.message) {
        model.message?.let {
            snackbar.showSnackbar(it)
            model.clearMessage()
        }
    }
    Scaffold(
        topBar = {
            AppTopBar(model.cert?.displayName ?: "Certificate", onBack = { controller.popBackStack() })
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val reload: () -> Unit = { model.load() }
        // load sets loading and clears the error before launching, so the refresh indicator
        // appears at once and the old error is hidden while the request runs.
        PullToRefreshBox(
            isRefreshing = model.loading,
            onRefresh = reload,
            modifier = Modifier.padding(padding).fillMaxSize(),
        ) {
            val cert = model.cert
            // Without a certificate, the spinner shows while a load runs; otherwise the load error
            // shows, or "Not found" when there is no error.
            if (cert == null) {
                // Not loaded yet, or loading failed.
                if (model.loading) LoadingBox()
                else ErrorCard(model.loadError?.message ?: "Not found", Modifier.padding(16.dp), onRetry = reload)
                // Leaving the content lambda early here means no list, host section or buttons are
                // drawn until a certificate is present.
                return@PullToRefreshBox
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Surface(
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Column(Modifier.padding(14.dp)) {
                            Text(
                                cert.displayName,
                                style = MaterialTheme.typography.titleLarge,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Computed inside the header, so the expiry text and its colour are
                            // read from this certificate's expiresAt.
                            val expiry = expiryOf(cert.expiresAt)
                            Text(
                                providerLabel(cert),
                                style = MaterialTheme.typography.labelLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Text(
                                expiry.text,
                                style = MaterialTheme.typography.bodyMedium,
                                color = color(expiry),
                            )
                        }
                    }
                }
                item { FormCard { CertificateDetails(cert) } }
                item { Text("Used by", style = MaterialTheme.typography.titleMedium) }
                // The empty message depends on host lists that have already loaded, so it can show
                // briefly before those lists arrive.
                if (hosts.isEmpty()) {
                    item {
                        Text(
                            "Not used by any host.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                } else {
                    // The host's title is both its heading and the test tag; a tap opens its editor.
                    items(hosts) { host ->
                        Card(
                            onClick = { controller.navigate(editRoute(host.kind, host.id)) },
                            modifier = Modifier.fillMaxWidth().testTag("usedby-${host.title}"),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                            ),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Text(host.title, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    host.status.name,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
                // An action's error shows just above the actions.
                model.error?.let { error -> item { ErrorCard(error.message, details = error.details) } }
                // A custom certificate takes PEM files: the first ones, or replacements. Only a
                // complete certificate gets the .pfx import and the download.
                if (!cert.isLetsEncrypt && canManage) {
                    item {
                        Button(
                            onClick = { controller.navigate(CustomCertRoute(certificateId)) },
                            modifier = Modifier.fillMaxWidth().testTag("cert-finish"),
                        ) {
                            Icon(AppIcons.UploadFile, null)
                            Spacer(Modifier.width(8.dp))
                            Text(if (cert.isIncomplete) "Finish adding files" else "Replace certificate files")
                        }
                    }
                }
                // The import and download buttons are disabled while busy is non-null, so only one
                // such action runs at a time.
                if (canManage && !cert.isIncomplete) {
                    item {
                        OutlinedButton(
                            onClick = { importer.launch(arrayOf("application/x-pkcs12", "application/octet-stream")) },
                            modifier = Modifier.fillMaxWidth().testTag("pfx-import"),
                            enabled = model.busy == null,
                        ) { Text("Import / replace (.pfx)") }
                    }
                    item {
                        OutlinedButton(
                            onClick = { downloader.launch("certificate-${cert.id}.zip") },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = model.busy == null,
                        ) { Text("Download files (.zip)") }
                    }
                }
                if (canManage) {
                    item {
                        Button(
                            onClick = {
                                model.act("Renewing with Let's Encrypt\u2026 This can take a minute.") {
                                    model.renewCertificate()
                                }
                            },
                            modifier = Modifier.fillMaxWidth().testTag("renew"),
                            enabled = model.busy == null,
                        ) { Text("Renew certificate") }
                    }
                    item {
                        OutlinedButton(
                            onClick = { showDelete = true },
                            modifier = Modifier.fillMaxWidth().testTag("cert-delete"),
                        ) { Text("Delete certificate") }
                    }
                }
            }
        }
    }
    // Drawn after the Scaffold, so the busy dialog sits over the whole screen whenever busy text
    // is present.
    model.busy?.let { BusyDialog(it) }
    if (showDelete) {
        ConfirmDialog(
            title = "Delete certificate?",
            message = if (hosts.isEmpty()) "\"${model.cert?.displayName}\" will be deleted."
            else "${hosts.size} host(s) use this certificate and will fall back to plain HTTP.",
            confirmText = "Delete",
            onConfirm = { model.act("Deleting\u2026") { model.deleteCertificate() } },
            onDismiss = { showDelete = false },
            destructive = true,
        )
    }
}
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CertificatesScreen(controller: NavHostController) {
    val graph = LocalGraph.current
    // As on the detail screen, this cast requires a signed-in session, and a null user is treated
    // as able to manage.
    val me = (LocalSession.current as SessionState.SignedIn).user
    val canManage = me?.canManage(Section.Certificates) ?: true
    val certs = graph.repository.certificates.state.collectAsStateWithLifecycle()
    // The query and the search toggle use rememberSaveable, so both survive configuration changes.
    // The add menu's open state uses plain remember and does not.
    val search = rememberSaveable { mutableStateOf("") }
    var searching by rememberSaveable { mutableStateOf(false) }
    val newMenu = remember { mutableStateOf(false) }
    // Asks the certificate list to load once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { graph.repository.certificates.ensure() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (!searching) Text("Certificates")
                    else TextField(
                        value = search.value,
                        onValueChange = { search.value = it },
                        placeholder = { Text("Search certificates") },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                        modifier = Modifier.testTag("cert-search"),
                    )
                },
                actions = {
                    IconButton(onClick = {
                        searching = !searching
                        if (!searching) search.value = ""
                    }) {
                        Icon(
                            if (searching) AppIcons.Close else AppIcons.Search,
                            if (searching) "Close search" else "Search",
                        )
                    }
                },
            )
        },
        floatingActionButton = {
            if (canManage) {
                // The Box anchors the dropdown menu to the floating button, so the menu opens next
                // to it.
                Box {
                    ExtendedFloatingActionButton(
                        onClick = { newMenu.value = true },
                        text = { Text("Add certificate") },
                        icon = { Icon(AppIcons.Add, null) },
                        modifier = Modifier.testTag("cert-add"),
                    )
                    DropdownMenu(expanded = newMenu.value, onDismissRequest = { newMenu.value = false }) {
                        // Each menu item passes the controller, the menu's open state and its own
                        // index (0 or 1) to NewCertificateMenuAction, which supplies the click
                        // handler.
                        DropdownMenuItem(
                            text = { Text("Let's Encrypt") },
                            onClick = NewCertificateMenuAction(controller, newMenu, 0),
                            leadingIcon = { Icon(AppIcons.Lock, null) },
                        )
                        DropdownMenuItem(
                            text = { Text("Custom certificate") },
                            onClick = NewCertificateMenuAction(controller, newMenu, 1),
                            leadingIcon = { Icon(AppIcons.UploadFile, null) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        CertificatesScreenContent(graph, certs, controller, search)(padding)
    }
}
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CustomCertificateScreen(controller: NavHostController, certificateId: Int) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    // Keyed by certificate id, so adding a new certificate (id 0) and replacing files for an
    // existing one use separate view models.
    val model: CustomCertificateViewModel =
        viewModel(key = "custom-$certificateId") { CustomCertificateViewModel(graph, certificateId) }
    // The three launchers differ only in the slot index they pass to pick: 0 for the certificate,
    // 1 for the key, 2 for the intermediate chain.
    val certLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) model.pick(context, uri, 0)
    }
    val keyLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) model.pick(context, uri, 1)
    }
    val chainLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) model.pick(context, uri, 2)
    }
    // Keyed on done, so the screen pops once the upload finishes and the flag turns true.
    LaunchedEffect(model.done) { if (model.done) controller.popBackStack() }
    Scaffold(
        topBar = {
            AppTopBar(
                if (certificateId == 0) "Custom certificate" else "Replace certificate files",
                onBack = { controller.popBackStack() },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            model.error?.let { ErrorCard(it.message, details = it.details) }
            // An id of 0 means a new certificate, so only then is a name asked for. Replacing
            // files keeps the existing name.
            if (certificateId == 0) {
                FormTextField(
                    model.name,
                    { model.name = it },
                    "Name",
                    error = if (model.showErrors) {
                        // The name error shows only after a save attempt has set showErrors, and
                        // only while the model's id is 0 and the name is blank.
                        if (model.id == 0 && model.name.isBlank()) "Give the certificate a name" else null
                    } else null,
                    placeholder = "My wildcard certificate",
                )
            }
            InfoBanner(
                "Pick PEM files (.pem, .crt, .key). The private key is sent to your NPM server only.",
                icon = AppIcons.Key,
            )
            // Certificate and key are both required slots, so once showErrors is set an empty one
            // shows "Required" in the error colour.
            FileSlot(
                "Certificate",
                model.certificate,
                required = true,
                showError = model.showErrors,
                onPick = { certLauncher.launch(arrayOf("*/*")) },
            )
            FileSlot(
                "Private key",
                model.key,
                required = true,
                showError = model.showErrors,
                onPick = { keyLauncher.launch(arrayOf("*/*")) },
            )
            // Removing the intermediate re-validates the remaining files.
            val onClearChain: (() -> Unit)? = if (model.intermediate != null) {
                {
                    model.intermediate = null
                    val files = model.files()
                    if (files != null) {
                        // The old validation result and error are cleared before the new check
                        // runs, so results from the three-file set do not stay on screen. When
                        // files() returns null, nothing is cleared or re-checked.
                        model.validation = null
                        model.validationError = null
                        model.viewModelScope.launch { model.validate(files) }
                    }
                }
            } else null
            FileSlot(
                "Intermediate certificate (optional)",
                model.intermediate,
                required = false,
                showError = false,
                onClear = onClearChain,
                onPick = { chainLauncher.launch(arrayOf("*/*")) },
            )
            // The parsed certificate card shows only when validation returned certificate info,
            // giving its common name and its issuer.
            model.validation?.certificate?.let { info ->
                FormCard {
                    Column(Modifier.padding(16.dp)) {
                        Text("Certificate", style = MaterialTheme.typography.titleSmall)
                        Text(
                            info.cn,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            info.issuer,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            model.validationError?.let {
                ErrorCard("These files don't form a valid certificate: " + it.message, details = it.details)
            }
            Spacer(Modifier.height(8.dp))
            PrimaryButton(
                if (certificateId == 0) "Save certificate" else "Upload files",
                {
                    // Setting showErrors first makes required slots and the name field show their
                    // errors even when this attempt is rejected.
                    model.showErrors = true
                    val files = model.files()
                    val nameError = if (model.id == 0 && model.name.isBlank()) "Give the certificate a name" else null
                    // The check on busy stops a second tap from starting another upload while one
                    // is running.
                    if (nameError == null && files != null && model.busy == null) {
                        // Busy is set before the coroutine starts, so the loading state and
                        // BusyDialog appear at once.
                        model.busy = "Uploading\u2026"
                        model.error = null
                        model.viewModelScope.launch { model.upload(files) }
                    }
                },
                enabled = model.certificate != null && model.key != null,
                loading = model.busy != null,
            )
            Spacer(Modifier.height(32.dp))
        }
    }
    model.busy?.let { BusyDialog(it) }
}
/**
 * FileSlot is one row per file: a status icon, the label, a one-line state and the Browse or
 * Change button, with an optional Clear button.
 */
@Composable
fun FileSlot(
    label: String,
    file: PickedFile?,
    required: Boolean,
    showError: Boolean,
    onClear: (() -> Unit)? = null,
    onPick: () -> Unit,
) {
    FormCard {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A picked file gets a check icon in the status colour for online; an empty slot gets
            // the upload icon in the muted colour.
            Icon(
                if (file != null) AppIcons.CheckCircle else AppIcons.UploadFile,
                null,
                tint = if (file != null) LocalStatusColors.current.online
                else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                Text(label, style = MaterialTheme.typography.bodyLarge)
                // Shows name and size for a picked file, e.g. "cert.pem · 1834 bytes". An empty
                // required slot shows "Required" only once showError is true, and "No file chosen"
                // before that.
                Text(
                    if (file != null) "${file.name} \u00b7 ${file.bytes.size} bytes"
                    else if (required && showError) "Required" else "No file chosen",
                    color = if (file == null && required && showError) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (onClear != null) {
                TextButton(onClick = onClear) { Text("Clear") }
            }
            // The same button starts the picker whether or not a file is present; only its label
            // changes.
            TextButton(onClick = onPick) { Text(if (file == null) "Browse" else "Change") }
        }
    }
}
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun NewLetsEncryptScreen(controller: NavHostController) {
    val graph = LocalGraph.current
    // No key is given, so this screen shares one view model per owner however it is reached.
    val model: NewLetsEncryptViewModel = viewModel { NewLetsEncryptViewModel(graph) }
    val created = model.created
    // The screen pops as soon as created becomes non-null, that is, once a certificate has been
    // made.
    LaunchedEffect(created) { if (created != null) controller.popBackStack() }
    Scaffold(
        topBar = {
            AppTopBar("Let's Encrypt", onBack = { controller.popBackStack() })
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            item {
                model.error?.let { ErrorCard(it.message, details = it.details) }
                FormCard {
                    Text("Domain names", style = MaterialTheme.typography.labelLarge)
                    Spacer(Modifier.height(8.dp))
                    // Each domain entry gets its own text field; index 0 is the primary domain and
                    // the rest are extra names.
                    model.domains.forEachIndexed { index, domain ->
                        val duplicate = index > 0 &&
                            domain.trim().lowercase() in model.domains.take(index).map { it.trim().lowercase() }
                        // A duplicate is shown at once. A blank field is shown only after a check
                        // or request attempt has set showErrors.
                        val showError = duplicate || (model.showErrors && domain.isBlank())
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = domain,
                                onValueChange = { model.domains = model.domains.toMutableList().apply { set(index, it) } },
                                label = { Text(if (index == 0) "Primary domain" else "Additional domain / SAN") },
                                singleLine = true,
                                isError = showError,
                                supportingText = if (showError) {
                                    {
                                        Text(
                                            if (duplicate) "Duplicate domain" else "Required",
                                            color = MaterialTheme.colorScheme.error,
                                        )
                                    }
                                } else null,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Uri,
                                    imeAction = ImeAction.Done,
                                ),
                                modifier = Modifier.weight(1f).testTag("le-domain-$index"),
                            )
                            // The primary domain cannot be removed: its button is disabled and
                            // shows the add icon where the others show a close icon.
                            val removable = index > 0
                            IconButton(
                                enabled = removable,
                                onClick = { if (index > 0) model.domains = model.domains.filterIndexed { i, _ -> i != index } },
                            ) { Icon(if (removable) AppIcons.Close else AppIcons.Add, if (removable) "Remove domain" else "Required primary domain") }
                        }
                    }
                    // Adds a blank entry, which shows "Required" only after the next attempt sets
                    // showErrors.
                    TextButton(onClick = { model.domains += "" }, modifier = Modifier.testTag("le-add-domain")) {
                        Icon(AppIcons.Add, null)
                        Text("Add another domain")
                    }
                }
                // The options form gets the same showErrors flag, so its errors appear together
                // with the domain errors.
                LetsEncryptOptionsForm(model.options, model.showErrors)
                // NPM asks each domain over HTTP whether it reaches this server. A DNS challenge
                // doesn't need that.
                if (!model.options.dnsChallenge) {
                    TextButton(
                        onClick = {
                            model.showErrors = true
                            if (model.domainsError == null) {
                                model.busy = "Asking NPM to check the domains\u2026"
                                model.error = null
                                model.checkReachability()
                            }
                        },
                        modifier = Modifier.testTag("le-check"),
                    ) { Text("Check") }
                    // Reachability results show under the Check button once they arrive, and are
                    // hidden together with it when a DNS challenge is chosen.
                    model.reachability?.let { FormCard { Reachability(it) } }
                }
                PrimaryButton(
                    "Request certificate",
                    {
                        val options = model.options
                        model.showErrors = true
                        // A request needs valid domains, valid options and no action already
                        // running; failing any of these does nothing beyond showing the field
                        // errors.
                        if (model.domainsError == null &&
                            options.error() == null &&
                            model.busy == null
                        ) {
                            // Any entry that starts with "*" needs a DNS challenge; with HTTP
                            // validation the request is not sent and an error is shown.
                            if (!options.dnsChallenge && model.domains.any { it.startsWith("*") }) {
                                model.error = UiError("Wildcard domains need a DNS challenge.")
                            } else {
                                model.busy = "Requesting the certificate from Let's Encrypt\u2026 " +
                                    "This can take a minute (longer with DNS propagation)."
                                model.error = null
                                model.create()
                            }
                        }
                    },
                    loading = model.busy != null,
                )
                Spacer(Modifier.height(32.dp))
            }
        }
    }
    model.busy?.let { BusyDialog(it) }
}
/** One row per domain: whether NPM reached itself through it over HTTP, and if not, why. */
@Composable
private fun Reachability(statuses: Map<String, String>) {
    // Rows appear in the order the map iterates its entries, one per domain.
    for ((domain, status) in statuses) {
        // Known status codes map to fixed labels. A status starting with "other:" shows the rest
        // of its text, e.g. "other:timeout" shows "timeout", and any other unknown status is shown
        // as it is.
        val (ok, label) = when {
            status == "ok" -> true to "Reachable"
            status == "no-host" -> false to "No DNS record found"
            status == "failed" -> false to "Couldn't connect"
            status == "404" -> false to "Reached a server, but not this NPM (404)"
            status.startsWith("wrong-data") -> false to "Reached another server"
            status.startsWith("other:") -> false to status.removePrefix("other:")
            else -> false to status
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only "ok" gets the check icon in the online colour; every other status gets the
            // error icon in the offline colour.
            Icon(
                if (ok) AppIcons.CheckCircle else AppIcons.Error,
                null,
                Modifier.size(20.dp),
                tint = if (ok) LocalStatusColors.current.online else LocalStatusColors.current.offline,
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(domain, style = MaterialTheme.typography.bodyLarge)
                Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
@Composable
private fun CertificateDetails(certificate: Certificate) {
    // Domains are joined one per line, and an empty list shows an em dash instead of a blank
    // value.
    val domains = certificate.domainNames.joinToString("\n")
    InfoRow("Domains", domains.ifEmpty { "\u2014" })
    InfoRow("Provider", providerLabel(certificate))
    // The name row is left out when the certificate has no non-blank nice name.
    if (certificate.niceName.isNotBlank()) InfoRow("Name", certificate.niceName)
    InfoRow("Valid until", Format.dateTime(certificate.expiresAt))
    // createdOn is parsed with NpmDates before formatting, while expiresAt is passed straight to
    // Format.dateTime.
    InfoRow("Created", Format.dateTime(NpmDates.parse(certificate.createdOn)))
    // The owner row shows only when the certificate has an owner.
    certificate.owner?.let { InfoRow("Owner", it.displayName) }
}
@Composable
fun color(expiry: Expiry): Color {
    val colors = LocalStatusColors.current
    // The colour is chosen by the expiry level's ordinal: 0 is online, 1 is warning, 2 and 3 both
    // use offline, and 4 is disabled. Any other ordinal throws.
    return when (expiry.level.ordinal) {
        0 -> colors.online
        1 -> colors.warning
        2, 3 -> colors.offline
        4 -> colors.disabled
        else -> throw NoWhenBranchMatchedException()
    }
}
fun providerLabel(certificate: Certificate): String {
    val meta = certificate.meta
    // An incomplete certificate is labelled before any other check, so a Let's Encrypt flag does
    // not change its label.
    if (certificate.isIncomplete) {
        return "Custom \u00b7 no files uploaded"
    }
    if (certificate.isLetsEncrypt) {
        // dns_challenge counts only when it is a JSON primitive that reads as a boolean; a missing
        // key or other value falls back to HTTP.
        val dnsChallenge = (meta["dns_challenge"] as? JsonPrimitive)?.booleanOrNull ?: false
        if (dnsChallenge) {
            // A missing or null dns_provider shows as "?", e.g. "Let's Encrypt · DNS (?)".
            val provider = (meta["dns_provider"] as? JsonPrimitive)?.contentOrNull
            return "Let's Encrypt \u00b7 DNS (${provider ?: "?"})"
        }
    }
    if (certificate.isLetsEncrypt) {
        return "Let's Encrypt \u00b7 HTTP"
    }
    // A complete certificate that is not from Let's Encrypt is labelled simply "Custom".
    return "Custom"
}
