/*
 * Launches ExampleActivity under Robolectric and waits up to 60 s for the sample's text node to
 * carry more than one span style, meaning highlighting has finished. It then checks for the
 * language label and the three line numbers.
 */
package dev.hossain.highlight.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {
  @get:Rule val rule = createAndroidComposeRule<ExampleActivity>()

  @Test
  fun showsTheSampleHighlightedWithLineNumbers() {
    rule.waitUntil(60_000) {
      val text = rule.onNodeWithText(ExampleActivity.SAMPLE).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)
      text.orEmpty().any { it.spanStyles.size > 1 }
    }
    rule.onNodeWithText("kotlin").assertExists()
    rule.onNodeWithText("1\n2\n3").assertExists()
  }
}
