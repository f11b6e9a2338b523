/*
 * Tests applySnapshotSpans, which moves the spans of an earlier highlight onto edited text. Spans
 * before an edit stay in place, spans after it shift by the change in length, and spans inside
 * deleted text are dropped or clipped. spansFor also checks that the result's text is exactly the
 * new text.
 */
package dev.hossain.highlight.ui.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import org.junit.Assert.assertEquals
import org.junit.Test

class ApplySnapshotSpansTest {
  private val keyword = SpanStyle(color = Color.Magenta)
  private val number = SpanStyle(color = Color.Red)

  // "val" and "1" styled.
  private val highlighted = AnnotatedString(
    "val a = 1",
    listOf(AnnotatedString.Range(keyword, 0, 3), AnnotatedString.Range(number, 8, 9)),
  )

  private fun spansFor(text: String) =
    applySnapshotSpans(highlighted, text).let { result ->
      assertEquals(text, result.text)
      result.spanStyles.map { Triple(it.item, it.start, it.end) }
    }

  @Test
  fun spansAfterAnEditMoveByTheChangeAndSpansBeforeItStay() {
    // Inserting "bc" adds 2, so the number span 8..9 becomes 10..11; deleting "a " removes 2,
    // giving 6..7.
    assertEquals(listOf(Triple(keyword, 0, 3), Triple(number, 10, 11)), spansFor("val abc = 1"))
    assertEquals(listOf(Triple(keyword, 0, 3), Triple(number, 6, 7)), spansFor("val = 1"))
    // Text typed at the start pushes every span; text typed at the end extends none.
    assertEquals(listOf(Triple(keyword, 2, 5), Triple(number, 10, 11)), spansFor("# val a = 1"))
    assertEquals(listOf(Triple(keyword, 0, 3), Triple(number, 8, 9)), spansFor("val a = 1 + 2"))
  }

  @Test
  fun spansOfDeletedTextGoAndNoneReachesPastTheEnd() {
    assertEquals(listOf(Triple(keyword, 0, 3)), spansFor("val a"))
    // "va" clips the keyword span from 0..3 to 0..2, and the number span, now past the end, is
    // dropped.
    assertEquals(listOf(Triple(keyword, 0, 2)), spansFor("va"))
    assertEquals(emptyList<Triple<SpanStyle, Int, Int>>(), spansFor(""))
  }
}
