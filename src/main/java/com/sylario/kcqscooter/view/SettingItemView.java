package com.sylario.kcqscooter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylario.kcqscooter.R;

/**
 * One row of the settings pages: an optional left icon, the title, a status dot, a message and on
 * the right an arrow (right_style "right"), a switch image ("side") or nothing ("head").
 * Clicks set with setOnClickListener report this view, so callers match its id.
 */
public class SettingItemView extends RelativeLayout {

    private static final int STYLE_RIGHT = 0;
    private static final int STYLE_SIDE = 1;
    private static final int STYLE_HEAD = 2;

    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvMsg;
    private ImageView mIvNav;
    private ImageView mIvSwitch;
    private ImageView mIvSmallRound;
    private View mLine;

    /** arg1 of the switch messages: 1 taillight, 2 cruise, 3 connect password, 4 unit. */
    private int mTag;
    private boolean mSwitchOn;
    private int mOnImage;
    private int mOffImage;
    private Handler mHandler;

    public SettingItemView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingItemView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    private void init(Context context, AttributeSet attr) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_setting, this);
        mTvTitle = view.findViewById(R.id.item_setting_title);
        mTvMsg = view.findViewById(R.id.item_setting_msg);
        mIvNav = view.findViewById(R.id.item_setting_nav);
        mIvSwitch = view.findViewById(R.id.item_setting_switch);
        mIvSmallRound = view.findViewById(R.id.item_setting_small_round);
        mLine = view.findViewById(R.id.item_setting_line);

        TypedArray typedArray = mContext.obtainStyledAttributes(attr, R.styleable.SettingItemLayout);
        String title = typedArray.getString(R.styleable.SettingItemLayout_setting_title_text);
        int rightStyle = typedArray.getInt(R.styleable.SettingItemLayout_right_style, STYLE_RIGHT);
        boolean showLine = typedArray.getBoolean(R.styleable.SettingItemLayout_isShowLine, true);
        boolean showSmallRound = typedArray.getBoolean(R.styleable.SettingItemLayout_isShowSmallRound, false);
        int imageId = typedArray.getResourceId(R.styleable.SettingItemLayout_imageId, 0);
        mTag = typedArray.getInt(R.styleable.SettingItemLayout_tag, 0);
        typedArray.recycle();

        if (title != null) {
            mTvTitle.setText(title);
        }
        if (imageId != 0) {
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
        }
        mIvNav.setVisibility(rightStyle == STYLE_RIGHT ? VISIBLE : GONE);
        mIvSwitch.setVisibility(rightStyle == STYLE_SIDE ? VISIBLE : GONE);
        mLine.setVisibility(showLine ? VISIBLE : GONE);
        mIvSmallRound.setVisibility(showSmallRound ? VISIBLE : GONE);
    }

    /**
     * Makes the row a switch: a tap flips it and sends what 0 (now on) or what 1 (now off) with
     * arg1 = the row's tag to the handler.
     */
    public void setSwitchOnClickListener(Handler handler, int onImage, int offImage) {
        mHandler = handler;
        mOnImage = onImage;
        mOffImage = offImage;
        showSwitch();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchOn = !mSwitchOn;
                showSwitch();
                if (mHandler != null) {
                    mHandler.obtainMessage(mSwitchOn ? 0 : 1, mTag, 0).sendToTarget();
                }
            }
        };
        mIvSwitch.setOnClickListener(listener);
        super.setOnClickListener(listener);
    }

    /** Sets the switch state without telling the handler. */
    public void setSwitch(boolean on) {
        mSwitchOn = on;
        showSwitch();
    }

    private void showSwitch() {
        int image = mSwitchOn ? mOnImage : mOffImage;
        if (image != 0) {
            mIvSwitch.setImageResource(image);
        }
    }

    public void setMessage(String msg) {
        mTvMsg.setText(msg);
    }

    /** Shows the fault state: the fault text with a red dot, or the normal text with a green dot. */
    public void isFault(boolean fault) {
        mTvMsg.setText(fault ? R.string.fault_text : R.string.normal_text);
        mTvMsg.setTextColor(getResources().getColor(fault ? R.color.red : R.color.green));
        mIvSmallRound.setImageResource(fault ? R.drawable.small_red_round : R.drawable.small_green_round);
        mIvSmallRound.setVisibility(VISIBLE);
    }
}
