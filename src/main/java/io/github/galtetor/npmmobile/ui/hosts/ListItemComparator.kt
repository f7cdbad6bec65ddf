/*
 * Orders lists of hosts, files, certificates or users through one Comparator; the order byte picks
 * the rule, and the caller must pass a byte that matches the item type.
 */
package io.github.galtetor.npmmobile.ui.hosts

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.HostStatus
import io.github.galtetor.npmmobile.core.NpmHost
import io.github.galtetor.npmmobile.core.User

import java.io.File
import java.time.Instant

/**
 * Sort orders: disabled hosts after the others, newest files first, certificates by
 * expiry (missing expiry last, or first when compared as null), users by lower-cased
 * display name.
 */
private class ListItemComparator(private val order: Byte) : Comparator<Any?> {
  /**
   * Any order value other than 0 to 3 falls to the user name rule.
   */
  override fun compare(a: Any?, b: Any?) : Int = when (order) {
    0.toByte() -> {
        // Each branch casts, so items of the wrong type for the order throw ClassCastException.
        val h0 = a as NpmHost; val h1 = b as NpmHost
        // Only Disabled counts here; every other status compares equal, so two enabled hosts give
        // 0.
        val a0 = h0.status == HostStatus.Disabled
        val a1 = h1.status == HostStatus.Disabled
        // false orders before true, so Disabled against any other status gives 1.
        a0.compareTo(a1)
    }
    // Arguments are swapped, so a larger lastModified sorts first.
    1.toByte() -> ((b as File).lastModified().compareTo((a as File).lastModified()))
    2.toByte() -> {
        // A null expiry becomes Instant.MAX and so is never before a real date.
        val a0 = (a as Certificate).expiresAt ?: Instant.MAX
        val a1 = (b as Certificate).expiresAt ?: Instant.MAX
        // For example, a certificate expiring next month sorts before one with no expiry, and two
        // certificates without expiry compare equal.
        a0.compareTo(a1)
    }
    // compareValues orders null before any value.
    3.toByte() -> compareValues((a as Certificate).expiresAt, (b as Certificate).expiresAt)
    else -> {
        (a as User).displayName.lowercase().compareTo((b as User).displayName.lowercase())
    }
  }
}
