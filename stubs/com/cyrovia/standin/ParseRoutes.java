// The link parsing area's answers (data: stubs/standin/parse.json): the pages it parses (a page's
// HTML holds its title, videos, audio, pictures, links, or a short-video account), the free and
// members' parse lines (the page named by their "url" query), the watermark API and the short-video
// parse API (single, alternative, batch, looked up by share link), an account's works feed (paged by
// max_cursor), and the media files all of these name (bytes made from the path; a picture
// ".../WxH.png" is a PNG of that size).
package com.cyrovia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ParseRoutes {

    static void register(StandInServer s) {
        JsonObject data = StandInServer.data("parse");
        JsonObject pages = data.getAsJsonObject("pages");
        JsonObject shorts = data.getAsJsonObject("shorts");
        JsonObject accounts = data.getAsJsonObject("accounts");
        for (Map.Entry<String, JsonElement> page : pages.entrySet()) {
            String host = page.getKey().substring(0, page.getKey().indexOf('/') + 1);
            s.route(host, r -> page(pages, r.path));
        }
        StandInServer.Route line = r -> page(pages, r.param("url", "").replaceFirst("^https?://", ""));
        s.route("jx.618g.com/", line);
        s.route("vip.jx.example/", line);
        s.route("ipmapi.intbull.com/v1/watermark/", r -> {
            JsonObject video = shorts.getAsJsonObject(form(r.body, "shareUrl"));
            JsonObject answer = new JsonObject();
            if (video == null || !video.has("video")) {
                answer.addProperty("code", 0);
                answer.addProperty("msg", "解析失败");
            } else {
                JsonObject v = new JsonObject();
                v.addProperty("video_without_watermark", video.get("video").getAsString());
                v.addProperty("title", video.get("title").getAsString());
                answer.add("video", v);
            }
            return StandInServer.text(answer.toString());
        });
        s.route("api.dsp.example/parse/single", r -> {
            JsonObject video = shorts.getAsJsonObject(r.param("url", ""));
            JsonObject answer = new JsonObject();
            if (video == null) {
                answer.add("data", JsonNull.INSTANCE);
            } else {
                JsonObject d = new JsonObject();
                d.add("playAddr", video.has("video") ? video.get("video") : JsonNull.INSTANCE);
                d.add("desc", video.get("title"));
                d.add("pics", video.has("pics") ? video.get("pics") : new JsonArray());
                answer.add("data", d);
            }
            return StandInServer.text(answer.toString());
        });
        s.route("api.dsp.example/parse/alternative", r -> {
            JsonObject video = shorts.getAsJsonObject(r.param("url", ""));
            JsonObject content = new JsonObject();
            if (video != null && video.has("video")) {
                content.add("video", video.get("video"));
            }
            JsonObject answer = new JsonObject();
            answer.add("Content", content);
            return StandInServer.text(answer.toString());
        });
        s.route("api.dsp.example/parse/batch", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            for (Map.Entry<String, JsonElement> account : accounts.entrySet()) {
                JsonObject a = account.getValue().getAsJsonObject();
                if (a.get("share").getAsString().equals(r.param("url", ""))) {
                    JsonArray list = new JsonArray();
                    for (int i = 1; i <= a.get("works").getAsInt(); i++) {
                        JsonObject w = new JsonObject();
                        w.addProperty("desc", a.get("name").getAsString() + " 作品" + i);
                        w.addProperty("cover", "https://img.example/p/90x160.png");
                        w.addProperty("playAddr", work(account.getKey(), i));
                        list.add(w);
                    }
                    list.add(list.get(0).deepCopy());
                    list.get(list.size() - 1).getAsJsonObject().addProperty("playAddr", work(account.getKey(), 1) + "?t=1");
                    answer.addProperty("code", 1);
                    answer.add("data", list);
                }
            }
            return StandInServer.text(answer.toString());
        });
        s.route("www.iesdouyin.com/web/api/v2/aweme/post/", r -> {
            JsonObject a = accounts.getAsJsonObject(r.param("sec_uid", ""));
            int total = a == null ? 0 : a.get("works").getAsInt();
            int cursor = Integer.parseInt(r.param("max_cursor", "0"));
            int end = Math.min(total, cursor + Integer.parseInt(r.param("count", "20")));
            JsonArray list = new JsonArray();
            for (int i = cursor + 1; i <= end; i++) {
                JsonObject w = new JsonObject();
                w.addProperty("aweme_id", String.valueOf(i));
                w.addProperty("desc", a.get("name").getAsString() + " 作品" + i);
                JsonObject video = new JsonObject();
                video.add("cover", urlList("https://img.example/p/90x160.png"));
                video.add("play_addr", urlList(work(r.param("sec_uid", ""), i)));
                w.add("video", video);
                list.add(w);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("max_cursor", end);
            answer.addProperty("has_more", end < total);
            answer.add("aweme_list", list);
            return StandInServer.text(answer.toString());
        });
        for (JsonElement host : data.getAsJsonArray("media")) {
            s.route(host.getAsString() + "/", r -> media(r.path));
        }
    }

    private static String work(String uid, int i) {
        return "https://media.example/aweme/" + uid + "/" + i + ".mp4";
    }

    private static JsonObject urlList(String url) {
        JsonArray list = new JsonArray();
        list.add(url);
        JsonObject o = new JsonObject();
        o.add("url_list", list);
        return o;
    }

    private static String form(byte[] body, String name) throws IOException {
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** The page's HTML, or null (404) for a page not in the data. */
    private static byte[] page(JsonObject pages, String path) {
        JsonObject p = pages.getAsJsonObject(path);
        if (p == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<html><head><title>").append(p.get("title").getAsString()).append("</title></head><body>");
        for (String v : strings(p, "videos")) {
            // An m3u8 stands in a player script, as parse pages give it; the rest in <video>.
            b.append(v.endsWith(".m3u8") ? "<script>var player = {\"url\": \"" + v + "\"};</script>" : "<video src=\"" + v + "\"></video>");
        }
        for (String a : strings(p, "audios")) b.append("<audio src=\"").append(a).append("\"></audio>");
        for (String i : strings(p, "pics")) b.append("<img src=\"").append(i).append("\">");
        if (p.has("links")) {
            for (JsonElement l : p.getAsJsonArray("links")) {
                b.append("<a href=\"").append(l.getAsJsonArray().get(1).getAsString()).append("\">")
                        .append(l.getAsJsonArray().get(0).getAsString()).append("</a>");
            }
        }
        if (p.has("user")) {
            String uid = p.get("user").getAsString();
            b.append("<a href=\"https://www.iesdouyin.com/share/user/").append(uid).append("?sec_uid=").append(uid).append("\">主页</a>");
        }
        return StandInServer.text(b.append("</body></html>").toString());
    }

    private static String[] strings(JsonObject p, String name) {
        if (!p.has(name)) return new String[0];
        JsonArray a = p.getAsJsonArray(name);
        String[] out = new String[a.size()];
        for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsString();
        return out;
    }

    /** A media file's bytes, the same for the same path: a PNG of the size its name gives, else 2 to 6 KB. */
    private static byte[] media(String path) throws IOException {
        Random random = new Random(path.hashCode());
        Matcher size = Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(path);
        if (size.find()) {
            BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        byte[] bytes = new byte[2048 + random.nextInt(4096)];
        random.nextBytes(bytes);
        return bytes;
    }
}
