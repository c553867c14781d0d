package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A tag of a vocabulary (vid). parent is the tid of the parent tag, 0 at the top level.
 * favorite is 1 for a favourite tag. favName is a display name and is not stored.
 */
@DatabaseTable
public class Tag implements Serializable {

    private static final long serialVersionUID = 7519832164420978112L;

    @DatabaseField(id = true)
    private Integer tid;
    @DatabaseField
    private Integer vid;
    @DatabaseField
    private Integer parent;
    @DatabaseField
    private String name;
    @DatabaseField
    private Integer favorite;
    private String favName;

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public String getFavName() {
        return favName;
    }

    public void setFavName(String favName) {
        this.favName = favName;
    }
}
