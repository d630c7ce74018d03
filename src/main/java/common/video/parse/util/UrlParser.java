package common.video.parse.util;

import android.net.Uri;
import android.text.TextUtils;

/** Whether an address lies on a site the parse service resolves (SiteConfig.PARSE_HOSTS). */
public class UrlParser {

    public static boolean isParseSupported(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String site : SiteConfig.PARSE_HOSTS) {
            if (host.equals(site) || host.endsWith("." + site)) {
                return true;
            }
        }
        return false;
    }
}
