/*
 * Converts highlight.js HTML into styled Compose text in two passes. First, parse turns the
 * regex-matched tags into a tree of CustomElement and CustomTextNode, decoding entities in text
 * and class attributes. Then toAnnotatedString walks that tree, appending the text and adding a
 * span for each element whose classes match the theme's selectors. The timed entry points measure
 * the two passes separately. Span order carries meaning: the base span comes first, and each
 * element's span comes before its children's, so later, inner spans override outer ones.
 */
package dev.hossain.highlight.engine.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import dev.hossain.highlight.engine.TimedConvertBothResult
import dev.hossain.highlight.engine.TimedConvertResult
import kotlin.time.measureTimedValue

/**
 * Turns highlight.js HTML into an [AnnotatedString] styled by a theme's class-to-style map, with a
 * base span in the `hljs` colour over the whole text unless the HTML is blank.
 */
internal object HtmlToAnnotatedString {

    /**
     * Group 1 is "/" only for a closing tag, group 2 is the tag name, and group 3 is the raw
     * attribute text; a "<" not followed by a letter is not a tag and stays in the text.
     */
    private val TAG_REGEX = Regex("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>")
    private val CLASS_REGEX = Regex("class\\s*=\\s*\"([^\"]*)\"")
    /**
     * Only these five named entities and the decimal or hex numeric forms are decoded; any other
     * "&name;" is left as written.
     */
    private val ENTITY_REGEX = Regex("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);")

    fun convertTimed(html: String, colorMap: Map<String, SpanStyle>): TimedConvertResult {
        val (root, htmlParseDuration) = measureTimedValue { parse(html) }
        val (annotated, treeWalkDuration) = measureTimedValue { toAnnotatedString(root, html, colorMap) }
        return TimedConvertResult(annotated, htmlParseDuration, treeWalkDuration)
    }

    fun convertBothThemesTimed(
        html: String,
        lightColorMap: Map<String, SpanStyle>,
        darkColorMap: Map<String, SpanStyle>,
    ): TimedConvertBothResult {
        val (root, htmlParseDuration) = measureTimedValue { parse(html) }
        // The tree is parsed once and walked twice, so both results carry the same text and differ
        // only in their spans.
        val (pair, treeWalkDuration) = measureTimedValue {
            toAnnotatedString(root, html, lightColorMap) to toAnnotatedString(root, html, darkColorMap)
        }
        return TimedConvertBothResult(pair.first, pair.second, htmlParseDuration, treeWalkDuration)
    }

    /** Parses [html] into a root element; a stray or missing closing tag throws. */
    private fun parse(html: String): CustomElement {
        class Open(val tagName: String, val className: String, val childNodes: MutableList<CustomNode>)

        // The bottom frame is a nameless root; each opening tag pushes a frame, and each closing
        // tag pops one into its parent's children.
        val stack = ArrayDeque(listOf(Open("", "", mutableListOf())))
        var index = 0
        // Adds the raw HTML between the last tag's end and end as a decoded text node of the
        // innermost open element; an empty stretch adds nothing.
        fun addText(end: Int) {
            if (end > index) stack.last().childNodes.add(CustomTextNode(decodeEntities(html.substring(index, end))))
        }
        for (tag in TAG_REGEX.findAll(html)) {
            addText(tag.range.first)
            index = tag.range.last + 1
            // Names are lowercased, so "<SPAN>" is closed by "</span>".
            val tagName = tag.groupValues[2].lowercase()
            if (tag.groupValues[1].isEmpty()) {
                val className = CLASS_REGEX.find(tag.groupValues[3])?.groupValues?.get(1).orEmpty()
                stack.addLast(Open(tagName, decodeEntities(className), mutableListOf()))
            } else {
                // Popping before the check means a closing tag with no open element removes the
                // root frame, and the emptied stack fails the require; a name mismatch such as
                // "<span></b>" fails too.
                val open = stack.removeLast()
                require(stack.isNotEmpty() && open.tagName == tagName) { "Unexpected </$tagName> at ${tag.range.first}" }
                stack.last().childNodes.add(CustomElement(open.tagName, open.className, open.childNodes))
            }
        }
        // Text after the last tag still belongs to the root.
        addText(html.length)
        require(stack.size == 1) { "Unclosed <${stack.last().tagName}>" }
        return CustomElement("", "", stack.single().childNodes)
    }

    private fun decodeEntities(text: String): String =
        if ('&' !in text) text else ENTITY_REGEX.replace(text) { match ->
            when (val entity = match.groupValues[1]) {
                "amp" -> "&"
                "lt" -> "<"
                "gt" -> ">"
                "quot" -> "\""
                "apos" -> "'"
                else -> {
                    // For example, "#x41" is hex, so "41" is read in base 16 as 65 and gives "A";
                    // "#65" drops only the "#" and is read in base 10, giving the same result.
                    val hex = entity[1] == 'x' || entity[1] == 'X'
                    String(Character.toChars(entity.substring(if (hex) 2 else 1).toInt(if (hex) 16 else 10)))
                }
            }
        }

    private fun toAnnotatedString(root: CustomElement, html: String, colorMap: Map<String, SpanStyle>): AnnotatedString {
        val text = StringBuilder()
        val spans = mutableListOf<AnnotatedString.Range<SpanStyle>>()
        val baseColor = colorMap["hljs"]?.color ?: Color.Unspecified
        // A blank HTML input, or a theme without an hljs colour, gets no base span.
        val hasBaseSpan = html.isNotBlank() && baseColor != Color.Unspecified
        // The base span's end is set once the text is known.
        if (hasBaseSpan) spans.add(AnnotatedString.Range(SpanStyle(color = baseColor), 0, 0))
        // Each selector key is split into its classes once per walk; for example,
        // "hljs-title.function_" becomes ["hljs-title", "function_"].
        val selectors = colorMap.keys.filter { it != "hljs" }.associateWith { it.split('.') }
        val styleCache = HashMap<String, SpanStyle?>()

        fun walk(node: CustomNode) {
            when (node) {
                is CustomTextNode -> text.append(node.wholeText)
                is CustomElement -> {
                    // The cache is keyed by the whole class attribute string; the root's empty
                    // class name gets no style and so no span.
                    val style = styleCache.getOrPut(node.className) { styleFor(node.className, selectors, colorMap) }
                    // Added before the children so that an inner token's span comes later and wins.
                    val spanIndex = spans.size
                    val start = text.length
                    // An element with no text still adds a span, with start equal to end.
                    if (style != null) spans.add(AnnotatedString.Range(style, start, start))
                    node.childNodes.forEach(::walk)
                    if (style != null) spans[spanIndex] = AnnotatedString.Range(style, start, text.length)
                }
            }
        }
        walk(root)
        // The placeholder added at index 0 now spans the full text.
        if (hasBaseSpan) spans[0] = AnnotatedString.Range(SpanStyle(color = baseColor), 0, text.length)
        return AnnotatedString(text.toString(), spans)
    }

    /**
     * Merges the styles of every selector whose classes the element all carries, simple selectors
     * first so that compound ones such as `hljs-title.function_` win.
     */
    private fun styleFor(
        className: String,
        selectors: Map<String, List<String>>,
        colorMap: Map<String, SpanStyle>,
    ): SpanStyle? {
        // For example, "hljs-title function_" matches both "hljs-title" (one part) and
        // "hljs-title.function_" (two parts). Sorting by part count applies the compound selector
        // last, so its colour wins. The result is null when no selector matches.
        val classes = className.split(HtmlParserConstants.WHITESPACE_REGEX).filter { it.isNotEmpty() }.toSet()
        if (classes.isEmpty()) return null
        return selectors.entries
            .filter { (_, parts) -> classes.containsAll(parts) }
            .sortedBy { (_, parts) -> parts.size }
            .map { (key, _) -> colorMap.getValue(key) }
            .reduceOrNull(SpanStyle::merge)
    }
}
