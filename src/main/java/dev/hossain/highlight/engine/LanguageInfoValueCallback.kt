/*
 * Parses the script's getLanguage reply into a HighlightLanguageInfo, or into null when the
 * language is unknown. Unlike the highlight callbacks, it records no timings, and a JavaScript
 * null counts as success rather than failure.
 */
package dev.hossain.highlight.engine

import android.webkit.ValueCallback
import dev.hossain.highlight.engine.internal.unescapeJsString
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

internal class LanguageInfoValueCallback(
    private val continuation: CancellableContinuation<Result<HighlightLanguageInfo?>>,
) : ValueCallback<String?> {

    override fun onReceiveValue(rawResult: String?) {
        if (!continuation.isActive) {
            return
        }

        // A Kotlin null from the WebView is treated as a bridge failure.
        if (rawResult == null) {
            continuation.resumeWithException(
                HighlightException.JsExecutionFailed(
                    RuntimeException("evaluateJavascript returned null")
                )
            )
            return
        }
        // The string "null" means the script itself returned null, so the lookup succeeds with no
        // language.
        if (rawResult == "null") {
            continuation.resume(Result.success(null))
            return
        }

        try {
            val json = JSONObject(unescapeJsString(rawResult))

            if (json.optBoolean("error")) {
                val message = json.optString("message")
                continuation.resumeWithException(
                    HighlightException.JsExecutionFailed(
                        RuntimeException("highlight.js error: $message")
                    )
                )
                return
            }

            // An absent aliases array yields an empty list. For example,
            // {"name":"Kotlin","aliases":["kt","kts"]} gives the aliases kt and kts.
            val aliasesJson = json.optJSONArray("aliases")
            val aliases = buildList {
                if (aliasesJson != null) {
                    for (i in 0 until aliasesJson.length()) {
                        add(aliasesJson.getString(i))
                    }
                }
            }

            // A missing name key makes getString throw, which ends in JsExecutionFailed.
            continuation.resume(
                Result.success(
                    HighlightLanguageInfo(json.getString("name"), aliases)
                )
            )
        } catch (e: Exception) {
            continuation.resumeWithException(HighlightException.JsExecutionFailed(e))
        }
    }
}
