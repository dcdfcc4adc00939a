/*
 * Builds a title bar by inflating the title layout into this RelativeLayout, with a back icon and
 * a title text. The title comes from the MenuItemLayout title_text attribute or from setTitleText.
 */
package com.sylario.kcqscooter.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylario.kcqscooter.R;

public class HeadView extends RelativeLayout {

    private ImageView mIvBack;
    private Context mContext;
    private TextView mTvTitle;

    public HeadView(Context context) {
        super(context);
        init(context, null);
    }

    public HeadView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }


    private void init(Context context, AttributeSet attr) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the layout's children become its children.
        View view = inflater.inflate(R.layout.title, this);
        mIvBack = view.findViewById(R.id.iv_back);
        mTvTitle = view.findViewById(R.id.tv_title);
        TypedArray typedArray = mContext
                .obtainStyledAttributes(attr, R.styleable.MenuItemLayout);

        // Returns null when the attribute is absent, which setTitleText ignores, keeping the
        // layout's default text.
        String titleText = typedArray.getString(R.styleable.MenuItemLayout_title_text);

        setTitleText(titleText);
    }


    public void setTitleText(String title) {
        // A null title is skipped, leaving the current text in place.
        if (title != null) {
            mTvTitle.setText(title);
        }
    }
}
