package dev.hossain.highlight.engine.internal

/**
 * Intermediate node model.
 *
 * Node types:
 *  - [CustomTextNode]  — a run of plain text
 *  - [CustomElement]   — a `<tag class="…">children</tag>` element
 */
internal sealed interface CustomNode
