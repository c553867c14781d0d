package com.soldelin.news;

import android.app.Application;

import com.b.a.a.b.g;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Sets up the server address, fonts and image loader, and restores the signed-in state from the
 * stored user when the app starts.
 */
public class WorldcupApplication extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    public static AppUtils.LoginState loginState = AppUtils.LoginState.NOT_LOG_IN;

    private final HashMap<TrackerType, g> trackers = new HashMap<TrackerType, g>();

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.getInstance().setBaseUrl(getString(R.string.api_base_url));
        AppUtils.init(this);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        // A stored user with a session key means the user signed in on an earlier run.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            Dao<User, Integer> userDao = databaseHelper.getDao(User.class);
            User user = userDao.queryBuilder().where().isNotNull("sessionKey").queryForFirst();
            if (user != null) {
                ApiClient.getInstance().setSessionKey(user.getSessionKey());
                loginState = AppUtils.LoginState.LOGED_IN;
            } else {
                loginState = AppUtils.LoginState.NOT_LOG_IN;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * One tracker per type, made on first use.
     */
    public synchronized g getTracker(TrackerType trackerType) {
        g tracker = trackers.get(trackerType);
        if (tracker == null) {
            tracker = new g();
            trackers.put(trackerType, tracker);
        }
        return tracker;
    }

    /**
     * Signs the user out: deletes the stored users and forgets the session key.
     */
    public static void clearSession(DatabaseHelper databaseHelper) {
        try {
            Dao<User, Integer> userDao = databaseHelper.getDao(User.class);
            userDao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().setSessionKey(null);
        loginState = AppUtils.LoginState.NOT_LOG_IN;
    }
}
