package dev.hossain.highlight.engine

import androidx.compose.ui.text.AnnotatedString
import kotlin.time.Duration

/**
 * Conversion result together with the time spent parsing the HTML and walking the parsed tree.
 */
public data class TimedConvertResult(
    public val annotated: AnnotatedString,
    /** Time spent parsing the HTML. */
    public val htmlParseDuration: Duration,
    /** Time spent walking the parsed tree to build [annotated]. */
    public val treeWalkDuration: Duration,
)
