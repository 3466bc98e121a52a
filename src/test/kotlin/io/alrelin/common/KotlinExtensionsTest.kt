/*
 * Checks the date helpers and fraction. epochMillis reads a LocalDateTime as UTC, max returns the
 * later of two dates whichever side it is called on, utcEpochMillisFromLocaleTimeZone uses the JVM
 * default zone, and fraction clamps its result into the range.
 */
package io.alrelin.common

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.time.LocalDateTime
import java.util.TimeZone

class KotlinExtensionsTest {

    /**
     * The half-second of nanos does not appear in either expected millis value, which ends in 000,
     * so both conversions are expected to drop the sub-second part.
     */
    private val newYear2020 = LocalDateTime.of(2020, 1, 1, 0, 0, 0, 500_000_000)

    @Test
    fun `epochMillis reads the date as UTC and max keeps the later one`() {
        assertEquals(1_577_836_800_000L, newYear2020.epochMillis())
        assertEquals(newYear2020, newYear2020.max(newYear2020.minusDays(1)))
        assertEquals(newYear2020, newYear2020.minusDays(1).max(newYear2020))
    }

    @Test
    fun `utcEpochMillisFromLocaleTimeZone reads the date in the default zone`() {
        // The default zone is global JVM state, so it is saved here and restored in finally,
        // leaving later tests on their usual zone even if the assertion fails.
        val saved = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
            // Paris is one hour ahead of UTC in winter, so local midnight falls 3_600_000 ms
            // before UTC midnight.
            assertEquals(1_577_836_800_000L - 3_600_000L, newYear2020.utcEpochMillisFromLocaleTimeZone())
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun `fraction is clamped to the range and rejects start after end`() {
        // 4 over a range of width 10 gives 0.4. The values -5 and 15 lie outside the range and
        // come back as 0.0 and 1.0.
        assertEquals(0.4, fraction(0, 10, 4), 1e-9)
        assertEquals(0.0, fraction(0, 10, -5), 1e-9)
        assertEquals(1.0, fraction(0, 10, 15), 1e-9)
        assertThrows<IllegalArgumentException> { fraction(10, 0, 5) }
    }
}
