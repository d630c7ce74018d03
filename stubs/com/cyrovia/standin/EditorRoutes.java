package com.cyrovia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The music parts of the wedding and baby slideshows: each part named in the data file answers
 * with the same short mp3 (stubs/standin/music.mp3); the app joins the parts it downloads.
 */
class EditorRoutes {

    static void register(StandInServer s) {
        JsonArray music = StandInServer.data("editor").getAsJsonArray("music");
        s.route("audio.example/media/md/audio/", r -> {
            if (!music.contains(new JsonPrimitive(r.path.substring(r.path.lastIndexOf('/') + 1)))) {
                return null;
            }
            r.headers.put("Content-Type", "audio/mpeg");
            try (InputStream in = EditorRoutes.class.getResourceAsStream("/standin/music.mp3")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        });
    }
}
