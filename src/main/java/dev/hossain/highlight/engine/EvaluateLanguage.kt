package dev.hossain.highlight.engine

import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine

/** Looks up a language by name or alias; resolves to null when the script returns null. */
internal suspend fun evaluateLanguage(
    view: WebView,
    escapedNameOrAlias: String,
): Result<HighlightLanguageInfo?> = suspendCancellableCoroutine { continuation ->
    view.evaluateJavascript(
        "getLanguage('$escapedNameOrAlias')",
        LanguageInfoValueCallback(continuation)
    )
}
