package dev.hossain.highlight.engine

import androidx.compose.ui.text.AnnotatedString

/**
 * Result of highlighting a code snippet whose language highlight.js detected.
 */
data class AutoHighlightResult(
    /** The code, styled with the theme's colours. */
    val annotatedString: AnnotatedString,
    /** Language id highlight.js detected; empty when none matched. */
    val detectedLanguage: String,
    /** Number of token spans, the base `hljs` span excluded. */
    val spanCount: Int,
    val processingTimeMs: Long,
    val timings: HighlightTimings,
)
