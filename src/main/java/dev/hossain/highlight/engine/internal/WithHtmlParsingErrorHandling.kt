package dev.hossain.highlight.engine.internal

import dev.hossain.highlight.engine.HighlightException

/** Runs [block], turning any failure to parse the highlighted HTML into [HighlightException.HtmlParsingFailed]. */
internal inline fun <T> withHtmlParsingErrorHandling(block: () -> Result<T>): Result<T> =
    try {
        // Every Exception is caught, so a require failure in the parser comes back as
        // HtmlParsingFailed instead of crashing.
        block()
    } catch (e: Exception) {
        Result.failure(HighlightException.HtmlParsingFailed(e))
    }
