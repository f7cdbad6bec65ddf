package io.github.galtetor.npmmobile.ui

import java.time.Duration
import java.time.Instant

/** How close a certificate is to expiring, and the line that says so. */
data class Expiry(val level: ExpiryLevel, val text: String)

fun expiryOf(expiresAt: Instant?): Expiry {
    if (expiresAt == null) return Expiry(ExpiryLevel.Unknown, "Expiry unknown")
    val left = Duration.between(Instant.now(), expiresAt)
    val days = left.toDays()
    return when {
        left.isNegative -> Expiry(ExpiryLevel.Expired, "Expired ${Format.date(expiresAt)}")
        days < 7 -> Expiry(ExpiryLevel.Critical, if (days == 0L) "Expires today" else "Expires in ${Format.plural(days, "day")}")
        days < 21 -> Expiry(ExpiryLevel.Soon, "Expires in ${Format.plural(days, "day")}")
        else -> Expiry(ExpiryLevel.Ok, "Valid until ${Format.date(expiresAt)}")
    }
}
