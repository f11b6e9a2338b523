/*
 * Draws a code block's header row. Default slot values are recognised by identity against sentinel
 * lambdas, null hides a slot, and any other lambda replaces the default content.
 */
package dev.hossain.highlight.ui.internal

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.hossain.highlight.ui.CodeBlockStyle

// Default slot values of SyntaxHighlightedCode, compared by identity: "draw the default".
internal val defaultLanguageLabelSentinel: @Composable () -> Unit = {}
/**
 * Each sentinel is a distinct object compared with ===, so a caller's own empty lambda counts as
 * custom content and draws nothing, not the default.
 */
internal val defaultActionsSentinel: @Composable RowScope.(onCopyClick: () -> Unit) -> Unit = {}
internal val defaultHeaderSentinel: @Composable (onCopyClick: () -> Unit) -> Unit = {}

/** The language label and actions (by default a copy button); a custom [header] replaces both, `null` hides it. */
@Composable
internal fun CodeBlockHeader(
  language: String,
  style: CodeBlockStyle,
  onCopyClick: () -> Unit,
  languageLabel: (@Composable () -> Unit)?,
  actions: (@Composable RowScope.(onCopyClick: () -> Unit) -> Unit)?,
  header: (@Composable (onCopyClick: () -> Unit) -> Unit)?,
) {
  // A null header hides the whole row, whatever languageLabel and actions are.
  if (header == null) return
  if (header !== defaultHeaderSentinel) {
    header(onCopyClick)
    return
  }
  Row(
    modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A null languageLabel leaves the label out, but the spacer and actions still show.
    if (languageLabel === defaultLanguageLabelSentinel) {
      Text(text = language, style = style.textStyle)
    } else {
      languageLabel?.invoke()
    }
    Spacer(Modifier.weight(1f))
    if (actions === defaultActionsSentinel) {
      TextButton(onClick = onCopyClick) { Text("Copy") }
    } else {
      // Custom actions run with the Row as their RowScope receiver and get the same copy callback
      // as the default button.
      actions?.invoke(this, onCopyClick)
    }
  }
}
