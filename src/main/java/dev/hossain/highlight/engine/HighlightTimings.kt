package dev.hossain.highlight.engine

import kotlin.time.Duration

/**
 * Time spent in each stage of one highlight.
 */
data class HighlightTimings(
    /** From the JS call until its callback fired. */
    val jsBridgeDuration: Duration,
    /** Unescaping the JSON string that the WebView returned. */
    val jsonUnescapeDuration: Duration,
    /** Parsing the highlighted HTML. */
    val htmlParseDuration: Duration,
    /** Getting the theme's class-to-style map. */
    val tokenExtractionDuration: Duration,
    /** The whole call. */
    val totalDuration: Duration,
)
