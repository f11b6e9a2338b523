package dev.hossain.highlight.ui.internal

import androidx.compose.ui.text.AnnotatedString

/**
 * Re-aligns the spans of [annotated], highlighted for an older text, to the edited [text]: the edit
 * lies between the texts' common prefix and suffix, and span edges inside it clamp to its new end.
 */
internal fun applySnapshotSpans(annotated: AnnotatedString, text: String): AnnotatedString {
  val old = annotated.text
  val prefix = old.commonPrefixWith(text).length
  // The suffix is capped so it cannot overlap the prefix. For old "aa" and new "aaa", the prefix
  // is 2 and the suffix is capped to min(2, 3) - 2 = 0.
  val suffix = minOf(old.commonSuffixWith(text).length, minOf(old.length, text.length) - prefix)
  val oldEditEnd = old.length - suffix
  val newEditEnd = text.length - suffix
  val delta = text.length - old.length
  fun map(offset: Int): Int = when {
    offset <= prefix -> offset
    // Offsets after the edit shift by the length change. For example, inserting 3 characters moves
    // offset 10 to 13.
    offset >= oldEditEnd -> offset + delta
    else -> minOf(offset, newEditEnd)
  }
  val spans = annotated.spanStyles.mapNotNull { span ->
    // A span that starts where text was inserted moves with the text after it.
    val start = if (span.start >= oldEditEnd) span.start + delta else map(span.start)
    val end = map(span.end)
    // A span that the edit reduced to nothing is dropped.
    if (start < end) span.copy(start = start, end = end) else null
  }
  return AnnotatedString(text, spans)
}
