package span

import com.drake.spannable.replaceSpan

/** [text] with each occurrence of [keyword] given the span(s) [spans] returns. */
fun highlight(text: CharSequence, keyword: String, spans: (MatchResult) -> Any?): CharSequence =
    text.replaceSpan(keyword, replacement = spans)
