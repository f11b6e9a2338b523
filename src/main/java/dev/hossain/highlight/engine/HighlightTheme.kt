package dev.hossain.highlight.engine

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import kotlin.time.TimedValue
import kotlin.time.measureTimedValue

/** Asset path of the built-in light theme, Tomorrow. */
internal const val TOMORROW_LIGHT_CSS = "highlight/tomorrow.min.css"

/** Asset path of the built-in dark theme, Tomorrow Night. */
internal const val TOMORROW_NIGHT_CSS = "highlight/tomorrow-night.min.css"

/** Reads a highlight.js CSS theme from the app's assets. */
internal fun loadAssetTheme(context: Context, path: String): HighlightTheme =
    HighlightTheme(context.assets.open(path).bufferedReader().use { it.readText() })

/**
 * A highlight.js CSS theme, parsed on first use into a map from class selector to [SpanStyle]; a
 * compound selector such as `.hljs-title.function_` is keyed `"hljs-title.function_"`.
 */
class HighlightTheme(private val css: String) {

    // Parsed on first access only; Kotlin's default lazy is synchronized, so concurrent first
    // reads still parse once.
    private val colorMap: Map<String, SpanStyle> by lazy { parseCss(css) }

    /** Background of the `.hljs` rule, or [Color.Unspecified]. */
    val backgroundColor: Color get() = colorMap["hljs"]?.background ?: Color.Unspecified

    /** Text colour of the `.hljs` rule, or [Color.Unspecified]. */
    val defaultTextColor: Color get() = colorMap["hljs"]?.color ?: Color.Unspecified

    /** The class-to-style map, timed: only the first call pays for parsing the CSS. */
    internal fun timedColorMap(): TimedValue<Map<String, SpanStyle>> = measureTimedValue { colorMap }
}

/**
 * Comments are stripped first so braces inside them can't split a rule. DOT_MATCHES_ALL covers
 * multi-line comments, and the lazy match keeps the text between two comments.
 */
private val COMMENT_REGEX = Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL)
/**
 * A rule is a selector list followed by a brace block that has no nested braces.
 */
private val RULE_REGEX = Regex("([^{}]+)\\{([^}]*)\\}")
/**
 * Accepts only selectors made entirely of class parts, such as ".hljs-title.function_". "pre
 * code.hljs" and ".hljs-meta .hljs-keyword" are rejected.
 */
private val CLASS_SELECTOR_REGEX = Regex("(\\.[\\w-]+)+")

private fun parseCss(css: String): Map<String, SpanStyle> {
    val map = LinkedHashMap<String, SpanStyle>()
    for (rule in RULE_REGEX.findAll(css.replace(COMMENT_REGEX, ""))) {
        val style = parseDeclarations(rule.groupValues[2]) ?: continue
        for (selector in rule.groupValues[1].split(',').map { it.trim() }) {
            if (!CLASS_SELECTOR_REGEX.matches(selector)) continue
            val key = selector.removePrefix(".")
            // A selector that appears in several rules merges them, with later declarations
            // overriding earlier ones.
            map[key] = map[key]?.merge(style) ?: style
        }
    }
    return map
}

/** The declarations that a [SpanStyle] can show, or null when there are none. */
private fun parseDeclarations(block: String): SpanStyle? {
    var style = SpanStyle()
    for (declaration in block.split(';')) {
        // A declaration without a colon gets an empty value and a name that matches no case, so it
        // is ignored.
        val value = declaration.substringAfter(':', "").trim()
        style = when (declaration.substringBefore(':').trim()) {
            "color" -> style.copy(color = parseColor(value))
            "background", "background-color" -> style.copy(background = parseColor(value))
            "font-weight" ->
                if (value == "bold" || (value.toIntOrNull() ?: 0) >= 600) style.copy(fontWeight = FontWeight.Bold) else style
            "font-style" -> if (value == "italic") style.copy(fontStyle = FontStyle.Italic) else style
            "text-decoration" -> if ("underline" in value) style.copy(textDecoration = TextDecoration.Underline) else style
            else -> style
        }
    }
    // Null when nothing usable was found, so a rule like display:block adds no key.
    return style.takeIf { it != SpanStyle() }
}

/** `#rgb` or `#rrggbb`; anything else is [Color.Unspecified]. */
private fun parseColor(value: String): Color {
    val hex = value.removePrefix("#").takeIf { value.startsWith("#") } ?: return Color.Unspecified
    val rgb = when (hex.length) {
        // Each digit is doubled: "fff" becomes "ffffff".
        3 -> hex.map { "$it$it" }.joinToString("")
        6 -> hex
        else -> return Color.Unspecified
    }
    // Alpha is forced opaque, so "4d4d4c" becomes 0xFF4D4D4C. Non-hex digits give null and
    // therefore Unspecified.
    return rgb.toLongOrNull(16)?.let { Color(0xFF000000 or it) } ?: Color.Unspecified
}
