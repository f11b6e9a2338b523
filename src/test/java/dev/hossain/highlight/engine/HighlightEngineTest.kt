/*
 * Robolectric tests that drive HighlightEngine through runOnMainLooper and check the text, span
 * colours, language ids, timings and language lookups.
 */
package dev.hossain.highlight.engine

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import dev.hossain.highlight.runOnMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The colour of the innermost span over the first [token] in [text]. */
fun colorOf(text: AnnotatedString, token: String): Color {
  val start = text.text.indexOf(token)
  // Spans are added outer-first, so the last span covering the token is the innermost one, whose
  // colour is what is shown.
  return text.spanStyles.last { it.start <= start && it.end >= start + token.length }.item.color
}

/**
 * The keyword colour the tests expect under the Tomorrow theme.
 */
val TOMORROW_KEYWORD = Color(0xFF8959A8)
const val KOTLIN_CODE = "fun main() {\n    val greeting = \"Hi\"\n    println(greeting)\n}\n"

@RunWith(RobolectricTestRunner::class)
class HighlightEngineTest {
  private val engine = HighlightEngine(ApplicationProvider.getApplicationContext())
  private val tomorrow = loadAssetTheme(ApplicationProvider.getApplicationContext(), TOMORROW_LIGHT_CSS)

  @After fun destroy() = engine.destroy()

  @Test
  fun highlightStylesTheCodeWithTheThemeAndTimesEachStage() {
    // runOnMainLooper is needed because the WebView's callbacks are only delivered while the main
    // looper is idled.
    val result = runOnMainLooper { engine.highlight(KOTLIN_CODE, "kotlin", tomorrow) }.getOrThrow()

    assertEquals(KOTLIN_CODE, result.annotated.text)
    assertEquals(TOMORROW_KEYWORD, colorOf(result.annotated, "fun"))
    assertEquals(TOMORROW_KEYWORD, colorOf(result.annotated, "val"))
    // The base hljs span covers the whole text and is not counted.
    assertEquals(result.annotated.spanStyles.size - 1, result.spanCount)
    assertEquals("kotlin", result.language)
    with(result.timings) {
      listOf(jsBridgeDuration, jsonUnescapeDuration, htmlParseDuration, tokenExtractionDuration, totalDuration)
        .forEach { assertTrue(it.isPositive()) }
      // processingTimeMs is checked to equal the total duration truncated to whole milliseconds.
      assertEquals(totalDuration.inWholeMilliseconds, result.processingTimeMs)
    }
  }

  @Test
  fun markupAndNonAsciiTextComeBackUnchangedAndAnAliasNamesItsLanguage() {
    // Markup, a raw "&", an already-escaped "&amp;" and non-ASCII text must come back unchanged,
    // so highlight.js's escaping and decodeEntities have to undo each other exactly.
    val code = "<p class=\"a\">Tom & 'Jerry' &amp; ü → 日本</p>"

    val result = runOnMainLooper { engine.highlight(code, "xhtml", tomorrow) }.getOrThrow()

    assertEquals(code, result.annotated.text)
    // "xhtml" is an alias, so the result reports the language id it resolves to.
    assertEquals("xml", result.language)
  }

  @Test
  fun bothThemesStyleOneTextAndNullThemesFallBackToTomorrowAndTomorrowNight() {
    // Null themes make the engine use its built-in Tomorrow and Tomorrow Night themes.
    val result = runOnMainLooper { engine.highlightBothThemes(KOTLIN_CODE, "kotlin", null, null) }.getOrThrow()

    assertEquals(KOTLIN_CODE, result.light.text)
    assertEquals(KOTLIN_CODE, result.dark.text)
    assertEquals(TOMORROW_KEYWORD, colorOf(result.light, "fun"))
    assertEquals(Color(0xFFCC99CC), colorOf(result.dark, "fun"))
  }

  @Test
  fun highlightAutoDetectsTheLanguage() {
    val code = "def greet(name):\n    print(f\"Hello {name}\")\n    return None\n"

    val result = runOnMainLooper { engine.highlightAuto(code, tomorrow) }.getOrThrow()

    assertEquals("python", result.detectedLanguage)
    assertEquals(code, result.annotatedString.text)
    assertTrue(result.spanCount > 0)
  }

  @Test
  fun getLanguageFindsByAliasAndAnswersNullForUnknownOrOddNames() {
    val kotlin = runOnMainLooper { engine.getLanguage("kt") }.getOrThrow()!!

    assertEquals("Kotlin", kotlin.name)
    assertTrue("kts" in kotlin.aliases)
    assertNull(runOnMainLooper { engine.getLanguage("no-such-language") }.getOrThrow())
    // A name containing a quote and a backslash must reach the script escaped, so the lookup
    // succeeds with null instead of failing.
    assertNull(runOnMainLooper { engine.getLanguage("it's a \\ name") }.getOrThrow())
  }
}
