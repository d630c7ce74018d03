package com.cyrovia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The home screen's video tab takes its hot words from the iqiyi library page. (The config page, with
 * the first-run check's "version" and channel keys and the home tiles' "home_config", and the time
 * service are VipRoutes'.)
 */
class HomeRoutes {

    static void register(StandInServer s) {
        JsonObject data = StandInServer.data("home");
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
    }
}
