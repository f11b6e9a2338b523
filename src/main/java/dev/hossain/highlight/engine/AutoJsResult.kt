package dev.hossain.highlight.engine

import kotlin.time.Duration

/**
 * Auto-detect bridge output: the highlighted HTML and the language highlight.js detected.
 */
internal data class AutoJsResult(
    val html: String,
    val detectedLanguage: String,
    val jsBridgeDuration: Duration,
    val jsonUnescapeDuration: Duration,
)
