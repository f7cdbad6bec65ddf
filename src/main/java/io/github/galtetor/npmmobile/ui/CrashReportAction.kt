/*
 * Runs one of the crash-prompt actions against the shared diagnostics. Every path records markSeen
 * and hides the prompt through seen. After deletion, seen becomes null instead of false.
 */
package io.github.galtetor.npmmobile.ui

import androidx.compose.runtime.MutableState
import io.github.galtetor.npmmobile.data.AppGraph

class CrashReportAction(
    private val graph: AppGraph,
    private val seen: MutableState<Any?>,
    private val variant: Byte,
) : () -> Unit {
  override fun invoke() {
    // Variants 0 and 1 only dismiss; any other variant also deletes the reports.
    when (this.variant) {
    0.toByte() -> {
          seen.value = false
          graph.diagnostics.markSeen()
        }
    1.toByte() -> {
          seen.value = false
          graph.diagnostics.markSeen()
        }
    else -> {
          // Deletes every saved crash report.
          val diagnostics = graph.diagnostics
          // listFiles() gives null if dir is missing or unreadable; markSeen still runs.
          diagnostics.dir.listFiles()?.forEach { it.delete() }
          diagnostics.markSeen()
          seen.value = null
        }
    }
  }
}
