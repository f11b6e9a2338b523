package dev.hossain.highlight.ui

import androidx.compose.ui.text.AnnotatedString
import dev.hossain.highlight.engine.HighlightTheme

/** Highlighted text together with the language and theme it was produced for. */
private data class HighlightSnapshot(
    val annotated: AnnotatedString,
    val language: String,
    val theme: HighlightTheme,
)
