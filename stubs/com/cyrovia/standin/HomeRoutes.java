package com.cyrovia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The start and the home screen: the config page (a textarea holding the config: the first-run
 * check's version and channel keys, the home tiles' "home_config", the update info), the iqiyi
 * library page the video tab takes its hot words from, and the time service the mine tab checks the
 * clock against.
 */
class HomeRoutes {

    static void register(StandInServer s) {
        JsonObject data = StandInServer.data("home");
        s.route("config.example/json/md5.json", r ->
                StandInServer.text("<html><body><textarea>" + data.get("config") + "</textarea></body></html>"));
        s.route("www.iqiyi.com/lib/", r -> {
            StringBuilder page = new StringBuilder("<html><body>");
            for (Map.Entry<String, JsonElement> block : data.getAsJsonObject("hotWords").entrySet()) {
                page.append("<div data-block-name=\"").append(block.getKey()).append("\"><div>")
                        .append(block.getKey()).append("</div><div><ul>");
                for (JsonElement word : block.getValue().getAsJsonArray()) {
                    page.append("<li><a href=\"#\" title=\"").append(word.getAsString()).append("\">")
                            .append(word.getAsString()).append("</a></li>");
                }
                page.append("</ul></div></div>");
            }
            return StandInServer.text(page.append("</body></html>").toString());
        });
        s.route("api.m.taobao.com/rest/api3.do", r ->
                StandInServer.text("{\"api\":\"mtop.common.getTimestamp\",\"data\":{\"t\":\"" + System.currentTimeMillis() + "\"}}"));
    }
}
