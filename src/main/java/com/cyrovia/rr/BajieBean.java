/*
 * Holds one video entry as a Serializable bean. Every field is public and most have a plain getter
 * and setter pair, so callers may read a field directly or through its accessor. Only
 * getVod_continu changes what it returns, trimming surrounding spaces, so a direct read of
 * vod_continu and a getter call can differ. Being Serializable, an instance can be carried whole
 * in an Intent extra or a Bundle. Nothing here assigns defaults, so int fields start at 0 and
 * object fields at null until set.
 */
package com.cyrovia.rr;

import java.io.Serializable;
import java.util.Date;

public class BajieBean implements Serializable {

    /**
     * Held as text, so the id is passed on in whatever form it arrives, leading zeros included; no
     * validation happens here.
     */
    public String vod_id;
    public String vod_name;
    public String vod_continu;
    public String vod_version;
    public String vod_pic;
    public String vod_actor;
    public String vod_director;
    /**
     * vod_url is one string; any splitting into parts is left to the code that reads it.
     */
    public String vod_url;
    public String vod_content;
    /**
     * Kept as text exactly as supplied, so "0" and "0.0" are different values; no parsing or range
     * check happens here.
     */
    public String score;
    public String vod_series;
    /**
     * An int, so an unset id reads as 0 and cannot be told apart from an explicit 0.
     */
    public int vod_douban_id;

    public String list_name;
    public String vod_area;

    public String vod_year;
    public String vod_type;

    public String vod_play;
    public String vod_server;

    public String getList_name() {
        return list_name;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    public String getVod_area() {
        return vod_area;
    }

    public void setVod_area(String vod_area) {
        this.vod_area = vod_area;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getVod_series() {
        return vod_series;
    }

    public void setVod_series(String vod_series) {
        this.vod_series = vod_series;
    }

    /**
     * Refers to vod_stars, which is declared below; Java lets methods use fields declared later in
     * the class.
     */
    public String getVod_stars() {
        return vod_stars;
    }

    public void setVod_stars(String vod_stars) {
        this.vod_stars = vod_stars;
    }

    public String vod_stars;
    public String vod_weekday;
    public String vod_keywords;

    /**
     * The only Date field. The getter and setter hand over the same Date object without copying,
     * so changing it through either side changes the bean.
     */
    public Date vod_addtime;

    public String vod_inputer;
    public String vod_reurl;
    public String vod_hits;

    public String vod_state;
    public String vod_title;
    public String vod_language;
    public String vod_cid;
    public String vod_tv;
    /**
     * These ints, down to vod_isend, default to 0, and their setters accept any value, negative
     * included.
     */
    public int vod_total;
    public int vod_status;
    public int vod_copyright;

    public int vod_filmtime;
    public int vod_length;
    public int vod_isend;

    public String getVod_id() {
        return vod_id;
    }

    public void setVod_id(String vod_id) {
        this.vod_id = vod_id;
    }

    public String getVod_name() {
        return vod_name;
    }

    public void setVod_name(String vod_name) {
        this.vod_name = vod_name;
    }

    public String getVod_continu() {
        // Trims leading and trailing whitespace on read, so " 更新至8 " becomes "更新至8". Null is
        // returned as null instead of throwing, and the stored value itself stays untrimmed.
        return vod_continu != null ? vod_continu.trim() : vod_continu;
    }

    public void setVod_continu(String vod_continu) {
        // Stores the text untouched; trimming happens only in the getter above.
        this.vod_continu = vod_continu;
    }

    public String getVod_version() {
        return vod_version;
    }

    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }

    public String getVod_type() {
        return vod_type;
    }

    public void setVod_type(String vod_type) {
        this.vod_type = vod_type;
    }

    public String getVod_year() {
        return vod_year;
    }

    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    public String getVod_actor() {
        return vod_actor;
    }

    public void setVod_actor(String vod_actor) {
        this.vod_actor = vod_actor;
    }

    public String getVod_director() {
        return vod_director;
    }

    public void setVod_director(String vod_director) {
        this.vod_director = vod_director;
    }

    public String getVod_content() {
        return vod_content;
    }

    public void setVod_content(String vod_content) {
        this.vod_content = vod_content;
    }

    public Date getVod_addtime() {
        return vod_addtime;
    }

    /**
     * Keeps the caller's Date reference, so later edits to that object show through
     * getVod_addtime.
     */
    public void setVod_addtime(Date vod_addtime) {
        this.vod_addtime = vod_addtime;
    }

    public int getVod_douban_id() {
        return vod_douban_id;
    }

    public void setVod_douban_id(int vod_douban_id) {
        this.vod_douban_id = vod_douban_id;
    }

    public String getVod_inputer() {
        return vod_inputer;
    }

    public void setVod_inputer(String vod_inputer) {
        this.vod_inputer = vod_inputer;
    }

    public String getVod_reurl() {
        return vod_reurl;
    }

    public void setVod_reurl(String vod_reurl) {
        this.vod_reurl = vod_reurl;
    }

    public String getVod_hits() {
        return vod_hits;
    }

    public void setVod_hits(String vod_hits) {
        this.vod_hits = vod_hits;
    }

    public String getVod_state() {
        return vod_state;
    }

    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }

    public String getVod_language() {
        return vod_language;
    }

    public void setVod_language(String vod_language) {
        this.vod_language = vod_language;
    }

    public String getVod_cid() {
        return vod_cid;
    }

    public void setVod_cid(String vod_cid) {
        this.vod_cid = vod_cid;
    }

    public String getVod_tv() {
        return vod_tv;
    }

    public void setVod_tv(String vod_tv) {
        this.vod_tv = vod_tv;
    }

    public int getVod_total() {
        return vod_total;
    }

    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }

    public int getVod_status() {
        return vod_status;
    }

    public void setVod_status(int vod_status) {
        this.vod_status = vod_status;
    }

    public int getVod_copyright() {
        return vod_copyright;
    }

    public void setVod_copyright(int vod_copyright) {
        this.vod_copyright = vod_copyright;
    }

    public String getVod_weekday() {
        return vod_weekday;
    }

    public void setVod_weekday(String vod_weekday) {
        this.vod_weekday = vod_weekday;
    }

    public int getVod_filmtime() {
        return vod_filmtime;
    }

    public void setVod_filmtime(int vod_filmtime) {
        this.vod_filmtime = vod_filmtime;
    }

    public int getVod_length() {
        return vod_length;
    }

    public void setVod_length(int vod_length) {
        this.vod_length = vod_length;
    }

    /**
     * Returns the raw int; nothing here limits it to 0 or 1.
     */
    public int getVod_isend() {
        return vod_isend;
    }

    public void setVod_isend(int vod_isend) {
        this.vod_isend = vod_isend;
    }

    public String getVod_keywords() {
        return vod_keywords;
    }

    public void setVod_keywords(String vod_keywords) {
        this.vod_keywords = vod_keywords;
    }

    /**
     * Returns the whole stored string, with no splitting or trimming.
     */
    public String getVod_url() {
        return vod_url;
    }

    public void setVod_url(String vod_url) {
        this.vod_url = vod_url;
    }

    public String getVod_play() {
        return vod_play;
    }

    public void setVod_play(String vod_play) {
        this.vod_play = vod_play;
    }

    public String getVod_server() {
        return vod_server;
    }

    public void setVod_server(String vod_server) {
        this.vod_server = vod_server;
    }

    public String getVod_title() {
        return vod_title;
    }

    public void setVod_title(String vod_title) {
        this.vod_title = vod_title;
    }
}
