/*
 * A closed set of three certificate choices for a host, whose JSON form comes from
 * CertificateRefSerializer rather than from generated code.
 */
package io.github.galtetor.npmmobile.core

import kotlinx.serialization.Serializable

/** The certificate a host asks for: none, a new Let's Encrypt one, or an existing one. */
@Serializable(with = CertificateRefSerializer::class)
sealed interface CertificateRef {
    data object None : CertificateRef
    data object RequestNew : CertificateRef
    data class Existing(val id: Int) : CertificateRef
}
