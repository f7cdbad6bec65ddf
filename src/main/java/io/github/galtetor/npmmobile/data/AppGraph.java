package io.github.galtetor.npmmobile.data;

import android.content.SharedPreferences;

import androidx.compose.animation.TransformScopeImpl;

import io.github.galtetor.npmmobile.NpmApp;

import java.util.concurrent.TimeUnit;

import kotlin.text.RegexKt;

import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.SupervisorJobImpl;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.internal.ContextScope;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.internal.Symbol;

import okhttp3.MultipartBody$Builder;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient$Builder;
import okhttp3.Request$Builder;
import okhttp3.internal._UtilJvmKt;

/**
 * App-wide dependency wiring: builds the diagnostics log, the preferences, the session
 * and the repository.
 */
public final class AppGraph {
    public final MultipartBody$Builder diagnostics;
    public final Request$Builder prefs;
    public final SessionManager session;
    public final Repository repository;

    public AppGraph(final NpmApp app) {
        // Created first: the exception handler below reads diagnostics only when an error arrives,
        // so this must be set before the scope can fail.
        diagnostics = new MultipartBody$Builder(app);

        // Main-thread scope whose children fail independently; uncaught errors go to diagnostics.
        final ContextScope scope = DelayKt.CoroutineScope(RegexKt.plus(new SupervisorJobImpl(null),
                MainDispatcherLoader.dispatcher.immediate)
                        .plus(new DiagnosticsExceptionHandler(this)));

        // Connect fails after 15 s, a read may stall up to 5 min (300 000 ms), and a write may
        // take up to 60 s.
        final var clientBuilder = new OkHttpClient$Builder();
        clientBuilder.connectTimeout = _UtilJvmKt.checkDuration(15L, TimeUnit.SECONDS);
        clientBuilder.readTimeout = _UtilJvmKt.checkDuration(5L, TimeUnit.MINUTES);
        clientBuilder.writeTimeout = _UtilJvmKt.checkDuration(60L, TimeUnit.SECONDS);
        final var client = new OkHttpClient(clientBuilder);

        // The session and the repository share one client and one scope.
        session = new SessionManager(new TransformScopeImpl(app, new Symbol()), client, scope);
        repository = new Repository(session, scope);

        final var p = new Request$Builder();
        final SharedPreferences preferences = app.getSharedPreferences("prefs", 0);
        p.url = preferences;
        // A missing or unknown stored theme falls back to System.
        ThemeMode theme;
        try {
            // valueOf needs an exact constant name, and a null stored value also throws, so both
            // cases land in the catch.
            theme = ThemeMode.valueOf(preferences.getString("theme", null));
        } catch (Throwable e) {
            theme = ThemeMode.System;
        }
        final var themeMode = StateFlowKt.MutableStateFlow(theme);
        p.method = themeMode;
        p.headers = StateFlowKt.asStateFlow(themeMode);
        // Dynamic colour defaults to on when the preference was never stored.
        final var isDynamicColorEnabled = StateFlowKt.MutableStateFlow(
                preferences.getBoolean("dynamic_color", true));
        p.body = isDynamicColorEnabled;
        p.tags = StateFlowKt.asStateFlow(isDynamicColorEnabled);
        prefs = p;
    }
}
