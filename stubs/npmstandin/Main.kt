// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import kotlin.system.exitProcess

private const val USAGE = "Usage: npmstandin [--port N] [--email E] [--password P] [--token-ttl SECONDS] [--latest-version V]"

/** Starts the stand-in and serves until the process is killed. */
fun main(args: Array<String>) {
    val given = HashMap<String, String>()
    var i = 0
    while (i < args.size) {
        val arg = args[i]
        when {
            arg == "--help" || arg == "-h" -> { println(USAGE); return }
            arg.startsWith("--") && '=' in arg -> given[arg.substring(2).substringBefore('=')] = arg.substringAfter('=')
            arg.startsWith("--") && i + 1 < args.size -> given[arg.substring(2)] = args[++i]
            else -> { System.err.println(USAGE); exitProcess(2) }
        }
        i++
    }
    given.keys.firstOrNull { it !in setOf("port", "email", "password", "token-ttl", "latest-version") }?.let {
        System.err.println("Unknown option --$it\n$USAGE")
        exitProcess(2)
    }
    fun option(name: String, default: String?) = given[name] ?: default
    fun number(name: String, default: String): Long =
        option(name, default)!!.trim().toLongOrNull() ?: run { System.err.println("--$name needs a number"); exitProcess(2) }

    val port = number("port", "8181")
    val email = option("email", "admin@example.com")!!
    val password = option("password", "changeme")!!
    val ttl = number("token-ttl", "86400")
    val latest = option("latest-version", null)
    if (port !in 0..65535 || ttl <= 0) { System.err.println("The port or token TTL is out of range"); exitProcess(2) }

    val server = NpmStandIn(port.toInt(), email, password, ttl, latest).start()
    println("NPM stand-in listening on ${server.url} (API at ${server.url}/api/)")
    println("Admin account: $email / $password")
}
