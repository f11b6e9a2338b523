package dev.hossain.highlight.engine

import androidx.compose.ui.text.AnnotatedString

/**
 * Result of highlighting a code snippet in one language with one theme.
 */
data class HighlightResult(
    /** The code, styled with the theme's colours. */
    val annotated: AnnotatedString,
    /** Number of token spans, the base `hljs` span excluded. */
    val spanCount: Int,
    /** Language id the code was highlighted as. */
    val language: String,
    val processingTimeMs: Long,
    val timings: HighlightTimings,
)
