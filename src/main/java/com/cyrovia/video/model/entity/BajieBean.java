/*
 * Holds one video record as a flat set of values, each reachable both as a public field and
 * through a getter/setter pair. The accessors only read or assign their field, except that the
 * vod_continu getter trims what it returns. Because the fields are public, code can bypass the
 * accessors entirely, so the trimming happens only for callers that go through getVod_continu. The
 * class implements Serializable with nothing else declared, so Java serialization writes every
 * field, since none is transient.
 */
package com.cyrovia.video.model.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * No constructor is declared, so only the implicit no-argument one exists. A new instance starts
 * with every String and the Date null and every int 0, and an int that was never set cannot be
 * told apart from a stored 0.
 */
public class BajieBean implements Serializable {
    
    public String list_name;
    
    /**
     * score is kept as text rather than a number, so nothing here checks that it parses; the same
     * holds for vod_hits and vod_id.
     */
    public String score;
    
    public String vod_actor;
    
    /**
     * This is the only Date field, and its getter and setter pass the same Date object in and out,
     * so mutating the returned Date also changes this record.
     */
    public Date vod_addtime;
    
    public String vod_area;
    
    public String vod_cid;
    
    public String vod_content;
    
    /**
     * Stored exactly as assigned, including any surrounding whitespace; only getVod_continu strips
     * it.
     */
    public String vod_continu;
    
    public int vod_copyright;
    
    public String vod_director;
    
    /**
     * Held as an int, so a value beyond 2147483647 cannot be stored here.
     */
    public int vod_douban_id;
    
    public int vod_filmtime;
    
    public String vod_hits;
    
    public String vod_id;
    
    public String vod_inputer;
    
    public int vod_isend;
    
    public String vod_keywords;
    
    public String vod_language;
    
    public int vod_length;

    public String vod_pic;

    public String vod_name;
    
    public String vod_play;
    
    public String vod_reurl;
    
    public String vod_series;
    
    public String vod_server;
    
    public String vod_stars;
    
    public String vod_state;
    
    public int vod_status;
    
    public String vod_title;
    
    public int vod_total;
    
    public String vod_tv;
    
    public String vod_type;
    
    public String vod_url;
    
    public String vod_version;
    
    public String vod_weekday;
    
    public String vod_year;
    
    /**
     * Under JavaBeans naming, getList_name and setList_name describe a property named list_name,
     * which matches the field name; the same holds for every accessor pair in this class.
     */
    public String getList_name() {
        return list_name;
    }
    
    public String getScore() {
        return score;
    }
    
    public String getVod_actor() {
        return vod_actor;
    }
    
    public Date getVod_addtime() {
        return vod_addtime;
    }
    
    public String getVod_area() {
        return vod_area;
    }
    
    public String getVod_cid() {
        return vod_cid;
    }
    
    public String getVod_content() {
        return vod_content;
    }
    
    /**
     * Returns null unchanged when the field is null, otherwise String.trim() of it, which removes
     * leading and trailing characters up to U+0020. For example, " 12 " comes back as "12", and "
     * " comes back as an empty string. The field itself is not modified, so reading vod_continu
     * directly still gives the untrimmed text.
     */
    public String getVod_continu() {
        return vod_continu==null?vod_continu:vod_continu.trim();
    }
    
    public int getVod_copyright() {
        return vod_copyright;
    }
    
    public String getVod_director() {
        return vod_director;
    }
    
    public int getVod_douban_id() {
        return vod_douban_id;
    }
    
    public int getVod_filmtime() {
        return vod_filmtime;
    }
    
    public String getVod_hits() {
        return vod_hits;
    }
    
    public String getVod_id() {
        return vod_id;
    }
    
    public String getVod_inputer() {
        return vod_inputer;
    }
    
    public int getVod_isend() {
        return vod_isend;
    }
    
    public String getVod_keywords() {
        return vod_keywords;
    }
    
    public String getVod_language() {
        return vod_language;
    }
    
    public int getVod_length() {
        return vod_length;
    }
    
    public String getVod_name() {
        return vod_name;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public String getVod_play() {
        return vod_play;
    }
    
    public String getVod_reurl() {
        return vod_reurl;
    }
    
    public String getVod_series() {
        return vod_series;
    }
    
    public String getVod_server() {
        return vod_server;
    }
    
    public String getVod_stars() {
        return vod_stars;
    }
    
    public String getVod_state() {
        return vod_state;
    }
    
    public int getVod_status() {
        return vod_status;
    }
    
    public String getVod_title() {
        return vod_title;
    }
    
    public int getVod_total() {
        return vod_total;
    }
    
    public String getVod_tv() {
        return vod_tv;
    }
    
    public String getVod_type() {
        return vod_type;
    }
    
    public String getVod_url() {
        return vod_url;
    }
    
    public String getVod_version() {
        return vod_version;
    }
    
    public String getVod_weekday() {
        return vod_weekday;
    }
    
    public String getVod_year() {
        return vod_year;
    }
    
    /**
     * Setters assign without any validation, so null, empty or out-of-range values are stored as
     * given.
     */
    public void setList_name(String list_name) {
        this.list_name = list_name;
    }
    
    public void setScore(String score) {
        this.score = score;
    }
    
    public void setVod_actor(String vod_actor) {
        this.vod_actor = vod_actor;
    }
    
    public void setVod_addtime(Date vod_addtime) {
        this.vod_addtime = vod_addtime;
    }
    
    public void setVod_area(String vod_area) {
        this.vod_area = vod_area;
    }
    
    public void setVod_cid(String vod_cid) {
        this.vod_cid = vod_cid;
    }
    
    public void setVod_content(String vod_content) {
        this.vod_content = vod_content;
    }
    
    /**
     * Stores the value untrimmed; trimming happens on each getVod_continu call, so setting " 3"
     * and then reading the getter gives "3".
     */
    public void setVod_continu(String vod_continu) {
        this.vod_continu = vod_continu;
    }
    
    public void setVod_copyright(int vod_copyright) {
        this.vod_copyright = vod_copyright;
    }
    
    public void setVod_director(String vod_director) {
        this.vod_director = vod_director;
    }
    
    public void setVod_douban_id(int vod_douban_id) {
        this.vod_douban_id = vod_douban_id;
    }
    
    public void setVod_filmtime(int vod_filmtime) {
        this.vod_filmtime = vod_filmtime;
    }
    
    public void setVod_hits(String vod_hits) {
        this.vod_hits = vod_hits;
    }
    
    public void setVod_id(String vod_id) {
        this.vod_id = vod_id;
    }
    
    public void setVod_inputer(String vod_inputer) {
        this.vod_inputer = vod_inputer;
    }
    
    public void setVod_isend(int vod_isend) {
        this.vod_isend = vod_isend;
    }
    
    public void setVod_keywords(String vod_keywords) {
        this.vod_keywords = vod_keywords;
    }
    
    public void setVod_language(String vod_language) {
        this.vod_language = vod_language;
    }
    
    public void setVod_length(int vod_length) {
        this.vod_length = vod_length;
    }
    
    public void setVod_name(String vod_name) {
        this.vod_name = vod_name;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    public void setVod_play(String vod_play) {
        this.vod_play = vod_play;
    }
    
    public void setVod_reurl(String vod_reurl) {
        this.vod_reurl = vod_reurl;
    }
    
    public void setVod_series(String vod_series) {
        this.vod_series = vod_series;
    }
    
    public void setVod_server(String vod_server) {
        this.vod_server = vod_server;
    }
    
    public void setVod_stars(String vod_stars) {
        this.vod_stars = vod_stars;
    }
    
    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }
    
    public void setVod_status(int vod_status) {
        this.vod_status = vod_status;
    }
    
    public void setVod_title(String vod_title) {
        this.vod_title = vod_title;
    }
    
    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }
    
    public void setVod_tv(String vod_tv) {
        this.vod_tv = vod_tv;
    }
    
    public void setVod_type(String vod_type) {
        this.vod_type = vod_type;
    }
    
    public void setVod_url(String vod_url) {
        this.vod_url = vod_url;
    }
    
    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }
    
    public void setVod_weekday(String vod_weekday) {
        this.vod_weekday = vod_weekday;
    }
    
    /**
     * Stores the year as text, so "2020" and "2020 " stay distinct values; unlike vod_continu, no
     * getter trims it.
     */
    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }
}
