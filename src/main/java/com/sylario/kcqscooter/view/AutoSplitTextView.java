package com.sylario.kcqscooter.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that breaks its lines where the width ends, character by character, instead of at
 * word boundaries (so long words and mixed scripts fill each line).
 */
public class AutoSplitTextView extends TextView {

    /** The text as set, before the line breaks were added; set from super's constructor too. */
    private CharSequence mRawText;
    private boolean mSplitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mSplitting) {
            mRawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int avail = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (mode != MeasureSpec.UNSPECIFIED && avail > 0 && mRawText != null && !(mRawText instanceof Spanned)) {
            String split = split(mRawText.toString(), avail);
            if (!split.equals(getText().toString())) {
                mSplitting = true;
                setText(split);
                mSplitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String split(String raw, float avail) {
        Paint paint = getPaint();
        StringBuilder sb = new StringBuilder();
        String[] lines = raw.replaceAll("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (paint.measureText(line) <= avail) {
                sb.append(line);
            } else {
                float width = 0;
                for (int j = 0; j < line.length(); j++) {
                    char c = line.charAt(j);
                    width += paint.measureText(String.valueOf(c));
                    if (width > avail && j > 0) {
                        sb.append('\n');
                        width = paint.measureText(String.valueOf(c));
                    }
                    sb.append(c);
                }
            }
            if (i < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
