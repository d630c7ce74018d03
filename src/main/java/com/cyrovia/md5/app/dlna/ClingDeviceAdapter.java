/*
 * Binds discovered DLNA devices into rows showing the device host, its friendly name and a
 * checkbox for the device DeviceManager holds as current. Each bind recomputes the check state
 * from isCurrentDevice. Callers therefore only need to notify the adapter after the current device
 * changes.
 */
package com.cyrovia.md5.app.dlna;

import com.dlna.cast.bean.ClingDevice;
import com.dlna.cast.manager.DeviceManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;

/**
 * 选择投屏设备的adapter
 */
public class ClingDeviceAdapter extends BaseQuickAdapter<ClingDevice, BaseViewHolder> {

    public ClingDeviceAdapter(List<ClingDevice> lists) {
        super(R.layout.item_select_device, lists);
    }

    @Override
    public void convert(BaseViewHolder helper, ClingDevice item) {

        // Only a RemoteDeviceIdentity carries a descriptor URL, so the ip view is set only for
        // remote devices. Any exception while reading the host is printed, and binding continues
        // with the checkbox and the name.
        try {
            //设备的IP地址
            DeviceIdentity deviceIdentity = item.getDevice().getIdentity();
            if(deviceIdentity instanceof RemoteDeviceIdentity){
                RemoteDeviceIdentity remoteDeviceIdentity = (RemoteDeviceIdentity) deviceIdentity;
                String host = remoteDeviceIdentity.getDescriptorURL().getHost();
                helper.setText(R.id.ip, host);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //是否被选中
        if (isCurrentDevice(item)) {
            helper.setChecked(R.id.checkbox, true);
        } else {
            helper.setChecked(R.id.checkbox, false);
        }

        helper.setText(R.id.name, item.getDevice().getDetails().getFriendlyName());
    }

    /**
     * Devices are compared by identity, not by reference, so a rediscovered instance of the same
     * device still matches. With no current device, no row is current.
     */
    public final boolean isCurrentDevice(ClingDevice item) {
        ClingDevice current = DeviceManager.getInstance().getCurrentDevice();
        return current != null && item.getDevice().getIdentity().equals(
                current.getDevice().getIdentity()
        );
    }
}
