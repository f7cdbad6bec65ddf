/*
 * Theme choices, stored by name; System is the fallback when the stored name is unreadable.
 */
package io.github.galtetor.npmmobile.data;

/** Theme preference. */
public enum ThemeMode {
    System, Light, Dark
}
