/*
 * Creates the app's eight ORMLite tables when the database file is first made, and on a version
 * change drops them and builds them again. Callers reach the data through the two typed DAO
 * getters or through the inherited getDao, as AppUtils.getFavoriteIds does for Tag. Because the
 * open-helper callbacks cannot declare the checked SQLException, SQL errors come out as
 * RuntimeException.
 */
package com.soldelin.news.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldelin.news.model.entity.Answer;
import com.soldelin.news.model.entity.Country;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.MmsSms;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.Tag;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.model.entity.VideoLink;

import java.sql.SQLException;

/**
 * The app's database. An upgrade drops every table and creates them again, so stored rows are
 * lost.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "news.db";
    /**
     * Raising this number makes onUpgrade run on any device whose file carries a lower version.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, News.class);
            TableUtils.createTable(connectionSource, VideoLink.class);
            TableUtils.createTable(connectionSource, Tag.class);
            TableUtils.createTable(connectionSource, Country.class);
            TableUtils.createTable(connectionSource, League.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, MmsSms.class);
            TableUtils.createTable(connectionSource, Answer.class);
        } catch (SQLException e) {
            // A failure here is rethrown unchecked, so the database open itself fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // Tables are dropped in the reverse of their creation order, so tables whose rows
            // refer to others are removed before the tables they point at: VideoLink before News,
            // and Answer before MmsSms. With the true flag, an error on one drop, such as the
            // table not existing, is ignored and does not stop the rest.
            TableUtils.dropTable(connectionSource, Answer.class, true);
            TableUtils.dropTable(connectionSource, MmsSms.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, League.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, Tag.class, true);
            TableUtils.dropTable(connectionSource, VideoLink.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<News, Integer> getNewsDao() throws SQLException {
        return getDao(News.class);
    }

    /**
     * Gets the League DAO the same way getNewsDao gets the News one; both throw SQLException when
     * the DAO cannot be built.
     */
    public Dao<League, Integer> getLeaguDao() throws SQLException {
        return getDao(League.class);
    }
}
