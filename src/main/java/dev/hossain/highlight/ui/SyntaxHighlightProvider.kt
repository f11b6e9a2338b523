/*
 * Creates one engine per provider and destroys it when the provider leaves composition, then
 * provides the light, dark and current themes, together with the engine, to its content.
 */
package dev.hossain.highlight.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dev.hossain.highlight.engine.HighlightEngine
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.engine.TOMORROW_NIGHT_CSS
import dev.hossain.highlight.ui.internal.LocalHighlightEngine

/**
 * Provides [content] with the light and dark themes, [LocalHighlightTheme] for the system's dark
 * mode, and one [HighlightEngine] for [rememberHighlightEngine], destroyed when the provider goes.
 */
@Composable
public fun SyntaxHighlightProvider(
  lightTheme: HighlightTheme = rememberTomorrowLightTheme(),
  darkTheme: HighlightTheme = rememberAssetTheme(TOMORROW_NIGHT_CSS),
  content: @Composable () -> Unit,
) {
  val context = LocalContext.current
  // remember without keys keeps the same engine, and its WebView, for the provider's whole
  // lifetime in composition.
  val engine = remember { HighlightEngine(context.applicationContext) }
  // Keyed by engine, so onDispose runs when the provider leaves composition and the engine is
  // destroyed.
  DisposableEffect(engine) { onDispose { engine.destroy() } }
  // The current theme is chosen from isSystemInDarkTheme on each recomposition, so switching the
  // system's dark mode swaps it.
  CompositionLocalProvider(
    LocalHighlightTheme provides if (isSystemInDarkTheme()) darkTheme else lightTheme,
    LocalLightHighlightTheme provides lightTheme,
    LocalDarkHighlightTheme provides darkTheme,
    LocalHighlightEngine provides engine,
    content = content,
  )
}
