package com.cyrovia.standin;

import com.google.gson.JsonObject;

/** Video links the player opens and probes: each answers with its data file's Content-Type and body. */
class PlayerRoutes {

    static void register(StandInServer s) {
        JsonObject videos = StandInServer.data("player");
        s.route("v.example.com/", r -> {
            JsonObject video = videos.getAsJsonObject(r.path);
            if (video == null) {
                return null;
            }
            r.headers.put("Content-Type", video.get("type").getAsString());
            return StandInServer.text(video.get("body").getAsString());
        });
    }
}
