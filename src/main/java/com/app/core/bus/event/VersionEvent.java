package com.app.core.bus.event;

import org.json.JSONObject;

/** The config's version info (maxV, forceV, downUrl, hint), posted sticky when the config is stored. */
public class VersionEvent {
    public final JSONObject info;

    public VersionEvent(JSONObject info) {
        this.info = info;
    }
}
