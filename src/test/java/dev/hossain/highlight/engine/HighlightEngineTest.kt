package dev.hossain.highlight.engine

import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import dev.hossain.highlight.runOnMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HighlightEngineTest {
  private val engine = HighlightEngine(ApplicationProvider.getApplicationContext())
  private val tomorrow = loadAssetTheme(ApplicationProvider.getApplicationContext(), TOMORROW_LIGHT_CSS)

  @After fun destroy() = engine.destroy()

  private fun colorOf(text: CharSequence, result: HighlightResult): Color? {
    val start = result.annotated.text.indexOf(text.toString())
    return result.annotated.spanStyles.lastOrNull { it.start <= start && it.end >= start + text.length && it.end - it.start < result.annotated.length }?.item?.color
  }

  @Test
  fun highlight() {
    val code = "fun main() {\n    val greeting = \"Hi\"\n    println(greeting)\n}\n"
    val result = runOnMainLooper { engine.highlight(code, "kotlin", tomorrow) }.getOrThrow()
    assertEquals(code, result.annotated.text)
    assertEquals(Color(0xFF8959A8), colorOf("fun", result))
    assertEquals(Color(0xFF8959A8), colorOf("val", result))
    assertEquals(result.annotated.spanStyles.size - 1, result.spanCount)
    assertEquals("kotlin", result.language)
  }

  @Test
  fun unknownLanguage() {
    val result = runOnMainLooper { engine.highlight("x", "no-such-language", tomorrow) }
    assertTrue(result.exceptionOrNull() is HighlightException.JsExecutionFailed)
  }

  @Test
  fun language() {
    val info = runOnMainLooper { engine.getLanguage("kt") }.getOrThrow()!!
    assertEquals("Kotlin", info.name)
    assertNull(runOnMainLooper { engine.getLanguage("no'such\\") }.getOrThrow())
  }

  @Test
  fun auto() {
    val result = runOnMainLooper { engine.highlightAuto("def greet(name):\n    print(f\"Hello {name}\")\n    return None\n") }.getOrThrow()
    assertEquals("python", result.detectedLanguage)
  }
}
