package dev.hossain.highlight.engine

import androidx.compose.ui.text.AnnotatedString

/**
 * Result of highlighting a code snippet with both light and dark theme variants.
 */
data class ThemedHighlightResult(
    /** Styled text for the light theme. */
    val light: AnnotatedString,
    /** Styled text for the dark theme. */
    val dark: AnnotatedString,
    /** Duration in milliseconds. */
    val durationMs: Long,
    /** Timing breakdown. */
    val timings: HighlightTimings,
)
