/*
 * Shows which of two start modes the scooter uses and lets the user switch between them. initView
 * marks the active mode with a blue dot based on mApp.deviceInfo; with no device info, both dots
 * keep their layout look. A tap sends the mode to the device, returns the mode's label to the
 * caller under SettingActivity.ACTION_MODE, and leaves the screen.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylario.kcqscooter.R;

public class StartModeActivity extends BaseActivity {
    private RelativeLayout mModeOne;
    private RelativeLayout mModeTwo;
    private ImageView mIvOne;
    private ImageView mIvTwo;

    @Override
    int getContentViewId() {
        return R.layout.activity_start_mode;
    }

    @Override
    void initView() {
        mModeOne = findViewById(R.id.mode_one);
        mModeTwo = findViewById(R.id.mode_two);
        mIvOne = findViewById(R.id.iv_start_mode_one);
        mIvTwo = findViewById(R.id.iv_start_mode_two);
        if (mApp.deviceInfo != null) {
            // True means mode one and false means mode two. onClick sends the same mapping.
            if (mApp.deviceInfo.getSettingInfo().isStartMode()) {
                mIvOne.setBackgroundResource(R.drawable.dot_blue_round);
                mIvTwo.setBackgroundResource(R.drawable.dot_gray_round);
            } else {
                mIvTwo.setBackgroundResource(R.drawable.dot_blue_round);
                mIvOne.setBackgroundResource(R.drawable.dot_gray_round);
            }
        }
    }

    @Override
    void setListener() {
        mModeOne.setOnClickListener(this);
        mModeTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception from the base click handler is swallowed, so the mode is still sent and
        // the result still returned.
        try {
            super.onClick(view);
        } catch (Exception e) {

        }
        String modeStr =null;
            if (view.getId() == R.id.mode_one) {
                modeStr = getResources().getString(R.string.start_mode_one_text);
                mDeviceMgr.setStartMode(true);
            } else if (view.getId() == R.id.mode_two) {
                modeStr = getResources().getString(R.string.start_mode_two_text);
                mDeviceMgr.setStartMode(false);
            }
            Intent intent = new Intent();
            intent.putExtra(SettingActivity.ACTION_MODE, modeStr);
            // The result is set before back(), so the caller receives the chosen label.
            setResult(RESULT_OK, intent);
            back();

    }

}
