/*
 * Loads built-in asset themes once per composition, keyed by asset path.
 */
package dev.hossain.highlight.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.engine.TOMORROW_LIGHT_CSS
import dev.hossain.highlight.engine.loadAssetTheme

/** The built-in light theme, highlight.js's Tomorrow, read once from the assets. */
@Composable
public fun rememberTomorrowLightTheme(): HighlightTheme = rememberAssetTheme(TOMORROW_LIGHT_CSS)

@Composable
internal fun rememberAssetTheme(path: String): HighlightTheme {
  val context = LocalContext.current
  // The context is read outside remember because LocalContext.current is a composable read; keying
  // by path reloads the theme when a different asset is asked for.
  return remember(path) { loadAssetTheme(context, path) }
}
