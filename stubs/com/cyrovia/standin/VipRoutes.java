package com.cyrovia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The app's config page (a textarea holding the config: its "apps" list and the update info),
 * the apks it names, and the time service the VIP screens check the clock against.
 */
class VipRoutes {

    static void register(StandInServer s) {
        JsonObject data = StandInServer.data("vip");
        s.route("config.example/json/md5.json", r ->
                StandInServer.text("<html><body><textarea>" + data.get("config") + "</textarea></body></html>"));
        s.route("download.example/", r -> {
            JsonElement file = data.getAsJsonObject("files").get(r.path.substring("download.example/".length()));
            return file == null ? null : StandInServer.text(file.getAsString());
        });
        s.route("api.m.taobao.com/rest/api3.do", r ->
                StandInServer.text("{\"api\":\"mtop.common.getTimestamp\",\"data\":{\"t\":\"" + System.currentTimeMillis() + "\"}}"));
    }
}
