/*
 * Builds the app's long-lived objects once, in a fixed order: the diagnostics log, a main-thread
 * coroutine scope, an OkHttp client, the session and repository, and then the preference flows.
 * The session uses the scope and the client. The repository uses the same scope and the session.
 * Uncaught errors in that scope reach the diagnostics log through a handler that holds this graph.
 */
package io.github.galtetor.npmmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.galtetor.npmmobile.NpmApp;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import okhttp3.OkHttpClient;

/**
 * App-wide dependency wiring: builds the diagnostics log, the preferences, the session
 * and the repository.
 */
public final class AppGraph {
    public final Diagnostics diagnostics;
    public final Prefs prefs;
    public final SessionManager session;
    public final Repository repository;

    public AppGraph(final NpmApp app) {
        // Assigned first because the scope's exception handler reads graph.diagnostics when an
        // error arrives, so it must already be set.
        diagnostics = new Diagnostics(app);

        // Main-thread scope whose children fail independently; uncaught errors go to diagnostics.
        final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null)
                .plus(Dispatchers.getMain().getImmediate())
                        .plus(new DiagnosticsExceptionHandler(this)));

        // Reads may stay idle for up to five minutes before failing, while connecting is limited
        // to 15 s and each write to 60 s.
        final var clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5L, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        final var client = clientBuilder.build();

        session = new SessionManager(new AppStore(app, new Crypto()), client, scope);
        repository = new Repository(session, scope);

        prefs = new Prefs();
        final SharedPreferences preferences = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.prefs = preferences;
        // A missing or unknown stored theme falls back to System.
        ThemeMode theme;
        try {
            // valueOf is case-sensitive and throws on null. A stored "Dark" gives Dark, while
            // "dark" or a missing key lands in the catch.
            theme = ThemeMode.valueOf(preferences.getString("theme", null));
        } catch (Throwable e) {
            theme = ThemeMode.System;
        }
        final var themeMode = StateFlowKt.MutableStateFlow(theme);
        prefs._themeMode = themeMode;
        prefs.themeMode = FlowKt.asStateFlow(themeMode);
        final var isDynamicColorEnabled = StateFlowKt.MutableStateFlow(
                preferences.getBoolean("dynamic_color", true));
        prefs._dynamicColor = isDynamicColorEnabled;
        prefs.dynamicColor = FlowKt.asStateFlow(isDynamicColorEnabled);
    }
}
