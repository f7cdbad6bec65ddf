package io.github.galtetor.npmmobile.core

/**
 * The three files that make up an uploadable certificate.
 */
data class CertificateFiles(
    val certificate: ByteArray,
    val certificateKey: ByteArray,
    val intermediateCertificate: ByteArray?,
)
