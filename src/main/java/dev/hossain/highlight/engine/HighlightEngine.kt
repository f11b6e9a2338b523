package dev.hossain.highlight.engine

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import dev.hossain.highlight.engine.internal.GeneratedLanguages
import kotlin.coroutines.resume
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The bridge page that loads highlight.js and defines the functions called here. */
private const val BRIDGE_PAGE_URL = "file:///android_asset/highlight/index.html"

/**
 * Highlights code with highlight.js in a hidden [WebView]. Every call returns a [Result]; failures
 * are [HighlightException]s. A `null` theme means Tomorrow (Tomorrow Night for the dark side).
 */
class HighlightEngine(context: Context) {

    private val appContext = context.applicationContext
    /**
     * A WebView must be created and used on the main thread. The supervisor job keeps one failed
     * child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var webView: WebView? = null
    /**
     * The page starts loading as soon as the engine is built. Every call awaits this same
     * Deferred, so the page loads once and early calls wait for it.
     */
    private val page: Deferred<WebView> = scope.async { loadPage() }
    /**
     * Lazy, so the built-in asset is read only when a call first passes a null theme.
     */
    private val defaultLightTheme by lazy { loadAssetTheme(appContext, TOMORROW_LIGHT_CSS) }
    private val defaultDarkTheme by lazy { loadAssetTheme(appContext, TOMORROW_NIGHT_CSS) }

    /** Highlights [code] as [language] (an id or alias) with [theme]. */
    suspend fun highlight(code: String, language: String, theme: HighlightTheme? = null): Result<HighlightResult> =
        onMain {
            val totalStart = TimeSource.Monotonic.markNow()
            val languageId = languageId(language)
            val htmlResult = evaluateJs(page.await(), highlightScript(code, languageId)).getOrThrow()
            // Only the script call needs the main thread. Turning the HTML into styled text runs
            // on a background dispatcher.
            withContext(Dispatchers.Default) {
                highlightWithErrorHandling(theme ?: defaultLightTheme, htmlResult, totalStart, languageId)
            }
        }

    /** Highlights [code] once and styles the same text with both [lightTheme] and [darkTheme]. */
    suspend fun highlightBothThemes(
        code: String,
        language: String,
        lightTheme: HighlightTheme? = null,
        darkTheme: HighlightTheme? = null,
    ): Result<ThemedHighlightResult> = onMain {
        val totalStart = TimeSource.Monotonic.markNow()
        val htmlResult = evaluateJs(page.await(), highlightScript(code, languageId(language))).getOrThrow()
        withContext(Dispatchers.Default) {
            bothThemesWithErrorHandling(lightTheme ?: defaultLightTheme, darkTheme ?: defaultDarkTheme, htmlResult, totalStart)
        }
    }

    /** Highlights [code] in the language highlight.js detects for it. */
    suspend fun highlightAuto(code: String, theme: HighlightTheme? = null): Result<AutoHighlightResult> = onMain {
        val totalStart = TimeSource.Monotonic.markNow()
        val jsResult = fetchAutoJsResult(this@HighlightEngine, page.await(), code).getOrThrow()
        withContext(Dispatchers.Default) {
            autoHighlightWithErrorHandling(theme ?: defaultLightTheme, jsResult, totalStart)
        }
    }

    /** Looks up a language by name or alias; the value is `null` when highlight.js has none. */
    suspend fun getLanguage(nameOrAlias: String): Result<HighlightLanguageInfo?> = onMain {
        // Escapes for a single-quoted JS string literal, backslashes first, so the backslashes
        // added before quotes are not doubled again. For example, it's becomes it\'s.
        languageOnMain(page.await(), nameOrAlias.replace("\\", "\\\\").replace("'", "\\'"))
    }

    /**
     * JSONObject.quote gives a double-quoted JS string literal, with quotes, backslashes and
     * newlines in the code escaped.
     */
    internal suspend fun executeJsAuto(webView: WebView, code: String): Result<AutoJsResult> =
        evaluateAutoJs(webView, "highlightAuto(${JSONObject.quote(code)})")

    /** Releases the WebView. Call on the main thread; the engine can't be used afterwards. */
    fun destroy() {
        // Cancelling first stops a page load that is still pending from resuming with a destroyed
        // view.
        scope.cancel()
        webView?.destroy()
        webView = null
    }

    /** The language id that [language], an id or an alias, stands for. */
    private fun languageId(language: String) = GeneratedLanguages.ALIASES[language] ?: language

    private fun highlightScript(code: String, languageId: String) =
        "highlightCode(${JSONObject.quote(code)}, ${JSONObject.quote(languageId)})"

    /** Runs [block] on the main thread, returning a thrown [HighlightException] as a failure. */
    private suspend fun <T> onMain(block: suspend CoroutineScope.() -> Result<T>): Result<T> =
        try {
            // Only HighlightException becomes a failure; any other exception, cancellation
            // included, propagates.
            withContext(Dispatchers.Main) { block() }
        } catch (e: HighlightException) {
            Result.failure(e)
        }

    @SuppressLint("SetJavaScriptEnabled")
    private suspend fun loadPage(): WebView = suspendCancellableCoroutine { continuation ->
        val view = WebView(appContext)
        // Kept so that destroy can release the view even before the page has finished loading.
        webView = view
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // A continuation may be resumed only once, and onPageFinished can fire again, so
                // later calls are ignored.
                if (continuation.isActive) continuation.resume(view)
            }
        }
        view.loadUrl(BRIDGE_PAGE_URL)
    }
}
