/*
 * Builds a SpannableStringBuilder of the whole text. For each SpanInfo it searches the text for
 * that SpanInfo's substring and applies a size span and a colour span to each match it finds.
 * Spans from different SpanInfo entries can overlap; both are applied.
 */
package com.sylario.kcqscooter.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * Styles parts of a text: each SpanInfo gives a substring, the text size in pixels and the colour
 * for it.
 */
public class TextColorSizeHelper {

    public static class SpanInfo {
        private final String mText;
        private final int mSizePx;
        private final int mColor;
        private final boolean mIsAll;

        /**
         * @param isAll true styles every occurrence of text, false only the first one
         */
        public SpanInfo(String text, int sizePx, int color, boolean isAll) {
            mText = text;
            mSizePx = sizePx;
            mColor = color;
            mIsAll = isAll;
        }
    }

    public static SpannableStringBuilder getTextSpan(Context context, String text, List<SpanInfo> spanInfos) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (spanInfos == null) {
            return builder;
        }
        for (SpanInfo info : spanInfos) {
            // An empty substring would match at every index without the search ever moving
            // forward, so it is skipped.
            if (info.mText == null || info.mText.isEmpty()) {
                continue;
            }
            int start = text.indexOf(info.mText);
            // Example: in "Speed 25 km/h, max 25", the substring "25" with isAll true styles
            // ranges 6 to 8 and 19 to 21; with false it styles only 6 to 8.
            while (start >= 0) {
                int end = start + info.mText.length();
                builder.setSpan(new AbsoluteSizeSpan(info.mSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(info.mColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!info.mIsAll) {
                    break;
                }
                // The search resumes at the end of the match, so matches never overlap: "aa" in
                // "aaa" styles only 0 to 2.
                start = text.indexOf(info.mText, end);
            }
        }
        return builder;
    }
}
