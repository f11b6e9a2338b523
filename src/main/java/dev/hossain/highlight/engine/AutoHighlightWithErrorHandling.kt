/*
 * Runs buildAutoHighlightResult inside withHtmlParsingErrorHandling and returns that wrapper's
 * Result, passing the theme, the auto-detect JavaScript result and the start mark through
 * unchanged.
 */
package dev.hossain.highlight.engine

import dev.hossain.highlight.engine.internal.withHtmlParsingErrorHandling
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope

/** Wrap [buildAutoHighlightResult] with HTML parsing error handling. */
internal suspend fun CoroutineScope.autoHighlightWithErrorHandling(
    theme: HighlightTheme,
    jsResult: AutoJsResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
): Result<AutoHighlightResult> =
    withHtmlParsingErrorHandling {
        buildAutoHighlightResult(theme, jsResult, totalStart)
    }
