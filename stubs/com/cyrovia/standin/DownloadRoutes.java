package com.cyrovia.standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What the downloads fetch, on media.example.com: files/clip.mp4 (a short test video), vod/ (it as
 * an HLS playlist of one-second .ts segments), aes/ (the same, AES-128 encrypted, with its key
 * key.key), live/ (vod's segments in a playlist without an end, as a live stream is) and live.html
 * (a page playing the live stream). Files are served in parts on request (Range), as web servers do.
 * The media is made once by Debian's ffmpeg.
 */
class DownloadRoutes {

    private static File media;

    static void register(StandInServer s) {
        JsonObject data = StandInServer.data("downloads");
        String host = data.get("host").getAsString();
        s.route(host + "/live.html", r -> {
            r.headers.put("Content-Type", "text/html");
            return StandInServer.text(data.get("live.html").getAsString());
        });
        s.route(host + "/", r -> {
            String path = r.path.substring(host.length() + 1);
            boolean live = path.startsWith("live/");
            File file = new File(media(data), live ? "vod/" + path.substring(5) : path);
            if (path.contains("..") || !file.isFile()) {
                return null;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".m3u8")) {
                r.headers.put("Content-Type", "application/vnd.apple.mpegurl");
                if (live) {
                    body = StandInServer.text(new String(body, StandardCharsets.UTF_8)
                            .replace("#EXT-X-ENDLIST\n", "").replace("#EXT-X-PLAYLIST-TYPE:VOD\n", ""));
                }
            } else {
                r.headers.put("Content-Type", path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream");
                r.headers.put("Accept-Ranges", "bytes");
                String range = r.header("Range");
                if (range != null && range.matches("bytes=\\d+-\\d*")) {
                    String[] ends = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(ends[0]);
                    int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
                    r.status = 206;
                    r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, to + 1);
                }
            }
            return body;
        });
    }

    private static synchronized File media(JsonObject data) throws IOException {
        if (media == null) {
            File dir = Files.createTempDirectory("standin-media").toFile();
            int seconds = data.get("seconds").getAsInt();
            ffmpeg(dir, "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                    "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                    "-g", "10", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "files/clip.mp4");
            ffmpeg(dir, "-i", "files/clip.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
                    "-hls_playlist_type", "vod", "-hls_segment_filename", "vod/seg%d.ts", "vod/index.m3u8");
            File key = new File(dir, "aes/key.key");
            String hex = data.get("key").getAsString();
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            new File(dir, "aes").mkdirs();
            Files.write(key.toPath(), bytes);
            Files.write(new File(dir, "aes/key.info").toPath(), StandInServer.text("key.key\n" + key.getPath() + "\n"));
            ffmpeg(dir, "-i", "files/clip.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
                    "-hls_playlist_type", "vod", "-hls_key_info_file", "aes/key.info", "-hls_segment_filename", "aes/seg%d.ts", "aes/index.m3u8");
            media = dir;
        }
        return media;
    }

    private static void ffmpeg(File dir, String... args) throws IOException {
        new File(dir, args[args.length - 1]).getParentFile().mkdirs();
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        try {
            if (new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor() != 0) {
                throw new IOException("ffmpeg failed: " + String.join(" ", command));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
