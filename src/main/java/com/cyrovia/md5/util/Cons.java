/*
 * Holds the remote addresses for the app's config JSON, help page, accessibility guide, payment
 * code and download page, as public static fields that are not final.
 */
package com.cyrovia.md5.util;

public class Cons {
    public static String config_url = "https://config.example/json/md5.json";//配置文件
    public static String md5_intro_url = "https://config.example/text/md5_intro.html";//说明文档
    public static String md5_access_intro_url = "https://docs.example/p/md5-access-intro";//无障碍模式使用说明
    public static String alipay_url = "YOUR_ALIPAY_CODE";//支付宝地址
    public static String downUrl = "https://download.example/md5";//应用下载地址
}
