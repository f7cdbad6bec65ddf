/*
 * Renders one section of a host editor form, choosing its fields by the concrete type of the
 * editor model. A redirection model is split into three sections picked by index: main settings,
 * SSL, and advanced config. A stream model ignores the index and draws all of its fields in one
 * column. Each input reads its value from the model and writes back through a setter built from
 * the model and a per-field number, so the model holds all form state. Validation messages appear
 * only while showErrors is true.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.ui.components.DomainNamesField
import io.github.galtetor.npmmobile.ui.components.DropdownField
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.InfoBanner
import io.github.galtetor.npmmobile.ui.components.NumberField
import io.github.galtetor.npmmobile.ui.components.SectionHeader
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.components.SwitchRow
import io.github.galtetor.npmmobile.ui.theme.AppIcons

/**
 * Holds the model and the error flag for one render; invoke runs as an extension on the parent
 * Column, so the emitted fields stack vertically in that column.
 */
internal class HostEditorSectionContent(
    private val model: HostEditorViewModel,
    private val showErrors: Boolean,
) {
    @Composable
    operator fun ColumnScope.invoke(index: Int) {
        val m = model
        when (m) {
            is RedirectionEditorViewModel -> when (index) {
                0 -> {
                    // The domain error is computed here from the current list, while the target
                    // error further down is read ready-made from the model.
                    DomainNamesField(
                        value = m.domains,
                        onValueChange = RedirectionEditorSetter(m, 0),
                        modifier = Modifier.testTag("domains"),
                        error = if (showErrors) domainsError(m.domains) else null,
                    )
                    SectionHeader("Redirect to")
                    // The first item of each pair is the stored scheme value, so "auto" is saved
                    // while "Same scheme" is only shown.
                    SegmentedPicker(
                        options = listOf(
                            "auto" to "Same scheme",
                            "http" to "http",
                            "https" to "https",
                        ),
                        selected = m.scheme,
                        onSelect = RedirectionEditorSetter(m, 1),
                    )
                    FormTextField(
                        value = m.target,
                        onValueChange = RedirectionEditorSetter(m, 2),
                        label = "Domain (optionally with a path)",
                        modifier = Modifier.testTag("target"),
                        error = if (showErrors) m.targetError else null,
                        placeholder = "new.example.com",
                    )
                    // Setter numbers are not in screen order: 3 here, 4 for the advanced field, 5
                    // and 6 for the switches, and each field keeps a distinct number.
                    DropdownField(
                        label = "HTTP code",
                        options = REDIRECT_CODES,
                        selected = m.code,
                        onChange = RedirectionEditorSetter(m, 3),
                    )
                    FormCard {
                        SwitchRow(
                            title = "Preserve path",
                            checked = m.preservePath,
                            onCheckedChange = RedirectionEditorSetter(m, 5),
                            subtitle = "/a/b on the old domain goes to /a/b on the new one",
                        )
                        SwitchRow(
                            title = "Block common exploits",
                            checked = m.blockExploits,
                            onCheckedChange = RedirectionEditorSetter(m, 6),
                        )
                    }
                }

                // Receives the same domain list edited in section 0, so the SSL section always
                // sees the domains currently entered.
                1 -> SslSection(
                    form = m.ssl,
                    domains = m.domains,
                    showValidation = showErrors,
                )

                else -> AdvancedConfigField(m.advanced, RedirectionEditorSetter(m, 4))
            }

            is StreamEditorViewModel -> {
                InfoBanner(
                    text = "Streams forward raw TCP/UDP traffic arriving on a port of the NPM " +
                            "server (e.g. SSH, databases, game servers). The port must be published " +
                            "by the NPM container.",
                    icon = AppIcons.Stream,
                )
                // toIntOrNull turns empty, non-numeric or out-of-Int text into null before
                // portError; for example "" and "99999999999" both arrive as null, while "70000"
                // arrives as 70000.
                NumberField(
                    value = m.incomingPort,
                    onValueChange = StreamEditorSetter(m, 0),
                    label = "Incoming port",
                    error = if (showErrors) Validation.portError(m.incomingPort.toIntOrNull()) else null,
                    modifier = Modifier.testTag("incomingPort"),
                )
                SectionHeader("Forward to")
                // Unlike the redirection target, allowPath = false is passed here when checking
                // the forward host.
                FormTextField(
                    value = m.forwardHost,
                    onValueChange = StreamEditorSetter(m, 1),
                    label = "Hostname or IP",
                    modifier = Modifier.testTag("forwardHost"),
                    error = if (showErrors) Validation.forwardHostError(
                        m.forwardHost,
                        allowPath = false
                    ) else null,
                )
                NumberField(
                    value = m.forwardPort,
                    onValueChange = StreamEditorSetter(m, 2),
                    label = "Port",
                    error = if (showErrors) Validation.portError(m.forwardPort.toIntOrNull()) else null,
                    modifier = Modifier.testTag("forwardPort"),
                )
                FormCard {
                    SwitchRow(
                        title = "TCP forwarding",
                        checked = m.tcp,
                        onCheckedChange = StreamEditorSetter(m, 3),
                    )
                    SwitchRow(
                        title = "UDP forwarding",
                        checked = m.udp,
                        onCheckedChange = StreamEditorSetter(m, 4),
                    )
                }
                // The protocol check lives in the view rather than the model, so with both
                // switches off the message appears only once showErrors is on.
                if (showErrors) {
                    // At least one protocol has to be selected
                    val protocolError = if (!m.tcp && !m.udp) "Choose TCP, UDP or both" else null
                    if (protocolError != null) {
                        Text(
                            protocolError,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // The TLS section is composed only while TCP is on; this code does not clear m.ssl
                // when TCP is turned off.
                if (m.tcp) {
                    SectionHeader("TLS (optional)")
                    // Passes an empty domain list, with allowRequest = false and hideOptions =
                    // true, unlike the redirection SSL section, which uses the defaults and the
                    // entered domains.
                    SslSection(
                        form = m.ssl,
                        domains = emptyList(),
                        showValidation = showErrors,
                        allowRequest = false,
                        hideOptions = true,
                    )
                }
            }
        }
    }
}
