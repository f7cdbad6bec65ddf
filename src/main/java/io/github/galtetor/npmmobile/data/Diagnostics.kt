/*
 * Keeps error reports as text files in filesDir/diagnostics, named kind-millis.txt. A preferences
 * file holds two timestamps: "seen", written by markSeen, and "anr", the newest ANR already
 * collected. collectAnrs turns system exit records into reports through write. The companion hands
 * out a crash handler that is bound to the same instance.
 */
package io.github.galtetor.npmmobile.data

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import java.io.File

/** The on-device error log: crash, ANR and handled-error reports, one file each. */
class Diagnostics(private val context: Context) {
    val prefs = context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE)
    val dir = File(context.filesDir, "diagnostics")

    /** Newest first. */
    fun reports(): List<File> = dir.listFiles().orEmpty().sortedByDescending { it.lastModified() }

    fun write(kind: String, text: String) {
        dir.mkdirs()
        // Two reports of the same kind written in the same millisecond get the same name, and the
        // later one replaces the earlier.
        File(dir, "$kind-${System.currentTimeMillis()}.txt").writeText(text)
    }

    /** Marks every report so far as seen by the crash prompt. */
    fun markSeen() = prefs.edit().putLong("seen", System.currentTimeMillis()).apply()

    fun clear() {
        // Only the files go; the directory and both timestamps stay.
        dir.listFiles()?.forEach { it.delete() }
    }

    /** Writes a report for each ANR the system recorded since the last collection. */
    fun collectAnrs() {
        // getHistoricalProcessExitReasons exists only from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // On first use this is 0, so every recorded ANR qualifies.
        val since = prefs.getLong("anr", 0L)
        val activityManager = context.getSystemService(ActivityManager::class.java) ?: return
        // A pid of 0 and a maximum of 0 ask for every recorded exit of this package.
        val exits = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
            .filter { it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > since }
        exits.forEach { exit ->
            val trace = exit.traceInputStream?.use { it.readBytes().decodeToString() }.orEmpty()
            write("anr", "App not responding (${exit.description})\n\n$trace")
        }
        // The mark only moves when at least one ANR was found, and then to the newest one written,
        // so a later call skips it.
        exits.maxOfOrNull { it.timestamp }?.let { prefs.edit().putLong("anr", it).apply() }
    }

    companion object {
        fun uncaughtHandler(diagnostics: Diagnostics, prior: Thread.UncaughtExceptionHandler?): Thread.UncaughtExceptionHandler =
            CrashReportHandler(diagnostics, prior)
    }
}

/** Class, message and stack trace of [t], with its causes. */
fun describe(t: Throwable): String = t.stackTraceToString()
