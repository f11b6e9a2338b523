/*
 * Covers the remember helpers. rememberHighlightedCode gives null until the current code is
 * highlighted, and null again after the code changes. rememberHighlightedCodeBothThemes gives
 * light and dark results with different spans. rememberHighlightEngine shares one engine inside
 * SyntaxHighlightProvider but makes one per call outside it. Each test records values during
 * composition, then waits through waitUntilIdled.
 */
package dev.hossain.highlight.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.junit4.createComposeRule
import dev.hossain.highlight.engine.HighlightEngine
import dev.hossain.highlight.engine.ThemedHighlightResult
import dev.hossain.highlight.ui.internal.LocalHighlightEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import dev.hossain.highlight.waitUntilIdled
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RememberHighlightedCodeTest {
  @get:Rule val rule = createComposeRule()

  @Test
  fun rememberHighlightedCodeIsNullUntilDoneAndStartsAgainOnNewCode() {
    var code by mutableStateOf("val a = 1")
    // Each composition's code and the value it read.
    val seen = mutableListOf<Pair<String, AnnotatedString?>>()
    rule.setContent {
      SyntaxHighlightProvider { seen += code to rememberHighlightedCode(code, "kotlin").value }
    }
    // Waiting for the first result before changing the code means any later null can only belong
    // to the new code.
    rule.waitUntilIdled { seen.last().second != null }
    code = "val b = 2"
    rule.waitUntilIdled { seen.last().second?.text == "val b = 2" }

    // The first composition with each code must read null, so a result for old code is never
    // returned for new code.
    assertNull(seen.first { it.first == "val a = 1" }.second)
    assertNull(seen.first { it.first == "val b = 2" }.second)
    assertTrue(seen.last().second!!.spanStyles.size > 1)
  }

  @Test
  fun rememberHighlightedCodeBothThemesGivesLightAndDark() {
    var result: ThemedHighlightResult? = null
    rule.setContent {
      SyntaxHighlightProvider { result = rememberHighlightedCodeBothThemes("val a = 1", "kotlin").value }
    }
    rule.waitUntilIdled { result != null }

    assertEquals("val a = 1", result!!.light.text)
    // Unequal span lists show that the two themes styled the same text differently.
    assertTrue(result!!.light.spanStyles != result!!.dark.spanStyles)
  }

  @Test
  fun oneEngineIsSharedInsideTheProviderAndEachCallSiteOwnsOneOutside() {
    val inside = mutableListOf<HighlightEngine?>()
    val outside = mutableListOf<HighlightEngine>()
    rule.setContent {
      SyntaxHighlightProvider {
        inside += rememberHighlightEngine()
        inside += rememberHighlightEngine()
        // Inside the provider, the composition local holds the same instance that
        // rememberHighlightEngine returns.
        inside += LocalHighlightEngine.current
      }
      outside += rememberHighlightEngine()
      outside += rememberHighlightEngine()
    }
    rule.waitForIdle()

    assertSame(inside[0], inside[1])
    assertSame(inside[0], inside[2])
    // Outside any provider, each call site owns its own engine, so the two differ.
    assertNotSame(outside[0], outside[1])
  }
}
