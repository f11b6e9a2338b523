/*
 * Turns the string returned by evaluateJs's script into an HtmlHighlightResult carrying the HTML
 * and two timings, with no language field. The null check, error-flag check and parse steps match
 * AutoJsValueCallback. Each failure path resumes with an exception, so the Result passed on is
 * always a success.
 */
package dev.hossain.highlight.engine

import android.webkit.ValueCallback
import dev.hossain.highlight.engine.internal.unescapeJsString
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.TimeSource
import kotlin.time.measureTimedValue
import org.json.JSONObject

/**
 * Turns the evaluateJavascript result into an HtmlHighlightResult and resumes the continuation exactly once,
 * on success or with JsExecutionFailed.
 */
internal class JsValueCallback(
    private val jsStart: TimeSource.Monotonic.ValueTimeMark,
    private val continuation: CancellableContinuation<Result<HtmlHighlightResult>>,
) : ValueCallback<String?> {

    override fun onReceiveValue(rawResult: String?) {
        // Taken before the isActive check and parsing, so it measures only the WebView round trip.
        val jsBridgeDuration = jsStart.elapsedNow()

        // A cancelled coroutine gets no value, and no further work is done.
        if (!continuation.isActive) {
            return
        }

        // evaluateJavascript returns JSON-stringified value; unescape it
        if (rawResult == null || rawResult == "null") {
            continuation.resumeWithException(
                HighlightException.JsExecutionFailed(
                    RuntimeException("JS returned null")
                )
            )
            return
        }

        try {
            // The unescaped string has to be a JSON object; any other text makes JSONObject throw,
            // and the catch below turns that into JsExecutionFailed.
            val (unwrapped, jsonUnescapeDuration) = measureTimedValue { unescapeJsString(rawResult) }
            val json = JSONObject(unwrapped)

            if (json.optBoolean("error")) {
                val message = json.optString("message")
                continuation.resumeWithException(
                    HighlightException.JsExecutionFailed(
                        RuntimeException("highlight.js error: $message")
                    )
                )
                return
            }

            // A payload like {"html":"<span>…</span>"} succeeds; without an html key getString
            // throws into the catch.
            val html = json.getString("html")

            continuation.resume(
                Result.success(
                    HtmlHighlightResult(
                        html,
                        jsBridgeDuration,
                        jsonUnescapeDuration
                    )
                )
            )
        } catch (e: Exception) {
            continuation.resumeWithException(
                HighlightException.JsExecutionFailed(e)
            )
        }
    }
}
