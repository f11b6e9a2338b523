/*
 * Runs buildHighlightResult for one explicit language inside withHtmlParsingErrorHandling, passing
 * the theme, HTML result, start mark and language slug straight through and returning that
 * wrapper's Result.
 */
package dev.hossain.highlight.engine

import dev.hossain.highlight.engine.internal.withHtmlParsingErrorHandling
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope

/** Wrap [buildHighlightResult] with HTML parsing error handling. */
internal suspend fun CoroutineScope.highlightWithErrorHandling(
    theme: HighlightTheme,
    htmlResult: HtmlHighlightResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
    language: String,
): Result<HighlightResult> =
    withHtmlParsingErrorHandling {
        buildHighlightResult(theme, htmlResult, totalStart, language)
    }
