package com.sylario.kcqscooter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The agreement page's message text (AgreeActivity holds one; its page shows the html instead).
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
