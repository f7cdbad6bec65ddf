/*
 * Wraps the Nginx Proxy Manager HTTP API in suspend functions, and every request passes through
 * execute. Typed endpoints use one of the two call overloads, which decode a JSON reply and may
 * send a JSON body, or action, which discards the reply; certificate files go to execute directly
 * as multipart. execute resolves the path against the server's API URL and adds the bearer token
 * from the shared volatile token field when auth is requested. It then awaits OkHttp's async call
 * on the IO dispatcher and reads the whole body. Success goes to decode; failure goes to errorFor.
 * login, loginWith2fa and refreshToken return tokens but never assign token, so the caller must
 * set it before any authenticated call.
 */
package io.github.galtetor.npmmobile.core

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Client for the Nginx Proxy Manager HTTP API.
 *
 * Request paths resolve against the server's API address. Bearer auth rides in
 * the `Authorization` header, and failed responses map to typed [NpmException]s.
 *
 * All network calls suspend and run on the IO dispatcher; cancelling the
 * caller's coroutine cancels the in-flight request.
 */
class NpmClient(
    private val server: ServerAddress,
    private val http: OkHttpClient,
    @Volatile var token: String?,
) {
    /**
     * Sent as the User-Agent header on every request built by execute.
     */
    private val userAgent = "NPM-Mobile/1.0.2 (Android)"
    /**
     * execute switches to this dispatcher, so every public method can be called from any coroutine
     * context.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    // -- health & session -----------------------------------------------------

    /** First contact with an address. Verifies this is NPM. */
    suspend fun health(): HealthStatus {
        // An empty path resolves to the API root itself, and auth = false lets this run before any
        // sign-in.
        val status: HealthStatus = call("GET", path = "", auth = false, reply = HealthStatus.serializer())

        // A parseable JSON reply whose status text is anything other than exactly "OK" is still
        // rejected as not NPM.
        if (status.status != "OK") {
            throw NpmException.NotNpm(
                "${server.display} answered, but not like Nginx Proxy Manager."
            )
        }
        return status
    }

    /** Password sign-in. Hosts with 2FA ask for a second step (see [loginWith2fa]). */
    sealed interface LoginResult {
        /**
         * Carries the token and its parsed expiry; nothing here stores it in the token field.
         */
        data class Success(val token: AuthToken) : LoginResult
        /**
         * Pass challengeToken, together with the user's code, to loginWith2fa.
         */
        data class TwoFactorRequired(val challengeToken: String) : LoginResult
    }

    /**
     * The identity is trimmed but the secret is sent unchanged, so spaces inside a password
     * survive.
     */
    suspend fun login(identity: String, secret: String): LoginResult {
        val reply: TokenResponse = call(
            method = "POST",
            path = "tokens",
            auth = false,
            reply = TokenResponse.serializer(),
            bodySerializer = LoginRequest.serializer(),
            body = LoginRequest(identity.trim(), secret),
        )

        // Both the flag and a challenge token are required; a reply with requires2fa set but no
        // challenge falls through to the token check below.
        if (reply.requires2fa && reply.challengeToken != null) {
            return LoginResult.TwoFactorRequired(reply.challengeToken)
        }
        // A reply with no token and no usable challenge is treated as a server that doesn't speak
        // NPM's API.
        val token = reply.token ?: throw NpmException.NotNpm("The server's sign-in answer had no token.")
        return LoginResult.Success(AuthToken(token, NpmDates.parse(reply.expires)))
    }

    /** Second login step: challenge token + authenticator code. */
    suspend fun loginWith2fa(challengeToken: String, code: String): AuthToken {
        // All whitespace is stripped from the code, so "123 456" is sent as "123456".
        val reply: TokenResponse = call(
            method = "POST",
            path = "tokens/2fa",
            auth = false,
            reply = TokenResponse.serializer(),
            bodySerializer = TwoFactorLoginRequest.serializer(),
            body = TwoFactorLoginRequest(
                challengeToken,
                code.filterNot { it.isWhitespace() },
            ),
        )
        // Unlike refreshToken, a missing token here counts as an unexpected reply rather than an
        // expired session.
        val token = reply.token ?: throw NpmException.NotNpm("The server's 2FA answer had no token.")
        return AuthToken(token, NpmDates.parse(reply.expires))
    }

    /** Reissue a token for the current session. */
    suspend fun refreshToken(): AuthToken {
        // Needs the current token; if token is null, execute throws Unauthorized before any
        // network traffic.
        val reply = call("GET", "tokens", auth = true, reply = TokenResponse.serializer())
        // A reply without a token is reported as a lost session, so callers can send the user back
        // to sign-in.
        val token = reply.token ?: throw NpmException.Unauthorized("Session could not be renewed.")
        return AuthToken(token, NpmDates.parse(reply.expires))
    }

    // -- hosts ----------------------------------------------------------------

    suspend fun enableHost(kind: HostKind, id: Int) =
        action("POST", "${kind.path}/$id/enable")

    /**
     * POST with no body: execute substitutes an empty JSON object, as for enableHost.
     */
    suspend fun disableHost(kind: HostKind, id: Int) =
        action("POST", "${kind.path}/$id/disable")

    /**
     * DELETE with no body sends none, because execute only fills in a body for POST and PUT.
     */
    suspend fun deleteHost(kind: HostKind, id: Int) =
        action("DELETE", "${kind.path}/$id")

    // -- certificates ---------------------------------------------------------

    suspend fun certificate(id: Int): Certificate =
        call("GET", "nginx/certificates/$id?expand=owner", auth = true, reply = Certificate.serializer())

    /**
     * The provider string "letsencrypt" selects an automatic certificate; the domains and the
     * options' meta travel in the same request.
     */
    suspend fun requestLetsEncrypt(domains: List<String>, options: LetsEncryptOptions): Certificate =
        call(
            method = "POST",
            path = "nginx/certificates",
            auth = true,
            reply = Certificate.serializer(),
            bodySerializer = CertificateRequest.serializer(),
            body = CertificateRequest("letsencrypt", domainNames = domains, meta = options.toMeta()),
        )

    /** A custom certificate without files yet; [uploadCertificate] adds them. */
    suspend fun createCustomCertificate(name: String): Certificate =
        call(
            method = "POST",
            path = "nginx/certificates",
            auth = true,
            reply = Certificate.serializer(),
            bodySerializer = CertificateRequest.serializer(),
            body = CertificateRequest("other", niceName = name),
        )

    /** Asks the server whether each domain reaches it over HTTP; maps each domain to a status. */
    suspend fun testReachability(domains: List<String>): Map<String, String> =
        call(
            method = "POST",
            path = "nginx/certificates/test-http",
            auth = true,
            reply = MapSerializer(String.serializer(), String.serializer()),
            bodySerializer = TestHttpRequest.serializer(),
            body = TestHttpRequest(domains),
        )

    /**
     * The files go as multipart form data rather than JSON, and the reply is decoded into the
     * validation result.
     */
    suspend fun validateCustomCertificate(files: CertificateFiles): CertificateValidation =
        execute("POST", "nginx/certificates/validate", true, toMultipart(files)) {
            decode(it, CertificateValidation.serializer())
        }

    /**
     * The reply body is still read in full, to check the status, but the empty reader discards it.
     */
    suspend fun uploadCertificate(id: Int, files: CertificateFiles) =
        execute("POST", "nginx/certificates/$id/upload", true, toMultipart(files)) {}

    // -- access lists ---------------------------------------------------------

    /** Creates the list when [id] is 0, otherwise replaces list [id]. */
    suspend fun saveAccessList(id: Int, request: AccessListRequest): AccessList =
        call(
            method = if (id == 0) "POST" else "PUT",
            path = if (id == 0) "nginx/access-lists" else "nginx/access-lists/$id",
            auth = true,
            reply = AccessList.serializer(),
            bodySerializer = AccessListRequest.serializer(),
            body = request,
        )

    // -- users ----------------------------------------------------------------

    suspend fun createUser(request: UserRequest) =
        call<User>(
            method = "POST",
            path = "users",
            auth = true,
            reply = User.serializer(),
            bodySerializer = UserRequest.serializer(),
            body = request,
        )

    /**
     * The three-argument action always sends PUT with auth, encoding the permissions as the JSON
     * body.
     */
    suspend fun setUserPermissions(id: Int, permissions: UserPermissions) =
        action("users/$id/permissions", UserPermissions.serializer(), permissions)

    /**
     * The reply body is ignored; only a non-2xx status surfaces, as an NpmException.
     */
    suspend fun deleteUser(id: Int) = action("DELETE", "users/$id")

    /** Sets another user's password, which needs no current password. */
    suspend fun setUserPassword(id: Int, password: String) =
        action("users/$id/auth", PasswordChangeRequest.serializer(), PasswordChangeRequest(password))

    /**
     * Returns the user as the server echoes it after the PUT.
     */
    suspend fun updateUser(id: Int, request: UserRequest) =
        call<User>(
            method = "PUT",
            path = "users/$id",
            auth = true,
            reply = User.serializer(),
            bodySerializer = UserRequest.serializer(),
            body = request.copy(auth = null), // the password isn't sent on update
        )

    /** Change an account's password. */
    suspend fun changePassword(
        userId: Int,
        current: String,
        new: String,
    ) = action(
        "users/$userId/auth",
        PasswordChangeRequest.serializer(),
        PasswordChangeRequest(current, new),
    )

    // -- two-factor -----------------------------------------------------------

    suspend fun twoFactorStatus(userId: Int): TwoFactorStatus =
        call("GET", "users/$userId/2fa", auth = true, reply = TwoFactorStatus.serializer())

    // -- settings -------------------------------------------------------------

    suspend fun getSettings(): List<Setting> =
        call("GET", "settings", auth = true, reply = ListSerializer(Setting.serializer()))

    /** Saves a setting; [redirect] and [html] travel in its meta. */
    suspend fun updateSetting(id: String, value: String, redirect: String, html: String): Setting =
        call(
            method = "PUT",
            path = "settings/$id",
            auth = true,
            reply = Setting.serializer(),
            bodySerializer = SettingRequest.serializer(),
            body = SettingRequest(value, buildJsonObject { put("redirect", redirect); put("html", html) }),
        )

    // -- plumbing -------------------------------------------------------------

    /** Execute and read the body on success, translating failures to exceptions. */
    internal suspend fun <T> execute(
        method: String,
        path: String,
        auth: Boolean,
        body: RequestBody?,
        read: (ByteArray) -> T,
    ): T = withContext(ioDispatcher) {
        // The path is resolved as a link relative to apiUrl after dropping leading slashes, so
        // "/users/3" and "users/3" give the same URL and a query such as "?expand=owner" is kept;
        // an unresolvable path throws IllegalStateException.
        val request = Request.Builder().apply {
            url(
                server.apiUrl
                    .newBuilder(path.trimStart('/'))
                    ?.build()
                    ?: error("Bad API path: $path")
            )
            header("Accept", "application/json")
            header("User-Agent", userAgent)
            // OkHttp rejects POST and PUT without a body, so those get the empty JSON object;
            // other methods keep a null body.
            method(
                method,
                body ?: if (method == "POST" || method == "PUT") EMPTY_JSON else null,
            )
            // The token is read once into t, so a concurrent change to the volatile field can't
            // leave the header half-updated; a missing token fails here before any request goes
            // out.
            if (auth) {
                val t = token ?: throw NpmException.Unauthorized("Not signed in.")
                header("Authorization", "Bearer $t")
            }
        }.build()

        // Connection failures, timeouts and OkHttp-side cancellation arrive as IOException and are
        // mapped with the host name for the message.
        val response = try {
            http.newCall(request).await()
        } catch (io: IOException) {
            throw NpmException.fromIo(io, server.baseUrl.host)
        }

        // use closes the response on every path, including when read or errorFor throws.
        response.use {
            val bytes = try {
                // The whole body is buffered before the status is checked, so errorFor can parse
                // error JSON from failed replies.
                it.body.bytes()
            } catch (io: IOException) {
                throw NpmException.fromIo(io, server.baseUrl.host)
            }

            // isSuccessful means a 2xx status; only then is the caller's reader invoked.
            if (it.isSuccessful) read(bytes) else throw errorFor(it.code, bytes, auth)
        }
    }

    /** Enqueues the call and suspends until it answers; cancellation cancels the call. */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            // Any exception from cancel is swallowed so the cancellation handler itself never
            // throws.
            try {
                cancel()
            } catch (_: Throwable) {
            }
        }
        // enqueue runs the call on OkHttp's own threads; the callback resumes the coroutine
        // exactly once, with either the failure or the response.
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
            // If the coroutine was cancelled just as the response arrived, this handler closes the
            // response so its connection is released.
            override fun onResponse(call: Call, response: Response) =
                cont.resume(response) { _, resource, _ -> resource.close() }
        })
    }

    /**
     * JSON-body variant: the body is encoded with the given serializer and the reply decoded with
     * reply.
     */
    internal suspend fun <T : Any> call(
        method: String,
        path: String,
        auth: Boolean,
        reply: KSerializer<T>,
        bodySerializer: KSerializer<*>,
        body: Any?,
    ): T {
        // The cast erases the serializer's type, so body must be an instance of the type
        // bodySerializer handles, or encoding fails.
        @Suppress("UNCHECKED_CAST")
        val json = NpmJson.encodeToString(bodySerializer as KSerializer<Any?>, body)
        // The encoded text is sent as UTF-8 JSON, even for GET, so this overload suits POST and
        // PUT.
        return execute(
            method = method,
            path = path,
            auth = auth,
            body = json.toRequestBody(JSON),
            read = { data -> decode(data, reply) },
        )
    }

    /**
     * No-body variant; for POST or PUT, execute substitutes the empty JSON object.
     */
    internal suspend fun <T : Any> call(
        method: String,
        path: String,
        auth: Boolean,
        reply: KSerializer<T>,
    ): T = execute(method, path, auth, null) { decode(it, reply) }

    /**
     * Fire-and-check PUT: encodes body like call does, requires auth and ignores the reply
     * content.
     */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun action(
        path: String,
        serializer: KSerializer<*>,
        body: Any?,
    ) = execute(
        method = "PUT",
        path = path,
        auth = true,
        body = NpmJson.encodeToString(serializer as KSerializer<Any?>, body).toRequestBody(JSON),
    ) {}

    /**
     * Method-and-path action with no body; used for enable, disable and delete.
     */
    internal suspend fun action(
        method: String,
        path: String,
    ) = execute(method, path, true, null) {}

    /**
     * Decodes the body as UTF-8 text; both exception types mean a 2xx reply that doesn't match the
     * expected JSON.
     */
    private fun <T> decode(data: ByteArray, reply: KSerializer<T>): T =
        try {
            // NpmJson's configuration decides how unknown or missing fields are treated.
            NpmJson.decodeFromString(reply, String(data, Charsets.UTF_8))
        } catch (e: SerializationException) {
            /* a successful response that isn't the expected JSON */
            throw notNpm(data, e)
        } catch (e: IllegalArgumentException) {
            throw notNpm(data, e)
        }

    /** Maps an unexpected body, noting when a web page answered instead of the API. */
    private fun notNpm(data: ByteArray, cause: IllegalArgumentException): NpmException.NotNpm {
        // Leading whitespace is skipped, so a body that starts "\n  <html>" counts as a web page.
        val looksLikeHtml = String(data, Charsets.UTF_8).trimStart().startsWith("<")
        // Non-HTML bodies report only the cause's first line, cut to 120 characters, to keep the
        // message short.
        val what = if (looksLikeHtml) "${server.display} returned a web page instead of API data. Is this the NPM " +
                "admin address (usually port 81)?"
        else "Unexpected response from ${server.display} (" +
                "${cause.message?.substringBefore('\n')?.take(120)}" + ")."
        // The original exception is kept as the cause for logging.
        return NpmException.NotNpm(what, cause)
    }

    /** Translate an HTTP status + body into a [NpmException]. */
    private fun errorFor(code: Int, data: ByteArray, auth: Boolean): NpmException {
        // Error bodies are decoded as UTF-8, like success bodies.
        val body = String(data, Charsets.UTF_8)
        // Anything that isn't a JSON object, including invalid JSON or an empty body, gives null
        // here.
        val parsed = runCatching { NpmJson.parseToJsonElement(body).jsonObject }.getOrNull()
        // NPM's error field may be an object with a message or a bare string;
        // {"error":{"message":"Not Found"}} gives "Not Found".
        val errored = parsed?.get("error")
        val message = when (errored) {
            is JsonObject -> (errored["message"] as? JsonPrimitive)?.contentOrNull
            is JsonPrimitive -> errored.contentOrNull
            else -> null
        }
        // Joins the non-blank strings from debug.stack with newlines; an absent or all-blank stack
        // leaves details null.
        val details = ((parsed?.get("debug") as? JsonObject)?.get("stack") as? JsonArray)
            ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank) }
            ?.joinToString("\n")
            ?.takeIf(String::isNotBlank)

        // An HTML page instead of JSON: something other than the NPM API answered.
        if (parsed == null && body.trimStart().startsWith("<")) {
            // Only reached for non-JSON bodies that look like HTML, i.e. some other web server or
            // proxy answered.
            return when (code) {
                // An HTML 404 usually means the address or port points at a site rather than at
                // NPM's API.
                404 -> NpmException.NotNpm(
                    "${server.display} has no NPM API here (HTTP 404). Check the address and port."
                )

                // HTML 401 or 403 pages come from something in front of NPM, not from NPM's own
                // auth.
                401, 403 -> NpmException.NotNpm(
                    "${server.display} asked for another login (HTTP $code). Is the admin UI behind an " +
                            "extra auth proxy?"
                )

                // Gateway errors keep their status as Api errors, because the proxy exists but NPM
                // behind it isn't answering.
                502, 503, 504 -> NpmException.Api(
                    code,
                    "NPM isn't reachable behind ${server.display} right now (HTTP $code)."
                )

                else -> NpmException.NotNpm(
                    "${server.display} returned a web page (HTTP $code) instead of API data."
                )
            }
        }

        // Falls back to a message naming the status when the body had no usable error text, e.g.
        // "Request failed (HTTP 500)".
        val serverMessage = message ?: "Request failed (HTTP $code)"
        // Branches are tried in order: 401 and 403 come first, whatever auth says.
        return when {
            // Any 401 is a session problem, even on requests sent without auth.
            code == 401 -> NpmException.Unauthorized(serverMessage)
            // NPM's literal "Permission Denied" is replaced with a friendlier line; any other text
            // passes through.
            code == 403 -> NpmException.Forbidden(
                if (serverMessage == "Permission Denied")
                    "Your NPM user isn't allowed to do this."
                else serverMessage
            )
            /* an authenticated 400 whose message reads like an auth failure */
            auth && code == 400 && NpmException.AUTH_MESSAGES.any { m ->
                serverMessage.contains(m, ignoreCase = true)
            } ->
                NpmException.Unauthorized(serverMessage)

            else -> NpmException.Api(
                code,
                serverMessage,
                details
            )
        }
    }

    companion object {
        /**
         * Content type for every JSON request body.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * Content type applied to each PEM part of the certificate multipart body.
         */
        private val PEM = "application/x-pem-file".toMediaType()
        /**
         * One shared empty-object body used by execute for POST and PUT requests sent without a
         * body.
         */
        private val EMPTY_JSON = "{}".toRequestBody(JSON)

        /** The multipart body for a certificate upload. */
        fun toMultipart(files: CertificateFiles): MultipartBody =
            MultipartBody.Builder().apply {
                // FORM sets the multipart/form-data content type.
                setType(MultipartBody.FORM)
                // Each PEM string becomes a file part whose field name and filename are fixed.
                addFormDataPart("certificate", "certificate.pem", files.certificate.toRequestBody(PEM))
                addFormDataPart("certificate_key", "certificate_key.pem", files.certificateKey.toRequestBody(PEM))
                // The intermediate part is added only when present; otherwise the form has just
                // the certificate and key.
                files.intermediateCertificate?.let { pem ->
                    addFormDataPart("intermediate_certificate", "intermediate_certificate.pem", pem.toRequestBody(PEM))
                }
            }.build()
    }
}
