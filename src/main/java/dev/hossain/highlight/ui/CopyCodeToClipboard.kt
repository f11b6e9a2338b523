package dev.hossain.highlight.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/** Puts [code] on the [clipboard] as plain text. */
internal suspend fun copyCodeToClipboard(clipboard: Clipboard, code: String) {
  // "code" is only the clip's label; the text is copied unchanged.
  clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("code", code)))
}
