package core.app.main.util;

import java.util.regex.Pattern;

public class UrlUtils {

    private static final Pattern URL = Pattern.compile("(?i)https?://[-a-z0-9.]*[a-z0-9](:\\d+)?([/?#]\\S*)?");

    /** A whole http(s) address with a host, such as "https://v.example.com/play/1.html". */
    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }
}
