/*
 * Tests the SyntaxHighlightedCode block end to end under Robolectric. The placeholder shows until
 * highlighting completes, after which the shown text has exactly the spans of the reported result.
 * The default Copy button writes the code to the system clipboard. An unknown language reports
 * JsExecutionFailed and leaves the code unstyled, and custom slots replace the label, header and
 * actions.
 */
package dev.hossain.highlight.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import dev.hossain.highlight.waitUntilIdled
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyntaxHighlightedCodeTest {
  @get:Rule val rule = createComposeRule()

  private val code = "val a = 1\nval b = 2\nprintln(a + b)"
  /**
   * The application's real ClipboardManager, so a copy through the default button can be read
   * back, and an empty clip can be checked in the last test.
   */
  private val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!

  /**
   * Sums spans over every AnnotatedString in the node's Text semantics; a node without that
   * property counts 0.
   */
  private fun spansOf(text: String): Int =
    rule.onNodeWithText(text).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)
      .orEmpty().sumOf { it.spanStyles.size }

  @Test
  fun highlightsAfterThePlaceholderAndCopies() {
    var result: HighlightResult? = null
    // The placeholder has been removed by the time the assertions run, so this flag is the only
    // record that it was called.
    var placeholderShown = false
    rule.setContent {
      SyntaxHighlightProvider {
        SyntaxHighlightedCode(
          code = code,
          language = "kotlin",
          onHighlightComplete = { result = it },
          placeholder = { plain ->
            placeholderShown = true
            Text("loading $plain")
          },
        )
      }
    }
    rule.waitUntilIdled { result != null }

    // The placeholder was drawn earlier and must be gone now that the result has arrived.
    assertTrue(placeholderShown)
    rule.onNodeWithText("loading", substring = true).assertDoesNotExist()
    assertEquals(result!!.annotated.spanStyles.size, spansOf(code))
    rule.onNodeWithText("Copy").performClick()
    rule.waitForIdle()
    assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)
  }

  @Test
  fun anUnknownLanguageReportsTheErrorAndShowsThePlainCode() {
    var error: HighlightException? = null
    rule.setContent {
      SyntaxHighlightProvider {
        SyntaxHighlightedCode(code = code, language = "no-such-language", onError = { error = it }, placeholder = { Text("loading") })
      }
    }
    rule.waitUntilIdled { error != null }

    // An unknown language fails while the highlighter script runs, not at the HTML parsing stage.
    assertTrue(error is HighlightException.JsExecutionFailed)
    rule.onNodeWithText("loading").assertDoesNotExist()
    // After the failure, the placeholder is removed and the plain code is shown with no spans.
    assertEquals(0, spansOf(code))
  }

  @Test
  fun customSlotsAreCalledAsGivenAndNullOrBlankOnesDrawNothing() {
    var copied: String? = null
    rule.setContent {
      SyntaxHighlightProvider {
        Column {
          // languageLabel and actions replace the default label and button, and onCopyClick takes
          // over copying, so the clipboard must stay empty.
          SyntaxHighlightedCode(
            code = "a",
            language = "kotlin",
            languageLabel = { Text("Kotlin!") },
            actions = { onCopy -> Text("share", modifier = Modifier.clickable { onCopy() }) },
            onCopyClick = { copied = it },
          )
          SyntaxHighlightedCode(code = "b", language = "kotlin", header = { Text("own header") })
          // A null header draws nothing, so this block shows neither a label nor a copy button.
          SyntaxHighlightedCode(code = "c", language = "kotlin", header = null)
          SyntaxHighlightedCode(code = "d", language = " ")
        }
      }
    }

    rule.onNodeWithText("Kotlin!").assertExists()
    rule.onNodeWithText("own header").assertExists()
    // No default label appears, because every block has its label replaced, its header replaced or
    // removed, or a blank language.
    rule.onNodeWithText("kotlin").assertDoesNotExist()
    // Only the last block draws the default copy button; a blank language gets no label.
    rule.onNodeWithText("Copy").assertExists()
    rule.onNodeWithText(" ").assertDoesNotExist()
    rule.onNodeWithText("share").performClick()
    assertEquals("a", copied)
    // The custom action called onCopy, which passed the code to onCopyClick instead of writing it
    // to the clipboard.
    assertNull(clipboard.primaryClip)
  }
}
