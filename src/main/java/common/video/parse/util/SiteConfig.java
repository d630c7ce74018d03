package common.video.parse.util;

import com.cyrovia.md5.util.AppConstants;

/** The video sites the parse service resolves, and the parse type the browser hands it. */
public class SiteConfig {

    public static final String DEFAULT_SITE = AppConstants.PARSE_TYPE;

    /** Hosts (and their subdomains) of the sites the parse service knows. */
    public static final String[] PARSE_HOSTS = {"iqiyi.com", "v.qq.com", "youku.com", "mgtv.com"};
}
