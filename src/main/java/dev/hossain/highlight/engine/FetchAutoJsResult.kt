/*
 * Forwards the code and WebView to the engine's executeJsAuto and returns its Result unchanged.
 */
package dev.hossain.highlight.engine

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchAutoJsResult(
    engine: HighlightEngine,
    webView: WebView,
    code: String,
): Result<AutoJsResult> = engine.executeJsAuto(webView, code)
