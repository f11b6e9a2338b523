package dev.hossain.highlight.engine.internal

import org.json.JSONTokener

/**
 * Decodes the JSON encoding that `WebView.evaluateJavascript` gives a script's value: a JSON
 * string literal becomes its text; any other JSON value comes back as JSON text.
 */
internal fun unescapeJsString(rawResult: String): String = JSONTokener(rawResult).nextValue().toString()
