package dev.hossain.highlight.engine.internal

/**
 * An element node in the intermediate model.
 *
 * Corresponds to `<tag class="…">children</tag>`.
 * - [className] is a space-separated list of class names (e.g. `"hljs-keyword number"`).
 * - [childNodes] may contain nested [CustomElement]s and [CustomTextNode]s.
 */
internal class CustomElement(
    val tagName: String,
    val className: String,
    val childNodes: List<CustomNode>,
) : CustomNode
