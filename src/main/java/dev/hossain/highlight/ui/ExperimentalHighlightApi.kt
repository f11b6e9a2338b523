package dev.hossain.highlight.ui

/** Marks API that may still change; using it needs an explicit opt-in. */
@RequiresOptIn(message = "This highlight API is experimental and may change.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
public annotation class ExperimentalHighlightApi
