package com.cyrovia.md5.app.video;

import cn.net.nianxiang.adsdk.ExpressAd;

import java.io.Serializable;

/**
 * One card of a film list (search results, rankings, more-films pages): title, link, cover,
 * tag, score and type. A row that carries an express ad instead has expressAd set; the ad is not
 * carried when the entity is passed to a detail page (extra "entity").
 */
public class ListEntity implements Serializable {

    private String title;
    private String link;
    private String thumb;
    private String tag;
    private String score;
    private String type;

    public transient ExpressAd expressAd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
