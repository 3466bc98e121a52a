package io.alrelin.common.locale

import java.util.Locale

/**
 * Utility functions / values for dealing with languages, countries...
 */
object Locales {
    /**
     * For use when generating locale-aware content that must be shown to the user.
     */
    val forDisplay: Locale = Locale.getDefault()

    /**
     * For use when generating locale-aware content for storage or communication between services.
     */
    @Deprecated("This is used to tag uses of Locale.getDefault() for things that are already persisted somewhere and that we can't change without breaking compatibility.")
    val forLegacyPersistedValues: Locale = Locale.getDefault()
}
