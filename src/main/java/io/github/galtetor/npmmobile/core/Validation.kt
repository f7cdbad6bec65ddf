package io.github.galtetor.npmmobile.core

import kotlin.text.Regex

/**
 * Form/input validation.
 * Each function returns an error message, or null when the value is valid.
 */
object Validation {

    /** Characters not allowed in a domain name. */
    val domainForbidden = Regex("[&| @!#%^();:/\\\\}{=+?<>,~`'\"]")

    fun domainError(value: String): String? {
        val d = value.trim()
        if (d.isEmpty()) return "Empty domain"
        if (domainForbidden.containsMatchIn(d)) return "\"$d\" contains characters that aren't allowed"
        // The limit counts the trimmed string.
        if (d.length > 255) return "\"$d\" is too long"
        if (d.startsWith('.') || d.endsWith('.')) return "\"$d\" can't start or end with a dot"
        return null
    }

    val ipv4 = Regex("^([0-9]{1,3}\\.){3}[0-9]{1,3}$")

    /**
     * The prefix is optional, but when present it must be 0 to 32.
     */
    val ipv4Cidr = Regex("^([0-9]{1,3}\\.){3}[0-9]{1,3}(/([0-9]|[1-2][0-9]|3[0-2]))?$")

    /**
     * Brackets and colons let bracketed IPv6 forms such as [::1] through.
     */
    val hostnameChars = Regex("^[A-Za-z0-9._\\-\\[\\]:]+$")

    /** Forward host / IP. [allowPath] permits a trailing `/path`, which is ignored for the host check. */
    fun forwardHostError(value: String, allowPath: Boolean): String? {
        val h = value.trim()
        if (h.isEmpty()) return "Enter a hostname or IP"
        if (h.contains("://")) return "Leave out the scheme (http://)"
        // With allowPath, only the text before the first slash is checked, so "host/a/b" passes
        // and "/path" leaves an empty name, which is rejected below.
        val name = if (allowPath) h.substringBefore('/') else h
        if (!allowPath && h.contains('/')) return "Leave out the path"
        if (name.isEmpty() || !hostnameChars.matches(name)) return "Not a valid hostname or IP"
        if (name.length > 255) return "Too long"
        return null
    }

    /** Port range (1-65535). */
    fun portError(value: Int?): String? = when {
        value == null -> "Enter a port"
        value !in 1..65535 -> "Port must be 1–65535"
        else -> null
    }

    /** A simple e-mail shape check. */
    fun emailError(value: String): String? {
        val e = value.trim()
        if (e.length < 3 || '@' !in e || e.startsWith('@') || e.endsWith('@') ||
            e.contains(' ')
        ) {
            return "Enter a valid e-mail"
        }
        return null
    }
}
