package com.toolbox.core.bus.event;

import org.json.JSONObject;

/** The config's "home_config" (its "hide" keys and "ads" tiles), posted when a new config is stored. */
public class AdRefreshEvent {
    public final JSONObject adConfig;

    public AdRefreshEvent(JSONObject adConfig) {
        this.adConfig = adConfig;
    }
}
