package dev.hossain.highlight.engine.internal

/**
 * A text node in the intermediate model.
 * [wholeText] is the node's text.
 */
internal class CustomTextNode(
    val wholeText: String,
) : CustomNode
