package dev.hossain.highlight.engine

/**
 * A language known to highlight.js: its display [name] and its [aliases].
 */
data class HighlightLanguageInfo(
    val name: String,
    val aliases: List<String>,
)
