// The RR (overseas dramas) API and the Bajie film library, answered from the small catalogue
// stubs/standin/rr.json: the RR home feed (a channel's dramas in one section per category, a few
// sections a page), its search, drama detail and play info (every RR answer Base64-encoded), and
// Bajie's filter (by type, region and genre, a page at a time), detail and parse service.
package com.cyrovia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RrRoutes {
    private static final JsonObject DATA = StandInServer.data("rr");
    private static final List<JsonObject> DRAMAS = new ArrayList<>();

    static {
        for (JsonElement e : DATA.getAsJsonArray("dramas")) {
            DRAMAS.add(e.getAsJsonObject());
        }
    }

    static void register(StandInServer s) {
        s.route("api.rr.example/search/season", r -> rr(search(r.param("keywords", ""))));
        s.route("api.rr.example/index/channel", r -> rr(home(r.param("channel", ""), Integer.parseInt(r.param("page", "1")))));
        s.route("api.rr.example/drama/detail", r -> rr(detail(drama(r.param("dramaId", "")))));
        s.route("api.rr.example/play/info", r -> rr(playInfo(r.param("dramaId", ""), r.param("episodeSid", ""))));
        s.route("bajie.example/api/filter", RrRoutes::filter);
        s.route("bajie.example/api/detail", r -> bajieDetail(drama(r.param("id", ""))));
        s.route("bajie.example/api/parse", RrRoutes::parse);
    }

    private static String str(JsonObject d, String key) {
        return d.has(key) ? d.get(key).getAsString() : "";
    }

    private static JsonObject drama(String id) {
        for (JsonObject d : DRAMAS) {
            if (str(d, "id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Episodes out so far. */
    private static int latest(JsonObject d) {
        return d.has("latest") ? d.get("latest").getAsInt() : d.get("episodes").getAsInt();
    }

    private static boolean movie(JsonObject d) {
        return "movie".equals(str(d, "type"));
    }

    private static String media(String id, String n) {
        return "https://media.example/rr/" + id + "_" + n + ".m3u8";
    }

    private static String cover(JsonObject d) {
        return "https://pic.example/rr/" + str(d, "id") + ".jpg";
    }

    /** Page (from 1) of a list. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()));
    }

    // ---- RR ----

    /** An RR answer: {"code":"0000","data":...} (or the failure code alone), Base64-encoded. */
    private static byte[] rr(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", data == null ? "1004" : "0000");
        if (data != null) {
            answer.add("data", data);
        }
        return Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject search(String keyword) {
        JsonArray seasons = new JsonArray();
        for (JsonObject d : DRAMAS) {
            if (!keyword.isEmpty() && str(d, "title").contains(keyword)) {
                JsonObject season = new JsonObject();
                season.addProperty("id", str(d, "id"));
                season.addProperty("title", str(d, "title"));
                season.addProperty("cover", cover(d));
                season.addProperty("score", str(d, "score"));
                List<String> actors = new ArrayList<>();
                d.getAsJsonArray("actors").forEach(a -> actors.add(a.getAsString()));
                season.addProperty("actor", String.join(",", actors));
                season.addProperty("director", str(d, "director"));
                season.addProperty("area", str(d, "area"));
                season.addProperty("cat", str(d, "cat"));
                season.addProperty("year", str(d, "year"));
                seasons.add(season);
            }
        }
        JsonObject data = new JsonObject();
        data.add("seasonList", seasons);
        return data;
    }

    /** A channel's dramas ("series usk", "movie", "hot": score 8.5 and up), one section per category. */
    private static JsonObject home(String channel, int page) {
        String rule = DATA.getAsJsonObject("channels").has(channel) ? DATA.getAsJsonObject("channels").get(channel).getAsString() : "";
        Map<String, JsonArray> byCat = new LinkedHashMap<>();
        for (JsonObject d : DRAMAS) {
            boolean in = rule.equals("hot") ? Double.parseDouble(str(d, "score")) >= 8.5
                    : rule.equals("movie") ? movie(d) : rule.equals("series " + str(d, "region")) && !movie(d);
            if (in) {
                JsonObject item = new JsonObject();
                item.addProperty("dramaId", str(d, "id"));
                item.addProperty("title", str(d, "title"));
                item.addProperty("coverUrl", cover(d));
                item.addProperty("score", str(d, "score"));
                byCat.computeIfAbsent(str(d, "cat"), c -> new JsonArray()).add(item);
            }
        }
        List<String> cats = new ArrayList<>(byCat.keySet());
        int per = DATA.get("sectionsPerPage").getAsInt();
        JsonArray sections = new JsonArray();
        for (String cat : page(cats, page, per)) {
            JsonObject section = new JsonObject();
            section.addProperty("id", channel + "-" + cat);
            section.addProperty("name", cat);
            section.add("sectionContents", byCat.get(cat));
            sections.add(section);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isEnd", page * per >= cats.size());
        data.add("sections", sections);
        return data;
    }

    private static JsonObject detail(JsonObject d) {
        if (d == null) {
            return null;
        }
        JsonObject season = new JsonObject();
        season.addProperty("brief", str(d, "brief"));
        season.addProperty("cover", cover(d));
        season.addProperty("cat", str(d, "cat"));
        season.addProperty("area", str(d, "area"));
        season.addProperty("year", str(d, "year"));
        season.addProperty("score", str(d, "score"));
        JsonArray actors = new JsonArray();
        for (JsonElement a : d.getAsJsonArray("actors")) {
            JsonObject actor = new JsonObject();
            actor.add("name", a);
            actors.add(actor);
        }
        season.add("actors", actors);
        season.addProperty("playDateInfo", str(d, "playDateInfo"));
        season.addProperty("isMovie", movie(d));
        JsonArray episodes = new JsonArray();
        for (int n = 1; n <= latest(d); n++) {
            JsonObject e = new JsonObject();
            e.addProperty("episodeNo", n);
            e.addProperty("text", movie(d) ? "正片" : "");
            e.addProperty("sid", str(d, "id") + "-" + n);
            episodes.add(e);
        }
        JsonObject dramaDetail = new JsonObject();
        dramaDetail.add("season", season);
        JsonObject episodeList = new JsonObject();
        episodeList.add("episodeList", episodes);
        JsonObject data = new JsonObject();
        data.add("dramaDetail", dramaDetail);
        data.add("episodeList", episodeList);
        return data;
    }

    /** The episode's m3u8 when the sid ("id-n") is one of the drama's episodes out so far. */
    private static JsonObject playInfo(String id, String sid) {
        JsonObject d = drama(id);
        String[] parts = sid.split("-");
        if (d == null || parts.length != 2 || !parts[0].equals(id) || !parts[1].matches("\\d+")
                || Integer.parseInt(parts[1]) < 1 || Integer.parseInt(parts[1]) > latest(d)) {
            return null;
        }
        JsonObject m3u8 = new JsonObject();
        m3u8.addProperty("url", media(id, parts[1]));
        JsonObject info = new JsonObject();
        info.add("m3u8", m3u8);
        JsonObject data = new JsonObject();
        data.add("moviePlayInfo", info);
        return data;
    }

    // ---- Bajie ----

    private static byte[] bajie(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", result == null ? 1 : 0);
        if (result != null) {
            answer.add("result", result);
        }
        return StandInServer.text(answer.toString());
    }

    /** Films of the type, region and genre codes asked for ("all" takes any), a page at a time. */
    private static byte[] filter(StandInServer.Request r) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : DRAMAS) {
            if (fits(r.param("type", "all"), str(d, "type")) && fits(r.param("area", "all"), str(d, "region"))
                    && fits(r.param("plot", "all"), str(d, "genre"))) {
                hits.add(d);
            }
        }
        int size = DATA.get("filterPageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject d : page(hits, Integer.parseInt(r.param("page", "1")), size)) {
            boolean airing = latest(d) < d.get("episodes").getAsInt();
            JsonObject bean = new JsonObject();
            bean.addProperty("vod_id", str(d, "id"));
            bean.addProperty("vod_name", str(d, "title"));
            bean.addProperty("vod_pic", cover(d));
            bean.addProperty("score", str(d, "score"));
            bean.addProperty("vod_continu", movie(d) ? "HD" : airing ? "更新至" + latest(d) + "/" + str(d, "episodes") : "完结");
            bean.addProperty("vod_state", movie(d) ? "正片" : airing ? "连载中" : "已完结");
            bean.addProperty("vod_type", movie(d) ? "电影" : "电视剧");
            bean.addProperty("vod_area", str(d, "area"));
            bean.addProperty("list_name", str(d, "cat"));
            bean.addProperty("vod_year", str(d, "year"));
            bean.addProperty("vod_content", str(d, "brief"));
            list.add(bean);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return bajie(result);
    }

    private static boolean fits(String wanted, String value) {
        return "all".equals(wanted) || wanted.equals(value);
    }

    private static byte[] bajieDetail(JsonObject d) {
        if (d == null) {
            return bajie(null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("title", str(d, "title"));
        result.addProperty("desc", str(d, "brief"));
        result.addProperty("area", str(d, "area"));
        result.addProperty("plots", str(d, "cat"));
        result.addProperty("year", str(d, "year"));
        result.addProperty("score", str(d, "score"));
        result.addProperty("playDateInfo", str(d, "playDateInfo"));
        JsonArray episodes = new JsonArray();
        for (int n = 1; n <= latest(d); n++) {
            JsonObject e = new JsonObject();
            e.addProperty("episodeNo", String.valueOf(n));
            e.addProperty("key", "bj" + str(d, "id") + "-" + n);
            episodes.add(e);
        }
        result.add("episodes", episodes);
        return bajie(result);
    }

    /** {"keyNames":["bj<id>-<n>"]}: the episode's address, or status 1 for a key it does not know. */
    private static byte[] parse(StandInServer.Request r) {
        String key = "";
        try {
            key = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("keyNames").get(0).getAsString();
        } catch (RuntimeException e) {
            // no key: refused below
        }
        String[] parts = key.startsWith("bj") ? key.substring(2).split("-") : new String[0];
        if (parts.length != 2 || playInfo(parts[0], parts[0] + "-" + parts[1]) == null) {
            return bajie(null);
        }
        JsonObject result = new JsonObject();
        JsonArray urls = new JsonArray();
        urls.add(media(parts[0], parts[1]));
        result.add("parserUrls", urls);
        return bajie(result);
    }
}
