package io.github.galtetor.npmmobile

import android.app.Application
import io.github.galtetor.npmmobile.data.AppGraph
import io.github.galtetor.npmmobile.data.Diagnostics

open class NpmApp : Application() {
    /**
     * App-wide dependency container; initialized in [onCreate].
     */
    lateinit var graph: AppGraph

    final override fun onCreate() {
        super.onCreate()
        // Assigned before the handler and session run, so code reading graph never hits an
        // uninitialized lateinit.
        graph = AppGraph(this)
        // Crash capture first, chaining the prior default handler. ANR
        // collection is wrapped in runCatching so a diagnostics fault does not
        // impede startup.
        val diag = graph.diagnostics
        // Read before replacing, otherwise this would return the new handler.
        val prior = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(Diagnostics.uncaughtHandler(diag, prior))
        runCatching { diag.collectAnrs() }

        graph.session.start()
    }
}
