/*
 * Scans for nearby Bluetooth LE devices and connects to the one the user taps. initView calls
 * init, which checks that the adapter is on and that the location and Bluetooth permissions are
 * granted, requesting them if not, before scanBle adds each found device to mList for
 * SearchListAdapter. Meanwhile, setListener starts a background thread that posts three staggered
 * ripple animations through the handler until isShowAnim is cleared. A tap stops the scan and
 * connects on a worker thread. The outcome arrives as a MessageInfo in onEventMainThread, which on
 * success merges the device into the JSON list stored under SP_BLE_DEVICE and opens HomeActivity.
 * SP_IS_AGREE_MAP records whether the permissions were granted.
 */
package com.sylario.kcqscooter.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.adapter.SearchListAdapter;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.constant.TimeConstant;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.utils.ActivityManager;
import com.sylario.kcqscooter.utils.MyActivityManager;
import com.sylario.kcqscooter.utils.SPUtils;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.wm.bluetooth.library.callback.BluetoothScanCallback;
import com.wm.bluetooth.library.utils.KissLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：蓝牙搜索界面
 */

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG="SearchActivity";
    private ImageView iv_wave1,iv_wave2,iv_wave3;
    private ListView listview_devices;
    private Button mBtnReconnect;
    private SearchListAdapter mAdapter;
    /**
     * List shared with the adapter: the scan callback appends to it and the name-change event
     * renames entries in it.
     */
    private List<BleDevice>mList=new ArrayList<>();
    private BluetoothAdapter mBleAdapter;
    private LinearLayout mSearching;
    private RelativeLayout mNotFound;
    /**
     * Milliseconds between the starts of successive waves; each wave runs three times this long.
     */
    private static final  int ANIMATIONEACHOFFSET=450;
    private AnimationSet aniSet1,aniSet2,aniSet3;
    /**
     * Loop condition for the animation thread, cleared by cancelWaveAnimation and onDestroy.
     */
    private boolean isShowAnim=true;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISS=888;
    //当前点击的蓝牙设备的名称和mac
    private String deviceName,mac;

    /**
     * Created with the activity, so it is bound to the main thread's Looper, and animations posted
     * from the background thread start on the UI thread. Messages 1, 2 and 3 start waves 1, 2 and
     * 3.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1){
                iv_wave1.startAnimation(aniSet1);
            }else if(msg.what==2){
                iv_wave2.startAnimation(aniSet2);
            }else if(msg.what==3){
                iv_wave3.startAnimation(aniSet3);
            }
            super.handleMessage(msg);
        };
    };

    @Override
    int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    void initView() {
        iv_wave1 = findViewById(R.id.iv_wave1);
        iv_wave2 = findViewById(R.id.iv_wave2);
        iv_wave3 = findViewById(R.id.iv_wave3);
        mBtnReconnect=findViewById(R.id.btn_reconnect);
        listview_devices=findViewById(R.id.listview_devices);
        mSearching=findViewById(R.id.rel_searching);
        mNotFound=findViewById(R.id.rel_not_found);

        mSearching.setVisibility(View.VISIBLE);
        mNotFound.setVisibility(View.GONE);
        mAdapter=new SearchListAdapter(this,mList);
        listview_devices.setAdapter(mAdapter);
        //搜索设备
        init();
    }

    //获取蓝牙设备
    private void init(){
        try{
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            //获取蓝牙适配器
            mBleAdapter = bluetoothManager.getAdapter();
            //判断是否开启蓝牙
            if (!mBleAdapter.isEnabled()) {
                //未开启蓝牙
                showToastWarning(R.string.no_enable_ble);
                mSearching.setVisibility(View.GONE);
                mNotFound.setVisibility(View.VISIBLE);
                return;
            }
            mSearching.setVisibility(View.VISIBLE);
            mNotFound.setVisibility(View.GONE);
            //判断是否有权限
            if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION) &&
                    XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)&&
                    XXPermissions.isGranted(this, Permission.BLUETOOTH_SCAN) &&
                    XXPermissions.isGranted(this, Permission.BLUETOOTH_CONNECT) &&
                    XXPermissions.isGranted(this, Permission.BLUETOOTH_ADVERTISE)) {
                //已经获得权限
                scanBle();
                SPUtils.put(this, "SP_IS_AGREE_MAP", true);
                //未获得权限
            } else {
                XXPermissions.with(this)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.BLUETOOTH_SCAN)
                        .permission(Permission.BLUETOOTH_CONNECT)
                        .permission(Permission.BLUETOOTH_ADVERTISE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // all is false when only some permissions were granted, and that
                                // is handled the same as a refusal.
                                if (!all) {
                                    showToastWarning(R.string.get_location_permissions);
                                    mSearching.setVisibility(View.GONE);
                                    mNotFound.setVisibility(View.VISIBLE);
                                    SPUtils.put(SearchActivity.this, "SP_IS_AGREE_MAP", false);
                                    return;
                                }
                                //搜索蓝牙设备
                                scanBle();
                                SPUtils.put(SearchActivity.this, "SP_IS_AGREE_MAP", true);
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // never means the permission was denied permanently, so the system
                                // settings page is opened instead of showing a message.
                                if (never) {
                                    XXPermissions.startPermissionActivity(SearchActivity.this, permissions);
                                } else {
                                    showToastWarning(R.string.get_location_permissions);
                                    mSearching.setVisibility(View.GONE);
                                    mNotFound.setVisibility(View.VISIBLE);
                                    SPUtils.put(SearchActivity.this, "SP_IS_AGREE_MAP", false);
                                }
                            }
                        });
            }
        }catch (Exception e){
            // Any exception in this sequence is only printed, and the panels stay as last set.
            e.printStackTrace();
        }
    }

    //搜索蓝牙设备
    private void scanBle(){
        mBle.startSearch(new BluetoothScanCallback() {
            @Override
            public void onScanStart(boolean b) {

            }

            //每搜索到一个设备便回调
            @Override
            public void onScanning(BleDevice bleDevice) {
                //将搜索到的每个设备添加到列表中
                mList.add(bleDevice);
                mAdapter.notifyDataSetChanged(mList);
            }

            @Override
            public void onScanning(List<BleDevice> list) {

            }

            //搜索结束
            @Override
            public void onScanStop() {
                // An empty list when scanning stops switches to the not-found panel; otherwise the
                // found devices stay listed.
                if(mList.size()==0){
                    mSearching.setVisibility(View.GONE);
                    mNotFound.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    void setListener() {
        // Three separate sets, because each wave view runs its own animation at a different
        // moment.
        aniSet1=getNewAnimationSet();
        aniSet2=getNewAnimationSet();
        aniSet3=getNewAnimationSet();
        showWaveAnimation();
        mBtnReconnect.setOnClickListener(this);
        listview_devices.setOnItemClickListener(this);
    }

    //创建动画
    private AnimationSet getNewAnimationSet(){
        AnimationSet aniSet = new AnimationSet(true);
        // Scales from 1x to 2x about the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(ANIMATIONEACHOFFSET*3);
        scaleAnimation.setRepeatCount(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(0);
        // The set's duration, 3 × 450 = 1350 ms, is applied to both children, so the fade lasts
        // exactly as long as the growth.
        aniSet.setDuration(ANIMATIONEACHOFFSET*3);
        aniSet.addAnimation(scaleAnimation);
        aniSet.addAnimation(alphaAnimation);
        // The wave is not kept at its final size and transparency after it ends.
        aniSet.setFillAfter(false);
        aniSet.setFillBefore(true);
        return aniSet;
    }

    //展示动画
    private void showWaveAnimation(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(isShowAnim){
                    if(!isShowAnim){
                        break;
                    }
                    // Timing of one cycle: wave 1 starts at 0 ms, wave 2 at 450 ms and wave 3 at
                    // 900 ms, each lasting 1350 ms. The thread then sleeps 450×5−100 = 2150 ms, so
                    // the next wave 1 begins at 2150 ms.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessageDelayed(2, ANIMATIONEACHOFFSET);
                    handler.sendEmptyMessageDelayed(3, ANIMATIONEACHOFFSET*2);
                    try {
                        Thread.sleep(ANIMATIONEACHOFFSET*5-100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    //取消水波纹
    private void cancelWaveAnimation(){
        // Clearing the flag ends the posting loop at its next check, and the views are hidden so
        // no running wave stays visible.
        isShowAnim=false;
        iv_wave1.clearAnimation();
        iv_wave1.setVisibility(View.GONE);
        iv_wave2.clearAnimation();
        iv_wave2.setVisibility(View.GONE);
        iv_wave3.clearAnimation();
        iv_wave3.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_reconnect){
            //重新搜索扫描
            if(!mBleAdapter.isEnabled()){
                showToastWarning(R.string.no_enable_ble);
                return;
            }
            init();
        }
    }

    /*
    * 蓝牙设备列表的点击回调
    * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Name and MAC are read from the row's text views rather than from mList.
        TextView tv1= view.findViewById(R.id.tv_device_name);
        TextView tv2= view.findViewById(R.id.tv_device_mac);
        deviceName=tv1.getText().toString();
        mac=tv2.getText().toString();
        //获取当前已经连接的蓝牙设备
        String connectedMac=BleMgr.getInstance(getApplicationContext()).getConnectAddress();
        //当前连接的蓝牙Mac和点击条目的蓝牙的mac值相同，表示已连接，直接跳转主界面
        if(connectedMac!=null&&connectedMac.equals(mac)){
            //跳转至主界面，告诉主界面，已经连接了
            Bundle bundle=new Bundle();
            // Tells HomeActivity the device is already connected, so no connection is made here.
            bundle.putBoolean("isConnect",true);
            startActivity(HomeActivity.class,bundle);
            return;
        }
        //选中连接
        mBle.stopSearch();
        mDialog.setMessage("正在连接，请稍候...");
        mDialog.show();
        //连接放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is not returned here; it arrives later as a MESSAGE_TYPE_CONNECT
                // event.
                mBle.connect(mac,TimeConstant.TIME_OUT_CONNECT);
            }
        }).start();
    }

    /**
     * 蓝牙连接回调
     * @param event
     */
    @Override
    public void onEventMainThread(MessageInfo event) {
        super.onEventMainThread(event);
        // Only handles connect events while this screen is the current activity. The list refresh
        // further down still runs in every case.
        if(ActivityManager.getInstance().getCurrentActivity() instanceof SearchActivity&&
                event.getMessageType()== MessageTypeConstant.MESSAGE_TYPE_CONNECT){
            KissLog.e(TAG,"connect code = "+event.getObj());
            // Name and address go to mApp before the result code is checked.
            mApp.bleName=deviceName;
            mApp.address=mac;
            // The event object holds an Integer result code.
            int code=(int) event.getObj();
            //code为 0 表示连接成功
            if(code==0){
                //存储到缓存
                //获取Sp键值对
                String json=(String)SPUtils.get(getApplicationContext(),"SP_BLE_DEVICE","");
                List<BleDevice> list=new ArrayList<>();
                // Merge step: an entry with the same address only has its name updated, otherwise
                // a new entry is appended. For example, stored [A] plus a connect to B gives [A,
                // B], while reconnecting to A keeps one entry with the new name.
                if(!TextUtils.isEmpty(json)){
                    //将json字符串转成List
                    list=JSON.parseArray(json,BleDevice.class);
                    //判断重复
                    boolean isSaved=false;
                    for(int i=0;i<list.size();i++){
                        if(list.get(i).getAddress().equals(mac)){
                            //已经存在,更新一下名字
                            list.get(i).setName(deviceName);
                            isSaved=true;
                            break;
                        }
                    }
                    if(!isSaved){
                        //重新添加
                        BleDevice bleDevice=new BleDevice(mac,deviceName,-1,null);
                        list.add(bleDevice);
                    }
                }else {
                    // Nothing stored yet, so the list starts with this device alone.
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.setAddress(mac);
                    bleDevice.setName(deviceName);
                    list.add(bleDevice);
                }
                // The whole merged list is written back as one JSON string.
                String jsonStr= JSON.toJSONString(list);
                SPUtils.put(getApplicationContext(),"SP_BLE_DEVICE",jsonStr);
                //存储当前对象的名字，便于更换
                SPUtils.put(getApplicationContext(), "SP_BLE_NAME",deviceName);
                //取消水波纹动画
                cancelWaveAnimation();
                KissLog.e(TAG,"跳转HomeActivity");
                // Opened without the isConnect extra.
                startActivity(HomeActivity.class);
                mDialog.dismiss();
            }else{
                //连接失败
                mDialog.dismiss();
            }
        }
        //连接状态变化时刷新列表
        if(event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_CONNECT ||
                event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_DISCONNECT){

            // Any connect or disconnect event redraws the rows, including events received while
            // another screen is in front.
            mAdapter.notifyDataSetChanged();
        }else if(event.getMessageType() == MessageTypeConstant.MESSAGE_TYPE_BLE_NAME){
            //修改已连接蓝牙的别名
            for(BleDevice bleDevice:mList){
                // Renames whichever entry matches the currently connected address to the name
                // carried by the event.
                if(bleDevice.getAddress().equals(mBle.getConnectAddress())){
                    bleDevice.setName((String)event.getObj());
                    mAdapter.setList(mList);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back exits the app through appExit instead of returning to a previous screen.
            MyActivityManager.getActivityManager().appExit(SearchActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_CODE_PERMISS){
            //如果有权限
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                scanBle();
                SPUtils.put(SearchActivity.this, "SP_IS_AGREE_MAP", true);
            }else{
                showToastWarning(R.string.get_location_permissions);
                mSearching.setVisibility(View.GONE);
                mNotFound.setVisibility(View.VISIBLE);
                SPUtils.put(SearchActivity.this,  "SP_IS_AGREE_MAP", false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation loop and the scan when the screen is destroyed.
        isShowAnim=false;
        mBle.stopSearch();
    }
}
