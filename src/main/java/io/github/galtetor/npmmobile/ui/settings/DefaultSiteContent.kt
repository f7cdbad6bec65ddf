/*
 * Draws the default-site settings screen from the view model's state, showing exactly one of three
 * bodies: a loading box, a retry card when loading failed, or the editable form. The form reads
 * model.value to mark the selected radio row and to pick which extra text field appears, and a tap
 * on a row writes that row's key back to model.value. Text edits, retry and save are wired through
 * DefaultSiteFieldChange and DefaultSiteAction objects built from the same model, each with an
 * index that tells the callbacks apart.
 */
package io.github.galtetor.npmmobile.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import io.github.galtetor.npmmobile.ui.components.ErrorCard
import io.github.galtetor.npmmobile.ui.components.FormCard
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.LoadingBox
import io.github.galtetor.npmmobile.ui.components.PrimaryButton

/** Body of the default-site settings screen, placed inside the scaffold's padding. */
internal class DefaultSiteContent(
    private val model: DefaultSiteViewModel,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Read into a local once so the null check in the second branch also covers the message
        // read inside it.
        val loadError = model.loadError
        // Branches are checked in order, so loading wins: if loading is true while loadError is
        // also set, only the loading box is shown.
        when {
            model.loading -> LoadingBox(Modifier.padding(padding))
            loadError != null ->
                Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Retry gets DefaultSiteAction with index 0, while the Save button below uses
                    // index 1 on the same model.
                    ErrorCard(loadError.message, onRetry = DefaultSiteAction(model, 0))
                }

            else ->
                Column(
                    Modifier.fillMaxSize().padding(padding).imePadding().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "What NPM shows when a request arrives for a hostname it doesn't know.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Unlike loadError, which replaces the whole form, this error is shown above
                    // the still-usable form.
                    model.error?.let { ErrorCard(it.message) }
                    FormCard {
                        // Each entry maps the key stored in model.value to a pair of title and
                        // subtitle. For example, tapping the third row sets model.value to "444".
                        val options =
                            listOf(
                                "congratulations" to ("Congratulations page" to "NPM's default welcome page"),
                                "404" to ("404 page" to "A plain \"Not Found\" page"),
                                "444" to ("No response" to "Close the connection (nginx 444)"),
                                "redirect" to ("Redirect" to "Send visitors to another address"),
                                "html" to ("Custom page" to "Serve your own HTML"),
                            )
                        // The row is selected when model.value equals its key, so a value matching
                        // none of the keys leaves every radio button unchecked.
                        options.forEach { (key, label) ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .selectable(selected = model.value == key, onClick = { model.value = key }, role = Role.RadioButton)
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                // onClick is null so the tap is handled only by the row's
                                // selectable modifier, which also gives the whole row the
                                // radio-button role.
                                RadioButton(selected = model.value == key, onClick = null)
                                Spacer(Modifier.width(16.dp))
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    Text(label.first)
                                    Text(
                                        label.second,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                    // The field appears only while "redirect" is chosen. Choosing another option
                    // hides it but leaves model.redirect as it was in this code.
                    if (model.value == "redirect") {
                        FormTextField(
                            value = model.redirect,
                            onValueChange = DefaultSiteFieldChange(model, 0),
                            label = "Redirect to",
                            placeholder = "https://example.com",
                            error = model.redirectError,
                        )
                    }
                    // The HTML field is multi-line and monospaced and starts at eight lines tall.
                    // It uses field index 1, while the redirect field uses index 0.
                    if (model.value == "html") {
                        FormTextField(
                            value = model.html,
                            onValueChange = DefaultSiteFieldChange(model, 1),
                            label = "HTML",
                            minLines = 8,
                            singleLine = false,
                            monospace = true,
                        )
                    }
                    // While model.busy is true, the button shows its loading state.
                    PrimaryButton("Save", onClick = DefaultSiteAction(model, 1), loading = model.busy)
                }
        }
    }
}
