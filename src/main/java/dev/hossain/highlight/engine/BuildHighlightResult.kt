package dev.hossain.highlight.engine

import androidx.compose.ui.graphics.Color
import dev.hossain.highlight.engine.internal.HtmlToAnnotatedString
import kotlin.time.TimeSource

/**
 * Parse HTML + theme cache, return [HighlightResult] with stage timings. Pure helper.
 *
 * @param language Language slug baked into the result.
 */
internal fun buildHighlightResult(
    theme: HighlightTheme,
    htmlResult: HtmlHighlightResult,
    totalStart: TimeSource.Monotonic.ValueTimeMark,
    language: String,
): Result<HighlightResult> {
    // Build color map from theme
    val (colorMap, themeParseDuration) = theme.timedColorMap()

    // Parse HTML to AnnotatedString using the theme's color map
    val converted = HtmlToAnnotatedString.convertTimed(htmlResult.html, colorMap)

    // Total time is taken after the HTML parse so it covers every stage, but before the span count
    // and result building, which are not timed.
    val totalDuration = totalStart.elapsedNow()

    // Span count: subtract 1 for the hljs base style span, which is only present for
    // non-blank HTML when the theme's hljs style has a specified color.
    val hasBaseStyle = htmlResult.html.isNotBlank() && colorMap["hljs"]?.color?.let { it != Color.Unspecified } == true
    // For example, 12 span styles with a colored base style give 11 token spans; blank HTML or an
    // unspecified hljs color keeps all 12.
    val spanCount =
        converted.annotated.spanStyles.size - if (hasBaseStyle) 1 else 0

    // This path always returns success; failures from theme or parsing calls propagate as
    // exceptions to the caller's error handling.
    return Result.success(
        HighlightResult(
            annotated = converted.annotated,
            spanCount = spanCount,
            language = language,
            processingTimeMs = totalDuration.inWholeMilliseconds,
            timings = HighlightTimings(
                jsBridgeDuration = htmlResult.jsBridgeDuration,
                jsonUnescapeDuration = htmlResult.jsonUnescapeDuration,
                htmlParseDuration = converted.htmlParseDuration,
                tokenExtractionDuration = themeParseDuration,
                totalDuration = totalDuration,
            ),
        ),
    )
}
