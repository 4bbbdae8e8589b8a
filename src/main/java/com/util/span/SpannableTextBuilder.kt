/*
 * Builds styled text for one TextView: append records where the newest piece starts, and each
 * style call spans from there to the current end, so a style covers only the latest piece. build
 * writes the text into the view and turns on link movement when any click span was added; without
 * that, click spans don't respond to taps.
 */
package com.util.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece; each style call applies to the piece appended last.
 */
class SpannableTextBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()
    private var start = 0
    private var clickable = false

    fun append(piece: CharSequence): SpannableTextBuilder {
        start = text.length
        text.append(piece)
        return this
    }

    private fun style(span: Any): SpannableTextBuilder {
        // After appending "ab" and then "cde", start is 2, so a color set now spans 2 to 5.
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setColor(color: Int) = style(ForegroundColorSpan(color))

    fun setSize(px: Int) = style(AbsoluteSizeSpan(px))

    fun setClickSpan(span: ClickableSpan): SpannableTextBuilder {
        clickable = true
        return style(span)
    }

    fun build() {
        if (clickable) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        textView.text = text
    }

    fun create() = build()

    companion object {
        fun of(textView: TextView) = SpannableTextBuilder(textView)

        fun from(textView: TextView) = of(textView)
    }
}
