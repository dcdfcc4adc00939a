/*
 * Settings screen for a connected scooter: it binds the setting rows, fills them from cached
 * device info or from device-info events, and sends changes to the device through mDeviceMgr.
 * Switch rows report taps to the shared handler, which routes them to on or off with a setting
 * type; plain rows go through onClick. Most device actions first check mBle.isConnect and only
 * show a warning toast when disconnected. State is shared through mApp, CacheData and
 * SharedPreferences keys such as SP_PWD_STATUS, SP_BLE_NAME and SP_BLE_DEVICE. The start-mode
 * screen reports back through onActivityResult.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.dialog.DialogUtils;
import com.sylario.kcqscooter.dialog.InputDialog;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.entry.SettingInfo;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.view.SettingItemView;
import com.wm.bluetooth.library.ble.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    //单位
    private SettingItemView mItemUnitView;
    //序列号
    private SettingItemView mItemSerialNumberView;
    //启动模式
    private SettingItemView mItemInitiatingModeView;
    //尾灯
    private SettingItemView mItemTaillightView;
    //自动定巡航
    private SettingItemView mItemCruiseControlView;
    //连接密码
    private SettingItemView mItemConnectPwdView;
    //蓝牙广播名称
    private SettingItemView mItemBleNameView;
    //个人信息
    private SettingItemView mItemPersonalView;
    //查看使用说明
    private SettingItemView mItemUserManualView;
    //故障诊断
    private SettingItemView mItemTroubleshootingView;
    //恢复出厂设置
    private SettingItemView mItemRestoreFactoryView;
    //关于我们
    private SettingItemView mItemAboutUsView;
    //用户协议
    private SettingItemView mItemUserAgreementView;
    //免责声明
    private SettingItemView mItemDisclaimerView;

    //速度设置
    private SettingItemView mItemSpeedSettingView;
    //高级设置
    private SettingItemView mItemAdvanceSettingView;

    /**
     * Set in initView only when the stored SP_USER JSON parses to a user whose isLogin is true; it
     * stays null otherwise, and onClick treats null as not logged in.
     */
    private UserInfo userInfo;

    /**
     * Holds the password dialog most recently opened by on or off with type 3; it is replaced on
     * each open and dismissed by its handler or by a password status event.
     */
    private InputDialog mInputDialog;

    /**
     * Extra key under which onActivityResult reads the text returned by the start-mode screen.
     */
    public final static String ACTION_MODE = "ACTION_MODE";

    /**
     * Request code that pairs the start-mode launch in onClick with the check in onActivityResult.
     */
    private final int REQUEST_START_MODE = 1000;

    @Override
    int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    void initView() {
        mItemPersonalView = findViewById(R.id.setting_personal);
        mItemSerialNumberView = findViewById(R.id.setting_serial_number);
        mItemBleNameView = findViewById(R.id.setting_ble_name);

        mItemUnitView = findViewById(R.id.setting_company);
        mItemTaillightView = findViewById(R.id.setting_taillight);
        mItemInitiatingModeView = findViewById(R.id.setting_initiating_mode);
        mItemCruiseControlView = findViewById(R.id.setting_cruise_control_);
        mItemConnectPwdView = findViewById(R.id.setting_tconnect_pwd);
        mItemUserManualView = findViewById(R.id.setting_cuser_manual);
        mItemTroubleshootingView = findViewById(R.id.setting_troubleshooting);
        mItemAboutUsView = findViewById(R.id.setting_cabout_us);
        mItemRestoreFactoryView = findViewById(R.id.setting_ccrepair_factory_settings_text);

        mItemUserAgreementView = findViewById(R.id.setting_user_agre_settings_text);
        mItemDisclaimerView = findViewById(R.id.setting_agree_text);

        mItemSpeedSettingView = findViewById(R.id.setting_speed);
        mItemAdvanceSettingView = findViewById(R.id.setting_advanced);

        // The saved user is a JSON string, and an empty string means no user was saved.
        String user = (String) SPUtils.get(getApplicationContext(), "SP_USER", "");

        if (TextUtils.isEmpty(user)) {
            userInfo = null;
        } else {
            UserInfo info = JSON.parseObject(user, UserInfo.class);
            // A parsed record that is not logged in leaves userInfo null, the same as having no
            // record.
            if (info != null && info.isLogin()) {
                userInfo = info;
            }
        }
    }

    @Override
    void setListener() {
        // Switch rows send their taps to the shared handler instead of onClick. Each row passes
        // its own pair of drawables, and the unit row uses a different pair from the others.
        mItemUnitView.setSwitchOnClickListener(handler, R.mipmap.slider_c_1, R.mipmap.slider_c_2);
        mItemPersonalView.setOnClickListener(this);
        mItemBleNameView.setOnClickListener(this);
        mItemTaillightView.setSwitchOnClickListener(handler, R.mipmap.slider_d_1, R.mipmap.slider_d_2);
        mItemInitiatingModeView.setOnClickListener(this);
        mItemCruiseControlView.setSwitchOnClickListener(handler, R.mipmap.slider_d_1, R.mipmap.slider_d_2);
        mItemConnectPwdView.setSwitchOnClickListener(handler, R.mipmap.slider_d_1, R.mipmap.slider_d_2);
        mItemUserManualView.setOnClickListener(this);
        mItemTroubleshootingView.setOnClickListener(this);
        mItemAboutUsView.setOnClickListener(this);
        mItemRestoreFactoryView.setOnClickListener(this);

        mItemUserAgreementView.setOnClickListener(this);

        mItemSpeedSettingView.setOnClickListener(this);
        mItemAdvanceSettingView.setOnClickListener(this);
        mItemDisclaimerView.setOnClickListener(this);

        // Fills the page at once only when device info is already cached; otherwise it waits for a
        // device info message.
        if (mApp.deviceInfo != null)
            setText(mApp.deviceInfo);
    }

    @Override
    public void onEventMainThread(MessageInfo info) {
        super.onEventMainThread(info);
        // Device info carries a fresh DeviceInfo to redraw the page; the password status carries
        // the password state as a Boolean and closes the password dialog.
        if (info.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO) {
            setText((DeviceInfo) info.getObj());
        } else if (info.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_CONNECT_PWD_STATUS) {
            mItemConnectPwdView.setSwitch((Boolean) info.getObj());
            mInputDialog.dismiss();
        }
    }

    /**
     * Most rows come from the device's SettingInfo. The serial number comes from mApp, and the
     * password switch and BLE name come from SharedPreferences, so those two show the last stored
     * values rather than anything in info.
     */
    private void setText(DeviceInfo info) {
        SettingInfo settingInfo = info.getSettingInfo();

        // When mApp.serialNumber is empty, the serial row keeps whatever it already showed.
        if (!TextUtils.isEmpty(mApp.serialNumber))
            mItemSerialNumberView.setMessage(mApp.serialNumber);

        if ((boolean) SPUtils.get(getApplicationContext(), "SP_PWD_STATUS", false))
            mItemConnectPwdView.setSwitch(true);
        else
            mItemConnectPwdView.setSwitch(false);

        boolean unit = settingInfo.isUnit();

        mItemUnitView.setSwitch(unit);
        mItemTaillightView.setSwitch(settingInfo.isTaillight());
        // A true startMode shows the first start-mode string, and false shows the second.
        mItemInitiatingModeView.setMessage(getString(settingInfo.isStartMode() ? R.string.start_mode_one_text : R.string.start_mode_two_text));
        mItemCruiseControlView.setSwitch(settingInfo.isSteadyCruise());

        // The name is set even when nothing was saved, in which case the row shows the empty
        // default.
        String bleName = (String) SPUtils.get(getApplicationContext(), "SP_BLE_NAME", "");
        mItemBleNameView.setMessage(bleName);
    }

    /**
     * Turns a setting on, by the type taken from handler arg1: 1 taillight, 2 steady cruise, 3
     * connect password, 4 unit. While disconnected nothing is sent.
     */
    private void on(int type) {
        if (!mBle.isConnect()) {
            showToastWarning(R.string.show_disconnect);
            return;
        }
        switch (type) {
            case 1:
                mDeviceMgr.setTaillight(true);
                break;
            case 2:
                mDeviceMgr.setSteadyCruise(true);
                break;
            case 3:
                // The dialog handler's what 1 carries the new password in obj. The password is
                // sent to the device and kept in mApp, and only the enabled flag is saved under
                // SP_PWD_STATUS. what 2 sets the switch back to off.
                mInputDialog = new InputDialog(this, R.style.MyDialog, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                mItemConnectPwdView.setSwitch(true);
                                String pwd = msg.obj.toString();
                                mDeviceMgr.setPwd(pwd, true);
                                mApp.connectPwd = pwd;
                                mApp.isPwdStatus = true;
                                SPUtils.put(getApplicationContext(), "SP_PWD_STATUS", true);
                                mInputDialog.dismiss();
                                break;
                            case 2:
                                mItemConnectPwdView.setSwitch(false);
                                break;
                        }
                    }
                });
                // Because the dialog is not cancelable, the back key cannot close it, so the user
                // has to answer through the dialog's own controls, which report to the handler.
                mInputDialog.setCancelable(false);
                mInputDialog.show();

                break;
            case 4:
                // The unit choice is kept in CacheData as 1 here and as 0 in off, alongside the
                // command sent to the device.
                CacheData.shared().unit = 1;
                mDeviceMgr.setUnit(true);
                break;
        }
    }

    /**
     * Mirror of on for the same type codes. Turning the password off requires the current password
     * instead of a new one.
     */
    private void off(int type) {
        if (!mBle.isConnect()) {
            showToastWarning(R.string.show_disconnect);
            return;
        }
        switch (type) {
            case 1:
                mDeviceMgr.setTaillight(false);
                break;
            case 2:
                mDeviceMgr.setSteadyCruise(false);
                break;
            case 3:
                mInputDialog = new InputDialog(this, R.style.MyDialog, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                String result = msg.obj.toString();
                                // The entry must equal mApp.connectPwd. On a mismatch an error
                                // toast is shown and the dialog stays open for another try; on a
                                // match the password is turned off on the device and the false
                                // flag is saved.
                                if (!result.equals(mApp.connectPwd)) {
                                    showToastErro(R.string.check_input_pwd);
                                } else {
                                    mItemConnectPwdView.setSwitch(false);
                                    mDeviceMgr.setPwd(result, false);
                                    mInputDialog.dismiss();
                                    mApp.isPwdStatus = false;
                                    SPUtils.put(getApplicationContext(), "SP_PWD_STATUS", false);

                                }
                                break;
                            case 2:
                                // what 2 leaves the password enabled, so the switch goes back to
                                // on.
                                mItemConnectPwdView.setSwitch(true);
                                break;
                        }
                    }
                });

                mInputDialog.setCancelable(false);
                mInputDialog.show();
                break;
            case 4:
                CacheData.shared().unit = 0;
                mDeviceMgr.setUnit(false);
                break;
        }
    }

    /**
     * Shared by the switch rows: what 0 calls on, what 1 calls off, and arg1 is passed through as
     * the setting type. Any other what value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int state = msg.arg1;
            switch (msg.what) {
                case 0:
                    on(state);
                    break;
                case 1:
                    off(state);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever Utils.isFastClick returns false.
        if (!Utils.isFastClick()) return;
        // The login check uses userInfo as read in initView, so a login made after this screen
        // opened is not seen here.
        if (R.id.setting_personal == v.getId()) {
            if (userInfo == null) {
                showToastWarning(R.string.not_login_text);
                return;
            }
            startActivity(PersonalActivity.class);
        } else if (R.id.setting_ble_name == v.getId()) {
            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            String title = getStr(R.string.ble_name_text);
            String hint = getStr(R.string.dialog_ble_name);
            // what 100 confirms the new name. It is sent to the device, stored in mApp and
            // SP_BLE_NAME, written into the first saved device in SP_BLE_DEVICE whose address
            // matches the connected one, then broadcast as a BLE name message.
            DialogUtils.getInstance().showEditDialog(this, title, "", hint, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            mDeviceMgr.setBleName(msg.obj.toString());
                            mApp.bleName = msg.obj.toString();
                            String name = msg.obj.toString();

                            SPUtils.put(getApplicationContext(), "SP_BLE_NAME", msg.obj.toString());
                            mItemBleNameView.setMessage(msg.obj.toString());
                            // The saved device list is a JSON array of BleDevice. An empty string
                            // gives an empty list, so the loop does nothing.
                            String bleList = (String) SPUtils.get(getApplicationContext(), "SP_BLE_DEVICE", "");

                            List<BleDevice> devices = TextUtils.isEmpty(bleList) ? new ArrayList<BleDevice>()
                                    : JSON.parseArray(bleList, BleDevice.class);
                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i).getAddress().equals(mBle.getConnectAddress())) {
                                    devices.get(i).setName(name);
                                    break;
                                }
                            }
                            // The list is written back even when no saved address matched the
                            // connected one, in which case it is unchanged.
                            String bleListSoon = JSON.toJSONString(devices);
                            SPUtils.put(getApplicationContext(), "SP_BLE_DEVICE", bleListSoon);

                            MessageInfo info = new MessageInfo(MessageTypeConstant.MESSAGE_TYPE_BLE_NAME, name);
                            EventBus.getDefault().post(info);
                            break;
                    }
                }
            });
        } else if (R.id.setting_initiating_mode == v.getId()) {
            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            // Started for a result so that the chosen mode text comes back through
            // onActivityResult under ACTION_MODE.
            startActivity(StartModeActivity.class, REQUEST_START_MODE);
        } else if (R.id.setting_cuser_manual == v.getId()) {
            startActivity(CuserManuallActivity.class);
        } else if (R.id.setting_troubleshooting == v.getId()) {
            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            startActivity(TroubleshootingActivity.class);
        } else if (R.id.setting_cabout_us == v.getId()) {
            startActivity(AboutActivity.class);
        } else if (R.id.setting_user_agre_settings_text == v.getId()) {
            startActivity(UserAgreActivity.class);
        } else if (R.id.setting_agree_text == v.getId()) {
            startActivity(AgreeActivity.class);
        } else if (R.id.setting_ccrepair_factory_settings_text == v.getId()) {
            if (!mBle.isConnect()) {
                showToastWarning(R.string.show_disconnect);
                return;
            }
            String title = getStr(R.string.dialog_suggest);
            String content = getStr(R.string.dialog_crepair_factory);
            // Only what 100, the confirmation, acts: it sends the factory-reset command and then
            // shows an information dialog. Any other message is ignored.
            DialogUtils.getInstance().showSystemDialog(this, title, content, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            mDeviceMgr.restoreFactory();
                            DialogUtils.getInstance().showSureDialog(SettingActivity.this, getStr(R.string.dialog_suggest), getStr(R.string.dialog_crepair_factory_info));
                            break;
                    }
                }
            });

        } else if (R.id.setting_speed == v.getId()) {

        } else if (R.id.setting_advanced == v.getId()) {
            // The speed settings screen opens only when mDeviceMgr.isPedestrainView returns true;
            // otherwise a warning toast is shown.
            if (mDeviceMgr.isPedestrainView()) {
                startActivity(SpeedSettingActivity.class);
            } else {
                showToastWarning(R.string.tip_not_setting_speed);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the start-mode row keeps its previous text.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_START_MODE) {
            // The row shows the returned text as it is; nothing is sent to the device here.
            String text = data.getStringExtra(ACTION_MODE);
            mItemInitiatingModeView.setMessage(text);
        }
    }
}
