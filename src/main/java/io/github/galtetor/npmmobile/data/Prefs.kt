/*
 * Holds the theme mode and the dynamic-colour switch. Each setter writes the preference first and
 * then the flow. All fields are lateinit, so using the class before they are assigned throws
 * UninitializedPropertyAccessException.
 */
package io.github.galtetor.npmmobile.data

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Appearance preferences; [AppGraph] fills them in from the stored values. */
class Prefs {
    lateinit var prefs: SharedPreferences
    lateinit var _themeMode: MutableStateFlow<ThemeMode>
    lateinit var themeMode: StateFlow<ThemeMode>
    lateinit var _dynamicColor: MutableStateFlow<Boolean>
    lateinit var dynamicColor: StateFlow<Boolean>

    fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putString("theme", mode.name).apply()
        _themeMode.value = mode
    }

    fun setDynamicColor(enabled: Boolean) {
        prefs.edit().putBoolean("dynamic_color", enabled).apply()
        _dynamicColor.value = enabled
    }
}
