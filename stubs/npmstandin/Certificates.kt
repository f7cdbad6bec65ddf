// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.security.auth.x500.X500Principal

private const val DAY = 86_400_000L

internal class CertRec(val id: Int, var ownerUserId: Int, val createdOn: Long, val provider: String) {
    var modifiedOn = createdOn
    var niceName = ""
    var domainNames = listOf<String>()
    var expiresOn: Long? = null
    var meta = JsonObject(emptyMap())
    val files = linkedMapOf<String, String>()
}

/** The DNS providers a DNS challenge may name, with each one's credentials template. */
private val DNS_PROVIDERS = listOf(
    Triple("cloudflare", "Cloudflare", "# Cloudflare API token\ndns_cloudflare_api_token = 0123456789abcdef0123456789abcdef01234567"),
    Triple("digitalocean", "DigitalOcean", "dns_digitalocean_token = 0000111122223333444455556666777788889999aaaabbbbccccddddeeeeffff"),
    Triple("duckdns", "DuckDNS", "dns_duckdns_token = your-duckdns-token"),
    Triple("hetzner", "Hetzner", "dns_hetzner_api_token = 0123456789abcdef0123456789abcdef"),
    Triple("route53", "Route 53 (Amazon)", "[default]\naws_access_key_id=AKIAIOSFODNN7EXAMPLE\naws_secret_access_key=wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY"),
)

internal fun Store.certJson(c: CertRec, expand: Set<String>) = buildJsonObject {
    put("id", c.id)
    put("created_on", iso(c.createdOn))
    put("modified_on", iso(c.modifiedOn))
    put("owner_user_id", c.ownerUserId)
    put("provider", c.provider)
    put("nice_name", c.niceName)
    put("domain_names", strings(c.domainNames))
    c.expiresOn?.let { put("expires_on", iso(it)) }
    put("meta", c.meta)
    if ("owner" in expand) users[c.ownerUserId]?.let { put("owner", userJson(it)) }
}

/** Records a Let's Encrypt certificate; no ACME server is reachable, so nothing is fetched. */
internal fun Store.createLetsEncrypt(me: UserRec, domains: List<String>, meta: JsonObject, niceName: String? = null): CertRec {
    val dns = meta.bool("dns_challenge") == true
    if (!dns && domains.any { it.startsWith("*.") }) bad("Wildcard domains need a DNS challenge")
    val provider = meta.str("dns_provider")?.trim().orEmpty()
    if (dns && provider.isEmpty()) bad("A DNS challenge needs a DNS provider")
    if (dns && DNS_PROVIDERS.none { it.first == provider }) bad("Unknown DNS provider: $provider")
    val keyType = meta.str("key_type") ?: "ecdsa"
    if (keyType !in setOf("ecdsa", "rsa")) bad("key_type must be ecdsa or rsa")
    val propagation = meta.int("propagation_seconds") ?: 0
    if (propagation < 0) bad("propagation_seconds can't be negative")
    val c = CertRec(nextId("certificate"), me.id, now(), "letsencrypt")
    c.niceName = niceName?.trim()?.takeIf { it.isNotEmpty() } ?: domains.first()
    c.domainNames = domains
    c.expiresOn = c.createdOn + 90 * DAY
    c.meta = buildJsonObject {
        val normalised = setOf("dns_provider_credentials", "dns_provider", "propagation_seconds", "nginx_online", "nginx_err")
        meta.forEach { (k, v) -> if (k !in normalised) put(k, v) }
        put("dns_challenge", dns)
        if (dns) put("dns_provider", provider)
        if (propagation > 0) put("propagation_seconds", propagation)
        put("key_type", keyType)
    }
    certs[c.id] = c
    log(me, "certificate", c.id, "created", certJson(c, emptySet()))
    return c
}

internal fun Store.certificates(r: Request, me: UserRec): Reply? {
    val p = r.path.drop(2)
    if (p == listOf("dns-providers") && r.method == "GET") {
        return Reply.json(JsonArray(DNS_PROVIDERS.map { (id, name, credentials) ->
            buildJsonObject { put("id", id); put("name", name); put("credentials", credentials) }
        }))
    }
    require(me, "certificates", write = r.method != "GET" && p != listOf("test-http"))
    if (p.isEmpty()) return when (r.method) {
        "GET" -> Reply.json(JsonArray(certs.values.filter { sees(me, it.ownerUserId) }.map { certJson(it, r.expand) }))
        "POST" -> {
            val b = r.json
            val c = when (b.str("provider")) {
                "letsencrypt" -> createLetsEncrypt(me, domainList(b), b["meta"] as? JsonObject ?: JsonObject(emptyMap()), b.str("nice_name"))
                "other" -> {
                    val name = b.str("nice_name")?.trim().orEmpty()
                    if (name.isEmpty()) bad("nice_name is required")
                    CertRec(nextId("certificate"), me.id, now(), "other").also {
                        it.niceName = name
                        certs[it.id] = it
                        log(me, "certificate", it.id, "created", certJson(it, emptySet()))
                    }
                }
                else -> bad("provider must be letsencrypt or other")
            }
            Reply.json(certJson(c, r.expand), 201)
        }
        else -> null
    }
    if (p == listOf("validate") && r.method == "POST") {
        val parsed = parseUpload(r)
        return Reply.json(buildJsonObject {
            putJsonObject("certificate") {
                put("cn", cn(parsed.cert.subjectX500Principal) ?: parsed.cert.subjectX500Principal.name)
                put("issuer", cn(parsed.cert.issuerX500Principal) ?: parsed.cert.issuerX500Principal.name)
                putJsonObject("dates") {
                    put("from", parsed.cert.notBefore.time / 1000)
                    put("to", parsed.cert.notAfter.time / 1000)
                }
            }
            put("certificate_key", true)
        })
    }
    if (p == listOf("test-http") && r.method == "POST") {
        val served = listOf(Kind.PROXY, Kind.REDIRECTION, Kind.DEAD).flatMap { hosts.getValue(it).values }
            .filter { it.enabled }.flatMap { it.domains }
        return Reply.json(buildJsonObject {
            for (raw in r.json.strings("domains").orEmpty()) {
                val d = raw.trim().lowercase()
                put(raw, when {
                    !isDomain(d) || d.startsWith("*.") -> "failed"
                    served.any { covers(it, d) } -> "ok"
                    else -> "no-host"
                })
            }
        })
    }
    val id = p[0].toIntOrNull() ?: notFound(p[0])
    val c = certs[id]?.takeIf { sees(me, it.ownerUserId) } ?: notFound(id)
    return when {
        p.size == 1 && r.method == "GET" -> Reply.json(certJson(c, r.expand))
        p.size == 1 && r.method == "DELETE" -> {
            certs.remove(c.id)
            for (h in hosts.values.flatMap { it.values }.filter { it.certificateId == c.id }) {
                h.fields = h.fields.mapValues { (k, v) ->
                    when (k) {
                        "certificate_id" -> JsonPrimitive(0)
                        "ssl_forced", "http2_support", "hsts_enabled", "hsts_subdomains" -> JsonPrimitive(false)
                        else -> v
                    }
                }
                h.modifiedOn = now()
            }
            log(me, "certificate", c.id, "deleted", certJson(c, emptySet()))
            Reply.json(TRUE)
        }
        p.getOrNull(1) == "renew" && r.method == "POST" -> {
            if (c.provider != "letsencrypt") bad("Only Let's Encrypt certificates can be renewed")
            c.modifiedOn = now()
            c.expiresOn = c.modifiedOn + 90 * DAY
            log(me, "certificate", c.id, "renewed", certJson(c, emptySet()))
            Reply.json(certJson(c, r.expand))
        }
        p.getOrNull(1) == "upload" && r.method == "POST" -> {
            if (c.provider == "letsencrypt") bad("Only custom certificates take uploaded files")
            val parsed = parseUpload(r)
            val sans = parsed.cert.subjectAlternativeNames.orEmpty().filter { it[0] == 2 }.map { it[1].toString() }
            val names = (listOfNotNull(cn(parsed.cert.subjectX500Principal)) + sans).map { it.trim().lowercase() }
                .filter(::isDomain).distinct()
            if (names.isEmpty()) bad("The certificate names no domain")
            c.domainNames = names
            c.expiresOn = parsed.cert.notAfter.time
            c.files.clear()
            c.files["cert.pem"] = parsed.certPem
            parsed.chainPem?.let { c.files["chain.pem"] = it; c.files["fullchain.pem"] = parsed.certPem.trimEnd() + "\n" + it }
            c.files["privkey.pem"] = parsed.keyPem
            c.modifiedOn = now()
            log(me, "certificate", c.id, "updated", certJson(c, emptySet()))
            Reply.json(buildJsonObject { put("certificate", parsed.certPem); put("certificate_key", parsed.keyPem) })
        }
        p.getOrNull(1) == "download" && r.method == "GET" -> {
            if (c.files.isEmpty()) throw ApiError(404, "Certificate has no files")
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use { out ->
                c.files.forEach { (name, text) ->
                    out.putNextEntry(ZipEntry(name))
                    out.write(text.toByteArray())
                    out.closeEntry()
                }
            }
            Reply(200, "application/zip", zip.toByteArray())
        }
        else -> null
    }
}

// ---- PEM files -----------------------------------------------------------------------------

private class Upload(val cert: X509Certificate, val certPem: String, val keyPem: String, val chainPem: String?)

private val PEM = Regex("-----BEGIN ([A-Z0-9 ]+)-----([\\s\\S]*?)-----END \\1-----")

private fun cn(principal: X500Principal): String? =
    Regex("(?:^|,)CN=((?:\\\\.|[^,\\\\])*)").find(principal.getName(X500Principal.RFC2253))
        ?.groupValues?.get(1)?.replace(Regex("\\\\(.)"), "$1")

private fun certificates(pem: String, what: String): List<X509Certificate> {
    val blocks = PEM.findAll(pem).filter { it.groupValues[1] == "CERTIFICATE" }.map { it.value }.toList()
    if (blocks.isEmpty()) bad("The $what is not a PEM certificate")
    return try {
        blocks.map { CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(it.toByteArray())) as X509Certificate }
    } catch (e: Exception) {
        bad("The $what can't be read: ${e.message}")
    }
}

/** Reads and checks the multipart upload: the certificate, its key and an optional chain. */
private fun parseUpload(r: Request): Upload {
    val parts = parseMultipart(r.contentType, r.raw)
    val certPem = parts["certificate"]?.toString(Charsets.UTF_8) ?: bad("The certificate file is missing")
    val keyPem = parts["certificate_key"]?.toString(Charsets.UTF_8) ?: bad("The certificate key file is missing")
    val chainPem = parts["intermediate_certificate"]?.toString(Charsets.UTF_8)?.takeIf { it.isNotBlank() }
    val cert = certificates(certPem, "certificate").first()
    chainPem?.let { certificates(it, "intermediate certificate") }
    val key = privateKey(keyPem, cert)
    if (key != null && !matches(key, cert)) bad("The certificate key does not match the certificate")
    return Upload(cert, certPem, keyPem, chainPem)
}

/** The private key of a PKCS#8, PKCS#1 (RSA) or SEC1 (EC) PEM; null when its kind can't be checked. */
private fun privateKey(pem: String, cert: X509Certificate): PrivateKey? {
    val block = PEM.findAll(pem).firstOrNull { it.groupValues[1].endsWith("PRIVATE KEY") } ?: bad("The certificate key is not a PEM private key")
    val type = block.groupValues[1]
    val body = block.groupValues[2]
    if (type == "ENCRYPTED PRIVATE KEY" || "ENCRYPTED" in body) bad("Encrypted keys are not supported; upload the key without a passphrase")
    val der = try { Base64.getMimeDecoder().decode(body.trim()) } catch (e: IllegalArgumentException) { bad("The certificate key can't be read") }
    val algorithm = cert.publicKey.algorithm
    val pkcs8 = when (type) {
        "PRIVATE KEY" -> der
        "RSA PRIVATE KEY", "EC PRIVATE KEY" -> {
            if ((type == "RSA PRIVATE KEY") != (algorithm == "RSA") || (type == "EC PRIVATE KEY") != (algorithm == "EC")) {
                bad("The certificate key does not match the certificate")
            }
            // Wraps the raw key with the certificate's algorithm identifier (which names the curve).
            der(0x30, byteArrayOf(2, 1, 0) + algorithmId(cert.publicKey.encoded) + der(0x04, der))
        }
        else -> bad("Unsupported key type: $type")
    }
    for (alg in listOf(algorithm, "RSA", "EC", "Ed25519").distinct()) {
        runCatching { return KeyFactory.getInstance(alg).generatePrivate(PKCS8EncodedKeySpec(pkcs8)) }
    }
    bad("The certificate key can't be read")
}

private fun matches(key: PrivateKey, cert: X509Certificate): Boolean {
    val alg = when (key.algorithm) {
        "RSA" -> "SHA256withRSA"
        "EC" -> "SHA256withECDSA"
        "EdDSA", "Ed25519" -> "Ed25519"
        "Ed448" -> "Ed448"
        else -> return true
    }
    return runCatching {
        val data = ByteArray(32).also(Totp.random::nextBytes)
        val sig = Signature.getInstance(alg).run { initSign(key); update(data); sign() }
        Signature.getInstance(alg).run { initVerify(cert.publicKey); update(data); verify(sig) }
    }.getOrDefault(false)
}

private fun der(tag: Int, content: ByteArray): ByteArray {
    val n = content.size
    val length = when {
        n < 0x80 -> byteArrayOf(n.toByte())
        n < 0x100 -> byteArrayOf(0x81.toByte(), n.toByte())
        n < 0x10000 -> byteArrayOf(0x82.toByte(), (n shr 8).toByte(), n.toByte())
        else -> byteArrayOf(0x83.toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte())
    }
    return byteArrayOf(tag.toByte()) + length + content
}

/** The AlgorithmIdentifier element that opens a SubjectPublicKeyInfo. */
private fun algorithmId(spki: ByteArray): ByteArray {
    fun header(at: Int): Pair<Int, Int> {
        val first = spki[at + 1].toInt() and 0xff
        if (first < 0x80) return first to 2
        var len = 0
        repeat(first and 0x7f) { len = (len shl 8) or (spki[at + 2 + it].toInt() and 0xff) }
        return len to 2 + (first and 0x7f)
    }
    val start = header(0).second
    val (len, head) = header(start)
    return spki.copyOfRange(start, start + head + len)
}
