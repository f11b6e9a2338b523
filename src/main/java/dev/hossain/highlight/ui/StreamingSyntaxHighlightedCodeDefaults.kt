package dev.hossain.highlight.ui

/** Defaults used by [StreamingSyntaxHighlightedCode]. */
@ExperimentalHighlightApi
public object StreamingSyntaxHighlightedCodeDefaults {
  /** The default maximum highlighting cadence exposed by [StreamingSyntaxHighlightedCode]. */
  public const val MIN_THROTTLE_MS: Long = 150L

  /** The default debounce before a completed response is highlighted. */
  public const val DEBOUNCE_MS: Long = 200L
}
