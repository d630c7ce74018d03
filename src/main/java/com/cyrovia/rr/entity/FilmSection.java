/*
 * Section entry for a sectioned list adapter: a header row holds a title and a headLink, and a
 * content row wraps a JSONArray of items.
 */
package com.cyrovia.rr.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import org.json.JSONArray;

public class FilmSection extends SectionEntity<JSONArray> {

    public String headLink;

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

    public FilmSection(JSONArray items) {
        super(items);
    }
}
