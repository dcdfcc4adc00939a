/*
 * Shows the scooter's fault flags as a list of setting rows. The rows are filled from the cached
 * device info when the screen opens, and again each time a device-info message reaches the main
 * thread. Both paths go through setText, which reads the FaultInfo from a DeviceInfo and passes
 * each boolean flag to the matching row's isFault. initView must run before any message is
 * handled, because setText uses the row fields that initView assigns.
 */
package com.sylario.kcqscooter.activity;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.FaultInfo;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.view.SettingItemView;

public class TroubleshootingActivity extends BaseActivity {
    private SettingItemView mItemFaultMotorHallView;
    private SettingItemView mItemFaultMosView;
    private SettingItemView mItemFaultBrakeView;
    private SettingItemView mItemFaultTurnView;
    private SettingItemView mItemFaultUnderVoltageView;
    private SettingItemView mItemFaultInstrumentView;
    private SettingItemView mItemFaultOverVoltageView;
    private SettingItemView mItemFaultSamplingView;
    private SettingItemView mItemFaultBlockedRotorView;
    private SettingItemView mItemTemperatureStateView;

    @Override
    int getContentViewId() {

        return R.layout.activity_troubleshooting;
    }

    @Override
    void initView() {
        mItemFaultMotorHallView = findViewById(R.id.fault_motor_hall);
        mItemFaultMosView = findViewById(R.id.fault_mos);
        mItemFaultBrakeView = findViewById(R.id.fault_brake);
        mItemFaultTurnView = findViewById(R.id.fault_turn);
        mItemFaultUnderVoltageView = findViewById(R.id.fault_under_voltage);
        mItemFaultInstrumentView = findViewById(R.id.fault_instrument);
        mItemFaultOverVoltageView = findViewById(R.id.fault_over_voltage);
        mItemFaultSamplingView = findViewById(R.id.fault_sampling);
        mItemFaultBlockedRotorView = findViewById(R.id.fault_locked_rotor);
        mItemTemperatureStateView = findViewById(R.id.fault_temperature_state);

        // Skipped when no device info has been received yet, so the rows keep their layout
        // defaults until the first device-info message arrives.
        if(mApp.deviceInfo != null) {
            setText(mApp.deviceInfo);
        }
    }

    @Override
    void setListener() {

    }

    @Override
    public void onEventMainThread(MessageInfo messageInfo) {
        // The base class handles every message first. This screen then acts only on the
        // device-info type and ignores all other types.
        super.onEventMainThread(messageInfo);
        switch (messageInfo.getMessageType()) {
            case MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO:
                // The message object is cast without a check, so a device-info message must carry
                // a DeviceInfo.
                setText((DeviceInfo) messageInfo.getObj());
            break;
        }
    }

    private void setText(DeviceInfo deviceInfo) {
        // The result is used without a null check, so a DeviceInfo passed here must carry fault
        // info.
        FaultInfo faultInfo = deviceInfo.getFaultInfo();

        // Each row shows one fault flag. Some row ids differ from the flag names: the instrument
        // row shows the comm flag, the sampling row shows the zero flag and the locked-rotor row
        // shows the block flag.
        mItemFaultMotorHallView.isFault(faultInfo.isHallFault());
        mItemFaultMosView.isFault(faultInfo.isMosFault());
        mItemFaultBrakeView.isFault(faultInfo.isBrakeFault());
        mItemFaultTurnView.isFault(faultInfo.isTurnFault());
        mItemFaultUnderVoltageView.isFault(faultInfo.isUndervoltageFault());
        mItemFaultInstrumentView.isFault(faultInfo.isCommFault());
        mItemFaultOverVoltageView.isFault(faultInfo.isOvervoltageFault());
        mItemFaultSamplingView.isFault(faultInfo.isZeroFault());
        mItemFaultBlockedRotorView.isFault(faultInfo.isBlockFault());
        mItemTemperatureStateView.isFault(faultInfo.isTemperatureState());

    }

}
