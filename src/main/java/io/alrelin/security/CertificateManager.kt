/*
 * Manages an on-disk keystore of extra trusted certificates and keeps the JVM default SSLContext
 * in step with it. All trust setup goes through baseSSLFactoryBuilder, which either trusts every
 * certificate or combines the JDK, OS and cacertsPath trust material. import_ and remove load the
 * store, change it in memory, write it back and then install a new default SSLContext, so the
 * running process matches the file. Non-fatal errors come back as Left, while fatal ones are
 * rethrown.
 */
package io.alrelin.security

import arrow.core.Either
import arrow.core.flatMap
import arrow.core.left
import arrow.core.nonFatalOrThrow
import arrow.core.right
import nl.altindag.ssl.SSLFactory
import nl.altindag.ssl.util.KeyStoreUtils
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Collections
import javax.net.ssl.SSLContext

class CertificateManager(
    val cacertsPath: Path,
    val allowNonTrustedCertificates: Boolean
) {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    /**
     * One shared X.509 factory parses every certificate file passed to import_.
     */
    private val cf = CertificateFactory.getInstance("X.509")

    /**
     * Builds a client SSLFactory on the base trust setup. A non-null trustStorePath adds trust
     * material only when untrusted certificates are disallowed. A non-null keyStorePath adds
     * identity material, and a null password is passed on as null. A non-fatal error, such as an
     * unreadable store, comes back as Left.
     */
    fun buildSSLFactory(trustStorePath: String? = null, trustStorePwd: String? = null, keyStorePath: String? = null, keyStorePwd: String? = null): Either<Throwable, SSLFactory> {
        return try {

            val builder = baseSSLFactoryBuilder().let {
                if (!allowNonTrustedCertificates && trustStorePath != null) {
                    it.withTrustMaterial(Paths.get(trustStorePath), trustStorePwd?.toCharArray())
                } else it
            }.let {
                if (keyStorePath != null) {
                    it.withIdentityMaterial(Paths.get(keyStorePath), keyStorePwd?.toCharArray())
                } else {
                    it
                }
            }

            builder.build().right()
        } catch (t: Throwable) {
            t.nonFatalOrThrow().left()
        }
    }

    /**
     * System default's SSL context is set to trust Java default truststore + OS native truststore + Alrelin truststore
     */
    internal fun setSSLContextWithAlrelinTrustStore() {
        SSLContext.setDefault(baseSSLFactoryBuilder().build().sslContext)
    }

    /**
     * System default's SSL context is set back to its default, ie. it only trust Java default truststore + OS native truststore
     */
    private fun resetSSLContext() {
        SSLContext.setDefault(baseSSLFactoryBuilder(false).build().sslContext)
    }

    /**
     * With allowNonTrustedCertificates set, no validation happens and enableAlrelinTruststore has
     * no effect. Otherwise, passing false leaves out cacertsPath even when the file exists, which
     * resetSSLContext relies on.
     */
    private fun baseSSLFactoryBuilder(enableAlrelinTruststore: Boolean = true): SSLFactory.Builder {
        return SSLFactory.builder().let {
            // either we allow any non trusted certificate
            if (allowNonTrustedCertificates) {
                it
                    .withTrustingAllCertificatesWithoutValidation()
            } else {
                // or we enforce the certificate to be trusted
                val builder = it
                    .withDefaultTrustMaterial()
                    .withSystemTrustMaterial()

                // A missing file is skipped, so the builder still works before the first import.
                if (enableAlrelinTruststore && Files.exists(cacertsPath)) {
                    builder.withTrustMaterial(cacertsPath, truststorePassword.toCharArray())
                } else {
                    builder
                }
            }
        }
    }

    /**
     * If no file exists, loadKeyStore yields an empty store, so the result is an empty list.
     */
    fun list(): Either<Throwable, List<String>> {
        return loadKeyStore(cacertsPath, truststorePassword).map { cacerts ->
            Collections.list(cacerts.aliases())
        }
    }

    fun remove(alias: String): Either<Throwable, Unit> {
        return loadKeyStore(cacertsPath, truststorePassword).flatMap { cacerts ->
            try {
                cacerts.deleteEntry(alias)

                saveKeyStore(cacerts, cacertsPath, truststorePassword)
                // This is rebuilt after saving because the base builder reads its trust material
                // from the file at cacertsPath.
                setSSLContextWithAlrelinTrustStore()
                logger.info("Certificate $alias removed from Alrelin's truststore")

                // For example, removing the only alias leaves an empty list, so the SSLContext is
                // rebuilt without the store and the file is deleted; the result of ifEmpty is
                // discarded.
                Collections.list(cacerts.aliases()).ifEmpty {
                    // if we don't have any certificate left in our Alrelin's truststore then
                    // revert the SSLContext to default AND delete the Alrelin truststore.
                    resetSSLContext()
                    Files.deleteIfExists(cacertsPath)
                    logger.info("SSLContext reset to defaults")
                }

                Unit.right()
            } catch (t: Throwable) {
                t.nonFatalOrThrow().left()
            }
        }.mapLeft { t ->
            logger.warn("Error removing certificate from Alrelin's truststore", t)
            t
        }
    }

    fun import_(trustedCertExternalPath: Path): Either<Throwable, Unit> {
        return loadKeyStore(cacertsPath, truststorePassword).flatMap { cacerts ->
            try {
                val alias = importOneWithoutSaving(trustedCertExternalPath, cacerts)
                saveKeyStore(cacerts, cacertsPath, truststorePassword)
                setSSLContextWithAlrelinTrustStore()

                logger.info("Certificate $alias added to Alrelin's truststore, SSLContext updated")
                Unit.right()
            } catch (t: Throwable) {
                t.nonFatalOrThrow().left()
            }
        }.mapLeft { t ->
            logger.warn("Error adding certificate to Alrelin's truststore", t)
            t
        }
    }

    private fun importOneWithoutSaving(
        trustedCertExternalPath: Path,
        cacerts: KeyStore
    ): String = Files.newInputStream(trustedCertExternalPath, StandardOpenOption.READ).use { inputStream ->
        val cert = cf.generateCertificate(inputStream)
        // The alias is the file name; for example, /certs/proxy.pem gives proxy.pem, so importing
        // another file with the same name replaces the earlier entry.
        val alias = trustedCertExternalPath.toFile().name

        if (cacerts.containsAlias(alias)) {
            cacerts.deleteEntry(alias)
        }

        cacerts.setCertificateEntry(alias, cert)
        alias
    }

    companion object {
        const val truststorePassword = "changeit"

        internal fun loadKeyStore(storePath: Path, password: String): Either<Throwable, KeyStore> =
            try {
                // When no file exists, an empty in-memory store of the default type is returned
                // and nothing is written; only the callers save.
                val cacerts = if (Files.exists(storePath)) {
                    KeyStoreUtils.loadKeyStore(storePath, password.toCharArray())
                } else {
                    KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                        load(null, password.toCharArray())
                    }
                }
                cacerts.right()
            } catch (t: Throwable) {
                t.nonFatalOrThrow().left()
            }

        private fun saveKeyStore(store: KeyStore, storePath: Path, password: String) {
            // newOutputStream with no options creates the file or truncates an existing one.
            Files.newOutputStream(storePath).use { os ->
                store.store(os, password.toCharArray())
            }
        }

        /**
         * Writes an empty keystore to storePath, protected by the given password.
         */
        internal fun createEmptyKeyStore(storePath: Path, password: String) {
            return KeyStore.getInstance(KeyStore.getDefaultType()).also {
                it.load(null, password.toCharArray())
            }.let {
                saveKeyStore(it, storePath, password)
            }
        }
    }
}
