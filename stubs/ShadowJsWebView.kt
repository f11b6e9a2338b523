// Stand-in for the test host, not the library: Robolectric's WebView runs no JavaScript, so this
// shadow runs an asset page's scripts in GraalJS and answers evaluateJavascript as a WebView does.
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
    // Only script tags with at most a src attribute are matched, and there is no DOM or CSS,
    // unlike a WebView, which parses the whole page.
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

    private val engine: Engine by lazy { Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build() }
  }
}
