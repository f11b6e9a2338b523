package dev.hossain.highlight.engine

import kotlin.time.Duration

/**
 * Bridge output, timing JS call separately from unescaping its JSON string.
 */
private data class JsResult(
    val html: String,
    val jsBridgeDuration: Duration,
    val jsonUnescapeDuration: Duration,
)
