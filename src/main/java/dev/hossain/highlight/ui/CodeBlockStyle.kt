/*
 * Holds the look of a code block (text style, padding, shape, line-number width and colour, and
 * fallback colours) as an immutable data class whose every field has a default.
 */
package dev.hossain.highlight.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Look of a [SyntaxHighlightedCode] block; the fallback colours stand in for the theme's missing ones. */
@Immutable
public data class CodeBlockStyle(
  val textStyle: TextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp),
  val padding: PaddingValues = PaddingValues(12.dp),
  val shape: Shape = RoundedCornerShape(8.dp),
  val lineNumberWidth: Dp = 24.dp,
  val lineNumberColor: Color = Color.Unspecified,
  val fallbackBackgroundColor: Color = Color(0xFFF6F8FA),
  val fallbackTextColor: Color = Color(0xFF24292E),
) {
  /**
   * default is a single shared instance, equal to CodeBlockStyle() by data-class equality, so
   * comparing a style with it tells whether any field was changed.
   */
  public companion object {
    /** The default style. */
    public val default: CodeBlockStyle = CodeBlockStyle()
  }
}
