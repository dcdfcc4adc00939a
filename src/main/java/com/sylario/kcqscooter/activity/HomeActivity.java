/*
 * Shows live scooter readings on the home dashboard and turns taps on its icons and gear buttons
 * into device commands. initView binds the views and replays any cached pedestrian status, and
 * setListener wires the clicks. Incoming MessageInfo events reach onEventMainThread: a DeviceInfo
 * is kept in mDevice and drawn by setText, and a PedestriainInfo is kept in mPed, updates the
 * shared CacheData speed limits and sets the pedestrian icon and isShowPeople. setText reads mPed
 * and isShowPeople to draw the gear row, so the pedestrian state it draws is whatever the last
 * AA56 message left. onStart redraws from the application's cached DeviceInfo whenever the screen
 * becomes visible again.
 */
package com.sylario.kcqscooter.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.entry.PedestriainInfo;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.TextColorSizeHelper;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.view.CircleSeekBar;
import com.sylario.kcqscooter.view.DashboardViews;
import com.wm.bluetooth.library.utils.KissLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG="HomeActivity";
    private TextView mTvSpeedUnit;
    private ImageView mIvSetting;
    private ImageView mIvBleDevice;
    private CircleSeekBar mSeekBar;
    private DashboardViews mDashboard;
    private LinearLayout mThirdLayout,mTwoLayout;
    private Button mRbOne,mRbThird,mRbTwo;
    private Button mRbOne2,mRbTwo2;
    private ImageView mIvHeadlights;
    private TextView mTvElectricity;
    private TextView mTvCyclingTime;
    private TextView mTvCurrentMileage;
    private TextView mTvTotalMileage;
    private ImageView mIvMap;
    private TextView mTvCurrentMileageUnit;
    private TextView mTvTotalMileageUnit;
    private ImageView mIvLock;
    private ImageView mIvClose;
    /**
     * Set from bit 2 of each AA56 message handled by onEventMainThread. While true, switchBtnTwo
     * and setText keep gear one drawn as inactive.
     */
    private Boolean isShowPeople = true;
    /**
     * The last DeviceInfo, from a device info message or from onStart. The lock and close handlers
     * read its cycling status. It stays null until the first of these arrives, and while it is
     * null those checks are skipped.
     */
    private DeviceInfo mDevice;
    private ImageView mIvPedestriain;
    /**
     * The last PedestriainInfo received. setText only tests it for null and bit 2, and every
     * branch there still picks the gear row by isThirdGear.
     */
    private PedestriainInfo mPed;


    @Override
    int getContentViewId() {
        return R.layout.activity_home;
    }

    @Override
    void initView() {

        mApp.isBleSuccess = true;

        mTvSpeedUnit = findViewById(R.id.tv_speed_unit);
        mIvSetting = findViewById(R.id.iv_setting);
        mIvBleDevice = findViewById(R.id.iv_ble);
        mSeekBar = findViewById(R.id.progress_bar);
        mDashboard= findViewById(R.id.dashboard_view);
        mThirdLayout = findViewById(R.id.ll_gear_third);
        mTwoLayout = findViewById(R.id.ll_gear_two);
        mRbOne = findViewById(R.id.rb_one);
        mRbThird = findViewById(R.id.rb_third);
        mRbTwo = findViewById(R.id.rb_two);
        mRbOne2 = findViewById(R.id.rb_one2);
        mRbTwo2 = findViewById(R.id.rb_two2);
        mIvHeadlights = findViewById(R.id.iv_headlights);
        mTvElectricity = findViewById(R.id.tv_electricity);
        mIvHeadlights = findViewById(R.id.iv_headlights);
        mTvCyclingTime = findViewById(R.id.tv_cycling_time);
        // The cycling time reads zero minutes and seconds until the first DeviceInfo replaces it,
        // with the M and S letters styled by getTimeText.
        mTvCyclingTime.setText(getTimeText("0M0S"));
        mTvCurrentMileage = findViewById(R.id.tv_current_mileage);
        mTvTotalMileage = findViewById(R.id.tv_total_mileage);
        mTvCurrentMileageUnit = findViewById(R.id.tv_current_mileage_unit);
        mTvTotalMileageUnit = findViewById(R.id.tv_total_mileage_unit);
        mIvLock = findViewById(R.id.iv_lock);
        mIvMap = findViewById(R.id.iv_map);
        mIvClose = findViewById(R.id.iv_close);
        mIvPedestriain = findViewById(R.id.iv_pedestriain);
        // The pedestrian icon starts hidden when mDeviceMgr reports no pedestrian view.
        if (!mDeviceMgr.isPedestrainView()){
            mIvPedestriain.setVisibility(View.GONE);
        }
        // Starts from the latest pedestrian status the app holds, as an AA56 message gives it.
        if (mApp.pedInfos!=null){
            // The replay goes through onEventMainThread, so the base class handler also receives
            // it.
            onEventMainThread(new MessageInfo(MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_56, mApp.pedInfos));
        }

    }

    @Override
    void setListener() {

        mIvSetting.setOnClickListener(this);
        mIvBleDevice.setOnClickListener(this);
        mRbOne.setOnClickListener(this);
        mRbThird.setOnClickListener(this);
        mRbTwo.setOnClickListener(this);
        mRbOne2.setOnClickListener(this);
        mRbTwo2.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mIvMap.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvPedestriain.setOnClickListener(this);

        // Does nothing when Utils.isFastClick() is false or the link is down. Otherwise it sends
        // the opposite of the headlight state cached in mApp.deviceInfo. The icon is not changed
        // here; setText redraws it from the next DeviceInfo.
        mIvHeadlights.setOnClickListener(v->{
            if (!Utils.isFastClick()) {
                return;
            }

            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            if (mApp.deviceInfo!=null){
                if (mApp.deviceInfo.getSettingInfo().isHeadlight()){
                    mDeviceMgr.setHeadlight(false);
                }else{
                    mDeviceMgr.setHeadlight(true);
                }
            }
        });

        // Reads bit 2 of mApp.pedInfos, switches the icon at once and sends the opposite state.
        // The cached bit itself is not changed here, so the next AA56 message sets which image is
        // shown.
        mIvPedestriain.setOnClickListener(v->{
            if (!Utils.isFastClick()) {
                return;
            }
            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            if (mApp.pedInfos.isPedBit2()){
                mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_unpedestriain));
                mDeviceMgr.setPedestrain(false);
            }else{
                mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pedestriain));
                mDeviceMgr.setPedestrain(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.iv_ble
                && v.getId() != R.id.iv_setting
                && v.getId() != R.id.iv_map) {
            try {
                super.onClick(v);
            }catch (Exception e){
               return;
            }
        }

        if (v.getId() ==R.id.iv_setting){
            if (!Utils.isFastClick()) {
                return;
            }
            startActivity(SettingActivity.class);
        }else if (v.getId() ==R.id.iv_ble){
            if (!Utils.isFastClick()) {
                return;
            }
            startActivity(BleDeviceActivity.class);
        }else if (v.getId() ==R.id.iv_lock){
            // Locking or unlocking is refused while the last DeviceInfo reports cycling status.
            if (mDevice!=null&&mDevice.getFaultInfo().isCyclingStatus()){
                showToastWarning(R.string.cycling);
                return;
            }
            if (mApp.deviceInfo!=null){
                // The cached setting is flipped together with the command and the icon, so a
                // second tap before the next DeviceInfo toggles back. setText later redraws the
                // icon from whatever state the device reports.
                if (mApp.deviceInfo.getSettingInfo().isLockCar()){//处于锁车状态 则解锁
                    mDeviceMgr.setLockCar(false);
                    mIvLock.setImageDrawable(getImage(R.mipmap.home_icon_6_unselect));
                    mApp.deviceInfo.getSettingInfo().setLockCar(false);
                }else{
                    mDeviceMgr.setLockCar(true);
                    mIvLock.setImageDrawable(getImage(R.mipmap.home_icon_6_select));
                    mApp.deviceInfo.getSettingInfo().setLockCar(true);
                }
            }
        }else if (v.getId() == R.id.iv_map){
            if (!Utils.isFastClick()) {
                return;
            }
            startActivity(MapActivity.class);
        }else if (v.getId() == R.id.iv_close){
            // Closing is refused while riding, the same way as the lock toggle.
            if (mDevice!=null&&mDevice.getFaultInfo().isCyclingStatus()){
                showToastWarning(R.string.cycling_off);
                return;
            }
               // Sends the close command, clears the saved connect address, then tells the
               // application it is disconnected, in that order.
               mDeviceMgr.closeDevice(true);
               mBle.setConnectAddress("");
               mApp.onDisconnect();

        }else if (v.getId() == R.id.rb_one2 || v.getId() == R.id.rb_one){
            // In pedestrian view the gear command is sent twice, and pedBit2 is cleared in
            // CacheData each time. The gear row itself is only redrawn when the next DeviceInfo
            // arrives.
            if (mDeviceMgr.isPedestrainView()){
                for (int i=0;i<2;i++){
                    mDeviceMgr.setGear(true);
                    CacheData.shared().pedestriainInfo.setPedBit2(false);
                }
            }else{
                mDeviceMgr.setGear(true);
            }
        }else if (v.getId() == R.id.rb_two2 || v.getId() == R.id.rb_two){
            // Same as gear one, with pedBit2 also cleared before each send.
            if (mDeviceMgr.isPedestrainView()){
                for (int i=0;i<2;i++){
                    CacheData.shared().pedestriainInfo.setPedBit2(false);
                    mDeviceMgr.setGear(false);
                    CacheData.shared().pedestriainInfo.setPedBit2(false);
                }
            }else {
                mDeviceMgr.setGear(false);
            }
        }else if (v.getId() == R.id.rb_third){
            mDeviceMgr.setThirdGear();
        }
    }
    /**
     * Shows the three-gear row, hides the two-gear row and draws all three buttons as inactive
     * with grey text. The middle button uses its own gear_c image. switchBtn then highlights one
     * button.
     */
    private void setThirdDefaultBtn(){

        mTwoLayout.setVisibility(View.GONE);
        mThirdLayout.setVisibility(View.VISIBLE);
        mRbOne.setBackgroundResource(R.mipmap.slider_b_2);
        mRbTwo.setBackgroundResource(R.mipmap.gear_c_2);
        mRbThird.setBackgroundResource(R.mipmap.slider_b_1);

        mRbOne.setTextColor(getResources().getColor(R.color.little_gray));
        mRbTwo.setTextColor(getResources().getColor(R.color.little_gray));
        mRbThird.setTextColor(getResources().getColor(R.color.little_gray));
    }
    /**
     * Shows the two-gear row, hides the three-gear row and resets both of its buttons to inactive.
     */
    private void setTwoDefaultBtn(){
        mThirdLayout.setVisibility(View.GONE);
        mTwoLayout.setVisibility(View.VISIBLE);
        mRbOne2.setBackgroundResource(R.mipmap.slider_b_2);
        mRbTwo2.setBackgroundResource(R.mipmap.slider_b_1);

        mRbOne2.setTextColor(getResources().getColor(R.color.little_gray));
        mRbTwo2.setTextColor(getResources().getColor(R.color.little_gray));
    }
    /**
     * A value of 1 highlights gear one only when isShowPeople is false, and otherwise leaves it
     * inactive. Any other value highlights gear two; for example, 0 or 3 both light gear two.
     */
    private void switchBtnTwo(int gears){
        setTwoDefaultBtn();
        if (gears == 1){
            if (isShowPeople){
                mRbOne2.setBackgroundResource(R.mipmap.slider_b_2);
                mRbOne2.setTextColor(getResources().getColor(R.color.little_gray));
            }else{
                mRbOne2.setBackgroundResource(R.mipmap.slider_a_1);
                mRbOne2.setTextColor(Color.WHITE);
            }
        }else{
            mRbTwo2.setBackgroundResource(R.mipmap.slider_a_2);
            mRbTwo2.setTextColor(Color.WHITE);
        }
    }
    /**
     * A value outside 1 to 3 leaves all three buttons inactive, because no case matches after the
     * reset.
     */
    private void switchBtn(int gears){
        setThirdDefaultBtn();
        switch (gears){
            case 1://低档
                mRbOne.setBackgroundResource(R.mipmap.slider_a_1);
                mRbOne.setTextColor(Color.WHITE);
                break;
            case 2://中档
                mRbTwo.setBackgroundResource(R.mipmap.gear_c_1);
                mRbTwo.setTextColor(Color.WHITE);
                break;
            case 3://高档
                mRbThird.setBackgroundResource(R.mipmap.slider_a_2);
                mRbThird.setTextColor(Color.WHITE);
                break;
        }
    }

    @Override
    public void onEventMainThread(MessageInfo event) {
        super.onEventMainThread(event);
        KissLog.d(TAG,"onEventMainThread---> messageType = "+event.getMessageType());
        // A device info message carries a DeviceInfo and an AA56 message a PedestriainInfo. Other
        // types are handled only by the base class.
        if (event.getMessageType()== MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO){//收到最新的消息
            KissLog.e(TAG,"setText...55");
            mDevice = (DeviceInfo) event.getObj();
            setText(mDevice);
        }else if (event.getMessageType()==MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_56){//收到最新的消息
            KissLog.e(TAG,"setText...56");
             mPed = (PedestriainInfo)event.getObj();
            if (mPed!=null){
                // On the first read all four speeds are copied. After that only the three gear
                // speeds are raised, so each cached value keeps the highest seen: with 15 cached,
                // 12 leaves 15 and 18 sets 18. The start speed is not updated after the first
                // read. isFirstRead is not changed here.
                if (CacheData.shared().isFirstRead){
                    CacheData.shared().mOneSpeed = mPed.getOneSpeed();
                    CacheData.shared().mTwoSpeed = mPed.getTwoSpeed();
                    CacheData.shared().mThreeSpeed = mPed.getThreeSpeed();
                    CacheData.shared().mStartSpeed = mPed.getStartSpeed();
                }else{
                    if (CacheData.shared().mOneSpeed<mPed.getOneSpeed()){
                        CacheData.shared().mOneSpeed = mPed.getOneSpeed();
                    }
                    if (CacheData.shared().mTwoSpeed<mPed.getTwoSpeed()){
                        CacheData.shared().mTwoSpeed = mPed.getTwoSpeed();
                    }
                    if (CacheData.shared().mThreeSpeed<mPed.getThreeSpeed()){
                        CacheData.shared().mThreeSpeed = mPed.getThreeSpeed();
                    }
                }
                // Bit 1 controls whether the pedestrian icon is shown, and bit 2 controls which
                // image it uses. An AA56 message can show the icon again after initView hid it.
                if (mPed.isPedBit1()){
                    mIvPedestriain.setVisibility(View.VISIBLE);
                }else{
                    mIvPedestriain.setVisibility(View.GONE);
                }
                // Bit 2 set also greys gear one's text at once, before the next setText redraws
                // the row.
                if (mPed.isPedBit2()){
                    isShowPeople = true;
                    mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pedestriain));
                    mRbOne.setTextColor(getResources().getColor(R.color.little_gray));
                }else{
                    isShowPeople = false;
                    mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_unpedestriain));
                }
            }
        }
    }
    /**
     * This does the same work as the AA56 branch of onEventMainThread, but it leaves isShowPeople
     * and the gear-one text colour unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPedThread(PedestriainInfo event) {
        KissLog.d(TAG,"onEventPedThread---> PedestriainInfo = 可能是框架升级原因这里收不到消息了");
        mPed = event;
        if (mPed!=null){
            if (CacheData.shared().isFirstRead){
                CacheData.shared().mOneSpeed = mPed.getOneSpeed();
                CacheData.shared().mTwoSpeed = mPed.getTwoSpeed();
                CacheData.shared().mThreeSpeed = mPed.getThreeSpeed();
                CacheData.shared().mStartSpeed = mPed.getStartSpeed();
            }else{
                if (CacheData.shared().mOneSpeed<mPed.getOneSpeed()){
                    CacheData.shared().mOneSpeed = mPed.getOneSpeed();
                }
                if (CacheData.shared().mTwoSpeed<mPed.getTwoSpeed()){
                    CacheData.shared().mTwoSpeed = mPed.getTwoSpeed();
                }
                if (CacheData.shared().mThreeSpeed<mPed.getThreeSpeed()){
                    CacheData.shared().mThreeSpeed = mPed.getThreeSpeed();
                }
            }
            if (mPed.isPedBit1()){
                mIvPedestriain.setVisibility(View.VISIBLE);
            }else{
                mIvPedestriain.setVisibility(View.GONE);
            }
            if (mPed.isPedBit2()){
                mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pedestriain));
            }else{
                mIvPedestriain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_unpedestriain));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mApp.deviceInfo!=null){
            mDevice = mApp.deviceInfo;
            setText(mApp.deviceInfo);
        }
    }

    /**
     * Redraws the whole dashboard from one DeviceInfo: units, speed gauge, gear row, battery,
     * headlight, cycling time, mileage and lock icon. The DeviceInfo and its setting info must not
     * be null.
     */
    private void setText(DeviceInfo deviceInfo){
        boolean isUnit = deviceInfo.getSettingInfo().isUnit();//true:英里
        if (isUnit){
            mDashboard.setHeaderTitle("mph");
        }else{
            mDashboard.setHeaderTitle("km");
        }

        //进度条
        float progressSpeed = Float.valueOf(Utils.getUnitData(deviceInfo.getSpeed(), 1, 10, isUnit));
        if (progressSpeed>50){
            progressSpeed = 50f;
        }
        if (progressSpeed<0){
            progressSpeed = 0;
        }
        boolean isDouble = Utils.isDouble(String.valueOf(progressSpeed));
        if (!isDouble){
            progressSpeed = (float) (progressSpeed*1.0);
        }
        // The gauge is given the value with true and 100L as its other arguments.
        mDashboard.setRealTimeValue(progressSpeed,true,100L);

        int gears = deviceInfo.getSettingInfo().getGears();
        KissLog.e(TAG,"gears = " + gears);
        // The three-gear row is shown when isThirdGear is set, otherwise the two-gear row. The
        // choice is saved under SP_GEAR_TWO_THREE as 3 or 2. The same choice is made whether mPed
        // is null or not.
        if (mPed!=null){
            if (!mPed.isPedBit2()){
                if (deviceInfo.isThirdGear()){
                    KissLog.d(TAG,"mPed非空三档界面");
                    switchBtn(deviceInfo.getSettingInfo().getGears());
                    SPUtils.put(this, "SP_GEAR_TWO_THREE",3);
                }else{
                    KissLog.d(TAG,"mPed非空两档界面");
                    switchBtnTwo(gears);
                    SPUtils.put(this, "SP_GEAR_TWO_THREE",2);
                }
            }else{
                if (deviceInfo.isThirdGear()){
                    switchBtn(gears);
                    SPUtils.put(this, "SP_GEAR_TWO_THREE",3);
                }else{
                    switchBtnTwo(gears);
                    SPUtils.put(this, "SP_GEAR_TWO_THREE",2);
                }
            }
        }else{
            if (deviceInfo.isThirdGear()){
                KissLog.d(TAG,"mPed空三档界面");
                switchBtn(deviceInfo.getSettingInfo().getGears());
                SPUtils.put(this, "SP_GEAR_TWO_THREE",3);
            }else{
                KissLog.d(TAG,"mPed非空两档界面");
                switchBtnTwo(gears);
                SPUtils.put(this, "SP_GEAR_TWO_THREE",2);
            }
        }
        // This runs after the row is drawn, so gear one in the three-gear row always looks
        // inactive while isShowPeople is true. It starts true and only an AA56 message with bit 2
        // clear turns it false.
        if (isShowPeople){
            mRbOne.setTextColor(getResources().getColor(R.color.little_gray));
            mRbOne.setBackgroundResource(R.mipmap.slider_b_2);
        }
        // Battery shows as the raw value with a percent sign, for example 87 becomes "87%".
        mTvElectricity.setText(deviceInfo.getElectricity()+"%");

        if (deviceInfo.getSettingInfo().isHeadlight()){
            KissLog.e(TAG,"打开前照灯");
            mIvHeadlights.setImageDrawable(getImage(R.mipmap.home_icon_3_select));
        }else{
            KissLog.e(TAG,"关闭前照灯");
            mIvHeadlights.setImageDrawable(getImage(R.mipmap.home_icon_3_unselect));
        }
        mTvCyclingTime.setText(getTimeText(Utils.getCyclingTime(deviceInfo.getCyclingTime())));
        // Mileage uses unit 2 for metric and 1 for imperial in getUnitData, while the speed gauge
        // above always passes 1.
        int unit = 2;//公制
        if (isUnit){//英制
            unit = 1;
        }
        mTvCurrentMileage.setText(Utils.getUnitData(deviceInfo.getCurrentMileage(), unit, 10, isUnit));
        mTvTotalMileage.setText(Utils.getUnitData(deviceInfo.getTotalMileage(), unit, 10, isUnit));
        mTvSpeedUnit.setText(getString(isUnit?R.string.mph:R.string.km_h));
        if (isUnit){
            mTvCurrentMileageUnit.setText(getString(R.string.Mile));
            mTvTotalMileageUnit.setText(getString(R.string.Mile));
        }else{
            mTvCurrentMileageUnit.setText(getString(R.string.Km));
            mTvTotalMileageUnit.setText(getString(R.string.Km));
        }
        // The lock icon is set from the reported setting, which replaces the image onClick showed
        // when it toggled the lock.
        if (deviceInfo.getSettingInfo().isLockCar()){
            mIvLock.setImageDrawable(getImage(R.mipmap.home_icon_6_select));
        }else{
            mIvLock.setImageDrawable(getImage(R.mipmap.home_icon_6_unselect));
        }
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!group.isPressed()){//不是手动点击的
            return;
        }

        if (!mBle.isConnect()) {
            showToastWarning(R.string.show_disconnect);
            return;
        }

        if (checkedId==R.id.rb_one){
            mDeviceMgr.setGear(true);
        }else {
            mDeviceMgr.setGear(false);
        }
    }
    /**
     * Adds a span entry for each of the letters H, M and S that the text contains; for example
     * "0M0S" gets entries for M and S only. The text is then built by TextColorSizeHelper.
     */
    private SpannableStringBuilder getTimeText(String text) {
        ArrayList<TextColorSizeHelper.SpanInfo> spanInfos = new ArrayList<>();
        if (text.contains("H")) {
            spanInfos.add(getSpanInfo("H"));
        }
        if (text.contains("M")) {
            spanInfos.add(getSpanInfo("M"));
        }
        if (text.contains("S")) {
            spanInfos.add(getSpanInfo("S"));
        }
        return TextColorSizeHelper.getTextSpan(this, text, spanInfos);
    }
    /**
     * Each entry uses 14dp converted to pixels, white, and true for the last argument.
     */
    private TextColorSizeHelper.SpanInfo getSpanInfo(String text) {
        return new TextColorSizeHelper.SpanInfo(text,
                Utils.dip2px(this, 14.0F),
                Color.WHITE,
                true);
    }
}
