package com.soldelin.news;

import com.soldelin.news.model.dao.DatabaseHelper;

/**
 * Gives the screen's database helper to the adapters and fragments it hosts.
 */
public interface DatabaseHelperProvider {

    DatabaseHelper getDatabaseHelper();
}
