package dev.hossain.highlight.ui.internal

import androidx.compose.runtime.staticCompositionLocalOf
import dev.hossain.highlight.engine.HighlightEngine

/**
 * Composition-local highlight engine. `null` means no engine has been provided.
 */
internal val LocalHighlightEngine =
    staticCompositionLocalOf<HighlightEngine?> { null }
