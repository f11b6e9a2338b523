/*
 * Tests rememberSyntaxHighlightedEditorValue with the Compose clock under manual control. The
 * value comes back plain at once, and edits inside the debounce window produce one highlight of
 * the last text. A further edit keeps the previous spans, moved to the new text. A failing
 * language reports onError and drops the spans.
 */
package dev.hossain.highlight.ui

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightResult
import dev.hossain.highlight.waitUntilIdled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalHighlightApi::class)
@RunWith(RobolectricTestRunner::class)
class RememberSyntaxHighlightedEditorValueTest {
  @get:Rule val rule = createComposeRule()

  @Test
  fun plainAtOnceThenOneHighlightOfTheLastEditAndPlainAgainForAFailingLanguage() {
    var value by mutableStateOf(TextFieldValue("val a", TextRange(5)))
    var language by mutableStateOf("kotlin")
    var shown = TextFieldValue()
    val results = mutableListOf<HighlightResult>()
    var error: HighlightException? = null
    // Types [text], then gives a highlight a second to run while only one frame and 20 ms pass.
    fun edit(text: String) {
      value = TextFieldValue(text, TextRange(text.length))
      // Applying the snapshot lets the composition see the new value before the frame is advanced.
      Snapshot.sendApplyNotifications()
      rule.mainClock.advanceTimeByFrame()
      repeat(20) {
        rule.mainClock.advanceTimeBy(1, ignoreFrameDuration = true)
        // Idling the main looper delivers posted callbacks, and the 50 ms sleep gives work on
        // other threads real time, since the test clock moves only 1 ms per step.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
      }
    }
    // With autoAdvance off, debounce delays do not elapse by themselves, so the test alone decides
    // how much time passes.
    rule.mainClock.autoAdvance = false
    rule.setContent {
      SyntaxHighlightProvider {
        shown = rememberSyntaxHighlightedEditorValue(value, language, onHighlightComplete = { results += it }, onError = { error = it })
      }
    }

    assertEquals(value, shown)
    assertTrue(shown.annotatedString.spanStyles.isEmpty())
    // Edits within the debounce time give one highlight, of the last text.
    edit("val ab")
    edit("val abc = 1")
    rule.mainClock.autoAdvance = true
    rule.waitUntilIdled { shown.annotatedString.spanStyles.isNotEmpty() }

    // A single result shows that the intermediate "val ab" was never highlighted.
    assertEquals(listOf("val abc = 1"), results.map { it.annotated.text })
    assertEquals(value.text, shown.text)
    assertEquals(value.selection, shown.selection)

    // An edit keeps the old spans, re-aligned, until the next highlight.
    rule.mainClock.autoAdvance = false
    edit("val abcd = 1")
    assertEquals(value.text, shown.text)
    // The span count still matches the last result, so the old spans were carried over to the
    // already changed text rather than cleared.
    assertEquals(results.last().annotated.spanStyles.size, shown.annotatedString.spanStyles.size)

    rule.mainClock.autoAdvance = true
    language = "no-such-language"
    rule.waitUntilIdled { error != null }

    // After a failure the spans are removed instead of the previous ones being kept.
    assertTrue(shown.annotatedString.spanStyles.isEmpty())
  }
}
