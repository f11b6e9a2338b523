package dev.hossain.highlight.engine

import androidx.compose.ui.text.AnnotatedString
import kotlin.time.Duration

/**
 * Light and dark [AnnotatedString] outputs of a single conversion, together with the time spent
 * parsing the HTML ([htmlParseDuration]) and walking the parsed tree ([treeWalkDuration]).
 */
data class TimedConvertBothResult(
  val light: AnnotatedString,
  val dark: AnnotatedString,
  val htmlParseDuration: Duration,
  val treeWalkDuration: Duration,
)
