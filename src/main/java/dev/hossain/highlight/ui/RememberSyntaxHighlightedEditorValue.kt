package dev.hossain.highlight.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightResult
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.ui.internal.HighlightSnapshot
import dev.hossain.highlight.ui.internal.applySnapshotSpans
import kotlinx.coroutines.delay

/**
 * Returns a [TextFieldValue] whose [TextFieldValue.annotatedString] is syntax-highlighted for
 * the current [value] text.
 *
 * Highlighting is applied asynchronously — the plain text is shown immediately and styled as
 * soon as highlighting completes. No extra state, callbacks, or `remember` blocks are needed.
 * In inspection mode the plain text is returned without highlighting.
 *
 * Spans from the last highlight are aligned with the current [TextFieldValue.text] on each
 * recomposition.
 *
 * @param value The live [TextFieldValue] from the text field.
 * @param language Language key or alias (e.g. `"kotlin"`).
 * @param theme Optional per-call theme override; falls back to [LocalHighlightTheme].
 * @param debounceMs Delay before running highlighting. This is the normal responsiveness knob:
 *   keep it low enough to feel immediate, but high enough to coalesce rapid keystrokes.
 * @param onHighlightComplete Called with the result when highlighting succeeds.
 * @param onError Called when highlighting fails with a [HighlightException].
 */
@ExperimentalHighlightApi
@Composable
public fun rememberSyntaxHighlightedEditorValue(
  value: TextFieldValue,
  language: String,
  theme: HighlightTheme? = LocalHighlightTheme.current,
  debounceMs: Long = 150L,
  onHighlightComplete: ((HighlightResult) -> Unit)? = null,
  onError: ((HighlightException) -> Unit)? = null,
): TextFieldValue {
  if (LocalInspectionMode.current) {
    // Inspection mode never starts the engine.
    return value.copy(annotatedString = AnnotatedString(value.text))
  }

  val engine = rememberHighlightEngine()
  var highlighted by remember { mutableStateOf<HighlightSnapshot?>(null) }
  val debounceMsState = rememberUpdatedState(debounceMs)
  val completeState = rememberUpdatedState(onHighlightComplete)
  val errorState = rememberUpdatedState(onError)

  // Keyed on text, language and theme; any change cancels the pending delay, which coalesces rapid
  // keystrokes into one highlight.
  LaunchedEffect(value.text, language, theme) {
    // Read through updated state, so a new debounce value applies without restarting the effect.
    delay(debounceMsState.value)
    engine
      .highlight(value.text, language, theme)
      .onSuccess { result ->
        highlighted = HighlightSnapshot(result.annotated, language, theme)
        // Callbacks are read from updated state so the latest lambdas run without restarting
        // highlighting.
        completeState.value?.invoke(result)
      }
      .onFailure { cause ->
        highlighted = null
        (cause as? HighlightException)?.let { exception -> errorState.value?.invoke(exception) }
      }
  }

  val text = value.text
  // Spans are shown only when language and theme still match the snapshot, so a switch falls back
  // to plain text rather than stale styling.
  val spanSource = highlighted
  val highlightedText =
    if (
      spanSource != null &&
        spanSource.language == language &&
        spanSource.theme == theme
    ) {
      // When the text was edited after the last highlight, the old spans are re-aligned to the new
      // text instead of waiting for the next pass.
      if (spanSource.annotated.text == text) spanSource.annotated else applySnapshotSpans(spanSource.annotated, text)
    } else {
      AnnotatedString(text)
    }

  return value.copy(annotatedString = highlightedText)
}
