/*
 * Shows the remembered BLE devices, stored as JSON under SP_BLE_DEVICE, and lets the user tap a
 * row to connect or disconnect. Tapping a connected row disconnects both managers; otherwise a
 * wait dialog opens and the connect runs on a worker thread. Connection results arrive as
 * MessageInfo events. Status 0 refreshes the device's stored name from the system's GATT-connected
 * devices and reloads the list, and every event closes the dialog.
 */
package com.sylario.kcqscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.adapter.BleDeviceListAdapter;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.constant.TimeConstant;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.utils.SPUtils;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.wm.bluetooth.library.utils.KissLog;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private final String TAG = "BleDeviceActivity";
	private ListView mListView;
	private BleDeviceListAdapter mAdapter;
	/**
	 * Starts empty and is replaced by the parsed list whenever preferences hold JSON; onItemClick
	 * indexes into it by row position.
	 */
	private List<BleDevice> mList = new ArrayList<BleDevice>();
	private BluetoothAdapter mBleAdapter;

	@Override
	int getContentViewId() {
		return R.layout.activity_ble_device;
	}

	@Override
	void initView() {
		mListView = findViewById(R.id.listview_ble_devices);
		init();
	}

	private void init() {
		// The default "" means nothing is stored yet, and the list stays empty.
		String devices = (String) SPUtils.get(getApplicationContext(), "SP_BLE_DEVICE", "");
		if (!TextUtils.isEmpty(devices)) {
			mList = JSON.parseArray(devices, BleDevice.class);
		}
		mAdapter = new BleDeviceListAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		BluetoothManager bleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Kept to check in onItemClick that Bluetooth is enabled.
		mBleAdapter = bleManager.getAdapter();
	}

	@Override
	void setListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onEventMainThread(MessageInfo messageInfo) {
		super.onEventMainThread(messageInfo);
		int messageType = messageInfo.getMessageType();
		if (messageType == MessageTypeConstant.MESSAGE_TYPE_CONNECT) {
			// The event object is an Integer status, and 0 is treated as a successful connect.
			int blestatus = (int) messageInfo.getObj();
			if (blestatus == 0) {
				// Runs before preferences are reread, so the reloaded list already carries the
				// refreshed name.
				setBleName();
				String devices = (String) SPUtils.get(getApplicationContext(), "SP_BLE_DEVICE", "");
				if (!TextUtils.isEmpty(devices)) {
					mList = JSON.parseArray(devices, BleDevice.class);
				}
				mAdapter.setList(mList);
				mAdapter.notifyDataSetChanged(); 
			} 
		} else if (messageType == MessageTypeConstant.MESSAGE_TYPE_DISCONNECT) {
			// A disconnect only redraws the rows; the list data is not reloaded.
			mAdapter.notifyDataSetChanged();
		}
		// Closes the connect wait dialog for any event type.
		if (mDialog.isShowing()) { 
			mDialog.dismiss();
		}
	}

	/**
	 * Finds the first stored entry whose address matches the current connection and takes the live
	 * device name from getConnectDevice. It writes that name to SP_BLE_NAME and to the entry, then
	 * saves the whole list back. If nothing matches, the list is rewritten unchanged.
	 */
	public void setBleName() {
		String devices = (String) SPUtils.get(getApplicationContext(), "SP_BLE_DEVICE", "");
		List<BleDevice> devicesList = JSON.parseArray(devices, BleDevice.class);
	
		for (int i = 0; i < devicesList.size(); i++) {
			String connectAddress = mBle.getConnectAddress();
			String address = devicesList.get(i).getAddress();
			if (address.equals(connectAddress)) {
				BluetoothDevice connectDevice = getConnectDevice(connectAddress);
				KissLog.e(TAG, "connectName = " + connectDevice.getName());
				SPUtils.put(getApplicationContext(), "SP_BLE_NAME", connectDevice.getName());
				devicesList.get(i).setName(connectDevice.getName());
				break;
			}
		}

		String toJSONString = JSON.toJSONString(devicesList); 
		SPUtils.put(getApplicationContext(), "SP_BLE_DEVICE", toJSONString);
		
	}

	/**
	 * Scans the devices the system reports as GATT-connected and returns the first with this
	 * address, or null when none matches.
	 */
	private BluetoothDevice getConnectDevice(String address) {
		BluetoothDevice bleDevice = null;
		BluetoothManager bleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE); 
		List<BluetoothDevice> connectDevices1 = bleManager.getConnectedDevices(BluetoothProfile.GATT);
		for (int i = 0; i < connectDevices1.size(); i++) {
			if (connectDevices1.get(i).getAddress().equals(address)) {
				bleDevice = connectDevices1.get(i);
				break;
			}
		}
		return bleDevice;
  	}

	/**
	 * Overrides the base onClick with an empty body, so BaseActivity's fast-click and connection
	 * checks do not run here.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Bluetooth must be on before any connect or disconnect is tried.
		if (!mBleAdapter.isEnabled()) {
			showToastWarning(R.string.no_enable_ble);
			return;
		}

		TextView titleText = view.findViewById(R.id.item_ble_device_title);
		// The row's title view carries a Boolean tag saying whether that device is connected, and
		// the cast unboxes it.
		boolean isconnect = (boolean) titleText.getTag();
		KissLog.e(TAG, "isconnect = " + isconnect);
		if (isconnect) {
			// Both the device manager and the BLE layer are told to disconnect.
			mDeviceMgr.disConnect();
			mBle.disconnect();
		} else {  
			 
			mDialog.setMessage("正在连接，请稍候...");
			mDialog.show();
		
			// The connect call runs on a new thread and reads mList at that moment by the captured
			// position. Success is reported through MessageInfo events, which close the dialog.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mBle.connect(mList.get(position).getAddress(), TimeConstant.TIME_OUT_CONNECT);
					} catch (Exception e) {
						e.printStackTrace();
						// A thrown exception closes the dialog here, and the dismiss is posted
						// back to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
							}
						});
					}
				}
			}).start();
			
		}

	}
}
