/*
 * Lets the user set the speed limit of each scooter gear, and keeps the three sliders in step with
 * what the device reports. initView reads the gear count and the cached SpeedInfo. showSpeedView
 * then sets the labels, the ranges and the listeners. Releasing a slider sends the new limit
 * through mDeviceMgr, turning mph back into km/h first. Device messages reach onEventMainThread,
 * which rebuilds the view when the unit changes and moves the sliders to the speeds in type 56
 * messages. Two flags link these paths: canWriteSpeed blocks device writes while a message is
 * handled, and isProgress stops message refreshes once the sliders have moved.
 */
package com.sylario.kcqscooter.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.entry.PedestriainInfo;
import com.sylario.kcqscooter.entry.SpeedInfo;
import com.sylario.kcqscooter.utils.ActivityManager;
import com.sylario.kcqscooter.utils.SPUtils;
import com.wm.bluetooth.library.utils.KissLog;
import com.xw.repo.BubbleSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Speed-limit screen for the three gears. Each gear has a BubbleSeekBar whose range comes from the
 * cached SpeedInfo, in km/h or mph by CacheData.unit. Releasing a bar writes the new limit to the
 * device through mDeviceMgr.
 */
public class SpeedSettingActivity extends BaseActivity {

    private static final String TAG = "SpeedSettingActivity";
    /**
     * A snapshot of CacheData's SpeedInfo, taken in initView. A unit-change rebuild in
     * onEventMainThread uses this snapshot, not any SpeedInfo that arrives later through
     * onEventSpeedThread.
     */
    private SpeedInfo cacheSpeedInfo;
    private TextView tvTitle;
    private TextView tvSpeedOneMin;
    private TextView tvSpeedOneMax;
    private TextView tvSpeedTwoMin;
    private TextView tvSpeedTwoMax;
    private TextView tvSpeedThreeMin;
    private TextView tvSpeedThreeMax;
    private LinearLayout ll_speed_3;
    private BubbleSeekBar seekBarSpeed1;
    private BubbleSeekBar seekBarSpeed2;
    private BubbleSeekBar seekBarSpeed3;
    /**
     * Suffix added to every min/max label with no space, for example "19MPH". showSpeedView sets
     * it before initSpeed reads it, and the device info check in onEventMainThread searches the
     * labels for part of it.
     */
    private String unitStr;
    /**
     * Starts true, so the first device info message is checked. A type 56 message sets it to false
     * and each device info message sets it back to true, so a unit check runs only when no 56
     * message came in since the previous device info.
     */
    private Boolean notHaveMsg56 = true;
    /**
     * False only while onEventMainThread runs. Every write-back listener checks it before sending
     * anything to the device.
     */
    private Boolean canWriteSpeed = true;


    @Override
    int getContentViewId() {
        return R.layout.activity_speed_setting;
    }

    @Override
    void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvSpeedOneMin = findViewById(R.id.tv_speed_one_min);
        tvSpeedOneMax = findViewById(R.id.tv_speed_one_max);
        tvSpeedTwoMin = findViewById(R.id.tv_speed_two_min);
        tvSpeedTwoMax = findViewById(R.id.tv_speed_two_max);
        tvSpeedThreeMin = findViewById(R.id.tv_speed_three_min);
        tvSpeedThreeMax = findViewById(R.id.tv_speed_three_max);
        ll_speed_3 = findViewById(R.id.ll_speed_3);
        seekBarSpeed1 = findViewById(R.id.seek_bar_speed_1);
        seekBarSpeed2 = findViewById(R.id.seek_bar_speed_2);
        seekBarSpeed3 = findViewById(R.id.seek_bar_speed_3);
        //记录档位档位
        int gearNum = (int) SPUtils.get(this, "SP_GEAR_TWO_THREE", 3);
        if (gearNum == 2) {
            // INVISIBLE keeps the hidden row's space in the layout, so the other two sliders do
            // not shift.
            seekBarSpeed3.setVisibility(View.INVISIBLE);
            seekBarSpeed3.getConfigBuilder().hideBubble().build();
            ll_speed_3.setVisibility(View.INVISIBLE);
        } else {
            seekBarSpeed3.setVisibility(View.VISIBLE);
            seekBarSpeed3.getConfigBuilder().alwaysShowBubble().build();
            ll_speed_3.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(getString(R.string.advanced_text));
        // May be null. showSpeedView then uses fixed ranges instead.
        cacheSpeedInfo = CacheData.shared().speedInfo;
        showSpeedView(cacheSpeedInfo);
    }

    /**
     * Sets the unit label, the min/max texts and the bar ranges and progress. It then attaches the
     * listeners. It is called again from a device info message when the unit changes.
     */
    private void showSpeedView(SpeedInfo speedInfo) {
        // Any non-zero unit gives the MPH label, but the conversions below run only when unit is
        // exactly 1.
        if (CacheData.shared().unit == 0) {
            unitStr = "KM/H";
        } else {
            unitStr = "MPH";
        }
        if (speedInfo != null) {
            // initSpeed reads unitStr for the labels, so it has to run after unitStr is set above.
            initSpeed(speedInfo);
            KissLog.e(TAG, "一档:" + CacheData.shared().mOneSpeed);
            KissLog.e(TAG, "二档:" + CacheData.shared().mTwoSpeed);
            KissLog.e(TAG, "三档:" + CacheData.shared().mThreeSpeed);
            KissLog.e(TAG, "启动:" + CacheData.shared().mStartSpeed);
            // With unit 1 the km/h limits and the cached speeds go through kmToMph before they
            // reach the slider. For example, a 10 to 30 km/h range becomes 6 to 19 mph, because
            // 6.25 rounds to 6 and 18.75 rounds to 19.
            if (CacheData.shared().unit == 1) {
                if (speedInfo.getOneMinSpeed() == speedInfo.getOneMaxSpeed()) {
                    //解决最大速度和最小速度相等导致控件跳转条目出现偏差
                    seekBarSpeed1.getConfigBuilder().min(kmToMph(speedInfo.getOneMinSpeed()) - 0.1f).max(kmToMph(speedInfo.getOneMaxSpeed()) + 0.1f).progress(kmToMph(CacheData.shared().mOneSpeed)).build();
                    KissLog.e(TAG, "一档1111:" + kmToMph(CacheData.shared().mOneSpeed));
                } else {
                    seekBarSpeed1.getConfigBuilder().min(kmToMph(speedInfo.getOneMinSpeed())).max(kmToMph(speedInfo.getOneMaxSpeed())).progress(kmToMph(CacheData.shared().mOneSpeed)).build();
                }
                // Equal limits such as 25 and 25 km/h give a range of 24.9 to 25.1, so the slider
                // never gets a zero span.
                if (speedInfo.getTwoMinSpeed() == speedInfo.getTwoMaxSpeed()) {
                    seekBarSpeed2.getConfigBuilder().min(kmToMph(speedInfo.getTwoMinSpeed()) - 0.1f).max(kmToMph(speedInfo.getTwoMaxSpeed()) + 0.1f).progress(kmToMph(CacheData.shared().mTwoSpeed)).build();
                } else {
                    seekBarSpeed2.getConfigBuilder().min(kmToMph(speedInfo.getTwoMinSpeed())).max(kmToMph(speedInfo.getTwoMaxSpeed())).progress(kmToMph(CacheData.shared().mTwoSpeed)).build();
                }
                if (speedInfo.getThreeMinSpeed() == speedInfo.getThreeMaxSpeed()) {
                    seekBarSpeed3.getConfigBuilder().min(kmToMph(speedInfo.getThreeMinSpeed()) - 0.1f).max(kmToMph(speedInfo.getThreeMaxSpeed()) + 0.1f).progress(kmToMph(CacheData.shared().mThreeSpeed)).build();
                } else {
                    seekBarSpeed3.getConfigBuilder().min(kmToMph(speedInfo.getThreeMinSpeed())).max(kmToMph(speedInfo.getThreeMaxSpeed())).progress(kmToMph(CacheData.shared().mThreeSpeed)).build();
                }
            } else {
                if (speedInfo.getOneMinSpeed() == speedInfo.getOneMaxSpeed()) {
                    //解决最大速度和最小速度相等导致控件跳转条目出现偏差
                    seekBarSpeed1.getConfigBuilder().min(speedInfo.getOneMinSpeed() - 0.1f).max(speedInfo.getOneMaxSpeed() + 0.1f).progress(CacheData.shared().mOneSpeed).build();
                } else {
                    seekBarSpeed1.getConfigBuilder().min(speedInfo.getOneMinSpeed()).max(speedInfo.getOneMaxSpeed()).progress(CacheData.shared().mOneSpeed).build();
                }
                if (speedInfo.getTwoMinSpeed() == speedInfo.getTwoMaxSpeed()) {
                    seekBarSpeed2.getConfigBuilder().min(speedInfo.getTwoMinSpeed() - 0.1f).max(speedInfo.getTwoMaxSpeed() + 0.1f).progress(CacheData.shared().mTwoSpeed).build();
                } else {
                    seekBarSpeed2.getConfigBuilder().min(speedInfo.getTwoMinSpeed()).max(speedInfo.getTwoMaxSpeed()).progress(CacheData.shared().mTwoSpeed).build();
                }
                if (speedInfo.getThreeMinSpeed() == speedInfo.getThreeMaxSpeed()) {
                    seekBarSpeed3.getConfigBuilder().min(speedInfo.getThreeMinSpeed() - 0.1f).max(speedInfo.getThreeMaxSpeed() + 0.1f).progress(CacheData.shared().mThreeSpeed).build();
                } else {
                    seekBarSpeed3.getConfigBuilder().min(speedInfo.getThreeMinSpeed()).max(speedInfo.getThreeMaxSpeed()).progress(CacheData.shared().mThreeSpeed).build();
                }
            }
        } else {
            // With no SpeedInfo, the sliders get fixed ranges of 0–10, 11–20 and 21–30, each
            // starting at its minimum. The labels are not touched, because initSpeed did nothing.
            seekBarSpeed1.getConfigBuilder().min(0).max(10).progress(0).build();
            seekBarSpeed2.getConfigBuilder().min(11).max(20).progress(11).build();
            seekBarSpeed3.getConfigBuilder().min(21).max(30).progress(21).build();
        }
        // While riding, the sliders start disabled. dispatchTouchEvent sets their state again
        // after each finger lift.
        if (CacheData.shared().isCycling) {
            seekBarSpeed1.setEnabled(false);
            seekBarSpeed2.setEnabled(false);
            seekBarSpeed3.setEnabled(false);
        }
        seekBarSpeed1.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Any progress change sets this, whether it is a user drag or a setProgress from
                // updatePedData, and that pauses the type 56 refresh in onEventMainThread.
                isProgress = true;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                isProgress = true;
                if (canWriteSpeed) {
                    if (CacheData.shared().isCycling) {
                        showToastWarning(R.string.tip_is_cycling_not_setting);
                    } else {
                        // A cached speed of zero is taken to mean no device data yet, so only the
                        // disconnect toast is shown and nothing is sent.
                        if (CacheData.shared().mOneSpeed == 0) {
                            showToastWarning(R.string.show_disconnect);
                        } else {
                            // The same command is sent three times in a row. Gears one and two
                            // share setOneTwoSpeed, so this slider sends its new value together
                            // with gear two's cached value.
                            for (int i = 0; i < 3; i++) {
                                // With unit 1 the slider shows mph, so the value is multiplied by
                                // 1.6 and rounded back to km/h. For example, 12 mph gives 19.2,
                                // which is sent as 19. A round trip can move a value: 25 km/h
                                // shows as 16 mph and is written back as 26.
                                if (CacheData.shared().unit == 1) {
                                    //1.6千米=1英里
                                    mDeviceMgr.setOneTwoSpeed(Math.round(progress * 1.6f), CacheData.shared().mTwoSpeed);
                                } else {
                                    mDeviceMgr.setOneTwoSpeed(progress, CacheData.shared().mTwoSpeed);
                                }
                            }
                            // The cache always holds km/h, whatever the display unit. The other
                            // gears' listeners and the zero check above read it.
                            CacheData.shared().mOneSpeed = CacheData.shared().unit == 1 ? Math.round(progress * 1.6f) : progress;
                            seekBarSpeed1.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Runs after every settle of the bar, programmatic ones too, so the canWriteSpeed
                // guard is what stops device writes during message handling.
                if (canWriteSpeed) {
                    // Sends the pair once more and stores the same km/h value as the release
                    // handler.
                    if (CacheData.shared().unit == 1) {
                        mDeviceMgr.setOneTwoSpeed(Math.round(progress * 1.6f), CacheData.shared().mTwoSpeed);
                    } else {
                        mDeviceMgr.setOneTwoSpeed(progress, CacheData.shared().mTwoSpeed);
                    }
                    CacheData.shared().mOneSpeed = CacheData.shared().unit == 1 ? Math.round(progress * 1.6f) : progress;
                }
            }
        });

        seekBarSpeed2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                isProgress = true;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                isProgress = true;
                if (canWriteSpeed) {
                    if (CacheData.shared().isCycling) {
                        showToastWarning(R.string.tip_is_cycling_not_setting);
                    } else {
                        if (CacheData.shared().mTwoSpeed == 0) {
                            showToastWarning(R.string.show_disconnect);
                        } else {
                            // Mirror of gear one: gear one's cached value goes first, and this
                            // slider's new value, converted the same way, goes second.
                            for (int i = 0; i < 3; i++) {
                                if (CacheData.shared().unit == 1) {
                                    //1.6千米=1英里
                                    mDeviceMgr.setOneTwoSpeed(CacheData.shared().mOneSpeed, Math.round(progress * 1.6f));
                                } else {
                                    mDeviceMgr.setOneTwoSpeed(CacheData.shared().mOneSpeed, progress);
                                }
                            }
                            CacheData.shared().mTwoSpeed = CacheData.shared().unit == 1 ? Math.round(progress * 1.6f) : progress;
                            seekBarSpeed2.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Like gear one's final handler, this writes only while canWriteSpeed is true, so
                // slider moves driven by messages are not sent back.
                if (canWriteSpeed) {
                    if (CacheData.shared().unit == 1) {
                        mDeviceMgr.setOneTwoSpeed(CacheData.shared().mOneSpeed, Math.round(progress * 1.6f));
                    } else {
                        mDeviceMgr.setOneTwoSpeed(CacheData.shared().mOneSpeed, progress);
                    }
                    CacheData.shared().mTwoSpeed = CacheData.shared().unit == 1 ? Math.round(progress * 1.6f) : progress;
                }
            }
        });

        seekBarSpeed3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                isProgress = true;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                isProgress = true;
                if (canWriteSpeed) {
                    if (CacheData.shared().isCycling) {
                        showToastWarning(R.string.tip_is_cycling_not_setting);
                    } else {
                        if (CacheData.shared().mThreeSpeed == 0) {
                            showToastWarning(R.string.show_disconnect);
                        } else {
                            // The second argument is the cached start speed when it is non-zero.
                            // When it is zero, the argument is the cached third-gear speed if the
                            // new value is below it, and 8 otherwise. For example, with
                            // mThreeSpeed at 25, a new 20 sends (20, 25) and a new 30 sends (30,
                            // 8).
                            for (int i = 0; i < 3; i++) {
                                if (CacheData.shared().unit == 1) {
                                    //1.6千米=1英里
                                    if (CacheData.shared().mStartSpeed == 0) {
                                        if (Math.round(progress * 1.6f) < CacheData.shared().mThreeSpeed) {
                                            mDeviceMgr.setThreeSpeed(Math.round(progress * 1.6f), CacheData.shared().mThreeSpeed);
                                        } else {
                                            mDeviceMgr.setThreeSpeed(Math.round(progress * 1.6f), 8);
                                        }
                                    } else {
                                        mDeviceMgr.setThreeSpeed(Math.round(progress * 1.6f), CacheData.shared().mStartSpeed);
                                    }
                                } else {
                                    if (CacheData.shared().mStartSpeed == 0) {
                                        if (progress < CacheData.shared().mThreeSpeed) {
                                            mDeviceMgr.setThreeSpeed(progress, CacheData.shared().mThreeSpeed);
                                        } else {
                                            mDeviceMgr.setThreeSpeed(progress, 8);
                                        }
                                    } else {
                                        mDeviceMgr.setThreeSpeed(progress, CacheData.shared().mStartSpeed);
                                    }
                                }
                            }
                            seekBarSpeed3.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // When the start speed is zero, this handler always sends 8 as the second
                // argument, without comparing against mThreeSpeed as the release handler does.
                if (canWriteSpeed) {
                    if (CacheData.shared().unit == 1) {
                        if (CacheData.shared().mStartSpeed == 0) {
                            mDeviceMgr.setThreeSpeed(Math.round(progress * 1.6f), 8);
                        } else {
                            mDeviceMgr.setThreeSpeed(Math.round(progress * 1.6f), CacheData.shared().mStartSpeed);
                        }
                    } else {
                        if (CacheData.shared().mStartSpeed == 0) {
                            mDeviceMgr.setThreeSpeed(progress, 8);
                        } else {
                            mDeviceMgr.setThreeSpeed(progress, CacheData.shared().mStartSpeed);
                        }
                    }
                }
            }
        });

    }


    //拖动过SeekBar后为true,此时不再用设备消息刷新进度
    private Boolean isProgress = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On every finger lift anywhere on the screen, the three sliders are enabled or disabled
        // by the current riding state before the event is passed on. So a ride that starts or
        // stops while the screen is open takes effect on the next touch.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (CacheData.shared().isCycling) {
                seekBarSpeed1.setEnabled(false);
                seekBarSpeed2.setEnabled(false);
                seekBarSpeed3.setEnabled(false);
            } else {
                seekBarSpeed1.setEnabled(true);
                seekBarSpeed2.setEnabled(true);
                seekBarSpeed3.setEnabled(true);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }


    @Override
    public void onEventMainThread(MessageInfo event) {
        super.onEventMainThread(event);
        // BubbleSeekBar.setProgress fires the listeners, including getProgressOnFinally. Clearing
        // canWriteSpeed here keeps the setProgress calls in updatePedData from sending speeds back
        // to the device. It must be set back to true at the end of this method.
        canWriteSpeed = false;
        // Messages are ignored unless this screen is in front, but canWriteSpeed is still cleared
        // and then set back.
        if (ActivityManager.getInstance().getCurrentActivity() instanceof SpeedSettingActivity) {
            if (event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO) {
                DeviceInfo deviceInfo = (DeviceInfo) event.getObj();
                KissLog.d(TAG, "onEventMainThread---> deviceInfo缓存单位=" + CacheData.shared().unit);
                // Rebuilds the view only when the unit in the label no longer matches the device
                // setting, and only if no AA56 message arrived since the previous device info.
                // "MP" matches "MPH" and "KM" matches "KM/H".
                if (notHaveMsg56) {
                    String unit = deviceInfo.getSettingInfo().isUnit() ? "MP" : "KM";//true代表mph
                    // This is a substring test on gear one's minimum label; for example, "6MPH"
                    // contains "MP". On a mismatch, showSpeedView rebuilds from
                    // CacheData.shared().unit and the cacheSpeedInfo snapshot.
                    boolean isEquals = tvSpeedOneMin.getText().toString().contains(unit);
                    if (!isEquals) {
                        showSpeedView(cacheSpeedInfo);
                    }
                }
                notHaveMsg56 = true;
            } else if (event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_56) {//56信息
                notHaveMsg56 = false;
                PedestriainInfo pedInfo = (PedestriainInfo) event.getObj();
                KissLog.e(TAG, "onEventMainThread--->56 pedInfo=" + pedInfo.toString());
                // isProgress is cleared only inside this branch, and the branch runs only when it
                // is already false. So after the user drags a slider, later type 56 messages no
                // longer move the sliders for as long as the screen stays open.
                if (!isProgress) {//如果触摸了Sseekbar暂不执行下面代码
                    if (CacheData.shared().unit == 1) {//1 MPH
                        // The device reports km/h. Each value is rounded to mph before it is
                        // compared, so a change too small to shift the rounded value does not
                        // refresh anything. For example, 25 and 26 km/h both give 16 mph.
                        if (kmToMph(pedInfo.getOneSpeed()) != seekBarSpeed1.getProgress()
                                || kmToMph(pedInfo.getTwoSpeed()) != seekBarSpeed2.getProgress()
                                || kmToMph(pedInfo.getThreeSpeed()) != seekBarSpeed3.getProgress()) {
                            updatePedData(pedInfo);
                        }
                    } else {//0 KM/H
                        if (pedInfo.getOneSpeed() != seekBarSpeed1.getProgress()
                                || pedInfo.getTwoSpeed() != seekBarSpeed2.getProgress()
                                || pedInfo.getThreeSpeed() != seekBarSpeed3.getProgress()) {
                            updatePedData(pedInfo);
                        }
                    }
                    // The setProgress calls in updatePedData fire onProgressChanged, which sets
                    // isProgress to true. Resetting it here lets the next AA56 message refresh the
                    // bars again.
                    isProgress = false;
                }
            } else if (event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_57) {//57信息
                // Type 57 messages are only logged; nothing on screen changes.
                SpeedInfo speedInfo = (SpeedInfo) event.getObj();
                KissLog.d(TAG, "onEventMainThread--->57 speedInfo=" + speedInfo.getOneMaxSpeed());

            }
        }
        // Set back even when the message was ignored, so writes stay blocked only while this
        // handler runs.
        canWriteSpeed = true;
    }

    /**
     * Moves all three bars to the device's current gear speeds, converted when unit is 1.
     */
    private void updatePedData(PedestriainInfo pedInfo) {
        // setProgress fires the listeners, so this may only run while canWriteSpeed is false, as
        // it is inside onEventMainThread. The mph values round the same way as in kmToMph.
        if (CacheData.shared().unit == 1) {
            seekBarSpeed1.setProgress(kmToMph(pedInfo.getOneSpeed()));
            seekBarSpeed2.setProgress(kmToMph(pedInfo.getTwoSpeed()));
            seekBarSpeed3.setProgress(kmToMph(pedInfo.getThreeSpeed()));
        } else {
            seekBarSpeed1.setProgress(pedInfo.getOneSpeed());
            seekBarSpeed2.setProgress(pedInfo.getTwoSpeed());
            seekBarSpeed3.setProgress(pedInfo.getThreeSpeed());
        }
    }

    /**
     * 接受更新最大最小速度的消息,更新UI
     *
     * @param speedInfo 最大最小速度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSpeedThread(SpeedInfo speedInfo) {
        // Only the six labels change. The slider ranges keep whatever the last showSpeedView call
        // set.
        initSpeed(speedInfo);
    }

    /**
     * 初始化最大最小速度
     *
     * @param speedInfo 速度
     */
    private void initSpeed(SpeedInfo speedInfo) {
        if (speedInfo != null) {
            int oneMaxSpeed, oneMinSpeed, twoMaxSpeed, twoMinSpeed, threeMaxSpeed, threeMinSpeed;
            oneMinSpeed = speedInfo.getOneMinSpeed();
            oneMaxSpeed = speedInfo.getOneMaxSpeed();
            twoMinSpeed = speedInfo.getTwoMinSpeed();
            twoMaxSpeed = speedInfo.getTwoMaxSpeed();
            threeMinSpeed = speedInfo.getThreeMinSpeed();
            threeMaxSpeed = speedInfo.getThreeMaxSpeed();
            // The values stay in km/h unless unit is exactly 1, even though any non-zero unit
            // labels them MPH.
            if (CacheData.shared().unit == 1) {
                oneMinSpeed = kmToMph(speedInfo.getOneMinSpeed());
                oneMaxSpeed = kmToMph(speedInfo.getOneMaxSpeed());
                twoMinSpeed = kmToMph(speedInfo.getTwoMinSpeed());
                twoMaxSpeed = kmToMph(speedInfo.getTwoMaxSpeed());
                threeMinSpeed = kmToMph(speedInfo.getThreeMinSpeed());
                threeMaxSpeed = kmToMph(speedInfo.getThreeMaxSpeed());
            }
            tvSpeedOneMin.setText(oneMinSpeed + unitStr);
            tvSpeedOneMax.setText(oneMaxSpeed + unitStr);
            tvSpeedTwoMin.setText(twoMinSpeed + unitStr);
            tvSpeedTwoMax.setText(twoMaxSpeed + unitStr);
            tvSpeedThreeMin.setText(threeMinSpeed + unitStr);
            tvSpeedThreeMax.setText(threeMaxSpeed + unitStr);
        }
    }

    /**
     * 千米每小时转英里每小时
     *
     * @param kmh 千米每小时
     * @return int 英里每小时
     */
    private int kmToMph(float kmh) {
        // Divides in double and rounds half up to a whole mph; Math.round on a double gives a
        // long, hence the cast. For example, 30 km/h gives 18.75, which is returned as 19.
        return (int) Math.round(kmh / 1.6);
    }


    @Override
    public void onSwipeBackLayoutCancel() {
        super.onSwipeBackLayoutCancel();
        KissLog.e(TAG, "onSwipeBackLayoutCancel--->滑动取消");
    }


    @Override
    public void onSwipeBackLayoutExecuted() {
        super.onSwipeBackLayoutExecuted();
        KissLog.e(TAG, "onSwipeBackLayoutExecuted--->滑动完毕");
    }


    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
        super.onSwipeBackLayoutSlide(slideOffset);
        KissLog.e(TAG, "onSwipeBackLayoutSlide--->滑动中");
    }


    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    void setListener() {
        // The back icon only finishes the screen. No result is set, and anything already sent to
        // the device stays as it is.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
