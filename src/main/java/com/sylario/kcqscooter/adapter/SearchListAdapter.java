/*
 * Binds scanned BLE devices to search-list rows showing name, address and connection state. A row
 * is marked connected when its address equals the address BleMgr reports. setList, the list
 * overload of notifyDataSetChanged and clear all refresh the view after changing the data. The
 * list is held by reference, so changes the caller makes appear on the next refresh.
 */
package com.sylario.kcqscooter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylario.kcqscooter.R;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private Context context;// 上下文对象
    private List<BleDevice> list;
    private LayoutInflater mInflater;

    public SearchListAdapter(Context context, List<BleDevice> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the backing list and then calls the base no-argument refresh.
     */
    public void notifyDataSetChanged(List<BleDevice> list){
        this.list = list;
        super.notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's own list in place, because the adapter shares that list rather than
        // holding a copy.
        list.clear();
        super.notifyDataSetChanged();
    }

    public void setList(List<BleDevice> list) {
        this.list = list;
        super.notifyDataSetChanged();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_list_item, null);
            holder.tv_device_name = convertView.findViewById(R.id.tv_device_name);
            holder.tv_device_mac = convertView.findViewById(R.id.tv_device_mac);
            holder.tv_connect_state = convertView.findViewById(R.id.tv_connect_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null when nothing is connected, which makes every row show not connected.
        String appCacheMac = BleMgr.getInstance(context).getConnectAddress();
        holder.tv_device_name.setText(list.get(position).getName());

        // A row counts as connected only when a connected address exists and matches this row's
        // address exactly.
        if(appCacheMac != null && list.get(position).getAddress().equals(appCacheMac)) {
            holder.tv_connect_state.setText(R.string.connected_text);
            holder.tv_connect_state.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.tv_connect_state.setText(R.string.not_connected_text);
            holder.tv_connect_state.setTextColor(context.getResources().getColor(R.color.red));

        }
        holder.tv_device_mac.setText(list.get(position).getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView tv_device_name;
        TextView tv_device_mac;
        TextView tv_connect_state;
    }
}
