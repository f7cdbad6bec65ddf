/*
 * Serializable per-section permission set: a visibility value plus one level string per section,
 * each defaulting to "manage", so fields missing from input decode as manage.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

@Serializable
data class UserPermissions(
    val visibility: String = "all",
    val proxyHosts: String = "manage",
    val redirectionHosts: String = "manage",
    val deadHosts: String = "manage",
    val streams: String = "manage",
    val accessLists: String = "manage",
    val certificates: String = "manage",
) {
    /**
     * The when has no else branch, so adding a Section value requires a matching field here.
     */
    fun level(section: Section): String = when (section) {
        Section.ProxyHosts -> proxyHosts
        Section.RedirectionHosts -> redirectionHosts
        Section.DeadHosts -> deadHosts
        Section.Streams -> streams
        Section.AccessLists -> accessLists
        Section.Certificates -> certificates
    }

    companion object {
        // Permission levels a section can have
        val LEVELS = listOf("hidden", "view", "manage")
    }
}
