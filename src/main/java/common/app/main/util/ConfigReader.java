package common.app.main.util;

import com.cyrovia.md5.APP;
import com.pellarex.baselib.util.ServiceUtils;

/** The application's manifest meta-data (the UMENG_CHANNEL channel name, say). */
public class ConfigReader {

    /** The value, or "" when the manifest has none. */
    public static String get(String key) {
        String value = ServiceUtils.getMetaData(APP.context, key);
        return value == null ? "" : value;
    }
}
