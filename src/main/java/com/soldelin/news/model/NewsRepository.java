package com.soldelin.news.model;

import com.soldelin.news.model.entity.News;

import java.util.ArrayList;

/**
 * Holds the list the user last opened an item from, so the next screen can page through it.
 */
public class NewsRepository {

    private static NewsRepository instance;

    private ArrayList<News> newses = new ArrayList<News>();

    public static synchronized NewsRepository getInstance() {
        if (instance == null) {
            instance = new NewsRepository();
        }
        return instance;
    }

    public ArrayList<News> getNewses() {
        return newses;
    }

    public void setNewses(ArrayList<News> newses) {
        this.newses = newses;
    }
}
