package dev.hossain.highlight.engine

import android.webkit.WebView
import kotlin.time.TimeSource
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs [js] on [view] via [WebView.evaluateJavascript] and suspends until the callback
 * fires.
 */
internal suspend fun evaluateJs(view: WebView, js: String): Result<HtmlHighlightResult> =
    suspendCancellableCoroutine { continuation ->
        val jsStart = TimeSource.Monotonic.markNow()
        // The callback is created here so that the start mark covers the whole bridge round trip.
        view.evaluateJavascript(js, JsValueCallback(jsStart, continuation))
    }
