/*
 * Expiry states Ok, Soon, Critical and Expired, plus a separate Unknown.
 */
package io.github.galtetor.npmmobile.ui;

public enum ExpiryLevel {
    Ok, Soon, Critical, Expired, Unknown
}
