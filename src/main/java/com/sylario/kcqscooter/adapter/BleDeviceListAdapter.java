/*
 * Binds a list of BLE devices to list rows that show name, address and a connected or
 * not-connected badge. Each row compares its device address with the address BleMgr reports as
 * connected, so the badge reflects the state at bind time and needs a refresh after the connection
 * changes. setList swaps the backing list without notifying the view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.sylario.kcqscooter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.kcqscooter.R;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;

import java.util.List;

public class BleDeviceListAdapter extends BaseAdapter {
    private Context context;// 上下文对象
    private List<BleDevice> list;
    private LayoutInflater mInflater;

    /**
     * The list is kept by reference and getCount calls size on it, so it must not be null.
     */
    public BleDeviceListAdapter(Context context, List<BleDevice> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setList(List<BleDevice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates its layout and looks up its child views once, storing them in a
        // holder on the row's tag; a recycled row reads the holder back instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_ble_device, null);
            holder.mTvAddress = convertView.findViewById(R.id.item_ble_device_address);
            holder.mBtnConnect = convertView.findViewById(R.id.item_ble_btn_device_connect);
            holder.mLlConnect = convertView.findViewById(R.id.item_ble_connect_layout);
            holder.mTvTitle = convertView.findViewById(R.id.item_ble_device_title);
            holder.mSmallRound = convertView.findViewById(R.id.item_setting_small_round);
            holder.mTvMsg = convertView.findViewById(R.id.item_setting_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvTitle.setText(list.get(position).getName());

        // Queried on every bind. It is null when nothing is connected, and then every row shows
        // not connected.
        String appCacheMac = BleMgr.getInstance(context).getConnectAddress();
        holder.mTvTitle.setText(list.get(position).getName());
        holder.mTvAddress.setText(list.get(position).getAddress());

        // Exact string comparison, so an address that differs only in letter case does not count
        // as connected.
        if (appCacheMac != null
                && appCacheMac.equals(list.get(position).getAddress())) {
            // The title view's tag records the connected state as a Boolean, true or false.
            holder.mTvTitle.setTag(true);
            holder.mTvMsg.setText(R.string.connected_text);
            holder.mTvMsg.setTextColor(context.getResources().getColor(R.color.green));
            holder.mSmallRound.setBackgroundResource(R.drawable.small_green_round);
        }else {
            holder.mTvTitle.setTag(false);
            holder.mTvMsg.setText(R.string.not_connected_text);
            holder.mTvMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.mSmallRound.setBackgroundResource(R.drawable.small_red_round);
        }

        // The row's BleDevice is attached to the button as its tag.
        holder.mBtnConnect.setTag(list.get(position));
        holder.mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one row, kept in the row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView mTvTitle;
        TextView mTvAddress;
        Button mBtnConnect;
        LinearLayout mLlConnect;
        ImageView mSmallRound;
        TextView mTvMsg;
    }
}
