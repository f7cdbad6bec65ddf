// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// ---- JSON helpers --------------------------------------------------------------------------

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

internal fun iso(millis: Long): String = ISO.format(Instant.ofEpochMilli(millis))
internal fun now(): Long = System.currentTimeMillis()

internal val TRUE = JsonPrimitive(true)

internal fun JsonObject.str(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

internal fun lenientBool(p: JsonElement?): Boolean? = when {
    p !is JsonPrimitive || p is JsonNull -> null
    p.booleanOrNull != null -> p.booleanOrNull
    p.intOrNull != null -> p.intOrNull != 0
    else -> p.content.lowercase() in setOf("yes", "on", "1", "true")
}

internal fun JsonObject.bool(key: String): Boolean? = lenientBool(this[key])

internal fun JsonObject.int(key: String): Int? {
    val p = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull } ?: return null
    return p.intOrNull ?: p.content.trim().toIntOrNull() ?: bad("$key must be a number")
}

internal fun JsonObject.strings(key: String): List<String>? = when (val v = this[key]) {
    null, is JsonNull -> null
    is JsonArray -> v.map { (it as? JsonPrimitive)?.content ?: bad("$key must be a list of strings") }
    else -> bad("$key must be a list")
}

internal fun strings(values: Iterable<String>) = JsonArray(values.map(::JsonPrimitive))

private fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

// ---- records -------------------------------------------------------------------------------

internal val SECTIONS = listOf("proxy_hosts", "redirection_hosts", "dead_hosts", "streams", "access_lists", "certificates")
private val LEVELS = setOf("hidden", "view", "manage")

internal class UserRec(val id: Int, val createdOn: Long) {
    var modifiedOn = createdOn
    var email = ""
    var name = ""
    var nickname = ""
    var roles = listOf<String>()
    var isDisabled = false
    private var salt = Totp.token()
    private var passwordHash = ""
    val permissions = linkedMapOf("visibility" to "user").apply { SECTIONS.forEach { put(it, "manage") } }
    var totpSecret: String? = null
    var pendingSecret: String? = null
    val backupCodes = mutableListOf<String>()
    val isAdmin get() = "admin" in roles

    fun setPassword(password: String) {
        salt = Totp.token()
        passwordHash = sha256(salt + password)
    }

    fun checkPassword(password: String) =
        passwordHash.isNotEmpty() && MessageDigest.isEqual(passwordHash.toByteArray(), sha256(salt + password).toByteArray())
}

internal class Grant(val userId: Int, val expires: Long)

internal class AuditRec(val id: Int, val at: Long, val userId: Int, val type: String, val objectId: Int, val action: String, val meta: JsonObject)

// ---- the store -----------------------------------------------------------------------------

/** All state of the stand-in and the handlers that change it; callers hold its monitor. */
internal class Store(adminEmail: String, adminPassword: String, private val ttlSeconds: Long, private val latestVersion: String?) {
    val users = linkedMapOf<Int, UserRec>()
    val tokens = HashMap<String, Grant>()
    val challenges = HashMap<String, Grant>()
    val hosts = Kind.entries.associateWith { linkedMapOf<Int, HostRec>() }
    val certs = linkedMapOf<Int, CertRec>()
    val accessLists = linkedMapOf<Int, AclRec>()
    val audit = mutableListOf<AuditRec>()
    var defaultSite = "congratulations"
    var defaultSiteMeta = JsonObject(emptyMap())
    private val ids = HashMap<String, Int>()

    init {
        val admin = UserRec(nextId("user"), now())
        admin.email = adminEmail.trim().lowercase()
        admin.name = "Administrator"
        admin.nickname = "Admin"
        admin.roles = listOf("admin")
        admin.permissions["visibility"] = "all"
        admin.setPassword(adminPassword)
        users[admin.id] = admin
    }

    fun nextId(table: String): Int = (ids[table] ?: 0).plus(1).also { ids[table] = it }

    fun log(me: UserRec, type: String, objectId: Int, action: String, meta: JsonObject) {
        val t = now()
        audit += AuditRec(nextId("audit"), t, me.id, type, objectId, action, meta)
    }

    fun route(r: Request): Reply {
        val p = r.path
        if (p.isEmpty() && r.method == "GET") return Reply.json(health())
        val reply = when (p.firstOrNull()) {
            "tokens" -> tokens(r)
            "users" -> users(r, auth(r))
            "nginx" -> {
                val me = auth(r)
                when (p.getOrNull(1)) {
                    "certificates" -> certificates(r, me)
                    "access-lists" -> accessLists(r, me)
                    else -> Kind.entries.firstOrNull { it.path == p.getOrNull(1) }?.let { hosts(r, me, it) }
                }
            }
            "settings" -> settings(r, auth(r))
            "audit-log" -> if (r.at("audit-log") && r.method == "GET") auditLog(r, auth(r)) else null
            "reports" -> if (r.at("reports", "hosts") && r.method == "GET") Reply.json(report(auth(r))) else null
            "version" -> if (r.at("version", "check") && r.method == "GET") { auth(r); Reply.json(versionCheck()) } else null
            else -> null
        }
        return reply ?: throw ApiError(404, "Not Found")
    }

    private fun health() = buildJsonObject {
        put("status", "OK")
        put("setup", users.values.any { it.isAdmin })
        // The version is fixed here, while the real server reports the version it is actually
        // running.
        putJsonObject("version") { put("major", 2); put("minor", 12); put("revision", 6) }
    }

    // ---- tokens ----------------------------------------------------------------------------

    fun auth(r: Request): UserRec {
        val header = r.authorization?.trim().orEmpty()
        if (!header.startsWith("Bearer ", ignoreCase = true)) throw ApiError(401, "Invalid token")
        val token = header.substring(7).trim()
        val grant = tokens[token] ?: throw ApiError(401, "Invalid token")
        if (grant.expires <= now()) {
            tokens.remove(token)
            throw ApiError(401, "Token has expired")
        }
        val user = users[grant.userId]
        if (user == null || user.isDisabled) throw ApiError(401, "Invalid token")
        return user
    }

    private fun issue(user: UserRec): JsonObject {
        val t = now()
        tokens.entries.removeIf { it.value.expires <= t }
        // The token is an opaque random string that only works while it is held in the tokens map,
        // unlike the real API, which issues a signed JWT carrying the user and expiry in itself.
        val token = Totp.token()
        val expires = t + ttlSeconds * 1000
        tokens[token] = Grant(user.id, expires)
        return buildJsonObject { put("token", token); put("expires", iso(expires)) }
    }

    private fun tokens(r: Request): Reply? = when {
        r.at("tokens") && r.method == "POST" -> {
            val b = r.json
            val email = b.str("identity")?.trim()?.lowercase()
            val user = users.values.firstOrNull { it.email == email }
            if (user == null || !user.checkPassword(b.str("secret") ?: "") || user.isDisabled) {
                throw ApiError(401, "Invalid email or password")
            }
            if (user.totpSecret != null) {
                val t = now()
                challenges.entries.removeIf { it.value.expires <= t }
                val challenge = Totp.token()
                challenges[challenge] = Grant(user.id, t + 5 * 60 * 1000)
                Reply.json(buildJsonObject { put("requires_2fa", true); put("challenge_token", challenge) })
            } else {
                Reply.json(issue(user))
            }
        }
        r.at("tokens", "2fa") && r.method == "POST" -> {
            val b = r.json
            val challenge = b.str("challenge_token") ?: ""
            val grant = challenges[challenge]
            if (grant == null || grant.expires <= now()) {
                challenges.remove(challenge)
                throw ApiError(401, "The sign-in challenge has expired, sign in again")
            }
            val user = users[grant.userId]?.takeIf { !it.isDisabled } ?: throw ApiError(401, "Invalid email or password")
            if (!checkCode(user, b.str("code") ?: "")) throw ApiError(401, "Invalid verification code")
            challenges.remove(challenge)
            Reply.json(issue(user))
        }
        r.at("tokens") && r.method == "GET" -> Reply.json(issue(auth(r)))
        else -> null
    }

    /** A current TOTP code of the user's secret, or an unused backup code (then used up). */
    private fun checkCode(user: UserRec, raw: String, secret: String? = user.totpSecret): Boolean {
        if (secret == null) return false
        val code = raw.filterNot { it.isWhitespace() || it == '-' }.lowercase()
        if (Totp.verify(secret, code)) return true
        return secret == user.totpSecret && code.length == 8 && user.backupCodes.remove(code)
    }

    // ---- users -----------------------------------------------------------------------------

    fun userJson(u: UserRec, withPermissions: Boolean = false) = buildJsonObject {
        put("id", u.id)
        put("created_on", iso(u.createdOn))
        put("modified_on", iso(u.modifiedOn))
        put("is_disabled", u.isDisabled)
        put("email", u.email)
        put("name", u.name)
        put("nickname", u.nickname)
        put("avatar", "")
        put("roles", strings(u.roles))
        if (withPermissions) put("permissions", JsonObject(u.permissions.mapValues { JsonPrimitive(it.value) }))
    }

    private fun users(r: Request, me: UserRec): Reply? {
        val p = r.path
        val withPermissions = "permissions" in r.expand
        if (p.size == 1) return when (r.method) {
            "GET" -> {
                if (!me.isAdmin) denied()
                Reply.json(JsonArray(users.values.map { userJson(it, withPermissions) }))
            }
            "POST" -> {
                if (!me.isAdmin) denied()
                val u = UserRec(nextId("user"), now())
                applyUser(u, r.json, me, creating = true)
                val secret = (r.json["auth"] as? JsonObject)?.str("secret")
                if (secret.isNullOrEmpty()) u.setPassword(Totp.token()) else u.setPassword(secret)
                if ("admin" in u.roles) u.permissions["visibility"] = "all"
                users[u.id] = u
                log(me, "user", u.id, "created", userJson(u, true))
                Reply.json(userJson(u, true), 201)
            }
            else -> null
        }
        val id = if (p[1] == "me") me.id else p[1].toIntOrNull() ?: notFound(p[1])
        val user = users[id] ?: notFound(id)
        val self = user.id == me.id
        if (!self && !me.isAdmin) denied()
        val rest = p.drop(2)
        return when {
            rest.isEmpty() && r.method == "GET" -> Reply.json(userJson(user, withPermissions))
            rest.isEmpty() && r.method == "PUT" -> {
                applyUser(user, r.json, me, creating = false)
                log(me, "user", user.id, "updated", userJson(user, true))
                Reply.json(userJson(user, withPermissions))
            }
            rest.isEmpty() && r.method == "DELETE" -> {
                if (!me.isAdmin) denied()
                if (self) bad("You cannot delete yourself")
                users.remove(user.id)
                tokens.values.removeIf { it.userId == user.id }
                // What the user owned passes to the admin who deleted them.
                hosts.values.flatMap { it.values }.filter { it.ownerUserId == user.id }.forEach { it.ownerUserId = me.id }
                certs.values.filter { it.ownerUserId == user.id }.forEach { it.ownerUserId = me.id }
                accessLists.values.filter { it.ownerUserId == user.id }.forEach { it.ownerUserId = me.id }
                log(me, "user", user.id, "deleted", userJson(user, true))
                Reply.json(TRUE)
            }
            rest == listOf("permissions") && r.method == "PUT" -> {
                if (!me.isAdmin) denied()
                val b = r.json
                b.str("visibility")?.let { if (it !in setOf("user", "all")) bad("visibility must be user or all"); user.permissions["visibility"] = it }
                for (s in SECTIONS) b.str(s)?.let { if (it !in LEVELS) bad("$s must be hidden, view or manage"); user.permissions[s] = it }
                user.modifiedOn = now()
                log(me, "user", user.id, "updated", userJson(user, true))
                Reply.json(TRUE)
            }
            rest == listOf("auth") && r.method == "PUT" -> {
                val b = r.json
                if ((b.str("type") ?: "password") != "password") bad("Only password authentication is supported")
                val secret = b.str("secret") ?: ""
                if (secret.isEmpty()) bad("The new password is empty")
                if (self && !user.checkPassword(b.str("current") ?: "")) bad("Invalid current password")
                user.setPassword(secret)
                user.modifiedOn = now()
                log(me, "user", user.id, "updated", buildJsonObject {
                    userJson(user).forEach { (k, v) -> put(k, v) }
                    put("changed", "password")
                })
                Reply.json(TRUE)
            }
            rest.firstOrNull() == "2fa" -> twoFactor(r, me, user, rest.drop(1))
            else -> null
        }
    }

    private fun applyUser(u: UserRec, b: JsonObject, me: UserRec, creating: Boolean) {
        val name = b.str("name")?.trim() ?: if (creating) "" else u.name
        if (name.isEmpty()) bad("Name is required")
        val email = b.str("email")?.trim()?.lowercase() ?: if (creating) "" else u.email
        if (email.isEmpty()) bad("Email is required")
        if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) bad("$email is not a valid email address")
        if (users.values.any { it.id != u.id && it.email == email }) bad("Email address already in use")
        var roles = u.roles
        var disabled = u.isDisabled
        if (me.isAdmin) {
            b.strings("roles")?.let { roles = if ("admin" in it) listOf("admin") else emptyList() }
            b.bool("is_disabled")?.let { disabled = it }
            if (u.id == me.id && ("admin" !in roles || disabled)) bad("You cannot disable yourself or remove your own admin role")
        }
        u.name = name
        u.email = email
        u.nickname = b.str("nickname")?.trim()?.takeIf { it.isNotEmpty() }
            ?: if (creating || u.nickname.isEmpty()) name.substringBefore(' ') else u.nickname
        u.roles = roles
        u.isDisabled = disabled
        u.modifiedOn = now()
    }

    private fun twoFactor(r: Request, me: UserRec, user: UserRec, rest: List<String>): Reply? {
        fun status() = buildJsonObject { put("enabled", user.totpSecret != null); put("backup_codes_remaining", user.backupCodes.size) }
        fun newCodes(): Reply {
            user.backupCodes.clear()
            repeat(8) { user.backupCodes += Totp.backupCode() }
            user.modifiedOn = now()
            return Reply.json(buildJsonObject { put("backup_codes", strings(user.backupCodes)) })
        }
        fun audit(what: String) = log(me, "user", user.id, "updated", buildJsonObject {
            userJson(user).forEach { (k, v) -> put(k, v) }
            put("changed", what)
        })
        return when {
            rest.isEmpty() && r.method == "GET" -> Reply.json(status())
            rest.isEmpty() && r.method == "POST" -> {
                if (user.totpSecret != null) bad("Two-factor authentication is already enabled")
                val secret = Totp.newSecret()
                user.pendingSecret = secret
                val label = URLEncoder.encode(user.email, Charsets.UTF_8).replace("%40", "@").replace("+", "%20")
                Reply.json(buildJsonObject {
                    put("secret", secret)
                    put("otpauth_url", "otpauth://totp/NPM:$label?secret=$secret&issuer=NPM")
                })
            }
            rest == listOf("enable") && r.method == "POST" -> {
                val pending = user.pendingSecret ?: bad("Two-factor setup has not been started")
                if (user.totpSecret != null) bad("Two-factor authentication is already enabled")
                if (!checkCode(user, r.json.str("code") ?: "", pending)) bad("Invalid verification code")
                user.totpSecret = pending
                user.pendingSecret = null
                newCodes().also { audit("2fa enabled") }
            }
            rest.isEmpty() && r.method == "DELETE" -> {
                if (user.totpSecret == null) bad("Two-factor authentication is not enabled")
                if (!checkCode(user, r.query["code"] ?: "")) bad("Invalid verification code")
                user.totpSecret = null
                user.backupCodes.clear()
                user.modifiedOn = now()
                audit("2fa disabled")
                Reply.json(TRUE)
            }
            rest == listOf("backup-codes") && r.method == "POST" -> {
                if (user.totpSecret == null) bad("Two-factor authentication is not enabled")
                if (!checkCode(user, r.json.str("code") ?: "")) bad("Invalid verification code")
                newCodes().also { audit("backup codes") }
            }
            else -> null
        }
    }

    // ---- permissions -----------------------------------------------------------------------

    /** Throws 403 unless [me] may read ([write] false) or change the section. */
    fun require(me: UserRec, section: String, write: Boolean) {
        if (me.isAdmin) return
        val level = me.permissions[section] ?: "hidden"
        if (level == "hidden" || (write && level != "manage")) denied()
    }

    fun sees(me: UserRec, ownerUserId: Int) = me.isAdmin || me.permissions["visibility"] == "all" || ownerUserId == me.id

    // ---- settings, audit log, reports, version ---------------------------------------------

    private fun settingJson() = buildJsonObject {
        put("id", "default-site")
        put("name", "Default Site")
        put("description", "What to show when Nginx is hit with an unknown Host")
        put("value", defaultSite)
        put("meta", defaultSiteMeta)
    }

    private fun settings(r: Request, me: UserRec): Reply? {
        val p = r.path
        if (p.size == 1 && r.method == "GET") return Reply.json(buildJsonArray { add(settingJson()) })
        if (p.size != 2) return null
        if (p[1] != "default-site") notFound(p[1])
        return when (r.method) {
            "GET" -> Reply.json(settingJson())
            "PUT" -> {
                if (!me.isAdmin) denied()
                val b = r.json
                val value = b.str("value") ?: defaultSite
                if (value !in setOf("congratulations", "404", "444", "redirect", "html")) bad("Invalid value: $value")
                val meta = b["meta"] as? JsonObject ?: JsonObject(emptyMap())
                val redirect = meta.str("redirect")?.trim().orEmpty()
                val html = meta.str("html").orEmpty()
                if (value == "redirect" && !Regex("https?://\\S+").matches(redirect)) bad("A redirect needs an http(s) address")
                defaultSite = value
                defaultSiteMeta = buildJsonObject { put("redirect", redirect); put("html", html) }
                log(me, "setting", 0, "updated", settingJson())
                Reply.json(settingJson())
            }
            else -> null
        }
    }

    private fun auditLog(r: Request, me: UserRec): Reply {
        if (!me.isAdmin) denied()
        val withUser = "user" in r.expand
        return Reply.json(JsonArray(audit.asReversed().map { e ->
            buildJsonObject {
                put("id", e.id)
                put("created_on", iso(e.at))
                put("modified_on", iso(e.at))
                put("user_id", e.userId)
                put("object_type", e.type)
                put("object_id", e.objectId)
                put("action", e.action)
                put("meta", e.meta)
                if (withUser) users[e.userId]?.let { put("user", userJson(it)) }
            }
        }))
    }

    private fun report(me: UserRec) = buildJsonObject {
        for (kind in Kind.entries) {
            val level = if (me.isAdmin) "manage" else me.permissions[kind.section]
            put(kind.report, if (level == "hidden") 0 else hosts.getValue(kind).values.count { sees(me, it.ownerUserId) })
        }
    }

    private fun versionCheck() = buildJsonObject {
        val current = "v2.12.6"
        val latest = latestVersion?.trim()?.let { if (it.startsWith("v")) it else "v$it" } ?: current
        put("current", current)
        put("latest", latest)
        put("update_available", compareVersions(latest, current) > 0)
    }

    private fun compareVersions(a: String, b: String): Int {
        fun parts(v: String) = v.trimStart('v').split('.', '-').map { it.toIntOrNull() ?: 0 }
        val x = parts(a)
        val y = parts(b)
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
