package dev.hossain.highlight.engine.internal

/**
 * Constants for the HTML parser.
 */
internal object HtmlParserConstants {

    // Text Processing
    val WHITESPACE_REGEX = Regex("\\s+")
}
