package com.cyrovia.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrovia.md5.app.video.VideoActivity;

import java.util.ArrayList;

/**
 * Opens the player with the extras PlayerActivity reads: "title" and "url", or "urls" for a list
 * whose first entry plays first. The player is VideoActivity: it extends PlayerActivity and is the
 * screen that receives the player's download, cast and share events.
 */
public class VideoPlayer2 {

    public static void play(Context context, String title, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        launch(context, intent);
    }

    public static void play(Context context, String title, ArrayList<String> urls) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("urls", urls);
        launch(context, intent);
    }

    public static void start(Context context, String title, String url) {
        play(context, title, url);
    }

    private static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
