/*
 * Checks HighlightTheme's CSS parsing against a small inline theme.
 */
package dev.hossain.highlight.engine

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class HighlightThemeTest {
  /**
   * The CSS mixes a comment, an element-qualified selector, a selector list with a compound entry,
   * a numeric font-weight, a descendant selector and a declaration with no text style.
   */
  private val theme = HighlightTheme(
    "/* Theme: sample */pre code.hljs{display:block}.hljs{color:#4d4d4c;background:#fff}" +
      ".hljs-title,.hljs-title.function_{color:#4271ae}.hljs-strong{font-weight:700}" +
      ".hljs-emphasis{font-style:italic}.hljs-meta .hljs-keyword{color:#a3685a}.hljs-operator{opacity:.7}",
  )

  @Test
  fun classSelectorsBecomeStylesParsedOnce() {
    val map = theme.timedColorMap().value

    // assertSame shows that the lazy map is built once and then reused.
    assertSame(map, theme.timedColorMap().value)
    // "#fff" is expanded to "ffffff" and read as opaque white.
    assertEquals(Color.White, theme.backgroundColor)
    assertEquals(Color(0xFF4D4D4C), theme.defaultTextColor)
    assertEquals(Color(0xFF4271AE), map.getValue("hljs-title.function_").color)
    // A weight of 700 counts as bold because it is at least 600.
    assertEquals(FontWeight.Bold, map.getValue("hljs-strong").fontWeight)
    assertEquals(FontStyle.Italic, map.getValue("hljs-emphasis").fontStyle)
    // Descendant selectors, element selectors and declarations without a text style are left out.
    assertFalse(map.keys.any { ' ' in it || it.startsWith("pre") || it == "hljs-operator" })
  }
}
