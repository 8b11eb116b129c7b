/*
 * Lists scanned BLE devices with name, MAC and a connected or not-connected label. Devices whose
 * scan record Utils.isAiDou flags all read one shared beacon state from BluetoothService; the rest
 * are checked one by one through BleManager. The foundBeaconAiDow flag is only stored and returned
 * here.
 */
package com.renterel.ble.foloveyou.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.util.Utils;

public class BluetoothSearchAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    private boolean foundBeaconAiDow = false;

    public BluetoothSearchAdapter() {
        super(R.layout.listitem_device);
    }

    @Override
    protected void convert(BaseViewHolder holder, BleDevice device) {
        TextView device_connect = holder.getView(R.id.device_connect);
        holder.setText(R.id.device_name, device.getName())
                .setText(R.id.device_address, device.getMac());
        byte[] scanRecord = device.getScanRecord();
        // The kind of device is decided from the raw advertising bytes, not from the name.
        boolean isAiDou = Utils.isAiDou(scanRecord);
        boolean isConnected;
        if (isAiDou) {//Y：信标设备
            // Every beacon row shows the same state, whichever beacon it lists.
            isConnected = BluetoothService.isBeaconDeviceConnect();
        } else
            isConnected = BleManager.getInstance().isConnected(device);
        if (isConnected) {
            device_connect.setText(getContext().getString(R.string.connected));
        } else {
            device_connect.setText(getContext().getString(R.string.notConnected));
        }
    }

    public boolean isFoundBeaconAiDow() {
        return foundBeaconAiDow;
    }

    public void setFoundBeaconAiDow(boolean foundBeaconAiDow) {
        this.foundBeaconAiDow = foundBeaconAiDow;
    }
}
