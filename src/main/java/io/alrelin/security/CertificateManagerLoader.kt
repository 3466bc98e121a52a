/*
 * Creates the CertificateManager at startup for a given truststore path. If the file exists, it
 * must load with the fixed password before the manager is built and installed as the default
 * SSLContext. A load failure returns Left and leaves the SSLContext untouched. With no file, the
 * manager is returned without changing the SSLContext.
 */
package io.alrelin.security

import arrow.core.Either
import arrow.core.right
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path

object CertificateManagerLoader {

    private val logger = LoggerFactory.getLogger(CertificateManagerLoader::class.java)

    fun load(customTruststore: Path, certificateConfig: CertificateConfig): Either<Throwable, CertificateManager> {
        return if (Files.exists(customTruststore)) {
            logger.info("Loading Alrelin's truststore: $customTruststore")
            CertificateManager.loadKeyStore(customTruststore, CertificateManager.truststorePassword)
                .map {
                    CertificateManager(customTruststore, certificateConfig.allowNonTrusted).also { cm ->
                        cm.setSSLContextWithAlrelinTrustStore()
                    }
                }
        } else {
            logger.info("No Alrelin's truststore to load")
            CertificateManager(customTruststore, certificateConfig.allowNonTrusted).right()
        }
    }
}
