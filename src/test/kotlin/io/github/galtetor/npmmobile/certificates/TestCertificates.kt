package io.github.galtetor.npmmobile.certificates

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.github.galtetor.npmmobile.AppRule
import io.github.galtetor.npmmobile.StandInRule
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Base64
import org.robolectric.Shadows.shadowOf

/** A self-signed EC certificate for [cn], valid [days] days from [start] (keytool's -startdate). */
class TestCert(val cn: String, days: Int, start: String? = null) {
    val cert: X509Certificate
    val key: PrivateKey

    init {
        // Only the unique temporary path is kept: the file is deleted at once, so keytool creates
        // the keystore at that path itself.
        val store = File.createTempFile("cert", ".p12").apply { delete() }
        val command = listOf(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "a",
            "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=$cn", "-ext", "SAN=dns:$cn",
            "-validity", "$days", "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret",
        ) + (start?.let { listOf("-startdate", it) } ?: emptyList())
        // Errors are merged into standard output, so a failed run's check message carries
        // keytool's own complaint.
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        check(process.waitFor() == 0) { process.inputStream.readBytes().decodeToString() }
        val ks = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        cert = ks.getCertificate("a") as X509Certificate
        key = ks.getKey("a", "secret".toCharArray()) as PrivateKey
        store.delete()
    }

    val certPem get() = pem("CERTIFICATE", cert.encoded)
    val keyPem get() = pem("PRIVATE KEY", key.encoded)

    /** The key and certificate as a PKCS#12 file without a password. */
    fun pfx(): ByteArray {
        val ks = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        ks.setKeyEntry("a", key, CharArray(0), arrayOf(cert))
        return ByteArrayOutputStream().also { ks.store(it, CharArray(0)) }.toByteArray()
    }

    /**
     * The MIME encoder breaks the Base64 text into 64-character lines joined by \n. For example,
     * 300 DER bytes become 400 characters on 7 lines between the BEGIN and END markers.
     */
    private fun pem(type: String, der: ByteArray) =
        "-----BEGIN $type-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) + "\n-----END $type-----\n"
}

/** Creates a custom certificate named [name] on the stand-in and uploads [files]' PEMs; returns its id. */
fun StandInRule.customCertificate(name: String, files: TestCert? = null): Int {
    val id = seed("nginx/certificates", """{"provider":"other","nice_name":"$name"}""")
    if (files != null) {
        // Each part opens with the boundary line --b and its headers. The PEM already ends in \n,
        // the trailing \r\n closes the part, and the final --b-- ends the form.
        val body = listOf("certificate" to files.certPem, "certificate_key" to files.keyPem).joinToString("") { (part, text) ->
            "--b\r\nContent-Disposition: form-data; name=\"$part\"; filename=\"$part.pem\"\r\n\r\n$text\r\n"
        } + "--b--\r\n"
        api("POST", "nginx/certificates/$id/upload", body, "multipart/form-data; boundary=b")
    }
    return id
}

/** A file in the app's cache dir holding [bytes], as a file:// Uri. */
fun AppRule.cacheFile(name: String, bytes: ByteArray?): Uri {
    val file = File(activity.cacheDir, name)
    // A null [bytes] removes any file of that name, so the returned Uri points at a file that does
    // not exist.
    if (bytes == null) file.delete() else file.writeBytes(bytes)
    return Uri.fromFile(file)
}

/** Answers the document picker or creator the app just started with [uri]. */
fun AppRule.answerPicker(uri: Uri): Intent {
    // Idling first makes sure the app's launch has been recorded. nextStartedActivityForResult
    // then takes that launch off the shadow's queue, so each call needs its own launch.
    waitForIdle()
    val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "No picker was started" }
    // By request code: the pickers of one screen start equal intents.
    activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, Intent().setData(uri))
    waitForIdle()
    // The caller gets back the intent the app sent, to check what it asked the picker for.
    return started.intent
}
