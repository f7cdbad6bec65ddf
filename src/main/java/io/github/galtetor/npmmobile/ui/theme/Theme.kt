/*
 * Sets up the app's Material theme. NpmTheme turns the chosen ThemeMode into a dark flag, picks a
 * colour scheme from it, and provides the matching status colours through LocalStatusColors around
 * MaterialTheme. ThemeModePicker draws the three modes as a radio group and reports the pick
 * through onSelect; storing it and passing it back into NpmTheme is up to the caller. Spacing
 * holds shared padding sizes.
 */
package io.github.galtetor.npmmobile.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import io.github.galtetor.npmmobile.data.ThemeMode

/**
 * Fixed light scheme, used when dynamic colour is off or the device is older than Android 12;
 * roles not set here keep lightColorScheme's defaults.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF1F5FA8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD4E3FF),
    onPrimaryContainer = Color(0xFF001C3A),
    secondary = Color(0xFF545F71),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD8E3F8),
    onSecondaryContainer = Color(0xFF111C2B),
    tertiary = Color(0xFF6D5677),
    onTertiary = Color.White,
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFA5C8FF),
    onPrimary = Color(0xFF00315F),
    primaryContainer = Color(0xFF004786),
    onPrimaryContainer = Color(0xFFD4E3FF),
    secondary = Color(0xFFBCC7DB),
    onSecondary = Color(0xFF263141),
    secondaryContainer = Color(0xFF3C4758),
    onSecondaryContainer = Color(0xFFD8E3F8),
    tertiary = Color(0xFFD9BDE3),
    onTertiary = Color(0xFF3C2947),
)

/**
 * Status colours aren't part of ColorScheme, so they come in their own light and dark sets.
 */
private val LightStatusColors = StatusColors(
    online = Color(0xFF2E7D32),
    offline = Color(0xFFC62828),
    warning = Color(0xFFA15C00),
    disabled = Color(0xFF6E6E6E),
    onlineContainer = Color(0xFFD8F0D9),
    warningContainer = Color(0xFFFFE6C2),
)

private val DarkStatusColors = StatusColors(
    online = Color(0xFF81C784),
    offline = Color(0xFFEF9A9A),
    warning = Color(0xFFFFC26B),
    disabled = Color(0xFFA0A0A0),
    onlineContainer = Color(0xFF1D3B20),
    warningContainer = Color(0xFF4A3300),
)

/**
 * A change to a static composition local recomposes the whole subtree under the provider. Readers
 * outside NpmTheme get the light set.
 */
val LocalStatusColors = staticCompositionLocalOf { LightStatusColors }

object Spacing {
    val sm = 8.dp
    val md = 16.dp
}

@Composable
fun NpmTheme(themeMode: ThemeMode, dynamicColor: Boolean, content: @Composable () -> Unit) {
    // System follows the device setting at composition time; Light and Dark ignore it.
    val dark = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
    }
    val colorScheme = when {
        // Dynamic colour needs API 31 or newer; on older devices the fixed schemes are used even
        // when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        dark -> DarkColors
        else -> LightColors
    }
    // Status colours follow only the dark flag, so with dynamic colour they still come from the
    // fixed sets.
    CompositionLocalProvider(LocalStatusColors provides if (dark) DarkStatusColors else LightStatusColors) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}

@Composable
fun ThemeModePicker(selected: ThemeMode, onSelect: (ThemeMode) -> Unit) {
    listOf(
        ThemeMode.System to "System default",
        ThemeMode.Light to "Light",
        ThemeMode.Dark to "Dark",
    ).forEach { (mode, label) ->
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(selected = selected == mode, role = Role.RadioButton, onClick = { onSelect(mode) })
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onClick is null because the whole row is selectable, so a tap anywhere on the row
            // selects the mode and the button takes no click of its own.
            RadioButton(selected = selected == mode, onClick = null)
            Spacer(Modifier.width(16.dp))
            Text(label)
        }
    }
}
