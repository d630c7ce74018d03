// The video sites' answers for the search, feed, channel, filter and detail pages (stubs/standin/
// video.json is the catalogue): iQiyi's search, channel lists, episode pages and ranking, the
// Youku search and a QQ cover page, the film feed, a search plugin site and the parse service.
package com.cyrovia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoRoutes {
    private static final JsonObject DATA = StandInServer.data("video");
    private static final List<JsonObject> ALBUMS = new ArrayList<>();
    /** Every page a parse may be asked for, with the address it plays. */
    private static final Map<String, String> PLAYABLE = new HashMap<>();

    static {
        for (JsonElement e : DATA.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            ALBUMS.add(a);
            PLAYABLE.put(page(a), media(a, 1));
            for (int n = 1; n <= count(a); n++) {
                PLAYABLE.put(episode(a, n), media(a, n));
                PLAYABLE.put("https://film.example/play/" + id(a) + "-" + n + ".html", media(a, n));
            }
            for (String issue : issues(a)) {
                PLAYABLE.put(issuePage(a, issue), media(a, 1) + "?" + issue);
            }
        }
    }

    static void register(StandInServer s) {
        s.route("search.video.iqiyi.com/o", VideoRoutes::qySearch);
        s.route("pcw-api.iqiyi.com/search/recommend/list", VideoRoutes::channelList);
        s.route("pcw-api.iqiyi.com/albums/album/avlistinfo", VideoRoutes::episodePage);
        s.route("pcw-api.iqiyi.com/album/source/svlistinfo", VideoRoutes::varietyYears);
        s.route("www.iqiyi.com/dianying_new/i_list_paihangbang.html", r -> ranking());
        s.route("cdn.example/config/data/qy_film_", VideoRoutes::feed);
        s.route("search.youku.com/api/search", VideoRoutes::youkuSearch);
        s.route("v.qq.com/x/cover/", VideoRoutes::qqCover);
        s.route("plugins.example/", r -> StandInServer.text("<html><body><div class=\"highlight\"><pre>"
                + DATA.get("plugin") + "</pre></div></body></html>"));
        s.route("film.example/search", VideoRoutes::pluginSearch);
        s.route("film.example/detail/", VideoRoutes::pluginDetail);
        s.route("jx.618g.com/api/", r -> {
            String url = PLAYABLE.get(r.param("url", ""));
            return StandInServer.text(url == null ? "{\"code\":404,\"msg\":\"not found\"}"
                    : "{\"code\":200,\"type\":\"" + r.param("type", "") + "\",\"url\":\"" + url + "\"}");
        });
    }

    // ---- the catalogue ----

    private static int id(JsonObject a) {
        return a.get("id").getAsInt();
    }

    private static String site(JsonObject a) {
        return a.has("site") ? a.get("site").getAsString() : "iqiyi";
    }

    private static String str(JsonObject a, String key) {
        return a.get(key).getAsString();
    }

    private static int count(JsonObject a) {
        if (a.has("periods")) {
            return issues(a).size();
        }
        return a.has("latest") ? a.get("latest").getAsInt() : a.get("episodes").getAsInt();
    }

    private static String page(JsonObject a) {
        return "https://www.iqiyi.com/v_" + id(a) + ".html";
    }

    private static String episode(JsonObject a, int n) {
        switch (site(a)) {
            case "qq":
                return "https://v.qq.com/x/cover/c" + id(a) + "/" + a.getAsJsonArray("vids").get(n - 1).getAsString() + ".html";
            case "youku":
                return "https://v.youku.com/v_show/id_Y" + id(a) + n;
            default:
                return "https://www.iqiyi.com/v_" + id(a) + "_" + n + ".html";
        }
    }

    private static String issuePage(JsonObject a, String period) {
        return "https://www.iqiyi.com/v_" + id(a) + "_" + period + ".html";
    }

    /** A variety show's issues (their dates), newest first. */
    private static List<String> issues(JsonObject a) {
        List<String> all = new ArrayList<>();
        if (a.has("periods")) {
            a.getAsJsonObject("periods").entrySet().forEach(y -> y.getValue().getAsJsonArray().forEach(p -> all.add(p.getAsString())));
        }
        all.sort((x, y) -> y.compareTo(x));
        return all;
    }

    private static String media(JsonObject a, int n) {
        return "https://media.example/video/" + id(a) + "_" + n + ".m3u8";
    }

    private static String image(JsonObject a) {
        return "https://pic.example/" + id(a) + ".jpg";
    }

    private static String channelName(JsonObject a) {
        return DATA.getAsJsonObject("channels").get(a.get("channel").getAsString()).getAsString();
    }

    private static List<JsonObject> matching(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : ALBUMS) {
            if (!keyword.isEmpty() && str(a, "title").contains(keyword)) {
                found.add(a);
            }
        }
        return found;
    }

    private static JsonArray strings(String... items) {
        JsonArray array = new JsonArray();
        for (String item : items) {
            array.add(item);
        }
        return array;
    }

    // ---- iQiyi ----

    /** The search: albums whose title holds the keyword; sites other than iQiyi list two episodes. */
    private static byte[] qySearch(StandInServer.Request r) {
        JsonArray docs = new JsonArray();
        for (JsonObject a : matching(r.param("key", ""))) {
            JsonObject doc = new JsonObject();
            doc.addProperty("albumId", id(a));
            doc.addProperty("albumTitle", str(a, "title"));
            doc.addProperty("channel", channelName(a) + "," + a.get("channel").getAsString());
            doc.addProperty("videoDocType", 1);
            doc.addProperty("siteId", site(a));
            doc.addProperty("albumLink", page(a));
            doc.addProperty("albumVImage", image(a));
            doc.addProperty("star", String.join(",", stars(a)));
            doc.addProperty("score", a.get("score").getAsString());
            doc.addProperty("region", str(a, "region"));
            doc.addProperty("director", str(a, "director"));
            doc.addProperty("description", str(a, "desc"));
            doc.addProperty("tvFocus", str(a, "focus"));
            doc.addProperty("itemTotalNumber", count(a));
            JsonArray items = new JsonArray();
            int listed = "iqiyi".equals(site(a)) ? count(a) : Math.min(2, count(a));
            for (int n = 1; n <= listed && a.get("channel").getAsInt() != 6; n++) {
                JsonObject item = new JsonObject();
                item.addProperty("itemTitle", str(a, "title") + "_" + n);
                item.addProperty("itemNumber", String.valueOf(n));
                item.addProperty("itemLink", episode(a, n));
                item.addProperty("itemHImage", image(a));
                items.add(item);
            }
            doc.add("videoinfos", items);
            JsonObject wrap = new JsonObject();
            wrap.add("albumDocInfo", doc);
            docs.add(wrap);
        }
        JsonObject answer = new JsonObject();
        answer.add("docinfos", docs);
        return StandInServer.text(answer.toString());
    }

    private static List<String> stars(JsonObject a) {
        List<String> stars = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("stars")) {
            stars.add(e.getAsString());
        }
        return stars;
    }

    /** A channel's iQiyi albums carrying every category asked for ("id;must,..."), a page at a time. */
    private static byte[] channelList(StandInServer.Request r) {
        String channel = r.param("channel_id", "");
        List<String> wanted = new ArrayList<>();
        for (String part : r.param("three_category_id", "").split(",")) {
            if (!part.isEmpty()) {
                wanted.add(part.split(";")[0]);
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : ALBUMS) {
            List<String> cats = new ArrayList<>();
            a.getAsJsonArray("cats").forEach(c -> cats.add(c.getAsString()));
            if (a.get("channel").getAsString().equals(channel) && "iqiyi".equals(site(a)) && cats.containsAll(wanted)) {
                hits.add(a);
            }
        }
        int size = Integer.parseInt(r.param("ret_num", "48"));
        int from = (Integer.parseInt(r.param("page_id", "1")) - 1) * size;
        JsonArray list = new JsonArray();
        for (JsonObject a : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            JsonObject e = new JsonObject();
            e.addProperty("albumId", id(a));
            e.addProperty("sourceId", id(a));
            e.addProperty("channelId", a.get("channel").getAsInt());
            e.addProperty("title", str(a, "title"));
            e.addProperty("name", str(a, "title"));
            e.addProperty("description", str(a, "desc"));
            e.addProperty("focus", str(a, "focus"));
            e.addProperty("imageUrl", image(a));
            e.add("imageSize", strings("120_160", "180_236", "260_360", "405_540"));
            e.addProperty("playUrl", page(a));
            e.addProperty("score", a.get("score").getAsDouble());
            e.addProperty("videoCount", a.has("episodes") ? a.get("episodes").getAsInt() : count(a));
            e.addProperty("latestOrder", count(a));
            if (a.has("periods")) {
                e.addProperty("period", issues(a).get(0));
            }
            e.add("categories", a.getAsJsonArray("cats"));
            JsonArray people = new JsonArray();
            for (String star : stars(a)) {
                JsonObject p = new JsonObject();
                p.addProperty("name", star);
                people.add(p);
            }
            JsonObject peopleBean = new JsonObject();
            peopleBean.add("main_charactor", people);
            e.add("people", peopleBean);
            list.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "A00000");
        answer.add("data", data);
        return StandInServer.text(answer.toString());
    }

    private static JsonObject album(String id) {
        for (JsonObject a : ALBUMS) {
            if (String.valueOf(id(a)).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** An album's episodes, page by page ("page" in the answer is the number of pages). */
    private static byte[] episodePage(StandInServer.Request r) {
        JsonObject a = album(r.param("aid", ""));
        if (a == null) {
            return StandInServer.text("{\"code\":\"A00004\",\"data\":{}}");
        }
        int size = Integer.parseInt(r.param("size", "30"));
        int page = Integer.parseInt(r.param("page", "1"));
        JsonArray episodes = new JsonArray();
        for (int n = (page - 1) * size + 1; n <= Math.min(page * size, count(a)); n++) {
            JsonObject e = new JsonObject();
            e.addProperty("order", n);
            e.addProperty("playUrl", episode(a, n));
            e.addProperty("imageUrl", image(a));
            episodes.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("epsodelist", episodes);
        data.addProperty("latestOrder", count(a));
        data.addProperty("page", (count(a) + size - 1) / size);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return StandInServer.text(answer.toString());
    }

    /** A variety show's issues of the years asked for, keyed by year. */
    private static byte[] varietyYears(StandInServer.Request r) {
        JsonObject a = album(r.param("sourceid", ""));
        JsonObject data = new JsonObject();
        for (String year : r.param("timelist", "").split(",")) {
            if (a == null || !a.has("periods") || !a.getAsJsonObject("periods").has(year)) {
                continue;
            }
            JsonArray issues = new JsonArray();
            for (JsonElement p : a.getAsJsonObject("periods").getAsJsonArray(year)) {
                JsonObject e = new JsonObject();
                e.addProperty("shortTitle", str(a, "title") + " " + p.getAsString());
                e.addProperty("playUrl", issuePage(a, p.getAsString()));
                e.addProperty("imageUrl", image(a));
                e.add("imageSize", strings("120_160", "180_236", "260_360", "405_540", "480_270"));
                e.addProperty("period", p.getAsString());
                issues.add(e);
            }
            data.add(year, issues);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return StandInServer.text(answer.toString());
    }

    /** The film ranking page: films by score, best first. */
    private static byte[] ranking() {
        List<JsonObject> films = new ArrayList<>();
        for (JsonObject a : ALBUMS) {
            if (a.get("channel").getAsInt() == 1) {
                films.add(a);
            }
        }
        films.sort((x, y) -> Double.compare(y.get("score").getAsDouble(), x.get("score").getAsDouble()));
        StringBuilder html = new StringBuilder("<html><body><ul data-widget-videolist=\"videolist\">");
        for (JsonObject a : films) {
            html.append("<li><div><a href=\"/v_").append(id(a)).append(".html\" title=\"").append(str(a, "title"))
                    .append("\"><img src=\"//pic.example/").append(id(a)).append(".jpg\"></a></div><div><p>")
                    .append(str(a, "focus")).append("</p></div><span class=\"score\">").append(a.get("score").getAsString())
                    .append("</span></li>");
        }
        return StandInServer.text(html.append("</ul></body></html>").toString());
    }

    /** The film feed: the ranking, then a section per channel; "gc" lists the mainland titles, "mj" the others. */
    private static byte[] feed(StandInServer.Request r) {
        boolean mainland = r.path.endsWith("_gc.json");
        JsonArray sections = new JsonArray();
        for (String channel : Arrays.asList("rank", "1", "2", "4", "6")) {
            JsonArray items = new JsonArray();
            for (JsonObject a : ALBUMS) {
                boolean inFeed = "iqiyi".equals(site(a)) && mainland == "内地".equals(str(a, "region"));
                if (inFeed && (channel.equals("rank") ? a.get("channel").getAsInt() == 1 : a.get("channel").getAsString().equals(channel))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", str(a, "title"));
                    item.addProperty("link", "//www.iqiyi.com/v_" + id(a) + ".html");
                    item.addProperty("thumb", "//pic.example/" + id(a) + ".jpg");
                    item.addProperty("tag", str(a, "focus"));
                    items.add(item);
                }
            }
            if (items.size() > 0) {
                JsonObject section = new JsonObject();
                section.addProperty("headName", channel.equals("rank") ? "排行榜" : DATA.getAsJsonObject("channels").get(channel).getAsString());
                section.addProperty("headLink", "https://www.iqiyi.com/");
                section.add("items", items);
                sections.add(section);
            }
        }
        return StandInServer.text(sections.toString());
    }

    // ---- Youku and QQ ----

    private static byte[] youkuSearch(StandInServer.Request r) {
        JsonObject answer = new JsonObject();
        if ("show_episode".equals(r.param("appScene", ""))) {
            JsonArray series = new JsonArray();
            for (JsonObject a : ALBUMS) {
                if (("S" + id(a)).equals(r.param("showIds", ""))) {
                    for (int n = 1; n <= count(a); n++) {
                        JsonObject e = new JsonObject();
                        e.addProperty("title", String.valueOf(n));
                        e.addProperty("url", episode(a, n));
                        e.addProperty("videoId", "Y" + id(a) + n);
                        series.add(e);
                    }
                }
            }
            answer.add("serisesList", series);
            return StandInServer.text(answer.toString());
        }
        JsonArray shows = new JsonArray();
        for (JsonObject a : matching(r.param("keyword", ""))) {
            if ("youku".equals(site(a))) {
                JsonObject title = new JsonObject();
                title.addProperty("displayName", str(a, "title"));
                JsonObject common = new JsonObject();
                common.add("titleDTO", title);
                common.addProperty("showId", "S" + id(a));
                common.addProperty("isYouku", 1);
                JsonObject show = new JsonObject();
                show.add("commonData", common);
                shows.add(show);
            }
        }
        answer.add("pageComponentList", shows);
        return StandInServer.text(answer.toString());
    }

    /** A QQ cover page: its script lists the album's episode ids. */
    private static byte[] qqCover(StandInServer.Request r) {
        String[] parts = r.path.split("/");
        JsonObject a = album(parts.length > 3 ? parts[3].substring(1) : "");
        if (a == null || !a.has("vids")) {
            return null;
        }
        JsonArray vids = a.getAsJsonArray("vids");
        return StandInServer.text("<html><script>var LIST_INFO = {\"vid\":" + vids + ",\"firstClipListVid\":"
                + vids.get(0) + "};</script></html>");
    }

    // ---- the search plugin site ----

    private static byte[] pluginSearch(StandInServer.Request r) {
        StringBuilder html = new StringBuilder("<html><body><ul class=\"list\">");
        for (JsonObject a : matching(r.param("wd", ""))) {
            html.append("<li><a href=\"/detail/").append(id(a)).append(".html\" title=\"").append(str(a, "title"))
                    .append("\"><img src=\"/img/").append(id(a)).append(".jpg\"></a></li>");
        }
        return StandInServer.text(html.append("</ul></body></html>").toString());
    }

    private static byte[] pluginDetail(StandInServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject a = album(name.replace(".html", ""));
        if (a == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><body><img class=\"cover\" src=\"/img/" + id(a) + ".jpg\">")
                .append("<div class=\"intro\">").append(str(a, "desc")).append("</div>")
                .append("<p class=\"dir\">导演：").append(str(a, "director")).append("</p>")
                .append("<p class=\"act\">主演：").append(String.join(",", stars(a))).append("</p>")
                .append("<p class=\"area\">").append(str(a, "region")).append("</p>")
                .append("<p class=\"type\">").append(channelName(a)).append("</p>")
                .append("<p class=\"upd\">更新至").append(count(a)).append("集</p><ul class=\"eps\">");
        for (int n = 1; n <= count(a); n++) {
            html.append("<li><a href=\"https://film.example/play/").append(id(a)).append('-').append(n)
                    .append(".html\">第").append(n).append("集</a></li>");
        }
        return StandInServer.text(html.append("</ul></body></html>").toString());
    }
}
