package dev.hossain.highlight.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dev.hossain.highlight.engine.HighlightEngine
import dev.hossain.highlight.ui.internal.LocalHighlightEngine

/**
 * Returns a [HighlightEngine] suitable for Compose code, editor, or streaming highlighting.
 *
 * When a shared engine is provided through [LocalHighlightEngine], this returns that same
 * instance. Otherwise it creates a standalone engine for the lifetime of the composition.
 *
 * Disposal of the standalone engine is handled here; a shared instance is never destroyed by
 * this call and outlives the call site.
 */
@Composable
public fun rememberHighlightEngine(): HighlightEngine {
  val sharedEngine = LocalHighlightEngine.current
  val context = LocalContext.current
  val standaloneEngine =
    remember(sharedEngine) {
      if (sharedEngine != null) {
        null
      } else {
        // The application context is used so the engine never holds on to an Activity that
        // outlives this composition.
        HighlightEngine(context.applicationContext)
      }
    }

  // Keyed on the instance, so a replaced or discarded standalone engine is destroyed; a null key
  // means nothing is owned here.
  DisposableEffect(standaloneEngine) { onDispose { standaloneEngine?.destroy() } }

  // Exactly one of the two is non-null, so the assertion cannot fail.
  return sharedEngine ?: standaloneEngine!!
}
