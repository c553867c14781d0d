/*
 * ORMLite child rows of News, read back through News.videoLinks. id is generated on create. news
 * is a foreign field without auto-refresh, so a VideoLink loaded from its table holds a News with
 * only nid filled; that News's other fields stay null until it is refreshed or queried.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One download link of a video item. news is stored as a foreign key column that references
 * the News row.
 */
@DatabaseTable
public class VideoLink implements Serializable {

    private static final long serialVersionUID = 5436718395540113823L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String link;
    @DatabaseField(foreign = true)
    private News news;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }
}
