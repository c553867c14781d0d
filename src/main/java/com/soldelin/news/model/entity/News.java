/*
 * ORMLite row for one item, and also the element type of the lists NewsRepository holds. Each
 * scalar field maps to one column of the News table. The counts and the liked, favorited and
 * readed values are Integer, so any of them reads back as null when never set. videoLinks is not a
 * column: it is filled from the VideoLink rows whose news column holds this item's nid.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * One news item, magazine article or video. nid is the primary key, so saving an item with
 * an existing nid writes to that row. type is "video" for video items. The video links are
 * read together with the row.
 */
@DatabaseTable
public class News implements Serializable {

    private static final long serialVersionUID = -2170397616826451937L;

    /**
     * Set from outside, not generated. VideoLink rows refer to an item by this value, so changing
     * it leaves existing links pointing at the old id.
     */
    @DatabaseField(id = true)
    private Integer nid;
    @DatabaseField
    private String type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String teaser;
    @DatabaseField
    private String body;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String image;
    @DatabaseField
    private String path;
    @DatabaseField
    private String sound;
    @DatabaseField
    private String uri;
    @DatabaseField
    private Integer likeCount;
    @DatabaseField
    private Integer dislikeCount;
    @DatabaseField
    private Integer commentCount;
    /**
     * These three flags are nullable Integers: compare them with equals or check for null before
     * unboxing, since an unset value comes back as null.
     */
    @DatabaseField
    private Integer liked;
    @DatabaseField
    private Integer favorited;
    @DatabaseField
    private Integer readed;
    /**
     * With eager set to true, every query that returns a News also queries its links, so reading a
     * list costs one extra lookup per item. Saving a News does not save its links: each VideoLink
     * is created on its own, with its news field set to the parent.
     */
    @ForeignCollectionField(eager = true)
    private Collection<VideoLink> videoLinks;

    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(Integer dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public Integer getFavorited() {
        return favorited;
    }

    public void setFavorited(Integer favorited) {
        this.favorited = favorited;
    }

    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    public Collection<VideoLink> getVideoLinks() {
        return videoLinks;
    }

    /**
     * A collection set here is not stored when the News is saved. Only VideoLink rows saved with
     * news pointing to this item come back on the next read.
     */
    public void setVideoLinks(Collection<VideoLink> videoLinks) {
        this.videoLinks = videoLinks;
    }
}
