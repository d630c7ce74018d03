package com.dlna.cast.parser;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dlna.cast.manager.DlnaManager;
import com.dlna.cast.server.MediaServer;

import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Turns files and links into UPnP items a TV can play. */
public class ItemParser {
    private final Context context;

    public ItemParser(Context context) {
        this.context = context;
    }

    /** Local files, served to the TV by MediaServer, with their size and (for sound and video) duration. */
    public ArrayList<Item> parseFiles(List<String> paths) throws IOException {
        ArrayList<Item> items = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            items.add(item(path, file.getName(), MediaServer.url(file), file.length(), duration(file), "video/*"));
        }
        return items;
    }

    /** Links as they are; an entry without a scheme is a local file and is served like parseFiles does. */
    public ArrayList<Item> parseUrls(List<String> urls) throws IOException {
        ArrayList<Item> items = new ArrayList<>();
        for (String url : urls) {
            if (url.contains("://")) {
                items.add(item(url, Uri.parse(url).getLastPathSegment(), url, null, null, "video/*"));
            } else {
                items.addAll(parseFiles(Collections.singletonList(url)));
            }
        }
        return items;
    }

    /**
     * One item: a picture, sound or video item by the MIME type its name tells (or, when it tells
     * none, by the given one).
     */
    public static Item item(String id, String title, String url, Long size, String duration, String mime) {
        String guessed = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        String type = guessed != null ? guessed : mime;
        Res res = new Res(new ProtocolInfo("http-get:*:" + type + ":*"), size, duration, null, url);
        if (type.startsWith("image/")) {
            return new ImageItem(id, "0", title, null, res);
        } else if (type.startsWith("audio/")) {
            return new AudioItem(id, "0", title, null, res);
        }
        return new VideoItem(id, "0", title, null, res);
    }

    /** "H:MM:SS", or null when the file has none (pictures) or it can't be read. */
    private String duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? null : DlnaManager.time((int) (Long.parseLong(ms) / 1000));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
