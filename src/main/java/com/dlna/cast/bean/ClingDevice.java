package com.dlna.cast.bean;

import org.fourthline.cling.model.meta.Device;

import java.net.URL;

/** A renderer found by the search, with the control URLs of its AVTransport and RenderingControl services. */
public class ClingDevice {
    private final Device device;
    public final URL avTransport;
    public final URL renderingControl;

    public ClingDevice(Device device, URL avTransport, URL renderingControl) {
        this.device = device;
        this.avTransport = avTransport;
        this.renderingControl = renderingControl;
    }

    public Device getDevice() {
        return device;
    }
}
