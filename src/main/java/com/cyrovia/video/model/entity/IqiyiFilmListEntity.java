/*
 * Describes one album or title entry as public fields with matching getter/setter pairs, plus two
 * static nested classes for grouped values. PingbackBean wraps a single doc_id, and PeopleBean
 * wraps a list of MainCharactorBean name/id pairs. An entry links to them through the pingback and
 * people fields, which stay null until assigned, and the three List<String> fields likewise start
 * null rather than empty. No accessor transforms its value; each only reads or writes the field it
 * names.
 */
package com.cyrovia.video.model.entity;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so instances are built empty and then filled
 * through setters or direct field writes.
 */
public class IqiyiFilmListEntity {

    /**
     * albumId and tvId are long, so values above the int range fit in them, while channelId,
     * payMark and sourceId are int.
     */
    public long albumId;
    public String albumImageUrl;
    public String albumName;
    public int channelId;
    public String description;
    /**
     * duration is held as text, so no format is checked or parsed here.
     */
    public String duration;
    public String focus;
    public String imageUrl;
    public boolean isAdvance;
    public int latestOrder;
    public String name;
    public PingbackBean pingback;
    public PeopleBean people;
    /**
     * score is a double here, whereas BajieBean keeps its score as a String.
     */
    public double score;
    public String period;
    public boolean exclusive;
    public boolean qiyiProduced;
    public int videoCount;
    public long tvId;
    public String payMarkUrl;
    public int payMark;
    public int sourceId;
    public String title;
    public String playUrl;
    /**
     * Lists are stored by reference: getCategories returns the very List that was set, so a change
     * made through either side shows in this entity.
     */
    public List<String> categories;
    public List<String> imageProductionType;
    public List<String> imageSize;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Because the boolean field is named isAdvance, the getter becomes isIsAdvance. JavaBeans
     * introspection decapitalizes the part after "is" and "set", so both accessors describe a
     * property named isAdvance, the same as the field.
     */
    public boolean isIsAdvance() {
        return isAdvance;
    }

    public void setIsAdvance(boolean isAdvance) {
        this.isAdvance = isAdvance;
    }

    public int getLatestOrder() {
        return latestOrder;
    }

    public void setLatestOrder(int latestOrder) {
        this.latestOrder = latestOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PingbackBean getPingback() {
        return pingback;
    }

    public void setPingback(PingbackBean pingback) {
        this.pingback = pingback;
    }

    public PeopleBean getPeople() {
        return people;
    }

    public void setPeople(PeopleBean people) {
        this.people = people;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public boolean isQiyiProduced() {
        return qiyiProduced;
    }

    public void setQiyiProduced(boolean qiyiProduced) {
        this.qiyiProduced = qiyiProduced;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public long getTvId() {
        return tvId;
    }

    public void setTvId(long tvId) {
        this.tvId = tvId;
    }

    public String getPayMarkUrl() {
        return payMarkUrl;
    }

    public void setPayMarkUrl(String payMarkUrl) {
        this.payMarkUrl = payMarkUrl;
    }

    public int getPayMark() {
        return payMark;
    }

    public void setPayMark(int payMark) {
        this.payMark = payMark;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getImageProductionType() {
        return imageProductionType;
    }

    public void setImageProductionType(List<String> imageProductionType) {
        this.imageProductionType = imageProductionType;
    }

    public List<String> getImageSize() {
        return imageSize;
    }

    public void setImageSize(List<String> imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * As a static nested type it needs no enclosing IqiyiFilmListEntity instance. It is a
     * different type from IqiyiSeriesListEntity.PingbackBean even though both hold one long
     * doc_id, so an instance of one cannot be assigned to the other's pingback field.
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

    /**
     * Holds the main_charactor list, which stays null until set. A caller reading names must
     * handle a null people, a null list and an empty list as separate cases.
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
         * Each element pairs a name with a long id; nothing enforces unique ids or non-null names,
         * so duplicates are kept as given.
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
}
