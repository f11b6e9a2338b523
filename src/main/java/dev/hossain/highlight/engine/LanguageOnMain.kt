/*
 * Lets a coroutine on any dispatcher look up a language.
 */
package dev.hossain.highlight.engine

import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [evaluateLanguage] on the main dispatcher. */
internal suspend fun languageOnMain(
    webView: WebView,
    escapedNameOrAlias: String,
): Result<HighlightLanguageInfo?> = withContext(Dispatchers.Main) {
    // WebView methods such as evaluateJavascript must be called on the UI thread.
    evaluateLanguage(webView, escapedNameOrAlias)
}
