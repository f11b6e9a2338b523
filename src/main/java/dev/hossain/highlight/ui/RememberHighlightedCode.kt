package dev.hossain.highlight.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.AnnotatedString
import dev.hossain.highlight.engine.HighlightException
import dev.hossain.highlight.engine.HighlightResult
import dev.hossain.highlight.engine.HighlightTheme
import dev.hossain.highlight.engine.ThemedHighlightResult

/**
 * Highlights [code] written in the specified [language] and remembers the result using the given
 * [theme] (or [LocalHighlightTheme] if [theme] is not supplied).
 *
 * The returned [State] is `null` until highlighting completes.
 *
 * @param code Raw source text to highlight.
 * @param language Language name (for example `"kotlin"`).
 * @param theme Optional explicit theme for this call.
 * @param onHighlightComplete Optional callback invoked with the final [HighlightResult].
 * @param onError Optional callback invoked when highlighting fails.
 * @return A [State] holding the highlighted [AnnotatedString], or `null` while loading.
 */
@Composable
public fun rememberHighlightedCode(
    code: String,
    language: String,
    theme: HighlightTheme? = LocalHighlightTheme.current,
    onHighlightComplete: ((HighlightResult) -> Unit)? = null,
    onError: ((HighlightException) -> Unit)? = null,
): State<AnnotatedString?> {
    // Preview / layout-inspector path: return placeholder text
    if (LocalInspectionMode.current) {
        // In inspection mode no engine runs; the unstyled code is shown right away, and the holder
        // is rebuilt only when the code changes.
        return remember(code) { mutableStateOf(AnnotatedString(code)) }
    }

    val engine = rememberHighlightEngine()
    // Keyed on the effect's inputs so a new input set gets its own holder, which starts at `null`.
    val highlighted = remember(code, language, theme) { mutableStateOf<AnnotatedString?>(null) }
    // rememberUpdatedState lets the running effect call the newest callback lambdas without
    // restarting highlighting when only the callbacks change between recompositions.
    val callbackState = rememberUpdatedState(onHighlightComplete)
    val errorCallbackState = rememberUpdatedState(onError)

    // Keyed on the same inputs as the remembered state, so a change to code, language or theme
    // cancels the previous highlight job and starts a new one that writes into a fresh state
    // holder.
    LaunchedEffect(code, language, theme) {
        // Clears any earlier result so callers see `null` (loading) instead of output for the
        // previous input while the new highlight runs.
        highlighted.value = null
        engine.highlight(code, language, theme).fold(
            onSuccess = { result ->
                highlighted.value = result.annotated
                callbackState.value?.invoke(result)
            },
            onFailure = { throwable ->
                (throwable as? HighlightException)?.let { highlightException ->
                    errorCallbackState.value?.invoke(highlightException)
                }
            },
        )
    }

    return highlighted
}

/**
 * Highlights [code] using both [lightTheme] and [darkTheme] and returns the result as a [State]
 * of [ThemedHighlightResult?].
 *
 * Use this when adaptive light/dark code colors are required.
 *
 * If [lightTheme] or [darkTheme] are not supplied explicitly, the composition-local themes
 * ([LocalLightHighlightTheme] / [LocalDarkHighlightTheme]) are used as defaults.
 *
 * @param code Raw source text to highlight.
 * @param language Language name (for example `"kotlin"`).
 * @param lightTheme Optional explicit light theme override.
 * @param darkTheme Optional explicit dark theme override.
 * @param onHighlightComplete Optional callback invoked with the [ThemedHighlightResult] once done.
 * @param onError Optional callback invoked when highlighting fails.
 * @return A [State] holding the [ThemedHighlightResult], or `null` while loading.
 */
@Composable
public fun rememberHighlightedCodeBothThemes(
    code: String,
    language: String,
    lightTheme: HighlightTheme? = LocalLightHighlightTheme.current,
    darkTheme: HighlightTheme? = LocalDarkHighlightTheme.current,
    onHighlightComplete: ((ThemedHighlightResult) -> Unit)? = null,
    onError: ((HighlightException) -> Unit)? = null,
): State<ThemedHighlightResult?> {
    if (LocalInspectionMode.current) {
        // Previews get a permanently `null` result, so callers must render their loading path in
        // previews.
        return remember { mutableStateOf(null) }
    }

    val engine = rememberHighlightEngine()
    val highlighted =
        remember(code, language, lightTheme, darkTheme) { mutableStateOf<ThemedHighlightResult?>(null) }
    val callbackState = rememberUpdatedState(onHighlightComplete)
    val errorCallbackState = rememberUpdatedState(onError)

    // Either theme changing restarts the job, because one result carries both light and dark
    // output.
    LaunchedEffect(code, language, lightTheme, darkTheme) {
        highlighted.value = null
        engine.highlightBothThemes(code, language, lightTheme, darkTheme).fold(
            onSuccess = { result ->
                highlighted.value = result
                callbackState.value?.invoke(result)
            },
            onFailure = { throwable ->
                (throwable as? HighlightException)?.let { highlightException ->
                    errorCallbackState.value?.invoke(highlightException)
                }
            },
        )
    }

    return highlighted
}
