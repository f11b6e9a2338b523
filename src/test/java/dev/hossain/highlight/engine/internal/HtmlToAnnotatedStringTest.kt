/*
 * Checks the conversion of highlight HTML into an AnnotatedString and the error handling around
 * it. The first test runs nested spans, HTML entities and an unmapped class through convertTimed
 * with a fixed class-to-style map. It expects one base span over the whole text plus the inner
 * colours. The second goes through highlightWithErrorHandling with a CSS theme and checks span
 * counts or the failure type.
 */
package dev.hossain.highlight.engine.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.engine.HtmlHighlightResult
import dev.hossain.highlight.engine.colorOf
import dev.hossain.highlight.engine.highlightWithErrorHandling
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HtmlToAnnotatedStringTest {
  /**
   * Each class gets its own colour, so every assertion can tell which class styled a character.
   */
  private val base = Color(0xFF111111)
  private val title = Color(0xFF222222)
  private val function = Color(0xFF333333)
  private val string = Color(0xFF444444)
  private val colorMap = mapOf(
    "hljs" to SpanStyle(color = base),
    "hljs-title" to SpanStyle(color = title),
    "hljs-title.function_" to SpanStyle(color = function),
    "hljs-string" to SpanStyle(color = string),
  )

  @Test
  fun nestedSpansAreStyledInnermostLastAndEntitiesDecoded() {
    // The inner span's classes are separated by two spaces yet are expected to match the
    // "hljs-title.function_" key; hljs-unknown has no entry, so "x" keeps only the base colour.
    val html = "<span class=\"hljs-title\">A<span class=\"hljs-title  function_\">go</span></span>(" +
      "<span class=\"hljs-string\">&quot;&lt;b&gt; &amp; &#x27;c&#39; &#8594;&quot;</span>)<span class=\"hljs-unknown\">x</span>"

    val result = HtmlToAnnotatedString.convertTimed(html, colorMap).annotated

    assertEquals("Ago(\"<b> & 'c' →\")x", result.text)
    // The decoded text is 19 characters long, so the base "hljs" span must run from 0 to 19.
    assertEquals(base, result.spanStyles.first().item.color)
    assertEquals(0 to result.length, result.spanStyles.first().let { it.start to it.end })
    assertEquals(title, colorOf(result, "A"))
    assertEquals(function, colorOf(result, "go"))
    assertEquals(string, colorOf(result, "<b>"))
    assertEquals(base, colorOf(result, "x"))
  }

  @Test
  fun blankHtmlHasNoBaseSpanAndBrokenHtmlIsAParseFailure() = runBlocking {
    val theme = HighlightTheme(".hljs{color:#111}.hljs-string{color:#444}")
    // Wraps the HTML in an HtmlHighlightResult with zero durations, so only the theme conversion
    // step is exercised.
    suspend fun highlight(html: String) =
      highlightWithErrorHandling(theme, HtmlHighlightResult(html, Duration.ZERO, Duration.ZERO), TimeSource.Monotonic.markNow(), "x")

    // Blank input gives no spans at all, while one string span gives exactly one; an unclosed span
    // and an unopened closing tag both fail as HtmlParsingFailed instead of being tolerated.
    assertEquals(0, highlight(" ").getOrThrow().spanCount)
    assertEquals(1, highlight("a<span class=\"hljs-string\">b</span>").getOrThrow().spanCount)
    assertTrue(highlight("<span class=\"hljs-string\">b").exceptionOrNull() is HighlightException.HtmlParsingFailed)
    assertTrue(highlight("b</span>").exceptionOrNull() is HighlightException.HtmlParsingFailed)
  }
}
