/*
 * List item for the film grid that is either a header row, holding a title and headLink, or a
 * content row wrapping a JSONArray of films. FilmFragment adds the two kinds in
 * header-then-content pairs.
 */
package com.cyrovia.md5.app.video.entity;

import cn.net.nianxiang.adsdk.ExpressAd;

import com.chad.library.adapter.base.entity.SectionEntity;

import org.json.JSONArray;

public class FilmSection extends SectionEntity<JSONArray> {
    public String headLink;

    /**
     * FilmFragment's ad callback sets this after loading. Marked transient so Java serialization
     * skips it.
     */
    public transient ExpressAd expressAd;

    public FilmSection(boolean isHeader, String header, String headLink) {
        super(isHeader, header);
        this.headLink = headLink;
    }

    public String getHeadLink() {
        return headLink;
    }

    public void setHeadLink(String headLink) {
        this.headLink = headLink;
    }

    public FilmSection(JSONArray jsonArray) {
        super(jsonArray);
    }
}
