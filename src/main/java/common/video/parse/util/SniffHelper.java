package common.video.parse.util;

import android.webkit.WebResourceRequest;

import com.cyrovia.md5.util.Utils;

import java.util.Map;

/**
 * Tells the media requests among those a page makes. Strict: the address itself names a media
 * file or stream (Utils.isVideoUrl). Loose: that, or a ranged request (how a page's video and
 * audio elements fetch their media).
 */
public class SniffHelper {

    public static String getUrl(WebResourceRequest request) {
        return request.getUrl().toString();
    }

    public static boolean isSniffTarget(WebResourceRequest request, boolean strict) {
        if (Utils.isVideoUrl(getUrl(request))) {
            return true;
        }
        Map<String, String> headers = request.getRequestHeaders();
        return !strict && getUrl(request).startsWith("http") && headers != null
                && (headers.containsKey("Range") || headers.containsKey("range"));
    }
}
