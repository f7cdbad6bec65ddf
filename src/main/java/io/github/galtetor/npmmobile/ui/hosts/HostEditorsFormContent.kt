/*
 * Renders one of four pieces of editor UI, chosen by a kind byte fixed at construction, through a
 * single composable invoke. The meaning of the form and m slots depends on the kind. For kinds 0
 * and 1, form is the item being edited and m is its view model. For kind 2 and every other kind,
 * form holds the view model and m holds a MutableState<Boolean>. Location fields write back
 * through LocationFormFieldSetter instances, while user fields write back through inline lambdas.
 */
package io.github.galtetor.npmmobile.ui.hosts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import io.github.galtetor.npmmobile.core.Validation
import io.github.galtetor.npmmobile.ui.access.AccessListEditorViewModel
import io.github.galtetor.npmmobile.ui.access.AuthItemForm
import io.github.galtetor.npmmobile.ui.components.FormTextField
import io.github.galtetor.npmmobile.ui.components.NumberField
import io.github.galtetor.npmmobile.ui.components.PasswordField
import io.github.galtetor.npmmobile.ui.components.SegmentedPicker
import io.github.galtetor.npmmobile.ui.users.UserEditorViewModel
import io.github.galtetor.npmmobile.ui.users.UserEditorAction

/**
 * Content shared by several editors, chosen by [kind]:
 * 0 renders the card of the [index]-th location of a proxy host,
 * 1 the card of the [index]-th user of an access list,
 * 2 the app bar actions of the access list editor and
 * any other kind the app bar actions of the user editor.
 */
class HostEditorsFormContent private constructor(
    val kind: Byte,
    val form: Any,
    val showErrors: Boolean,
    val index: Int,
    val m: Any,
) {
    /**
     * Always builds kind 3, so invoke takes its else branch. The view model goes into the form
     * slot and the state into m, matching the casts in that branch.
     */
    constructor(model: UserEditorViewModel, index: Int, showErrors: Boolean, state: MutableState<Boolean>) :
        this(3, model, showErrors, index, state)

    /**
     * Passes kind through unchanged. If form and model don't match the types that kind's branch
     * casts to, invoke throws ClassCastException. Kind 0 needs LocationForm and
     * ProxyHostEditorViewModel; kind 1 needs AuthItemForm and AccessListEditorViewModel.
     */
    constructor(form: Any, showErrors: Boolean, index: Int, model: ViewModel, kind: Byte) :
        this(kind, form, showErrors, index, model)

    /**
     * Fixes kind 2 and stores the view model in the form slot, where invoke's kind 2 branch casts
     * it back.
     */
    constructor(showErrors: Boolean, model: AccessListEditorViewModel, index: Int, state: MutableState<Boolean>) :
        this(2, model, showErrors, index, state)

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: Any) {
        when (kind.toInt()) {
            0 -> {
                val form = this.form as LocationForm
                val model = m as ProxyHostEditorViewModel
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Location ${index + 1}",
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Deletes this card's form from the view model's locations list; the card
                        // itself has no index-based removal.
                        IconButton(onClick = { model.locations.remove(form) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove location")
                        }
                    }
                    // remember(form) keeps one setter per form instance, rebuilt only when this
                    // card shows a different form. Field code 0 writes path.
                    FormTextField(
                        form.path,
                        remember(form) { LocationFormFieldSetter(form, 0) },
                        "Path",
                        error = if (showErrors) {
                            // Checks only the leading slash, so "api" gets the error and "/api"
                            // gets none.
                            if (!form.path.startsWith("/")) "Must start with /" else null
                        } else null,
                        placeholder = "/api",
                    )
                    // Each option uses the same string as both value and label. Setter code 1
                    // writes scheme.
                    SegmentedPicker(
                        listOf(
                            "http" to "http",
                            "https" to "https"
                        ),
                        form.scheme,
                        remember(form) { LocationFormFieldSetter(form, 1) },
                        null,
                        false,
                    )
                    // Setter code 2 writes host. The true flag is passed on to
                    // Validation.forwardHostError.
                    FormTextField(
                        form.host,
                        remember(form) { LocationFormFieldSetter(form, 2) },
                        "Hostname or IP (optionally /path)",
                        error = if (showErrors) Validation.forwardHostError(form.host, true) else null,
                    )
                    // Port is kept as text. toIntOrNull turns "8080" into 8080, and turns "" or
                    // "abc" into null before the value reaches Validation.portError.
                    NumberField(
                        form.port,
                        remember(form) { LocationFormFieldSetter(form, 3) },
                        "Port",
                        error = if (showErrors) Validation.portError(form.port.toIntOrNull()) else null,
                    )
                    // Setter code 4 writes advanced; the setter sends any code other than 0 to 3
                    // there. This field gets no validation.
                    FormTextField(
                        form.advanced,
                        remember(form) { LocationFormFieldSetter(form, 4) },
                        "Custom configuration (optional)",
                        singleLine = false,
                        minLines = 2,
                        monospace = true,
                    )
                }
            }
            1 -> {
                val form = this.form as AuthItemForm
                val model = m as AccessListEditorViewModel
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "User ${index + 1}",
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        IconButton(onClick = { model.items.remove(form) }) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove user")
                        }
                    }
                    // Read once so that the password error and the supporting text agree on
                    // whether the user already exists.
                    val isExisting = form.isExisting
                    // Unlike the location fields, these setters are fresh lambdas on each
                    // recomposition that write straight into the form.
                    FormTextField(
                        form.username,
                        { value: String -> form.username = value },
                        "Username",
                        error = if (showErrors) {
                            if (form.username.isBlank()) "Enter a username" else null
                        } else null,
                    )
                    // For existing users the supporting text adds the hint in parentheses when it
                    // is non-null; a null hint adds nothing.
                    PasswordField(
                        form.password,
                        { value: String -> form.password = value },
                        "Password",
                        error = if (showErrors) {
                            // A password is required only for new users. An existing user with an
                            // empty password gets no error, because empty keeps the current
                            // password.
                            if (!isExisting && form.password.isEmpty()) "Enter a password" else null
                        } else null,
                        supporting = if (isExisting) {
                            "Leave empty to keep the current password" + (form.hint?.let { hint -> " ($hint)" } ?: "")
                        } else null,
                    )
                }
            }
            2 -> {
                val model = form as AccessListEditorViewModel
                @Suppress("UNCHECKED_CAST")
                val state = m as MutableState<Boolean>
                // In this kind, showErrors acts as the switch for showing any action at all.
                // Nothing appears while loading or after a load error.
                if (showErrors && !model.loading && model.loadError == null) {
                    // Index 0 hides Delete. Clicking only sets the shared state to true; no
                    // deletion happens here.
                    if (index != 0) {
                        IconButton(onClick = { state.value = true }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete")
                        }
                    }
                    TextButton(
                        onClick = { model.save() },
                        modifier = Modifier.testTag("save"),
                    ) {
                        Text("Save")
                    }
                }
            }
            else -> {
                val model = form as UserEditorViewModel
                @Suppress("UNCHECKED_CAST")
                val state = m as MutableState<Boolean>
                // No actions appear while the user view model is loading or has a load error.
                if (!model.loading && model.loadError == null) {
                    // Here showErrors being true hides Delete, the reverse of kind 2, where it
                    // must be true for any action to show.
                    if (index != 0 && !showErrors) {
                        IconButton(onClick = { state.value = true }) {
                            Icon(Icons.Default.Delete, contentDescription = null)
                        }
                    }
                    // UserEditorAction(model, 2) itself serves as the click handler for Save.
                    TextButton(onClick = UserEditorAction(model, 2)) {
                        Text("Save")
                    }
                }
            }
        }
    }
}
