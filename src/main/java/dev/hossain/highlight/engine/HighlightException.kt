package dev.hossain.highlight.engine

/**
 * Why a highlight failed. The engine returns these inside [Result.failure], never throws them.
 */
sealed class HighlightException(message: String, cause: Throwable) : Exception(message, cause) {
    /** The script failed, returned nothing, or its answer could not be read. */
    class JsExecutionFailed(cause: Throwable) :
        HighlightException("JavaScript execution failed: ${cause.message}", cause)

    /** The highlighted HTML could not be turned into styled text. */
    class HtmlParsingFailed(cause: Throwable) :
        HighlightException("HTML parsing failed: ${cause.message}", cause)
}
