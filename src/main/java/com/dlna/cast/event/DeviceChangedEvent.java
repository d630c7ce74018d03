package com.dlna.cast.event;

/** Posted on the main thread after DeviceManager's device list changed. */
public class DeviceChangedEvent {
}
