/*
 * Turns auto-detect JavaScript output into an AutoHighlightResult. The theme's color map styles
 * the HTML, and the span count is adjusted for the base span. The JS, theme and parse timings are
 * gathered into one HighlightTimings.
 */
package dev.hossain.highlight.engine

import androidx.compose.ui.graphics.Color
import dev.hossain.highlight.engine.internal.HtmlToAnnotatedString
import kotlin.time.TimeSource

/** Parse auto-detect HTML + theme cache, return [AutoHighlightResult] with stage timings. */
internal fun buildAutoHighlightResult(
    theme: HighlightTheme,
    jsResult: AutoJsResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
): Result<AutoHighlightResult> {
    // The time spent building the color map is reported below as tokenExtractionDuration.
    val (colorMap, themeParseDuration) = theme.timedColorMap()
    val htmlResult = HtmlToAnnotatedString.convertTimed(jsResult.html, colorMap)
    val totalDuration = totalStart.elapsedNow()
    // One span is discounted only for non-blank HTML whose theme gives hljs a specified color; for
    // example, 12 spanStyles become a spanCount of 11, but an Unspecified hljs color keeps 12.
    val hasBaseStyle = jsResult.html.isNotBlank() && colorMap["hljs"]?.color?.let { it != Color.Unspecified } == true
    val spanCount = htmlResult.annotated.spanStyles.size - if (hasBaseStyle) 1 else 0
    return Result.success(
        AutoHighlightResult(
            annotatedString = htmlResult.annotated,
            detectedLanguage = jsResult.detectedLanguage,
            spanCount = spanCount,
            processingTimeMs = totalDuration.inWholeMilliseconds,
            timings = HighlightTimings(
                jsBridgeDuration = jsResult.jsBridgeDuration,
                jsonUnescapeDuration = jsResult.jsonUnescapeDuration,
                htmlParseDuration = htmlResult.htmlParseDuration,
                tokenExtractionDuration = themeParseDuration,
                totalDuration = totalDuration,
            ),
        ),
    )
}
