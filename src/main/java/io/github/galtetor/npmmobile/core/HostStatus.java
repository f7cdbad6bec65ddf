/*
 * Lists the three states a host can be in.
 */
package io.github.galtetor.npmmobile.core;

public enum HostStatus {
    Online,
    Offline,
    Disabled;
}
