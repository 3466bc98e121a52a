/*
 * Logs a unique line through a project logger and another through a Kafka client logger. It then
 * reads the files at the paths LoggerStartupListener exposes, to check that each line landed in
 * its own file and that the Kafka line stayed out of the project log.
 */
package io.alrelin.logging

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID

class LoggerStartupListenerTest {

    /**
     * A missing file reads as an empty string, so a line that was not routed gives a failed
     * assertion rather than an exception.
     */
    private fun logged(path: String) = Paths.get(path).let { if (Files.exists(it)) Files.readString(it) else "" }

    @Test
    fun `project lines go to the alrelin log and kafka lines to the kafka log`() {
        // Random UUIDs make each line unique, so text left in the same files by earlier runs
        // cannot satisfy the checks.
        val projectLine = "project ${UUID.randomUUID()}"
        val kafkaLine = "kafka ${UUID.randomUUID()}"
        LoggerFactory.getLogger("io.alrelin.security.CertificateManager").info(projectLine)
        LoggerFactory.getLogger("org.apache.kafka.clients.NetworkClient").info(kafkaLine)

        assertTrue(logged(LoggerStartupListener.alrelinLogPath).contains(projectLine))
        assertTrue(logged(LoggerStartupListener.kafkaLogPath).contains(kafkaLine))
        assertFalse(logged(LoggerStartupListener.alrelinLogPath).contains(kafkaLine))
    }
}
