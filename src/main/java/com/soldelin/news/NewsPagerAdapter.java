/*
 * Pages through a list of news items set by setNewses and gives each page the shared category and
 * magazine flag. A state pager can restore pages from saved state without calling getItem. The
 * helper is therefore handed over in instantiateItem, which runs for both new and restored pages.
 * All setters must be called before the adapter is given to the pager.
 */
package com.soldelin.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;

import java.util.List;

/**
 * One NewsPageFragment per news item. Every page, new or restored, gets the adapter's
 * DatabaseHelper to store the items it fetches.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private List<News> newses;
    private boolean magazine;
    private String category;
    private DatabaseHelper databaseHelper;

    public NewsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setNewses(List<News> newses) {
        this.newses = newses;
    }

    public void setMagazine(boolean magazine) {
        this.magazine = magazine;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsPageFragment.newInstance(newses.get(position), category, magazine);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either the fragment it already holds for this position or a new
        // one from getItem.
        NewsPageFragment fragment = (NewsPageFragment) super.instantiateItem(container, position);
        fragment.setDatabaseHelper(databaseHelper);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is the list's size, so setNewses must have been called first.
        return newses.size();
    }
}
