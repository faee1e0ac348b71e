// Stand-in for drake Spannable (served only from JitPack): a text colour span, and replaceSpan, which
// puts the spans a block returns on each match of a text.
package com.drake.spannable.span

import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

class ColorSpan(@ColorInt color: Int) : ForegroundColorSpan(color)
