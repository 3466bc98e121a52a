/*
 * Exercises CertificateManagerLoader and the manager it returns inside a temporary directory.
 * Identities are made with the JDK keytool, and PEM certificates are imported into and removed
 * from a truststore file. A real local TLS handshake then shows whether the process-wide default
 * SSLContext trusts a certificate. Because imports show up in that default context, the context
 * present when each test instance was built is put back after every test.
 */
package io.alrelin.security

import nl.altindag.ssl.SSLFactory
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

class CertificateManagerTest {

    @TempDir
    lateinit var dir: Path

    /**
     * This value is read when the test instance is created, before any test body runs; JUnit
     * creates a new instance for each test method by default.
     */
    private val savedContext = SSLContext.getDefault()

    @AfterEach
    fun restoreSSLContext() = SSLContext.setDefault(savedContext)

    /**
     * keytool is taken from the running JDK's home rather than from PATH. A nonzero exit code
     * fails the test at once.
     */
    private fun keytool(vararg args: String) {
        val keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()
        assertEquals(0, ProcessBuilder(keytool, *args).inheritIO().start().waitFor())
    }

    /** A PKCS12 key store with one self-signed key pair, and its certificate as PEM. */
    private fun makeIdentity(name: String = "server"): Pair<Path, Path> {
        // Both files carry the given name, so calls with different names give separate stores and
        // PEMs in the same directory. The alias inside each store is always server.
        val keyStore = dir.resolve("$name.p12")
        val pem = dir.resolve("$name.pem")
        // The store password changeit is the one that every later load, import and buildSSLFactory
        // call passes for these stores.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=$name", "-validity", "1",
            "-storetype", "PKCS12", "-keystore", "$keyStore", "-storepass", "changeit")
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", "$keyStore", "-storepass", "changeit",
            "-file", "$pem")
        return keyStore to pem
    }

    /** Whether the default SSLContext trusts a local server that presents [keyStore]'s certificate. */
    private fun defaultContextTrusts(keyStore: Path): Boolean =
        SSLFactory.builder().withIdentityMaterial(keyStore, "changeit".toCharArray()).build()
            .sslServerSocketFactory.createServerSocket(0).use { server ->
                thread { runCatching { server.accept().use { (it as SSLSocket).startHandshake() } } }
                // createServerSocket(0) picks a free port. The client connects to it through the
                // default context, and the handshake succeeds only if that context trusts the
                // certificate the server presents.
                runCatching {
                    SSLContext.getDefault().socketFactory.createSocket("localhost", server.localPort)
                        .use { (it as SSLSocket).startHandshake() }
                }.isSuccess
            }

    /**
     * getOrNull()!! turns a Left into a NullPointerException, so a failed load fails the test at
     * this point.
     */
    private fun load(truststore: Path, allowNonTrusted: Boolean = false) =
        CertificateManagerLoader.load(truststore, CertificateConfig(allowNonTrusted)).getOrNull()!!

    @Test
    fun `imports, lists, reloads and removes a certificate`() {
        val truststore = dir.resolve("truststore")
        val (keyStore, pem) = makeIdentity()
        val (_, otherPem) = makeIdentity("other")

        val manager = load(truststore)
        // Loading a path that does not exist leaves it absent; the file appears only once a
        // certificate is imported.
        assertFalse(Files.exists(truststore))
        assertTrue(manager.import_(pem).isRight())
        // Entries are listed by the file name of the imported PEM.
        assertEquals(listOf("server.pem"), manager.list().getOrNull())

        // A fresh load of the same path still lists server.pem, so the import was persisted in the
        // truststore file.
        val reloaded = load(truststore)
        assertEquals(listOf("server.pem"), reloaded.list().getOrNull())
        assertTrue(reloaded.import_(otherPem).isRight())
        // keyStore is the identity whose PEM was imported, so the handshake succeeds. After
        // server.pem is removed it fails, even though other.pem is still trusted.
        assertTrue(defaultContextTrusts(keyStore))
        assertTrue(reloaded.remove("server.pem").isRight())
        assertFalse(defaultContextTrusts(keyStore))
        assertTrue(reloaded.remove("other.pem").isRight())
        // Removing the last certificate deletes the truststore file.
        assertFalse(Files.exists(truststore))
    }

    @Test
    fun `a missing certificate or a truststore that is no keystore is a Left`() {
        val truststore = dir.resolve("truststore")
        // A failed import returns a Left and creates no file.
        assertTrue(load(truststore).import_(dir.resolve("missing.pem")).isLeft())
        assertFalse(Files.exists(truststore))

        // A file whose content is not a keystore makes load itself return a Left.
        Files.writeString(truststore, "not a keystore")
        assertTrue(CertificateManagerLoader.load(truststore, CertificateConfig()).isLeft())
    }

    @Test
    fun `builds an SSL factory with the saved truststore and a key store`() {
        val truststore = dir.resolve("truststore")
        val (keyStore, pem) = makeIdentity()
        val manager = load(truststore)
        manager.import_(pem)

        // The truststore written by the import and the identity store both use changeit. The
        // factory must trust the imported CN=server certificate and hold a key manager.
        val factory = manager.buildSSLFactory("$truststore", "changeit", "$keyStore", "changeit").getOrNull()!!
        assertTrue(factory.trustedCertificates.any { it.subjectX500Principal.name == "CN=server" })
        assertTrue(factory.keyManager.isPresent)
        // Only the key store is given here, and a path that does not exist yields a Left.
        assertTrue(manager.buildSSLFactory(keyStorePath = "${dir.resolve("missing.p12")}", keyStorePwd = "changeit").isLeft())
    }

    @Test
    fun `with allowNonTrusted the trust store argument is not read`() {
        // The same missing path is passed as the trust store. Without allowNonTrusted the build
        // reads it and fails; with allowNonTrusted it does not read it and succeeds.
        val missing = "${dir.resolve("missing.p12")}"
        assertTrue(load(dir.resolve("truststore")).buildSSLFactory(missing, "changeit").isLeft())
        assertTrue(load(dir.resolve("truststore"), allowNonTrusted = true).buildSSLFactory(missing, "changeit").isRight())
    }
}
