package dev.hossain.highlight.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightResult
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.ui.internal.CodeBlockHeader
import dev.hossain.highlight.ui.internal.defaultActionsSentinel
import dev.hossain.highlight.ui.internal.defaultHeaderSentinel
import dev.hossain.highlight.ui.internal.defaultLanguageLabelSentinel
import kotlinx.coroutines.launch

/**
 * Composable that renders syntax-highlighted code with optional header, line numbers,
 * horizontal scroll, and copy button.
 *
 * Acts as a convenience wrapper around [CodeBlockHeader] (header),
 * [LocalHighlightTheme] + [rememberHighlightedCode] (highlighting),
 * and a transition stack (Text with [SelectionContainer]).
 *
 * Self-contained:
 * - A crossfade plays between plain -> highlighted states (see [AnimatedContent]).
 * - Line numbers scroll horizontally WITH the code (same [scrollState]).
 * - The default language label is only used when [language] is non-blank.
 * - `previousCode` persisted across config changes (see [rememberSaveable]).
 *
 * @param code The code to render and highlight.
 * @param language The programming language for syntax highlighting.
 * @param modifier Modifier for the outer container.
 * @param theme The theme used for highlighting. Provided by [LocalHighlightTheme].
 * @param style Visual styling including padding and shape.
 * @param showLineNumbers Whether to display line numbers. Default: `false`.
 * @param scrollState Scroll state for horizontal scrolling. Shared between code and line numbers.
 * @param languageLabel Composable slot displaying the language name in the header.
 * @param actions Composable slot for trailing header actions.
 * @param header Composable slot for custom header content.
 * @param onCopyClick Callback invoked when the copy button is tapped. Called with the code.
 *   When null, the code is copied to the clipboard.
 * @param onHighlightComplete Callback invoked when highlighting completes at runtime.
 * @param onError Callback invoked when highlighting fails at runtime.
 * @param placeholder Composable slot shown while highlighting is in progress.
 */
@Composable
public fun SyntaxHighlightedCode(
    code: String,
    language: String,
    modifier: Modifier = Modifier,
    theme: HighlightTheme = LocalHighlightTheme.current,
    style: CodeBlockStyle = CodeBlockStyle.default,
    showLineNumbers: Boolean = false,
    scrollState: ScrollState = rememberScrollState(),
    languageLabel: (@Composable (() -> Unit))? = if (language.isNotBlank()) defaultLanguageLabelSentinel else null,
    actions: (@Composable RowScope.(onCopyClick: () -> Unit) -> Unit)? = defaultActionsSentinel,
    header: (@Composable (onCopyClick: () -> Unit) -> Unit)? = defaultHeaderSentinel,
    onCopyClick: ((code: String) -> Unit)? = null,
    onHighlightComplete: ((result: HighlightResult) -> Unit)? = null,
    onError: ((exception: HighlightException) -> Unit)? = null,
    placeholder: (@Composable (plainCode: String) -> Unit)? = null,
) {
    // Highlight-related theme values
    val bgColor = remember(theme, style) {
        // Color.Unspecified marks a theme without its own background; the style fallback keeps the
        // surface from being drawn with an unspecified color.
        theme.backgroundColor.takeIf { it != Color.Unspecified } ?: style.fallbackBackgroundColor
    }
    val defaultTextColor = remember(theme, style) {
        theme.defaultTextColor.takeIf { it != Color.Unspecified } ?: style.fallbackTextColor
    }
    // Line numbers use the style's color when set, otherwise the theme's default text color
    // (or style fallback) with reduced alpha.
    val lineNumberColor = remember(theme, style) {
        // An explicit style color wins and is used as is; only the fallback path gets 0.4 alpha,
        // so a fully opaque theme text color shows as 40% opacity in the gutter.
        style.lineNumberColor.takeIf { it != Color.Unspecified }
            ?: (theme.defaultTextColor.takeIf { it != Color.Unspecified } ?: style.fallbackTextColor)
                .copy(alpha = 0.4f)
    }
    val codeTextStyle = remember(theme, style) {
        // defaultTextColor is derived from the same theme and style keys, so recomputing on those
        // keys keeps this copy consistent with it.
        style.textStyle.copy(color = defaultTextColor)
    }
    val lineNumTextStyle = remember(theme, style) {
        style.textStyle.copy(color = lineNumberColor)
    }

    // In previews, render plain text without highlighting.
    if (LocalInspectionMode.current) {
        Surface(
            modifier = modifier
                .testTag("syntax-highlighted-code"),
            shape = style.shape,
            color = bgColor,
            contentColor = defaultTextColor,
        ) {
            Text(
                text = code,
                modifier = Modifier.padding(style.padding),
                style = codeTextStyle,
            )
        }
        // Returning here means the header, line numbers and scroll container never appear in
        // previews, whatever the showLineNumbers setting.
        return
    }

    // Wrap onError so highlightFailed is always set, even when the caller omits onError.
    // rememberUpdatedState keeps the wrapper stable when onError changes.
    val latestOnError = rememberUpdatedState(onError)
    // Keyed on code, language and theme so a new input clears the failure flag; otherwise one
    // failed highlight would keep the placeholder hidden for every later input.
    val highlightFailed = remember(code, language, theme) { mutableStateOf(false) }
    // Keyed on the failure state holder, which is recreated with each new input, so the callback
    // always writes to the flag that the current composition reads.
    val handleError: (HighlightException) -> Unit = remember(highlightFailed, latestOnError) {
        { exception ->
            highlightFailed.value = true
            latestOnError.value?.invoke(exception)
        }
    }

    // Highlighted code state -- null while loading.
    val highlightedCodeState = rememberHighlightedCode(
        code = code,
        language = language,
        theme = theme,
        onHighlightComplete = onHighlightComplete,
        onError = handleError,
    )

    // Copy handler -- when onCopyClick is null (zero-arg default) copies to clipboard;
    // when non-null emits the callback to the consumer.
    // Uses [LocalClipboard] via a coroutine scope.
    val clipboard = LocalClipboard.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on code so that a copy always delivers the text currently shown, not the value
    // captured when the lambda was first remembered.
    val onCopyWithContext: () -> Unit = remember(code, onCopyClick, clipboard, coroutineScope) {
        {
            if (onCopyClick != null) {
                onCopyClick(code)
            } else {
                // The clipboard write is a suspend call, so it runs in the composition's scope and
                // is cancelled if this composable leaves the composition.
                coroutineScope.launch { copyCodeToClipboard(clipboard, code) }
            }
        }
    }

    // Styled surface container
    Surface(
        modifier = modifier
            .testTag("syntax-highlighted-code"),
        shape = style.shape,
        color = bgColor,
        contentColor = defaultTextColor,
    ) {
        Column {
            // Header with language label and copy action
            CodeBlockHeader(
                language = language,
                style = style,
                onCopyClick = onCopyWithContext,
                languageLabel = languageLabel,
                actions = actions,
                header = header,
            )

            // Last code seen, kept across configuration changes (e.g. screen rotation).
            var previousCode by rememberSaveable { mutableStateOf(code) }
            // Scroll back to the start when the code changes.
            LaunchedEffect(code) {
                // The check skips the scroll reset on the first launch and after a configuration
                // change, since the saved previousCode already equals code; only a real code
                // change scrolls back to 0.
                if (previousCode != code) {
                    scrollState.scrollTo(0)
                    previousCode = code
                }
            }

            // Shared horizontal scroll container for code (and line numbers when enabled)
            Box(
                Modifier.horizontalScroll(scrollState),
            ) {
                // Null means highlighting has not finished yet or has failed; a non-null result
                // replaces the placeholder path with the crossfade.
                val hasResult = highlightedCodeState.value != null
                // After a failure the highlighted value stays null, so this falls through to
                // AnimatedContent, which renders the plain code instead of leaving the placeholder
                // up indefinitely.
                if (!hasResult && placeholder != null && !highlightFailed.value) {
                    // Wrap in SelectionContainer for consistency with success path
                    SelectionContainer {
                        if (showLineNumbers) {
                            LineNumberedPlaceholder(
                                code = code,
                                lineNumTextStyle = lineNumTextStyle,
                                style = style,
                                placeholder = { placeholder(code) },
                            )
                        } else {
                            Box(
                                modifier = Modifier.padding(style.padding),
                            ) {
                                placeholder(code)
                            }
                        }
                    }
                } else {
                    // Cross-fade between plain and highlighted (fade via AnimatedContent).
                    AnimatedContent(
                        targetState = highlightedCodeState.value,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        label = "syntax-highlight-fade",
                    ) { highlighted ->
                        SelectionContainer {
                            if (showLineNumbers) {
                                LineNumberedCode(
                                    code = code,
                                    highlighted = highlighted,
                                    codeTextStyle = codeTextStyle,
                                    lineNumTextStyle = lineNumTextStyle,
                                    style = style,
                                )
                            } else {
                                Text(
                                    text = highlighted ?: AnnotatedString(code),
                                    modifier = Modifier.padding(style.padding),
                                    style = codeTextStyle,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Fixed spacing between line-number gutter and code content. */
private val LineNumberGutterSpacing = 8.dp

/**
 * Renders line numbers alongside the placeholder content.
 * Mirrors [LineNumberedCode] but shows the [placeholder] slot instead of highlighted text.
 */
@Composable
private fun LineNumberedPlaceholder(
    code: String,
    lineNumTextStyle: TextStyle,
    style: CodeBlockStyle,
    placeholder: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // lines() splits on any line break and keeps a trailing empty line, so the text "a\nb\n"
    // yields 3 numbers, and an empty string still yields 1.
    val lineCount = remember(code) { code.lines().size }
    // Keyed only on the count, so edits that keep the same number of lines reuse the joined
    // string; for example a count of 3 gives the text "1\n2\n3".
    val lineNumberText = remember(lineCount) {
        (1..lineCount).joinToString("\n")
    }

    Row(
        modifier = modifier.padding(style.padding),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = lineNumberText,
            modifier = Modifier.widthIn(min = style.lineNumberWidth),
            textAlign = TextAlign.End,
            style = lineNumTextStyle,
        )
        // This is the same fixed gap as in LineNumberedCode, so the code keeps its horizontal
        // position when the placeholder is swapped for the real content.
        Spacer(Modifier.width(LineNumberGutterSpacing))
        Box(modifier = Modifier) { placeholder() }
    }
}

/**
 * Renders line numbers alongside the code, wrapping the [highlighted] content
 * in a [Row] layout with a right-aligned gutter.
 *
 * Counts the lines of [highlighted]'s text when available,
 * falling back to raw [code] when not (e.g. while highlighting is pending).
 */
@Composable
private fun LineNumberedCode(
    code: String,
    highlighted: AnnotatedString?,
    codeTextStyle: TextStyle,
    lineNumTextStyle: TextStyle,
    style: CodeBlockStyle,
    modifier: Modifier = Modifier,
) {
    // Only the text of the AnnotatedString is needed -- no style inspection.
    val lineCount = remember(highlighted?.text, code) {
        (highlighted?.text ?: code).lines().size
    }
    val lineNumberText = remember(lineCount) {
        (1..lineCount).joinToString("\n")
    }

    Row(
        modifier = modifier.padding(style.padding),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = lineNumberText,
            modifier = Modifier.widthIn(min = style.lineNumberWidth),
            textAlign = TextAlign.End,
            style = lineNumTextStyle,
        )
        Spacer(Modifier.width(LineNumberGutterSpacing))
        // Show highlighted content when available, fall back to raw code.
        if (highlighted != null) {
            Text(text = highlighted, style = codeTextStyle)
        } else {
            Text(text = code, style = codeTextStyle)
        }
    }
}

// ──────────────────────────────────────────────────────────────────────
// @Preview Annotations
// ──────────────────────────────────────────────────────────────────────

@Preview(showBackground = true)
@Composable
private fun SyntaxHighlightedCodeDefaultPreview() {
    SyntaxHighlightedCode(
        code = "fun hello() = println(\"Hello!\")",
        language = "kotlin",
        theme = rememberTomorrowLightTheme(),
    )
}

@Preview(showBackground = true)
@Composable
private fun SyntaxHighlightedCodeLineNumbersPreview() {
    SyntaxHighlightedCode(
        code = "fun hello() = println(\"Hello!\")\nval x = 42\nprintln(x)",
        language = "kotlin",
        theme = rememberTomorrowLightTheme(),
        showLineNumbers = true,
    )
}

@Preview(showBackground = true)
@Composable
private fun SyntaxHighlightedCodeHeaderPreview() {
    SyntaxHighlightedCode(
        code = "fun hello() = println(\"Hello!\")",
        language = "kotlin",
        theme = rememberTomorrowLightTheme(),
    )
}
