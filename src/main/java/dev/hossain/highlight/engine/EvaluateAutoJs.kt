package dev.hossain.highlight.engine

import android.webkit.WebView
import kotlin.time.TimeSource
import kotlinx.coroutines.suspendCancellableCoroutine

/** Like [evaluateJs], but the result also carries the detected language. */
internal suspend fun evaluateAutoJs(view: WebView, js: String): Result<AutoJsResult> =
    suspendCancellableCoroutine { continuation ->
        val jsStart = TimeSource.Monotonic.markNow()
        // The start mark is taken just before dispatch so the bridge time includes the callback
        // delay.
        view.evaluateJavascript(js, AutoJsValueCallback(jsStart, continuation))
    }
