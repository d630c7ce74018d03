package com.cyrovia.md5.util;

/**
 * Addresses, ids and switches the screens read. The config, intro and download addresses are the
 * ones Cons already names.
 */
public class AppConstants {

    // 远程配置与说明
    public static final String CHECK_CONFIG_URL = Cons.config_url;
    public static final String sourceUrl = Cons.md5_intro_url;//原理介绍
    public static final String HOME_PAGE_URL = Cons.downUrl;//官网
    public static final String downloadUrl = Cons.downUrl;//应用下载地址
    public static final String SHARE_URL = Cons.downUrl;
    public static final String VIDEO_MD_URL = Cons.downUrl;

    // 帮助页面
    public static final String HELP_URL = "https://docs.example/html/md5_help.html";//MD5相关说明
    public static final String M3U8_HELP_URL = "https://docs.example/html/m3u8_help.html";
    public static final String helpUrl = "https://docs.example/html/live_help.html";
    public static final String DOWNLOAD_HELP_URL = "https://docs.example/html/download_help.html";
    public static final String SNIFF_HELP_URL = "https://docs.example/html/sniff_help.html";
    public static final String webUrl = "https://blog.example/p/effects";//效果图
    public static final String PRIVACY_URL = "https://docs.example/html/privacy.html";
    public static final String GROUP_URL = "https://docs.example/html/group.html";
    public static final String SERVICE_URL = "https://docs.example/html/service.html";

    // 外部应用下载
    public static final String PLAYER_DOWNLOAD_URL = "https://download.example/apk/xfplay.apk";//影音先锋
    public static final String kuaishouUrl = "https://download.example/apk/kuaishou_5.9.5.7094.apk";
    public static final String douyinUrl = "https://download.example/apk/douyin_8.1.0.apk";
    public static final String otherUrl = "https://download.example/apk/other_2.9.0.apk";

    // 解析方式，交给 MainSiteParseFrag
    public static final String IQIYI_SITE = "iqiyi";
    public static final String PARSE_TYPE = IQIYI_SITE;
    public static final String FILM_PARSE_TYPE = IQIYI_SITE;

    // 爱奇艺频道：1电影 2电视剧 4动漫 6综艺
    public static final int DRAMA_CHANNEL = 2;
    public static final int SERIES_CHANNEL = 4;
    public static final int SECOND_TAB_CHANNEL = 2;
    public static final int THIRD_TAB_CHANNEL = 6;
    public static final int FOURTH_TAB_CHANNEL = 4;

    public static final String VIDEO_AD_ID = "YOUR_VIDEO_AD_SLOT_ID";

    // 原理介绍页是否显示分享入口
    public static final boolean showSource = true;
}
