/*
 * Carries a highlighted HTML string with separate durations for the JS bridge and JSON unescaping.
 */
package dev.hossain.highlight.engine

import kotlin.time.Duration

internal data class HtmlHighlightResult(
    val html: String,
    val jsBridgeDuration: Duration,
    val jsonUnescapeDuration: Duration,
)
