package com.cyrovia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The home screen's video tab takes its hot words from the iqiyi library page; the config's ad tiles
 * show pictures of img.example/ad/ (a banner drawn here). (The config page, with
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
        s.route("img.example/ad/", r -> {
            BufferedImage banner = new BufferedImage(640, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = banner.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0xFF5722), 640, 0, new Color(0xFFC107)));
            g.fillRect(0, 0, 640, 128);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(banner, "png", png);
            r.headers.put("Content-Type", "image/png");
            return png.toByteArray();
        });
    }
}
