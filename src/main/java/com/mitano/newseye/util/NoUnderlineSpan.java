/*
 * Extends UnderlineSpan but turns the paint's underline off, not on, for the text it covers.
 */
package com.mitano.newseye.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * <p>去掉链接下划线的 Span</p>
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
