/*
 * Navigation destinations carrying one object id, serialized with kotlinx.serialization as typed
 * route arguments.
 */
package io.github.galtetor.npmmobile.ui

import kotlinx.serialization.Serializable

// Routes to one object's screen; id 0 opens it empty, to create a new one.

@Serializable data class ProxyHostRoute(val id: Int)

@Serializable data class RedirectionHostRoute(val id: Int)

@Serializable data class StreamRoute(val id: Int)

@Serializable data class DeadHostRoute(val id: Int)

@Serializable data class CertificateRoute(val id: Int)

@Serializable data class CustomCertRoute(val id: Int)

@Serializable data class AccessListRoute(val id: Int)

@Serializable data class UserRoute(val id: Int)
