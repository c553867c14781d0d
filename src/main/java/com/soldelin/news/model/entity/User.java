/*
 * ORMLite row for a member. uid is the primary key and is assigned from outside, so storing a user
 * whose uid already exists needs update or createOrUpdate rather than create. Every column,
 * sessionKey included, is plain nullable text apart from uid, and nothing here checks its format.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member. The stored row with a sessionKey is the signed-in user.
 */
@DatabaseTable
public class User implements Serializable {

    private static final long serialVersionUID = -6204833981567723419L;

    @DatabaseField(id = true)
    private Integer uid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String realname;
    @DatabaseField
    private String picture;
    @DatabaseField
    private String sessionKey;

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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
