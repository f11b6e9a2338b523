/*
 * Shows the SAMPLE Kotlin snippet, with line numbers, in a SyntaxHighlightedCode block inside a
 * SyntaxHighlightProvider; ExampleActivityTest drives this screen.
 */
package dev.hossain.highlight.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dev.hossain.highlight.ui.SyntaxHighlightProvider
import dev.hossain.highlight.ui.SyntaxHighlightedCode

/** The library's example: Kotlin code in a highlighted code block, with line numbers. */
class ExampleActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      SyntaxHighlightProvider {
        SyntaxHighlightedCode(code = SAMPLE, language = "kotlin", showLineNumbers = true)
      }
    }
  }

  companion object {
    /**
     * The two \n breaks make three lines, which the test expects as the line numbers 1 to 3; the
     * escaped dollar keeps the template as literal text.
     */
    const val SAMPLE = "data class User(val name: String)\n\nfun greet(user: User) = println(\"Hello, \${user.name}!\")"
  }
}
