/*
 * Builds light and dark results from one HTML result by running buildBothThemesResult inside
 * withHtmlParsingErrorHandling; totalStart passes through unchanged, so the total timing also
 * covers earlier stages.
 */
package dev.hossain.highlight.engine

import dev.hossain.highlight.engine.internal.withHtmlParsingErrorHandling
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.bothThemesWithErrorHandling(
    lightTheme: HighlightTheme,
    darkTheme: HighlightTheme,
    htmlResult: HtmlHighlightResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
): Result<ThemedHighlightResult> =
    withHtmlParsingErrorHandling {
        buildBothThemesResult(lightTheme, darkTheme, htmlResult, totalStart)
    }
