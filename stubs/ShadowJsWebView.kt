// Stand-in for the test host, not the library's code. Robolectric's WebView runs no JavaScript
// and never calls evaluateJavascript's callback; this shadow of android.webkit.WebView runs the
// scripts of a page loaded from the assets in GraalJS, tells the WebViewClient that the page
// finished, and hands each evaluateJavascript callback the JSON encoding of the script's value
// ("null" for null, undefined or a thrown error) on the main looper, as a real WebView does.
package stubs

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.Engine
import org.graalvm.polyglot.PolyglotException
import org.graalvm.polyglot.Source
import org.graalvm.polyglot.Value
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowJsWebView : ShadowWebView() {
  @RealObject private lateinit var webView: WebView
  private var js: Context? = null
  private var evaluate: Value? = null

  @Implementation
  override fun loadUrl(url: String) {
    super.loadUrl(url)
    val path = url.removePrefix(ASSET_URL)
    val dir = path.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
    val context = Context.newBuilder("js").engine(engine).build()
    for (script in SCRIPT_REGEX.findAll(read(path))) {
      val src = script.groupValues[1]
      val code = if (src.isEmpty()) script.groupValues[2] else read(dir + src)
      context.eval(Source.newBuilder("js", code, src.ifEmpty { "inline.js" }).build())
    }
    evaluate = context.eval("js", "(function (s) { var v = (0, eval)(s); return v == null ? 'null' : JSON.stringify(v); })")
    js = context
    Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(webView, url) }
  }

  @Implementation
  override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
    val result =
      try {
        evaluate?.execute(script)?.asString() ?: "null"
      } catch (e: PolyglotException) {
        "null"
      }
    Handler(Looper.getMainLooper()).post { callback?.onReceiveValue(result) }
  }

  @Implementation
  override fun destroy() {
    super.destroy()
    js?.close()
    js = null
    evaluate = null
  }

  private fun read(asset: String): String =
    webView.context.assets.open(asset).bufferedReader().use { it.readText() }

  companion object {
    private const val ASSET_URL = "file:///android_asset/"
    private val SCRIPT_REGEX = Regex("<script(?:\\s+src=\"([^\"]+)\")?\\s*>(.*?)</script>", RegexOption.DOT_MATCHES_ALL)

    // One engine for all pages, so that highlight.js is parsed once per test run.
    private val engine: Engine by lazy { Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build() }
  }
}
