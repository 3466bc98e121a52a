package io.alrelin.logging

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.spi.LoggerContextListener
import ch.qos.logback.core.spi.ContextAwareBase
import ch.qos.logback.core.spi.LifeCycle
import java.nio.file.Paths

/**
 * Logback listener that publishes log paths and the log pattern as context properties, so the
 * logging configuration can reference them.
 */
internal class LoggerStartupListener : ContextAwareBase(), LoggerContextListener, LifeCycle {

    private var started = false

    override fun isStarted(): Boolean = started

    /**
     * Here we are setting a number of useful logging properties in the logging context
     * so that they can be referenced from the logging configuration
     */
    override fun start() {
        // Repeated start() calls do nothing, so the properties are set only once.
        if (started) return

        context.putProperty("ALRELIN_LOG_PATH", alrelinLogPath)
        context.putProperty("KAFKA_LOG_PATH", kafkaLogPath)

        context.putProperty("PATTERN",
            when (System.getenv("ALRELIN_DEV")) {
                null -> "%d{HH:mm:ss.SSS} %-5level %logger{15} - %msg%n"
                else -> "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n"
            }
        )

        started = true
    }

    /**
     * by returning true this listener will be resistant to Logback's reset,
     * so the properties set in start() are kept.
     */
    override fun isResetResistant(): Boolean = true

    override fun onStop(context: LoggerContext) {}
    override fun onReset(context: LoggerContext) {}
    override fun onStart(context: LoggerContext) {}
    override fun onLevelChange(logger: Logger, level: Level) {}
    override fun stop() {}

    companion object {
        /**
         * Falls back to "/tmp" when java.io.tmpdir is unset or empty.
         */
        private fun tmpDir() = System.getProperty("java.io.tmpdir").let { if (it.isNullOrEmpty()) "/tmp" else it }
        /**
         * Computed once when the companion is initialised; with tmpdir "/var/tmp" this is
         * "/var/tmp/alrelin.log".
         */
        val alrelinLogPath = Paths.get(tmpDir(), "alrelin.log").toString()
        val kafkaLogPath = Paths.get(tmpDir(), "kafka.log").toString()
    }
}
