/*
 * Styles one HTML highlight result with both a light and a dark theme through
 * convertBothThemesTimed. It returns both annotated strings with one shared HighlightTimings;
 * unlike the single-theme builders, it computes no span count.
 */
package dev.hossain.highlight.engine

import dev.hossain.highlight.engine.internal.HtmlToAnnotatedString
import kotlin.time.TimeSource

internal fun buildBothThemesResult(
    lightTheme: HighlightTheme,
    darkTheme: HighlightTheme,
    htmlResult: HtmlHighlightResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
): Result<ThemedHighlightResult> {
    val (lightColorMap, lightThemeParseDuration) = lightTheme.timedColorMap()
    val (darkColorMap, darkThemeParseDuration) = darkTheme.timedColorMap()

    val twoThemeResult = HtmlToAnnotatedString.convertBothThemesTimed(
        htmlResult.html,
        lightColorMap,
        darkColorMap,
    )

    // This is read after both color maps and the parse are done, so durationMs runs from the
    // caller's totalStart through all of the work here.
    val totalDuration = totalStart.elapsedNow()

    // tokenExtractionDuration adds the two theme parse times, so 3 ms for light plus 4 ms for dark
    // gives 7 ms.
    return Result.success(
        ThemedHighlightResult(
            light = twoThemeResult.light,
            dark = twoThemeResult.dark,
            durationMs = totalDuration.inWholeMilliseconds,
            timings = HighlightTimings(
                jsBridgeDuration = htmlResult.jsBridgeDuration,
                jsonUnescapeDuration = htmlResult.jsonUnescapeDuration,
                htmlParseDuration = twoThemeResult.htmlParseDuration,
                tokenExtractionDuration = lightThemeParseDuration + darkThemeParseDuration,
                totalDuration = totalDuration,
            ),
        ),
    )
}
