/*
 * Shared Jetpack Compose building blocks for the app's screens: top bars with optional back and
 * search, list rows, badges, form cards and fields, error and info banners, buttons and modal
 * dialogs. Values come in as parameters and changes go out through callbacks, so the caller owns
 * the real state. The only state kept here is UI-only (search focus, the details toggle, password
 * visibility, unfinished domain text, menu expansion), held with remember or rememberSaveable.
 * ListTopBar is built on SearchableTopBar, and the titled FormCard is built on the plain one plus
 * SectionHeader. FormTextField and PasswordField share submitActions for keyboard submission.
 */
package io.github.galtetor.npmmobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.ui.theme.AppIcons
import io.github.galtetor.npmmobile.ui.theme.LocalStatusColors

/**
 * The title and optional subtitle each stay on one line and are ellipsized. The back icon appears
 * only when onBack is given. The scroll behavior is passed through to TopAppBar, so a caller can
 * tie the bar's collapsing to its scrolling content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = {
            Column {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                subtitle?.let {
                    Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        navigationIcon = {
            if (onBack != null) {
                IconButton(onClick = onBack) { Icon(AppIcons.Back, contentDescription = "Back") }
            }
        },
        actions = actions,
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Replaces the title with an inline search field while searching is true. The caller owns both the
 * query and the searching flag and hears of changes only through onQueryChange and onToggle, so
 * this composable just renders and reports.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchableTopBar(
    title: String,
    searching: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    onToggle: (Boolean) -> Unit,
    placeholder: String = "Search",
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = {
            if (searching) {
                // The requester is remembered only while the search field is in composition, so
                // each opening of search creates a fresh one.
                val focusRequester = remember { FocusRequester() }
                // Transparent container and indicator colors let the field blend into the app bar
                // instead of looking like a boxed input.
                TextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).testTag("search"),
                    placeholder = { Text(placeholder) },
                    trailingIcon = {
                        if (query.isNotEmpty()) {
                            // Clearing goes through onQueryChange, so the caller's state empties
                            // and this icon disappears on the next composition because the query
                            // is then empty.
                            IconButton(onClick = { onQueryChange("") }) {
                                Icon(AppIcons.Close, contentDescription = "Clear")
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
                // Keyed on Unit, this runs once each time the field enters composition, so opening
                // search focuses the field without a second tap.
                LaunchedEffect(Unit) { focusRequester.requestFocus() }
            } else {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        navigationIcon = {
            if (searching) {
                // While searching, the navigation slot becomes a close-search arrow and onBack is
                // not offered, so the arrow leaves search mode rather than the screen.
                IconButton(onClick = { onToggle(false) }) { Icon(AppIcons.Back, contentDescription = "Close search") }
            } else if (onBack != null) {
                IconButton(onClick = onBack) { Icon(AppIcons.Back, contentDescription = "Back") }
            }
        },
        actions = {
            if (!searching) {
                // The search icon is hidden while searching, and the caller's actions are always
                // appended after it.
                IconButton(onClick = { onToggle(true) }) { Icon(AppIcons.Search, contentDescription = "Search") }
            }
            actions()
        },
    )
}

@Composable
fun ListTopBar(
    title: String,
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    searching: Boolean,
    onSearchingChange: (Boolean) -> Unit,
    nav: NavHostController,
) {
    // Back always pops the navigation stack. On toggle, onSearchingChange is called before the
    // query is cleared, so the caller gets both updates from the same click.
    SearchableTopBar(
        title = title,
        searching = searching,
        query = query,
        onQueryChange = onQueryChange,
        onToggle = {
            onSearchingChange(it)
            // A closed search field doesn't keep filtering the list.
            if (!it) onQueryChange("")
        },
        placeholder = placeholder,
        onBack = { nav.popBackStack() },
    )
}

@Composable
fun NavRow(
    headline: String,
    leading: ImageVector?,
    onClick: () -> Unit,
    supporting: String? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Null leading icon and supporting text become null slot lambdas, so ListItem leaves those
    // slots out. The transparent container lets the row take the color of whatever card it sits
    // on.
    ListItem(
        onClick = onClick,
        leadingContent = leading?.let { { Icon(it, contentDescription = null) } },
        trailingContent = trailing,
        supportingContent = supporting?.let { { Text(it) } },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    ) {
        Text(headline)
    }
}

@Composable
fun InitialsAvatar(
    name: String,
    size: Int = 40,
    containerColor: Color = MaterialTheme.colorScheme.secondaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
) {
    // Takes the first letter of at most two space-separated words. For example, "jane  doe smith"
    // splits into jane, an empty piece, doe and smith; the blank piece is dropped and the result
    // is "JD". A blank name gives "?".
    val initials = name.split(' ')
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString("") { it.first().uppercase() }
        .ifEmpty { "?" }
    Box(
        Modifier.size(size.dp).clip(CircleShape).background(containerColor),
        contentAlignment = Alignment.Center,
    ) {
        // Avatars of 48 dp and larger use the bigger title style; smaller ones use the label
        // style.
        Text(
            initials,
            color = contentColor,
            style = if (size >= 48) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
fun Tag(
    text: String,
    containerColor: Color = MaterialTheme.colorScheme.secondaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
    icon: ImageVector? = null,
) {
    // A small rounded pill. The optional icon is shrunk to 14 dp with a 4 dp gap, and the text is
    // kept to one line.
    Surface(shape = RoundedCornerShape(6.dp), color = containerColor, contentColor = contentColor) {
        Row(
            Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, contentDescription = null, Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
            }
            Text(text, maxLines = 1, style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
fun StatusDot(status: HostStatus, modifier: Modifier? = null) {
    val colors = LocalStatusColors.current
    // The when has no else branch, so adding a HostStatus value will not compile until it is given
    // a color here.
    val color = when (status) {
        HostStatus.Online -> colors.online
        HostStatus.Offline -> colors.offline
        HostStatus.Disabled -> colors.disabled
    }
    // A null modifier falls back to the empty Modifier. Size and background are chained after the
    // caller's modifiers, so a caller can add spacing but the dot stays 10 dp.
    Box((modifier ?: Modifier).size(10.dp).background(color, CircleShape))
}

@Composable
fun FormCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Fills the width on the low surface-container color. The column adds only 4 dp vertical
    // padding, so rows inside set their own horizontal padding.
    Card(
        modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(vertical = 4.dp), content = content)
    }
}

/**
 * The titled overload is the plain card with a SectionHeader placed before the caller's content.
 */
@Composable
fun FormCard(title: String, content: @Composable ColumnScope.() -> Unit) = FormCard {
    SectionHeader(title)
    content()
}

@Composable
fun SectionHeader(text: String, modifier: Modifier = Modifier, padded: Boolean = true) {
    // Padded headers get 20 dp sides and a 16 dp top to sit inside a FormCard. Unpadded ones drop
    // the side padding and keep only 4 dp on top, for parents that already pad their content.
    Text(
        text,
        modifier.padding(
            start = if (padded) 20.dp else 0.dp,
            end = if (padded) 20.dp else 0.dp,
            top = if (padded) 16.dp else 4.dp,
            bottom = 4.dp,
        ),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
fun InfoRow(label: String, value: String, modifier: Modifier? = null) {
    // The caller's modifier comes first, then full width and padding. A modifier such as a click
    // handler therefore covers the padded area too.
    Column((modifier ?: Modifier).fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun EmptyState(icon: ImageVector, title: String, message: String? = null) {
    // Everything is centered with 8 dp gaps. The message line is shown only when message is not
    // null.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, Modifier.size(48.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(title, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        message?.let {
            Text(
                it,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    // Fills whatever space the parent allows and centers an indeterminate spinner in it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun ErrorCard(
    message: String,
    modifier: Modifier = Modifier,
    details: String? = null,
    onRetry: (() -> Unit)? = null,
    expanded: Boolean = false,
) {
    // expanded only sets the starting value. remember ignores later changes to the parameter, so
    // after the first composition the user's Details or Hide choice decides.
    var showDetails by remember { mutableStateOf(expanded) }
    Card(
        modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ),
    ) {
        Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)) {
            Row(Modifier.padding(end = 8.dp), verticalAlignment = Alignment.Top) {
                Icon(AppIcons.Error, contentDescription = null, Modifier.size(20.dp))
                Spacer(Modifier.width(12.dp))
                Text(message, style = MaterialTheme.typography.bodyMedium)
            }
            // The details panel needs both the toggle to be on and details to be non-null.
            if (showDetails && details != null) {
                Surface(
                    Modifier.fillMaxWidth().padding(top = 8.dp, end = 8.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                ) {
                    // Height is capped at 240 dp and the text scrolls both ways, so a long trace
                    // or unwrapped lines can't push the buttons off the card. The monospace font
                    // keeps columns in the details aligned.
                    Box(
                        Modifier
                            .heightIn(max = 240.dp)
                            .verticalScroll(rememberScrollState())
                            .horizontalScroll(rememberScrollState())
                            .padding(8.dp),
                    ) {
                        Text(details, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // The action row is end-aligned. With no details and no onRetry it holds no buttons.
            Row(Modifier.align(Alignment.End)) {
                if (details != null) {
                    TextButton(onClick = { showDetails = !showDetails }) {
                        Text(if (showDetails) "Hide details" else "Details")
                    }
                }
                if (onRetry != null) {
                    TextButton(onClick = onRetry) { Text("Retry") }
                }
            }
        }
    }
}

@Composable
fun InfoBanner(text: String, icon: ImageVector? = null, error: Boolean = false) {
    // error swaps the secondary colors for the theme's warning status colors. The icon falls back
    // to the info icon when none is passed.
    val statusColors = LocalStatusColors.current
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (error) statusColors.warningContainer else MaterialTheme.colorScheme.secondaryContainer,
            contentColor = if (error) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSecondaryContainer,
        ),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            Icon(
                icon ?: AppIcons.Info,
                contentDescription = null,
                Modifier.size(20.dp),
                tint = if (error) statusColors.warning else MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Spacer(Modifier.width(12.dp))
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    supportingText: String? = null,
    placeholder: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    enabled: Boolean = true,
    minLines: Int = 1,
    monospace: Boolean = false,
    singleLine: Boolean = true,
    leadingIcon: ImageVector? = null,
    onSubmit: (() -> Unit)? = null,
) {
    // The base style comes from the local text style, so monospace changes only the font family
    // and keeps size and color.
    val textStyle = LocalTextStyle.current
    // An error takes the supporting slot in place of supportingText and turns on the error state.
    // When both are null the slot is left out.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = if (monospace) textStyle.copy(fontFamily = FontFamily.Monospace) else textStyle,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null) } },
        supportingText = (error ?: supportingText)?.let { { Text(it) } },
        isError = error != null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = submitActions(onSubmit),
        singleLine = singleLine,
        minLines = minLines,
    )
}

@Composable
fun NumberField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    supporting: String? = null,
) {
    // Every edit is filtered to digits before it reaches the caller. Typing "8,080" reports
    // "8080", and minus signs or decimal points are dropped. An empty string can still be
    // reported.
    FormTextField(
        value = value,
        onValueChange = { text -> onValueChange(text.filter(Char::isDigit)) },
        label = label,
        modifier = modifier,
        error = error,
        supportingText = supporting,
        keyboardType = KeyboardType.Number,
    )
}

@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    supporting: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    onSubmit: (() -> Unit)? = null,
) {
    // Visibility starts hidden and survives configuration changes through rememberSaveable.
    var visible by rememberSaveable { mutableStateOf(false) }
    // Uses the same error-over-supporting rule as FormTextField, but is always single-line and
    // defaults to the Done action.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                Icon(
                    if (visible) AppIcons.VisibilityOff else AppIcons.Visibility,
                    contentDescription = if (visible) "Hide password" else "Show password",
                )
            }
        },
        supportingText = (error ?: supporting)?.let { { Text(it) } },
        isError = error != null,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
        keyboardActions = submitActions(onSubmit),
        singleLine = true,
    )
}

/**
 * With no callback the default keyboard behavior is kept. Otherwise Done, Go and Search all
 * submit, so the field works with any of those imeActions; Next and Send are left at their
 * defaults.
 */
private fun submitActions(onSubmit: (() -> Unit)?): KeyboardActions =
    if (onSubmit == null) KeyboardActions.Default
    else KeyboardActions(onDone = { onSubmit() }, onGo = { onSubmit() }, onSearch = { onSubmit() })

@Composable
fun DomainNamesField(
    value: List<String>,
    onValueChange: (List<String>) -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    supportingText: String? = null,
    readOnly: Boolean = false,
) {
    // Only the unfinished text lives here; the committed list belongs to the caller.
    var input by rememberSaveable { mutableStateOf("") }
    // Splits on comma, space or newline and trims each piece. It drops empty pieces, names already
    // in value and repeats within the text, then reports one appended list. For example, value
    // [a.com] with text "a.com, b.com b.com" adds only b.com. Matching is exact and
    // case-sensitive. The input is cleared even when nothing was added.
    fun commit(text: String) {
        val added = text.split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() && it !in value }.distinct()
        if (added.isNotEmpty()) onValueChange(value + added)
        input = ""
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (value.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a chip removes that domain unless the field is read-only. value - domain
                // removes only the first matching entry.
                value.forEach { domain ->
                    InputChip(
                        selected = false,
                        onClick = { if (!readOnly) onValueChange(value - domain) },
                        label = {
                            Text(domain, Modifier.widthIn(max = 260.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        },
                        trailingIcon = if (readOnly) null else {
                            { Icon(AppIcons.Close, contentDescription = "Remove $domain", Modifier.size(16.dp)) }
                        },
                    )
                }
            }
        }
        // Typing or pasting a separator commits the whole current text at once, so pasting "a.com
        // b.com" adds both. Text without separators only updates the local input.
        OutlinedTextField(
            value = input,
            onValueChange = { text ->
                if (text.any { it == ',' || it == ' ' || it == '\n' }) commit(text) else input = text
            },
            modifier = modifier.fillMaxWidth(),
            readOnly = readOnly,
            placeholder = { Text("example.com, *.example.com") },
            trailingIcon = {
                if (!readOnly) {
                    // The add button commits whatever is typed, which is the only way to add a
                    // last name that has no trailing separator other than the Done key.
                    IconButton(onClick = { commit(input) }) { Icon(AppIcons.Add, contentDescription = "Add domain") }
                }
            },
            supportingText = { Text(error ?: supportingText ?: "Separate with comma or space. Tap a chip to remove it.") },
            isError = error != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { commit(input) }),
            singleLine = true,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> DropdownField(
    label: String,
    options: List<Triple<T, String, String?>>,
    selected: T,
    onChange: (T) -> Unit,
    error: String? = null,
    leadingIcon: ImageVector? = null,
) {
    // Only whether the menu is open is kept here; the selection belongs to the caller.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // Shows the title of the first option whose key equals selected, or an empty field if none
        // match. The field is read-only and uses the PrimaryNotEditable anchor, so tapping opens
        // the menu instead of the keyboard.
        OutlinedTextField(
            value = options.firstOrNull { it.first == selected }?.second ?: "",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            readOnly = true,
            label = { Text(label) },
            leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            supportingText = error?.let { { Text(it) } },
            singleLine = true,
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each Triple is key, title and optional subtitle. Choosing one reports its key and
            // closes the menu.
            options.forEach { (key, title, subtitle) ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(title)
                            subtitle?.let {
                                Text(
                                    it,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    },
                    onClick = {
                        onChange(key)
                        expanded = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}

@Composable
fun <T> SegmentedPicker(
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier? = null,
    compact: Boolean = false,
) {
    // Compact rows keep their natural width; otherwise the row fills the width after any caller
    // modifiers.
    SingleChoiceSegmentedButtonRow((modifier ?: Modifier).then(if (compact) Modifier else Modifier.fillMaxWidth())) {
        // Passing the index and the option count to itemShape rounds only the outer ends of the
        // first and last buttons.
        options.forEachIndexed { index, (key, label) ->
            SegmentedButton(
                selected = key == selected,
                onClick = { onSelect(key) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                label = { Text(label, maxLines = 1) },
            )
        }
    }
}

@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    subtitle: String? = null,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // toggleable on the whole row makes any tap flip the value and gives the row Switch semantics.
    // The Switch gets a null onCheckedChange, so it only shows the state and is not a second
    // clickable control.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(16.dp))
        }
        // The weighted column takes the spare width, which pushes the switch to the end of the
        // row.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            subtitle?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.width(16.dp))
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
) {
    // The button is disabled while loading so repeated taps can't fire onClick again. The spinner
    // takes the icon's place and the label stays.
    Button(onClick = onClick, modifier = modifier.fillMaxWidth(), enabled = enabled && !loading) {
        if (loading) {
            // The spinner uses the current content color so it matches the label's color in the
            // button's current state.
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        } else if (icon != null) {
            Icon(icon, contentDescription = null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

@Composable
fun TonalButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, icon: ImageVector? = null) {
    // Unlike PrimaryButton, it keeps its natural width and has no loading state.
    FilledTonalButton(onClick = onClick, modifier = modifier) {
        if (icon != null) {
            Icon(icon, contentDescription = null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

@Composable
fun BusyDialog(text: String) {
    // The user can't dismiss it: onDismissRequest is empty, there are no buttons, and back presses
    // and outside taps are turned off. It goes away only when the caller stops composing it.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(28.dp))
                Spacer(Modifier.width(20.dp))
                Text(text)
            }
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}

@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
) {
    // Confirm calls onConfirm and then onDismiss, so the caller only has to hide the dialog in
    // onDismiss. Cancel and outside dismissal call onDismiss alone.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm()
                    onDismiss()
                },
                colors = if (destructive) {
                    // Destructive confirmations draw their button text in the theme's error color.
                    ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                } else {
                    ButtonDefaults.textButtonColors()
                },
            ) { Text(confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}
