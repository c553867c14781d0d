/*
 * Serves pages from two lists given by setters. The fragments list gives the page count and the
 * page at each position; the titles list gives the tab label at the same position. Both must be
 * set before the pager asks for anything, with at least as many titles as fragments.
 */
package com.soldelin.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * MatchActivity's pages with their titles, both set before the adapter is given to the pager.
 */
public class MatchPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public MatchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, while titles is indexed by the same positions.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
