/*
 * Holds certificate options; untrusted certificates are rejected unless allowNonTrusted is set.
 */
package io.alrelin.security

data class CertificateConfig(
    val allowNonTrusted: Boolean = false,
)
