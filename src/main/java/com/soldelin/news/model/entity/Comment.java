/*
 * Bean for one comment, filled from server data, with no ORMLite annotations, so it has no table.
 * AppUtils.createComment copies cid, uid, name, picture and created from the parsed server answer.
 * It then sets comment to the text the user typed and nid to the news item's id. created is kept
 * as the text received and is not parsed into a date. Implementing Serializable lets the whole
 * object go into an Intent or Bundle extra.
 */
package com.soldelin.news.model.entity;


import java.io.Serializable;

/**
 * A comment on a news item, with its author. It is not mapped to a table.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 3125869409142730264L;

    private Integer cid;
    private Integer nid;
    private Integer uid;
    private String name;
    private String picture;
    private String comment;
    private String created;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
