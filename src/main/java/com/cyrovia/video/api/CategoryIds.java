package com.cyrovia.video.api;

import com.cyrovia.md5.util.AppConstants;

/** iQiyi channel ids as the lists carry them in vod_cid, and the parse types of the parse dialog. */
public class CategoryIds {

    /** Films play from the page itself: no episode list. */
    public static final int DIRECT_PLAY = 1;
    public static final int TV_SERIES = 2;
    public static final int ANIMATION = 4;
    public static final int VARIETY = 6;

    public static final String PARSE_DEFAULT = AppConstants.IQIYI_SITE;
    public static final String PARSE_YOUKU = "youku";
}
