package io.github.galtetor.npmmobile.data;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/** Records exceptions that reach the app scope in the diagnostics log.
 * Failures while writing the log are ignored. */
public final class DiagnosticsExceptionHandler extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    /**
     * The graph is read only when an exception arrives, so it may still be under construction when
     * this handler is made.
     */
    private final AppGraph graph;

    public DiagnosticsExceptionHandler(final AppGraph graph) {
        super(CoroutineExceptionHandler.Key);
        this.graph = graph;
    }

    @Override public void handleException(final CoroutineContext context, final Throwable throwable) {
        try {
            graph.diagnostics.write("error",
                    "Handled error in app scope\n\n" + DiagnosticsKt.describe(throwable));
        } catch (Throwable ignored) {
        }
    }
}
