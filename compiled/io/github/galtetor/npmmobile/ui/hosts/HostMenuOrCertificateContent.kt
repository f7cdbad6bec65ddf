/*
 * Renders one of two composable bodies from a single class whose four untyped fields mean
 * different things in each variant. In variant 0 they are a host, a Context and toggle and delete
 * callbacks, and the body emits dropdown menu items. In other variants they are a certificate view
 * model, an ArrayList of the hosts that use it, a NavHostController and a download launcher, and
 * the body shows a spinner, an error card or a scrolling detail page. canManage gates the mutating
 * actions in both bodies. openState is shared: menu items set it to false, and the certificate's
 * delete button sets it to true.
 */
package io.github.galtetor.npmmobile.ui.hosts

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.DeadHost
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.ProxyHost
import io.github.galtetor.npmmobile.core.RedirectionHost
import io.github.galtetor.npmmobile.ui.certificates.CertificateDetailViewModel
import io.github.galtetor.npmmobile.ui.certificates.color
import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.NavRow
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.TonalButton
import io.github.galtetor.npmmobile.ui.expiryOf
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * Invoked as a composable lambda of three arguments. A variant of 0 renders the dropdown items for
 * one host; any other value renders the certificate detail body. Each branch casts the untyped
 * fields to what it needs.
 */
internal class HostMenuOrCertificateContent(
    private val subject: Any?,
    private val extra: Any?,
    private val canManage: Boolean,
    private val primary: Any?,
    private val secondary: Any?,
    private val openState: MutableState<Boolean>,
    private val variant: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * argument is the lambda's own argument, which is the scaffold padding for the certificate
     * branch and unused by the menu. composerArg and changedArg must be the Composer and the
     * changed flags, or the casts throw.
     */
    override fun invoke(argument: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // The branch is chosen again on every invoke. Both lambdas get the same argument, composer
        // and flags, and the menu branch ignores the argument.
        val content: @Composable (Any?) -> Unit = if (variant == 0.toByte()) {
            { hostMenuItems() }
        } else {
            { scaffoldPadding -> certificateContent(scaffoldPadding as PaddingValues) }
        }
        // A composable lambda is compiled to a function that also takes the composer and the changed flags.
        @Suppress("UNCHECKED_CAST")
        (content as Function3<Any?, Composer, Int, Unit>).invoke(argument, composerArg as Composer, changedArg as Int)
        return Unit
    }

    /**
     * Emits up to three items, in this order: Open, then Enable or Disable, then Delete, with a
     * divider before Delete. Which items appear depends only on openDomain and canManage.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun hostMenuItems() {
        // These casts assume the variant 0 field layout. Any other types throw ClassCastException.
        val host = subject as NpmHost
        val context = extra as Context
        val onToggle = primary as () -> Unit
        val onDelete = secondary as () -> Unit
        // Only these three host kinds expose domainNames. Any other NpmHost yields null, and the
        // Open item is hidden.
        val domainNames = (host as? ProxyHost)?.domainNames
            ?: (host as? RedirectionHost)?.domainNames
            ?: (host as? DeadHost)?.domainNames
        // Wildcard domains can't be opened, so the first concrete one is used.
        val openDomain = domainNames?.firstOrNull { !it.startsWith("*") }
        // The item is also omitted when the list is empty or holds only wildcard names.
        if (openDomain != null) {
            DropdownMenuItem(
                text = { Text("Open $openDomain") },
                onClick = remember(openDomain, host, context) {
                    {
                        // Every item closes the menu before running its action.
                        openState.value = false
                        // The URL always uses https, whatever the host's own settings.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://$openDomain")))
                    }
                },
                leadingIcon = { Icon(AppIcons.OpenInNew, contentDescription = null) }
            )
        }
        // Without manage rights, only the Open item can appear.
        if (canManage) {
            // The label is the opposite of the host's current state, so an enabled host shows
            // Disable. The test tag adds the id: id 12 gives toggle-12.
            DropdownMenuItem(
                text = { Text(if (host.enabled) "Disable" else "Enable") },
                onClick = remember(onToggle) {
                    {
                        openState.value = false
                        // openState is cleared before onToggle runs, so the menu is already closed
                        // even if the callback throws.
                        onToggle()
                    }
                },
                modifier = Modifier.testTag("toggle-${host.id}"),
                leadingIcon = { Icon(AppIcons.Power, contentDescription = null) }
            )
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = remember(onDelete) {
                    {
                        openState.value = false
                        // onDelete runs straight away, and this item asks for no confirmation of
                        // its own.
                        onDelete()
                    }
                },
                leadingIcon = { Icon(AppIcons.Delete, contentDescription = null) }
            )
        }
    }

    /**
     * Scaffold padding is applied in all three states: the spinner, the error card and the detail
     * page.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun certificateContent(padding: PaddingValues) {
        val model = subject as CertificateDetailViewModel
        // The list must be an ArrayList, not just any List, or the cast throws.
        val usedBy = extra as ArrayList<NpmHost>
        val navController = primary as NavHostController
        val downloadLauncher = secondary as ManagedActivityResultLauncher<String, *>
        // cert is read once, so every branch below sees the same value during this composition.
        val cert: Certificate? = model.cert
        // The spinner shows only while nothing is loaded yet. A reload with a certificate already
        // present keeps the content on screen.
        if (model.loading && cert == null) {
            LoadingBox(Modifier.padding(padding))
        } else if (cert == null) {
            Column(Modifier.padding(padding).padding(16.dp)) {
                // With no load error the card reads Not found. Retry calls model.load(), and that
                // lambda is remembered for each model instance.
                ErrorCard(
                    model.loadError?.message ?: "Not found",
                    onRetry = remember(model) { { model.load() } }
                )
            }
        } else {
            // Scaffold padding is applied outside the scroll, so insets stay fixed. The 8dp
            // vertical padding is inside and scrolls with the content.
            Column(
                Modifier.fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 8.dp)
            ) {
                // This is an action error, kept apart from loadError. It shows above the details
                // while the certificate stays visible.
                model.error?.let { error ->
                    ErrorCard(error.message, Modifier.padding(horizontal = 16.dp), error.details)
                }
                // expiryOf turns expiresAt into one value whose text and colour both drive the
                // status row.
                val expiry = expiryOf(cert.expiresAt)
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(AppIcons.Schedule, contentDescription = null, tint = color(expiry))
                    Spacer(Modifier.width(12.dp))
                    // An incomplete certificate replaces the expiry text, but the colour still
                    // comes from the expiry.
                    Text(
                        if (cert.isIncomplete) "No certificate files uploaded yet" else expiry.text,
                        color = color(expiry),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // Domain names are joined with a comma and a space, so [a, b] shows as a, b.
                FormCard(Modifier.padding(horizontal = 16.dp)) {
                    Text(cert.domainNames.joinToString(", "))
                }
                if (cert.isLetsEncrypt) {
                    Text(
                        "NPM renews Let's Encrypt certificates automatically before they expire.",
                        Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                SectionHeader("Used by")
                // With an empty list, a message replaces the rows and the section header still
                // shows.
                if (usedBy.isEmpty()) {
                    Text(
                        "Not used by any host you can see.",
                        Modifier.padding(horizontal = 20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // Each row's click lambda is remembered for each navController and host pair.
                    // The trailing text follows host.enabled.
                    for (host in usedBy) {
                        // Route example: kind "proxy" with id 5 gives "hosts/proxy/5".
                        NavRow(
                            host.title,
                            icon(host.kind),
                            remember(navController, host) {
                                { navController.navigate("hosts/${host.kind}/${host.id}") }
                            },
                            trailing = { Text(if (host.enabled) "Enabled" else "Disabled") }
                        )
                    }
                }
                // Without manage rights, the whole Actions section, header included, is left out.
                if (canManage) {
                    SectionHeader("Actions")
                    Column(
                        Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Let's Encrypt certificates get renew and download. Other certificates
                        // get upload or replace instead.
                        if (cert.isLetsEncrypt) {
                            // The renew lambda is remembered for each model, so the button calls
                            // model.renew() on whichever model is current.
                            TonalButton(
                                "Renew now",
                                remember(model) { { model.renew() } },
                                Modifier.fillMaxWidth(),
                                AppIcons.Renew
                            )
                            // The launcher gets a suggested file name, for example id 7 gives
                            // "certificate-7.zip".
                            TonalButton(
                                "Download files (.zip)",
                                remember(downloadLauncher, cert) {
                                    { downloadLauncher.launch("certificate-${cert.id}.zip") }
                                },
                                Modifier.fillMaxWidth(),
                                AppIcons.Download
                            )
                        } else {
                            // An incomplete certificate shows Upload certificate files, and a
                            // complete one shows Replace certificate files. Both go to the same
                            // route, so id 7 gives certificates/7/upload.
                            TonalButton(
                                if (cert.isIncomplete) "Upload certificate files" else "Replace certificate files",
                                remember(navController, cert) {
                                    { navController.navigate("certificates/${cert.id}/upload") }
                                },
                                Modifier.fillMaxWidth(),
                                AppIcons.UploadFile
                            )
                        }
                        // This does not delete anything. It only sets openState to true, the same
                        // flag the menu branch clears.
                        OutlinedButton(
                            onClick = remember { { openState.value = true } },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Delete certificate")
                        }
                    }
                }
                // This leaves room below the last button at the end of the scroll.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
