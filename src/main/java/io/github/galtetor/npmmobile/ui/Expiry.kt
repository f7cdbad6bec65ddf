/*
 * Sorts a certificate's expiry instant, measured against the current clock, into a level and a
 * label.
 */
package io.github.galtetor.npmmobile.ui

import java.time.Duration
import java.time.Instant

/** How soon a certificate expires, with the text that says so. */
data class Expiry(val level: ExpiryLevel, val text: String)

/** Soon is within three weeks, critical within a week; no date gives Unknown. */
fun expiryOf(expiresAt: Instant?): Expiry {
    if (expiresAt == null) return Expiry(ExpiryLevel.Unknown, "No expiry date")
    val now = Instant.now()
    /**
     * toDays truncates toward zero: 36 hours ahead gives 1, and 20 hours past gives 0.
     */
    val days = Duration.between(now, expiresAt).toDays()
    return when {
        // This is checked first because an instant less than a day past has days equal to 0 and
        // would otherwise be Critical. For example, 10 days left gives Soon, and 7 days and 23
        // hours gives Critical.
        expiresAt.isBefore(now) -> Expiry(ExpiryLevel.Expired, "Expired ${Format.plural(-days, "day")} ago")
        days <= 7 -> Expiry(ExpiryLevel.Critical, "Expires in ${Format.plural(days, "day")}")
        days <= 21 -> Expiry(ExpiryLevel.Soon, "Expires in ${Format.plural(days, "day")}")
        else -> Expiry(ExpiryLevel.Ok, "Valid until ${Format.date(expiresAt)}")
    }
}
