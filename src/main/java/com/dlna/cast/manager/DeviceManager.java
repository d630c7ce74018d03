package com.dlna.cast.manager;

import com.dlna.cast.bean.ClingDevice;

import org.fourthline.cling.model.meta.DeviceIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** The renderers found so far and the one chosen to cast to. Changed on the main thread only. */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final List<ClingDevice> devices = new ArrayList<>();
    private ClingDevice currentDevice;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** The live list: adapters hold it and are told of changes by DeviceChangedEvent. */
    public List<ClingDevice> getDevices() {
        return devices;
    }

    public ClingDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(ClingDevice device) {
        currentDevice = device;
    }

    /** Adds a device, or puts it in place of the listed one with the same identity. */
    void put(ClingDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevice().getIdentity().equals(device.getDevice().getIdentity())) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    /** Drops the devices that did not answer a search; true if any was dropped. */
    boolean keepOnly(Collection<DeviceIdentity> answered) {
        boolean dropped = false;
        for (Iterator<ClingDevice> it = devices.iterator(); it.hasNext(); ) {
            if (!answered.contains(it.next().getDevice().getIdentity())) {
                it.remove();
                dropped = true;
            }
        }
        return dropped;
    }
}
