package dev.hossain.highlight.ui

import androidx.compose.runtime.staticCompositionLocalOf
import dev.hossain.highlight.engine.HighlightTheme

/** Theme for the current light or dark mode, provided by [SyntaxHighlightProvider]. */
public val LocalHighlightTheme =
  staticCompositionLocalOf<HighlightTheme> {
    // A static local with a throwing default, so reading it outside a provider fails at once
    // instead of falling back to some theme.
    error("No HighlightTheme provided: wrap the content in SyntaxHighlightProvider or pass a theme")
  }

/** Light theme; `null` lets the engine use its built-in Tomorrow theme. */
public val LocalLightHighlightTheme = staticCompositionLocalOf<HighlightTheme?> { null }

/** Dark theme; `null` lets the engine use its built-in Tomorrow Night theme. */
public val LocalDarkHighlightTheme = staticCompositionLocalOf<HighlightTheme?> { null }
