package io.github.galtetor.npmmobile.data;

/** Records an uncaught crash in the diagnostics log, then passes it on to the previous
 * handler, if there is one. Failures while writing the log are ignored. */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final Diagnostics diagnostics;
    private final Thread.UncaughtExceptionHandler previousHandler;

    /** @param previousHandler the handler to defer to once the crash is recorded. */
    public CrashReportHandler(
            final Diagnostics diagnostics,
            final Thread.UncaughtExceptionHandler previousHandler) {
        this.diagnostics = diagnostics;
        this.previousHandler = previousHandler;
    }

    @Override public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The crash is logged before delegating, since the previous handler may end the process
        // and nothing after it would run.
        try {
            diagnostics.write("crash",
                    "Crash on thread \"" + thread.getName() + "\"\n\n" + DiagnosticsKt.describe(throwable));
        } catch (Throwable ignored) {
        }
        // With no previous handler the crash is only logged, and this method returns.
        if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
    }
}
