// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress

private val EMPTY = JsonObject(emptyMap())

/** The four kinds of host, with the fields each stores and their defaults. */
internal enum class Kind(val path: String, val objectType: String, val section: String, val report: String, val confDir: String, val defaults: JsonObject) {
    PROXY("proxy-hosts", "proxy-host", "proxy_hosts", "proxy", "proxy_host", buildJsonObject {
        put("domain_names", JsonArray(emptyList())); put("forward_scheme", "http"); put("forward_host", ""); put("forward_port", 80)
        put("access_list_id", 0); put("certificate_id", 0); put("ssl_forced", false); put("caching_enabled", false)
        put("block_exploits", false); put("advanced_config", ""); put("meta", EMPTY); put("allow_websocket_upgrade", false)
        put("http2_support", false); put("locations", JsonArray(emptyList())); put("hsts_enabled", false)
        put("hsts_subdomains", false); put("trust_forwarded_proto", false)
    }),
    REDIRECTION("redirection-hosts", "redirection-host", "redirection_hosts", "redirection", "redirection_host", buildJsonObject {
        put("domain_names", JsonArray(emptyList())); put("forward_domain_name", ""); put("forward_scheme", "auto")
        put("forward_http_code", 301); put("preserve_path", false); put("certificate_id", 0); put("ssl_forced", false)
        put("block_exploits", false); put("advanced_config", ""); put("meta", EMPTY); put("http2_support", false)
        put("hsts_enabled", false); put("hsts_subdomains", false)
    }),
    STREAM("streams", "stream", "streams", "stream", "stream", buildJsonObject {
        put("incoming_port", 0); put("forwarding_host", ""); put("forwarding_port", 0); put("tcp_forwarding", true)
        put("udp_forwarding", false); put("certificate_id", 0); put("meta", EMPTY)
    }),
    DEAD("dead-hosts", "dead-host", "dead_hosts", "dead", "dead_host", buildJsonObject {
        put("domain_names", JsonArray(emptyList())); put("certificate_id", 0); put("ssl_forced", false); put("advanced_config", "")
        put("meta", EMPTY); put("http2_support", false); put("hsts_enabled", false); put("hsts_subdomains", false)
    }),
}

internal class HostRec(val kind: Kind, val id: Int, var ownerUserId: Int, val createdOn: Long) {
    var modifiedOn = createdOn
    var enabled = true
    var fields: Map<String, JsonElement> = kind.defaults
    val domains get() = (fields["domain_names"] as? JsonArray)?.map { (it as JsonPrimitive).content }.orEmpty()
    val certificateId get() = (fields["certificate_id"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
}

internal class AclItem(val id: Int, val username: String, val password: String)
internal class AclClient(val id: Int, val address: String, val directive: String)

internal class AclRec(val id: Int, var ownerUserId: Int, val createdOn: Long) {
    var modifiedOn = createdOn
    var name = ""
    var satisfyAny = false
    var passAuth = false
    var items = listOf<AclItem>()
    var clients = listOf<AclClient>()
}

private val DOMAIN = Regex("^(\\*\\.)?([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)*[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?$")

internal fun isDomain(name: String) = name.length <= 253 && DOMAIN.matches(name)

/** True when a host's [pattern] (possibly "*.example.com") covers [domain]. */
internal fun covers(pattern: String, domain: String) =
    pattern == domain || (pattern.startsWith("*.") && domain.substringAfter('.', "") == pattern.substring(2))

/** The domain list of a request, cleaned, or 400 when empty or invalid. */
internal fun domainList(b: JsonObject, key: String = "domain_names"): List<String> {
    val domains = b.strings(key).orEmpty().map { it.trim().lowercase() }.filter { it.isNotEmpty() }.distinct()
    if (domains.isEmpty()) bad("At least one domain name is required")
    domains.firstOrNull { !isDomain(it) }?.let { bad("$it is not a valid domain name") }
    return domains
}

/** The stand-in's nginx config test: braces must balance; null when the config is fine. */
private fun nginxTest(config: String, file: String): String? {
    var depth = 0
    var line = 1
    var quote: Char? = null
    var comment = false
    var escaped = false
    for (c in config) {
        if (c == '\n') { line++; comment = false }
        when {
            comment -> {}
            escaped -> escaped = false
            c == '\\' -> escaped = true
            quote != null -> if (c == quote) quote = null
            c == '#' -> comment = true
            c == '"' || c == '\'' -> quote = c
            c == '{' -> depth++
            c == '}' -> if (depth == 0) return "nginx: [emerg] unexpected \"}\" in $file:$line" else depth--
        }
    }
    if (quote != null) return "nginx: [emerg] unexpected end of file, expecting \";\" or \"}\" in $file:$line"
    if (depth > 0) return "nginx: [emerg] unexpected end of file, expecting \"}\" in $file:$line"
    return null
}

internal fun Store.hostJson(h: HostRec, expand: Set<String>) = buildJsonObject {
    put("id", h.id)
    put("created_on", iso(h.createdOn))
    put("modified_on", iso(h.modifiedOn))
    put("owner_user_id", h.ownerUserId)
    h.fields.forEach { (k, v) -> if (k != "meta") put(k, v) }
    put("enabled", h.enabled)
    val file = "/data/nginx/${h.kind.confDir}/${h.id}.conf"
    val configs = listOfNotNull((h.fields["advanced_config"] as? JsonPrimitive)?.content) +
        (h.fields["locations"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonObject)?.str("advanced_config") }
    val error = configs.firstNotNullOfOrNull { nginxTest(it, file) }
    put("meta", buildJsonObject {
        (h.fields["meta"] as? JsonObject)?.forEach { (k, v) -> put(k, v) }
        put("nginx_online", error == null)
        put("nginx_err", error?.let(::JsonPrimitive) ?: JsonNull)
    })
    if ("owner" in expand) users[h.ownerUserId]?.let { put("owner", userJson(it)) }
    if ("certificate" in expand) certs[h.certificateId]?.let { put("certificate", certJson(it, emptySet())) }
    if ("access_list" in expand && h.kind == Kind.PROXY) {
        accessLists[(h.fields["access_list_id"] as JsonPrimitive).content.toInt()]?.let { put("access_list", aclJson(it, emptySet())) }
    }
}

internal fun Store.hosts(r: Request, me: UserRec, kind: Kind): Reply? {
    val table = hosts.getValue(kind)
    val p = r.path.drop(2)
    require(me, kind.section, write = r.method != "GET")
    if (p.isEmpty()) return when (r.method) {
        "GET" -> Reply.json(JsonArray(table.values.filter { sees(me, it.ownerUserId) }.map { hostJson(it, r.expand) }))
        "POST" -> {
            val h = HostRec(kind, 0, me.id, now())
            val fields = hostFields(h, r.json, me)
            val saved = HostRec(kind, nextId(kind.path), me.id, h.createdOn).also { it.fields = fields }
            saved.fields = issueIfNew(saved, r.json, me)
            table[saved.id] = saved
            log(me, kind.objectType, saved.id, "created", hostJson(saved, emptySet()))
            Reply.json(hostJson(saved, r.expand), 201)
        }
        else -> null
    }
    val id = p[0].toIntOrNull() ?: notFound(p[0])
    val h = table[id]?.takeIf { sees(me, it.ownerUserId) } ?: notFound(id)
    return when {
        p.size == 1 && r.method == "GET" -> Reply.json(hostJson(h, r.expand))
        p.size == 1 && r.method == "PUT" -> {
            val fields = hostFields(h, r.json, me)
            h.fields = fields
            h.fields = issueIfNew(h, r.json, me)
            h.modifiedOn = now()
            log(me, kind.objectType, h.id, "updated", hostJson(h, emptySet()))
            Reply.json(hostJson(h, r.expand))
        }
        p.size == 1 && r.method == "DELETE" -> {
            table.remove(h.id)
            log(me, kind.objectType, h.id, "deleted", hostJson(h, emptySet()))
            Reply.json(TRUE)
        }
        p.size == 2 && r.method == "POST" && p[1] in setOf("enable", "disable") -> {
            val enable = p[1] == "enable"
            if (h.enabled != enable) {
                h.enabled = enable
                h.modifiedOn = now()
                log(me, kind.objectType, h.id, if (enable) "enabled" else "disabled", hostJson(h, emptySet()))
            }
            Reply.json(TRUE)
        }
        else -> null
    }
}

/** The host's fields after applying the request [b] over its current ones, validated. */
private fun Store.hostFields(h: HostRec, b: JsonObject, me: UserRec): Map<String, JsonElement> {
    val f = h.fields.toMutableMap()
    for ((key, default) in h.kind.defaults) {
        val v = b[key]
        if (v == null || v is JsonNull || key == "certificate_id") continue
        f[key] = when {
            key == "domain_names" -> strings(domainList(b))
            key == "meta" -> JsonObject((v as? JsonObject ?: bad("meta must be an object")) - setOf("nginx_online", "nginx_err", "dns_provider_credentials"))
            default is JsonArray -> v as? JsonArray ?: bad("$key must be a list")
            default is JsonPrimitive && default.isString -> (v as? JsonPrimitive ?: bad("$key must be text")).content
                .let { JsonPrimitive(if (key == "advanced_config") it else it.trim()) }
            default is JsonPrimitive && default.content in setOf("true", "false") -> JsonPrimitive(lenientBool(v) ?: false)
            else -> JsonPrimitive(b.int(key) ?: bad("$key must be a number"))
        }
    }
    val o = JsonObject(f)
    fun port(key: String) = o.int(key)!!.also { if (it !in 1..65535) bad("$key must be between 1 and 65535") }
    when (h.kind) {
        Kind.PROXY -> {
            if (o.str("forward_host").isNullOrEmpty()) bad("forward_host is required")
            port("forward_port")
            if (o.str("forward_scheme") !in setOf("http", "https")) bad("forward_scheme must be http or https")
            val list = o.int("access_list_id")!!
            if (list > 0 && list !in accessLists) bad("Access list $list not found")
            val locations = (o["locations"] as JsonArray).map { loc ->
                val l = loc as? JsonObject ?: bad("Each location must be an object")
                if (l.str("path").isNullOrBlank()) bad("A custom location needs a path")
                if (l.str("forward_host").isNullOrBlank()) bad("A custom location needs a forward host")
                val port = l.int("forward_port") ?: 80
                if (port !in 1..65535) bad("forward_port must be between 1 and 65535")
                JsonObject(l + ("forward_port" to JsonPrimitive(port)))
            }
            f["locations"] = JsonArray(locations)
        }
        Kind.REDIRECTION -> {
            if (o.str("forward_domain_name").isNullOrEmpty()) bad("forward_domain_name is required")
            if (o.str("forward_scheme") !in setOf("auto", "http", "https")) bad("forward_scheme must be auto, http or https")
            if (o.int("forward_http_code") !in setOf(300, 301, 302, 303, 307, 308)) bad("forward_http_code must be 300, 301, 302, 303, 307 or 308")
        }
        Kind.STREAM -> {
            val incoming = port("incoming_port")
            port("forwarding_port")
            if (o.str("forwarding_host").isNullOrEmpty()) bad("forwarding_host is required")
            if (o.bool("tcp_forwarding") != true && o.bool("udp_forwarding") != true) bad("Forward TCP, UDP or both")
            if (hosts.getValue(Kind.STREAM).values.any { it.id != h.id && it.fields["incoming_port"] == JsonPrimitive(incoming) }) {
                bad("Port $incoming is already in use by another stream")
            }
        }
        Kind.DEAD -> {}
    }
    if (h.kind != Kind.STREAM) {
        if (o.strings("domain_names").isNullOrEmpty()) bad("At least one domain name is required")
        // Only hosts of the same kind are searched here, while Nginx Proxy Manager reports a
        // domain as taken when any proxy, redirection or 404 host already uses it.
        val taken = hosts.getValue(h.kind).values.filter { it.id != h.id }.flatMap { it.domains }.toSet()
        o.strings("domain_names")!!.firstOrNull { it in taken }?.let { bad("$it is already in use") }
    }
    val cert = b["certificate_id"]
    if (cert != null && cert !is JsonNull) {
        val raw = (cert as? JsonPrimitive)?.content ?: "0"
        f["certificate_id"] = when {
            raw == "new" -> {
                if (h.kind == Kind.STREAM) bad("Streams can't request a new certificate")
                require(me, "certificates", write = true)
                JsonPrimitive("new")
            }
            (raw.toIntOrNull() ?: 0) <= 0 -> JsonPrimitive(0)
            raw.toInt() !in certs -> bad("Certificate ${raw.toInt()} not found")
            else -> JsonPrimitive(raw.toInt())
        }
    }
    return f
}

/** Issues the Let's Encrypt certificate a host asked for with certificate_id "new". */
private fun Store.issueIfNew(h: HostRec, b: JsonObject, me: UserRec): Map<String, JsonElement> {
    if ((h.fields["certificate_id"] as? JsonPrimitive)?.content != "new") return h.fields
    val cert = createLetsEncrypt(me, h.domains, b["meta"] as? JsonObject ?: JsonObject(emptyMap()))
    return h.fields + ("certificate_id" to JsonPrimitive(cert.id))
}

// ---- access lists --------------------------------------------------------------------------

internal fun Store.aclJson(a: AclRec, expand: Set<String>) = buildJsonObject {
    put("id", a.id)
    put("created_on", iso(a.createdOn))
    put("modified_on", iso(a.modifiedOn))
    put("owner_user_id", a.ownerUserId)
    put("name", a.name)
    put("meta", JsonObject(emptyMap()))
    put("satisfy_any", a.satisfyAny)
    put("pass_auth", a.passAuth)
    put("proxy_host_count", hosts.getValue(Kind.PROXY).values.count { it.fields["access_list_id"] == JsonPrimitive(a.id) })
    if ("owner" in expand) users[a.ownerUserId]?.let { put("owner", userJson(it)) }
    if ("items" in expand) put("items", JsonArray(a.items.map {
        buildJsonObject {
            put("id", it.id); put("username", it.username); put("password", "")
            put("hint", it.password.take(1) + "*".repeat((it.password.length - 1).coerceAtLeast(0)))
        }
    }))
    if ("clients" in expand) put("clients", JsonArray(a.clients.map {
        buildJsonObject { put("id", it.id); put("address", it.address); put("directive", it.directive) }
    }))
}

/** An IPv4 or IPv6 address, optionally with a CIDR prefix, or "all". */
private fun isClientAddress(text: String): Boolean {
    if (text == "all") return true
    val address = text.substringBefore('/')
    val prefix = if ('/' in text) text.substringAfter('/').toIntOrNull() ?: return false else null
    val v4 = Regex("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})").matchEntire(address)
    if (v4 != null) return v4.groupValues.drop(1).all { it.toInt() <= 255 } && (prefix == null || prefix in 0..32)
    if (':' !in address || !address.all { it.isLetterOrDigit() || it == ':' || it == '.' }) return false
    // A literal with a colon is parsed, never looked up.
    return runCatching { InetAddress.getByName(address) }.isSuccess && (prefix == null || prefix in 0..128)
}

private fun Store.applyAcl(a: AclRec, b: JsonObject, creating: Boolean) {
    val name = b.str("name")?.trim() ?: if (creating) "" else a.name
    if (name.isEmpty()) bad("Name is required")
    val items = (b["items"] as? JsonArray)?.mapNotNull { e ->
        val o = e as? JsonObject ?: bad("Each item must be an object with username and password")
        val username = o.str("username")?.trim().orEmpty()
        val password = o.str("password").orEmpty()
        if (username.isEmpty() && password.isEmpty()) return@mapNotNull null
        if (username.isEmpty()) bad("Each item needs a username")
        val old = a.items.firstOrNull { it.username == username }
        when {
            password.isNotEmpty() -> AclItem(old?.id ?: nextId("access_list_auth"), username, password)
            old != null -> old
            else -> bad("Password is required for $username")
        }
    }
    items?.groupBy { it.username }?.entries?.firstOrNull { it.value.size > 1 }?.let { bad("${it.key} is listed twice") }
    val clients = (b["clients"] as? JsonArray)?.mapNotNull { e ->
        val o = e as? JsonObject ?: bad("Each client must be an object with address and directive")
        val address = o.str("address")?.trim().orEmpty()
        if (address.isEmpty()) return@mapNotNull null
        if (!isClientAddress(address)) bad("$address is not an IP address, a CIDR range or \"all\"")
        val directive = o.str("directive") ?: "allow"
        if (directive !in setOf("allow", "deny")) bad("directive must be allow or deny")
        val old = a.clients.firstOrNull { it.address == address && it.directive == directive }
        AclClient(old?.id ?: nextId("access_list_client"), address, directive)
    }
    a.name = name
    b.bool("satisfy_any")?.let { a.satisfyAny = it }
    b.bool("pass_auth")?.let { a.passAuth = it }
    items?.let { a.items = it }
    clients?.let { a.clients = it }
    a.modifiedOn = now()
}

internal fun Store.accessLists(r: Request, me: UserRec): Reply? {
    val p = r.path.drop(2)
    val all = setOf("items", "clients")
    require(me, "access_lists", write = r.method != "GET")
    if (p.isEmpty()) return when (r.method) {
        "GET" -> Reply.json(JsonArray(accessLists.values.filter { sees(me, it.ownerUserId) }.map { aclJson(it, r.expand) }))
        "POST" -> {
            val a = AclRec(0, me.id, now())
            applyAcl(a, r.json, creating = true)
            val saved = AclRec(nextId("access_list"), me.id, a.createdOn).apply {
                name = a.name; satisfyAny = a.satisfyAny; passAuth = a.passAuth; items = a.items; clients = a.clients
            }
            accessLists[saved.id] = saved
            log(me, "access-list", saved.id, "created", aclJson(saved, all))
            Reply.json(aclJson(saved, r.expand + all), 201)
        }
        else -> null
    }
    if (p.size != 1) return null
    val id = p[0].toIntOrNull() ?: notFound(p[0])
    val a = accessLists[id]?.takeIf { sees(me, it.ownerUserId) } ?: notFound(id)
    return when (r.method) {
        "GET" -> Reply.json(aclJson(a, r.expand))
        "PUT" -> {
            applyAcl(a, r.json, creating = false)
            log(me, "access-list", a.id, "updated", aclJson(a, all))
            Reply.json(aclJson(a, r.expand + all))
        }
        "DELETE" -> {
            accessLists.remove(a.id)
            hosts.getValue(Kind.PROXY).values.filter { it.fields["access_list_id"] == JsonPrimitive(a.id) }
                .forEach { it.fields = it.fields + ("access_list_id" to JsonPrimitive(0)) }
            log(me, "access-list", a.id, "deleted", aclJson(a, all))
            Reply.json(TRUE)
        }
        else -> null
    }
}
