package dev.hossain.highlight.ui.internal

import androidx.compose.ui.text.AnnotatedString
import dev.hossain.highlight.engine.HighlightTheme

/** One highlighter output capture, together with the language and theme that produced it. */
internal data class HighlightSnapshot(
    val annotated: AnnotatedString,
    val language: String,
    val theme: HighlightTheme?,
)
