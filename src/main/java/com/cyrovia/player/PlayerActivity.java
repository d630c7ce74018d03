/*
 * Plays a video full screen from the intent extras title, url and urls. onCreate sets the global
 * player configuration with an ExoPlayer factory and builds the controller with a RightControlView
 * that posts download, cast and share events on EventBus. It picks a URL, falling back to the
 * first entry of urls. When the URL is http(s) and detectMediaType cannot tell the format, a
 * background thread reads the server's content type before playback starts. State changes go to
 * playerStateChanged, which on error may switch to the second URL and retry.
 */
package com.cyrovia.player;

import com.cyrovia.md5.R;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.md5.util.RetrofitSingleton;
import com.cyrovia.player.event.CastEvent;
import com.cyrovia.player.event.DownloadEvent;
import com.cyrovia.player.event.ShareEvent;
import com.yc.kernel.impl.exo.ExoPlayerFactory;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.player.SimpleStateListener;
import com.yc.video.player.VideoViewManager;

import com.yc.video.player.VideoPlayer;
import com.yc.video.tool.BaseToast;
import com.yc.video.ui.view.BasisVideoController;

import okhttp3.HttpUrl;
import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends AppCompatActivity {

    public VideoPlayer player;

    public String title;
    public String url;
    public ArrayList<String> urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player configuration is global and is set before the layout holding the VideoPlayer
        // is inflated.
        VideoPlayerConfig.Builder builder = VideoPlayerConfig.newBuilder();
        builder.setLogEnabled(false);
        builder.setPlayerFactory(ExoPlayerFactory.create());
        VideoViewManager.setConfig(builder.build());
        setContentView(R.layout.activity_player);

        player = findViewById(R.id.video_player);
        BasisVideoController controller = new BasisVideoController(this);
        RightControlView rightControlView = new RightControlView(this);
        rightControlView.setControlListener(new RightControlView.ControlListener() {
            @Override
            public void onDownload() {
                // Events carry the title and url fields as they are at click time; the switch to
                // the second URL in playerStateChanged updates url.
                EventBus.getDefault().post(new DownloadEvent(title, url));
            }

            @Override
            public void onCast() {
                EventBus.getDefault().post(new CastEvent(title, url));
            }

            @Override
            public void onShare() {
                EventBus.getDefault().post(new ShareEvent(title, url));
            }
        });
        controller.addControlComponent(rightControlView);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        urls = getIntent().getStringArrayListExtra("urls");
        // After this fallback, url must be non-null, because it is matched against a pattern
        // below.
        if (TextUtils.isEmpty(url)) {
            if (urls != null && urls.size() > 0) {
                url = urls.get(0);
            }
        }
        if (!TextUtils.isEmpty(title)) {
            controller.setTitle(title);
        }
        player.setController(controller);
        player.addOnStateChangeListener(new SimpleStateListener() {
            @Override
            public void onPlayStateChanged(int playerState) {
                playerStateChanged(playerState);
            }
        });

        if (url.matches("https?://\\S+") && detectMediaType(url) == null) {
            // 是http连接且无法从地址判断格式时, 使用子线程连接服务器, 把响应头中的媒体格式交给播放器
            new Thread(() -> {
                try {
                    // The URL goes through RetrofitSingleton.redirect before a connection is
                    // opened; connecting may take up to 18 seconds.
                    HttpURLConnection connection = (HttpURLConnection) RetrofitSingleton.redirect(HttpUrl.get(url)).url().openConnection();
                    connection.setConnectTimeout(18000);
                    connection.connect();
                    String c_type = connection.getContentType();
                    Map<String, String> headers = new HashMap<String, String>();
                    // The server's content type reaches the player as the "c_type" header entry.
                    headers.put("c_type", c_type);
                    connection.disconnect();
                    // Player calls go back to the UI thread; if probing fails for any reason, the
                    // URL is played without headers.
                    runOnUiThread(() -> {
                        player.setUrl(url, headers);
                        player.start();
                        player.startFullScreen();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        player.setUrl(url);
                        player.start();
                        player.startFullScreen();
                    });
                }
            }).start();
        } else {
            player.setUrl(url);
            // Start and full screen wait 200 ms after setUrl.
            player.postDelayed(() -> {
                player.start();
                player.startFullScreen();
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    public void playerStateChanged(int which) {
        switch (which) {
            case -2:
                // Code -2 shows a toast asking the user to check the network.
                BaseToast.showRoundRectToast("请检查你的网络");
                break;
            case -3:
            case -4:
            case -1:
                // on error switch once from the first url to the second one
                if (urls != null && urls.size() > 1 && player.getUrl().equals(urls.get(0))) {
                    url = urls.get(1);
                    player.setUrl(url);
                    player.postDelayed(() -> findViewById(R.id.retry).performClick(), 250);
                }
                break;
        }
    }

    /**
     * Guesses the stream format from the URL text alone, case-insensitively, checking in order
     * mpd, m3u8, smoothstream, then common file extensions; null means unknown and triggers the
     * content-type probe in onCreate.
     */
    public final String detectMediaType(String realUrl) {
        String lowerUrl = realUrl.toLowerCase();
        // Any occurrence of .mpd wins, so a URL containing both .mpd and .m3u8 returns "mpd".
        if (lowerUrl.contains(".mpd")) {
            return "mpd";
        } else if (lowerUrl.endsWith(".m3u8") ||
                lowerUrl.contains(".m3u8?") || lowerUrl.contains("m3u8.seohaochen.com/youku.php") ||
                lowerUrl.contains("youku.com/playlist/m3u8") || lowerUrl.contains("/m3u8play.php?")) {
            return "m3u8";
        } else if (lowerUrl.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return "smoothstream";
        } else if (lowerUrl.matches("\\S+\\.(mp4|mp3|wav|amr|wma|ogg|mp2|m4a|m4r|mid|aac|avi|3gp|wmv|mkv|mpg|mpeg|vob|flv|mov)(\\??\\S*)")) {
            return "common";
        }
        return null;
    }
}
