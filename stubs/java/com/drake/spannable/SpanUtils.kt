// Stand-in for drake Spannable (served only from JitPack): see span/ColorSpan.kt.
package com.drake.spannable

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Each match of [oldValue] gets the span(s) [replacement] returns (one span or a list of spans); a
 * CharSequence returned replaces the match's text. Null leaves the match as it is.
 */
fun CharSequence.replaceSpan(
    oldValue: String,
    ignoreCase: Boolean = false,
    replacement: (MatchResult) -> Any?
): CharSequence {
    if (oldValue.isEmpty()) return this
    val regex = Regex(Regex.escape(oldValue), if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())
    val builder = SpannableStringBuilder(this)
    var shift = 0
    for (match in regex.findAll(this)) {
        val start = match.range.first + shift
        val end = match.range.last + 1 + shift
        when (val r = replacement(match)) {
            null -> Unit
            is CharSequence -> {
                builder.replace(start, end, r)
                shift += r.length - (end - start)
            }
            is List<*> -> r.forEach { span -> builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            is Array<*> -> r.forEach { span -> builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            else -> builder.setSpan(r, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}
