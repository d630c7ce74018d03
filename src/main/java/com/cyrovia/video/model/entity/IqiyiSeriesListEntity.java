/*
 * Describes one series entry in the same style as the film list entity: public fields with plain
 * getter/setter pairs, plus static nested PeopleBean (a list of name/id pairs) and PingbackBean
 * (one doc_id) types reached through the people and pingback fields. It carries fewer fields than
 * the film entity and declares sourceId as long instead of int. Object and List fields start null,
 * numbers start at 0 and booleans start false.
 */
package com.cyrovia.video.model.entity;

import java.util.List;

public class IqiyiSeriesListEntity {

    public long albumId;
    public int channelId;
    /**
     * isAdvance pairs with isIsAdvance and setIsAdvance, which JavaBeans introspection reads as a
     * property named isAdvance.
     */
    public boolean isAdvance;
    public String title;
    public String name;
    public String period;
    public String description;
    public String imageUrl;
    public int payMark;
    public String playUrl;
    public PeopleBean people;
    public PingbackBean pingback;
    public String focus;
    public int videoCount;
    public String payMarkUrl;
    public int latestOrder;
    public double score;
    /**
     * sourceId is long here but int in IqiyiFilmListEntity, so copying from this entity to that
     * one needs a narrowing cast, which drops the high bits of any value past 2147483647.
     */
    public long sourceId;
    /**
     * Both lists are held by reference, so each getter hands back the same List its setter
     * received.
     */
    public List<String> imageSize;
    public List<String> categories;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isIsAdvance() {
        return isAdvance;
    }

    public void setIsAdvance(boolean isAdvance) {
        this.isAdvance = isAdvance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPayMark() {
        return payMark;
    }

    public void setPayMark(int payMark) {
        this.payMark = payMark;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public PeopleBean getPeople() {
        return people;
    }

    public void setPeople(PeopleBean people) {
        this.people = people;
    }

    public PingbackBean getPingback() {
        return pingback;
    }

    public void setPingback(PingbackBean pingback) {
        this.pingback = pingback;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getPayMarkUrl() {
        return payMarkUrl;
    }

    public void setPayMarkUrl(String payMarkUrl) {
        this.payMarkUrl = payMarkUrl;
    }

    public int getLatestOrder() {
        return latestOrder;
    }

    public void setLatestOrder(int latestOrder) {
        this.latestOrder = latestOrder;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public List<String> getImageSize() {
        return imageSize;
    }

    public void setImageSize(List<String> imageSize) {
        this.imageSize = imageSize;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * This is a separate type from IqiyiFilmListEntity.PeopleBean despite the identical shape, so
     * moving data between the two entities means copying each MainCharactorBean field by field.
     */
    public static class PeopleBean {
        public List<MainCharactorBean> main_charactor;

        public List<MainCharactorBean> getMain_charactor() {
            return main_charactor;
        }

        public void setMain_charactor(List<MainCharactorBean> main_charactor) {
            this.main_charactor = main_charactor;
        }

        /**
         * Pairs a name with a long id; both are stored as set, with no check for null names or
         * repeated ids.
         */
        public static class MainCharactorBean {

            public String name;
            public long id;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }
        }
    }

    /**
     * Declared static, so it can be created without an enclosing series entity. doc_id defaults to
     * 0 when never set, which reads the same as an explicit 0.
     */
    public static class PingbackBean {

        public long doc_id;

        public long getDoc_id() {
            return doc_id;
        }

        public void setDoc_id(long doc_id) {
            this.doc_id = doc_id;
        }
    }
}
