/*
 * Renders one page of the proxy host editor, chosen by page: 0 holds domains, forwarding target,
 * toggles and access list, 1 the custom locations, 2 SSL, and any other value the advanced config.
 * Every field reads its value from model and writes edits straight back to it, through lambdas or
 * ProxyHostEditorSetter, so the view model holds all form state. Error texts are computed only
 * when validate is true. The access list dropdown combines a public option, the loaded lists and,
 * if needed, a placeholder for a selected id that was not loaded.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import io.github.galtetor.npmmobile.core.AccessList
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.data.Resource
import io.github.galtetor.npmmobile.ui.components.DomainNamesField
import io.github.galtetor.npmmobile.ui.components.DropdownField
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.NumberField
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.components.TonalButton
import io.github.galtetor.npmmobile.ui.theme.AppIcons

@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
internal fun ColumnScope.ProxyHostEditorContent(
    page: Int,
    model: ProxyHostEditorViewModel,
    validate: Boolean,
    accessLists: State<Resource<List<AccessList>>>,
) {
    // Any page number above 2, including out-of-range ones, falls through to the advanced config
    // field.
    when (page) {
        0 -> {
            val domains = model.domains
            // Domains are read once into a local so the field and its error check use the same
            // value.
            DomainNamesField(
                domains,
                { model.domains = it },
                Modifier.testTag("domains"),
                if (validate) domainsError(domains) else null,
            )

            SectionHeader("Forward to")
            SegmentedPicker(
                listOf("http" to "http", "https" to "https"),
                model.scheme,
                { model.scheme = it },
            )
            val forwardHost = model.forwardHost
            FormTextField(
                forwardHost,
                { model.forwardHost = it },
                "Hostname or IP",
                Modifier.testTag("forwardHost"),
                if (validate) Validation.forwardHostError(forwardHost, false) else null,
                placeholder = "192.168.1.20 or my-container",
            )
            val forwardPort = model.forwardPort
            // The port is kept as text, and toIntOrNull turns non-numeric input such as "80a" into
            // null before validation.
            NumberField(
                forwardPort,
                { model.forwardPort = it },
                "Port",
                Modifier.testTag("forwardPort"),
                if (validate) Validation.portError(forwardPort.toIntOrNull()) else null,
            )

            FormCard {
                // The codes 6, 7 and 8 select caching, blockExploits and websockets in
                // ProxyHostEditorSetter, so changing a number writes a different field.
                SwitchRow("Cache assets", model.caching, ProxyHostEditorSetter(model, 6))
                SwitchRow("Block common exploits", model.blockExploits, ProxyHostEditorSetter(model, 7))
                SwitchRow("Websockets support", model.websockets, ProxyHostEditorSetter(model, 8))
            }

            val selected = model.accessListId
            val lists = accessLists.value.data
            // Keeps a selected access list visible even when it is not among the loaded ones
            val missing: List<Triple<Int, String, String?>> =
                if (selected != 0 && lists != null && lists.none { it.id == selected }) {
                    listOf(Triple(selected, "Access list #$selected", null))
                } else {
                    emptyList()
                }
            // Id 0 stands for no access list and comes first; a list with 3 items and 2 clients is
            // shown with the subtitle "3 users · 2 rules".
            val options = listOf<Triple<Int, String, String?>>(
                Triple(0, "Publicly accessible", "No access list"),
            ) + lists.orEmpty().map {
                Triple(it.id, it.name, "${it.items.size} users \u00b7 ${it.clients.size} rules")
            } + missing
            DropdownField(
                "Access list",
                options,
                selected,
                { model.accessListId = it },
                leadingIcon = AppIcons.AccessList,
            )
        }

        1 -> {
            InfoBanner(
                "Custom locations forward a path (like /api) to a different backend. The target may include a path: 10.0.0.5/app.",
                icon = AppIcons.Route,
            )
            // The index goes to each editor so it can tell which entry of model.locations it
            // edits.
            model.locations.forEachIndexed { index, form ->
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                    ),
                ) {
                    LocationEditor(form, index, validate, model)
                }
            }
            TonalButton("Add location", { model.addLocation() }, Modifier.fillMaxWidth(), AppIcons.Add)
        }

        // The SSL section receives the current domains along with the SSL form.
        2 -> SslSection(model.ssl, model.domains, validate, true)

        else -> AdvancedConfigField(model.advanced, { model.advanced = it })
    }
}

/** The card of the [index]-th custom location of a proxy host. */
@Composable
internal fun LocationEditor(form: LocationForm, index: Int, showErrors: Boolean, model: ProxyHostEditorViewModel) =
    HostEditorsFormContent(form, showErrors, index, model, 0)(Unit)
