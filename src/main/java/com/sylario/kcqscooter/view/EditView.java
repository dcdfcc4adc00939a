/*
 * Builds an input row by inflating a layout into this LinearLayout, then applying the custom icon,
 * hint, inputType, digits and maxLength attributes to the icon and the EditText. After setup,
 * callers reach the EditText only through the text and enable methods.
 */
package com.sylario.kcqscooter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylario.kcqscooter.R;

/**
 * An input row: an icon and an edit box, set up from the icon, hint, inputType, maxLength and
 * digits attributes.
 */
public class EditView extends LinearLayout {

    private Context mContext;
    private ImageView mIvIcon;
    private EditText mEtInput;

    public EditView(Context context) {
        super(context);
        init(context, null);
    }

    public EditView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    private void init(Context context, AttributeSet attr) {
        mContext = context;
        // With this as the root, the inflated children are attached here and the call returns this
        // view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_edit, this);
        mIvIcon = view.findViewById(R.id.iv_icon);
        mEtInput = view.findViewById(R.id.et_input);

        TypedArray typedArray = mContext.obtainStyledAttributes(attr, R.styleable.EditView);
        // A 0 icon means none was set, and the icon is then hidden with GONE, so it takes no
        // space.
        int icon = typedArray.getResourceId(R.styleable.EditView_icon, 0);
        String hint = typedArray.getString(R.styleable.EditView_hint);
        // 0 leaves the input type that the layout gave the box.
        int inputType = typedArray.getInt(R.styleable.EditView_inputType, 0);
        int maxLength = typedArray.getInt(R.styleable.EditView_maxLength, 0);
        String digits = typedArray.getString(R.styleable.EditView_digits);
        typedArray.recycle();

        if (icon != 0) {
            mIvIcon.setImageResource(icon);
        } else {
            mIvIcon.setVisibility(GONE);
        }
        if (hint != null) {
            mEtInput.setHint(hint);
        }
        if (inputType != 0) {
            // Sets the password transformation too.
            mEtInput.setInputType(inputType);
        }
        if (digits != null) {
            // Only the characters in the digits string can be typed.
            mEtInput.setKeyListener(DigitsKeyListener.getInstance(digits));
            if (inputType != 0) {
                // The key listener replaced the type; keep the one asked for.
                mEtInput.setRawInputType(inputType);
            }
        }
        // setFilters replaces any filters from the layout. 0, or a negative value, means no length
        // limit.
        if (maxLength > 0) {
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /** Whether the box can be edited. */
    public void setEnable(boolean enable) {
        mEtInput.setEnabled(enable);
        // The icon is enabled and disabled together with the box.
        mIvIcon.setEnabled(enable);
    }

    public String getText() {
        // Returns the current contents as a plain String without styling.
        return mEtInput.getText().toString();
    }

    public void setText(String text) {
        mEtInput.setText(text);
    }
}
