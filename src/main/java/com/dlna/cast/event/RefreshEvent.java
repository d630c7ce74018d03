package com.dlna.cast.event;

/** Posted by DlnaManager.start: the device list should search again. */
public class RefreshEvent {
}
