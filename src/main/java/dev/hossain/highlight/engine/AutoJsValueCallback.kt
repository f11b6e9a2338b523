/*
 * Parses the string a WebView script evaluation returns into an AutoJsResult holding highlighted
 * HTML, the detected language and two timings. evaluateAutoJs creates one instance per call and
 * passes in the start mark and its suspended continuation. Every failure resumes with
 * HighlightException.JsExecutionFailed, so callers see it as an exception, never as
 * Result.failure.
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

internal class AutoJsValueCallback(
    private val jsStart: TimeSource.Monotonic.ValueTimeMark,
    private val continuation: CancellableContinuation<Result<AutoJsResult>>,
) : ValueCallback<String?> {

    override fun onReceiveValue(rawResult: String?) {
        // Read before any parsing, so this covers only the time from evaluateAutoJs marking the
        // start to the callback firing.
        val jsBridgeDuration = jsStart.elapsedNow()

        // If the coroutine is already cancelled or resumed, the value is dropped.
        if (!continuation.isActive) {
            return
        }

        if (rawResult == null || rawResult == "null") {
            continuation.resumeWithException(
                HighlightException.JsExecutionFailed(
                    RuntimeException("JS returned null")
                )
            )
            return
        }

        try {
            // The duration covers only the unescape step.
            val (unwrapped, jsonUnescapeDuration) = measureTimedValue { unescapeJsString(rawResult) }
            val json = JSONObject(unwrapped)

            // A payload such as {"error":true,"message":"x"} fails with "highlight.js error: x"; a
            // missing error key reads as false.
            if (json.optBoolean("error")) {
                val message = json.optString("message")
                continuation.resumeWithException(
                    HighlightException.JsExecutionFailed(
                        RuntimeException("highlight.js error: $message")
                    )
                )
                return
            }

            val html = json.getString("html")
            // A missing language becomes an empty string, while a missing html key throws and is
            // caught below.
            val language = json.optString("language")

            continuation.resume(
                Result.success(
                    AutoJsResult(
                        html,
                        language,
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
