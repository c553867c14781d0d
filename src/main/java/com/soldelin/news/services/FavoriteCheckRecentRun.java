/*
 * onCreate turns the "fav_notif_day" string preference into an interval in milliseconds and
 * compares it with the stored "last_fav_notif" time. When that time is older than the interval, it
 * calls sendFavoriteNotification. That method stamps the time, reads favorite ids from the
 * database and requests news with the favorite filter. The response is turned into an inbox
 * notification that opens MainActivity on the "mag" fragment. The database helper is acquired
 * lazily and released in onDestroy, which follows stopSelf, so only the synchronous part of
 * sendFavoriteNotification may use it.
 */
package com.soldelin.news.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.MainActivity;
import com.soldelin.news.R;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.util.AppUtils;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Started service that posts favorite-team news every N days, where N comes from the
 * "fav_notif_day" preference, then reschedules itself, unless N is 0, and stops.
 */
public class FavoriteCheckRecentRun extends Service {

    /**
     * 86,400,000 ms, the unit that the preference value is multiplied by.
     */
    private static Long dayMillis = AlarmManager.INTERVAL_HOUR * 24;
    /**
     * Static, so it is shared by all instances. Each onCreate overwrites it from the preference
     * before scheduleAlarm reads it.
     */
    private static long favIntervalMillis = dayMillis * 3;
    /**
     * Null until getDatabaseHelper first runs, and reset to null when onDestroy releases it.
     */
    private DatabaseHelper databaseHelper;

    class FavoriteBitmapHolder {
        private Bitmap bitmap;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("CheckRecentPlay", "Favorite Check Service started");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Example: "5" gives 5 × 86,400,000 = 432,000,000 ms and "0" gives 0, while a non-numeric
        // value throws NumberFormatException.
        favIntervalMillis = Integer.parseInt(prefs.getString("fav_notif_day", "3")) * dayMillis;

        if (favIntervalMillis != 0) {
            Log.i("Favorite Check Service",
                    String.valueOf(prefs.getLong("last_fav_notif", Long.MAX_VALUE)));
            // A never-stored key reads as Long.MAX_VALUE and fails this test. In this class the
            // key is written only inside sendFavoriteNotification, so it needs an earlier stored
            // value to pass. Example: a 3-day interval and a stamp 4 days old sends.
            if (prefs.getLong("last_fav_notif", Long.MAX_VALUE) < System.currentTimeMillis() - favIntervalMillis) {
                sendFavoriteNotification();
            }
        } else {
            Log.i("CheckRecentPlay",
                    "Notifications for favorite news are disabled");
        }

        // With notifications off no alarm is set, so the service does not start again at once.
        if (favIntervalMillis != 0) scheduleAlarm();
        Log.v("CheckRecentPlay", "Service stopped");
        stopSelf();
    }

    public void scheduleAlarm() {

        Intent intent = new Intent(this, FavoriteCheckRecentRun.class);
        // Request code 131317 differs from the weekly service's 131313, so the two alarms do not
        // cancel each other.
        PendingIntent pending = PendingIntent.getService(this, 131317, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A one-shot wall-clock alarm that wakes the device, fired one interval from now.
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + favIntervalMillis, pending);
        Log.v("CheckRecentPlay", "Alarm set");

    }

    public void sendFavoriteNotification() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stamped before the request, so a failure or an empty favorites list still postpones the
        // next attempt by a full interval. commit writes the value synchronously.
        prefs.edit().putLong("last_fav_notif", System.currentTimeMillis()).commit();
        // Opens the database helper here, and an empty or null id string means no request is made
        // at all.
        String favoriteIds = AppUtils.getFavoriteIds(getDatabaseHelper());
        if (!TextUtils.isEmpty(favoriteIds)) {
            ApiClient.getInstance().getNews(favoriteIds, 0, AppUtils.FAVORITE_NEWS_FILTER, null, new ResponseCallback() {

                // Failures post nothing and are not retried before the next alarm.
                @Override
                public void onFailure() {

                }

                @Override
                public void onResponse(Object result) {
                    final FavoriteBitmapHolder holder = new FavoriteBitmapHolder();
                    boolean bigStyle = false;
                    final NotificationCompat.InboxStyle notifStyle = new NotificationCompat.InboxStyle();
                    notifStyle.setBigContentTitle("اخبار تیم محبوب شما در ورزشبان");
                    notifStyle.setSummaryText("اخبار مهم امروز ورزش جهان و ایران در ورزشبان");
                    final List<News> newsList;
                    ApiResponse response = (ApiResponse) result;
                    switch (response.getStatus()) {
                        case OK:
                            // The service has stopped and released its helper by now, so none is taken here.
                            newsList = ResponseParser.parseNews(response.getData(), (DatabaseHelper) null);
                            // Unlike the weekly service, this adds every title with no cap once
                            // there are at least five, and adds none when there are fewer.
                            if (newsList.size() >= 5) {

                                for (News news : newsList) {
                                    notifStyle.addLine(news.getTitle());
                                }
                                // Loads the first article's thumbnail as the large icon
                                Thread pictureThread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            InputStream in = (InputStream) new URL(
                                                    newsList.get(0).getThumbnail()).getContent();
                                            holder.setBitmap(BitmapFactory.decodeStream(in));
                                            in.close();
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                pictureThread.start();
                                try {
                                    // Waits for the download so that the holder is filled before
                                    // the builder uses it.
                                    pictureThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            bigStyle = true;
                            break;
                        // Non-OK responses fall back to the app icon and no inbox style.
                        default:
                            holder.setBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.app_icon));
                    }

                    // Also catches a failed or undecodable thumbnail, or a list too short to start
                    // the download.
                    if (holder.getBitmap() == null) {
                        holder.setBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.app_icon));
                    }
                    Intent destIntent = new Intent(FavoriteCheckRecentRun.this, MainActivity.class);
                    // MainActivity receives "mag" under the "fragment" key when the notification
                    // is tapped.
                    destIntent.putExtra("fragment", "mag");
                    NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(FavoriteCheckRecentRun.this)
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(FavoriteCheckRecentRun.this, 131323,
                                            destIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                            .setContentTitle("اخبار تیم محبوب شما در ورزشبان")
                            .setContentText("اخبار مهم امروز ورزش جهان و ایران در ورزشبان")
                            .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.app_notif)
                            .setLargeIcon(holder.getBitmap())
                            .setTicker("اخبار تیم های محبوب شما در ورزشبان")
                            .setWhen(System.currentTimeMillis());
                    if (bigStyle) notifBuilder.setStyle(notifStyle);
                    Notification notif = notifBuilder.build();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Id 131324 differs from the weekly notification's id, so both can be shown at
                    // once.
                    notificationManager.notify(131324, notif);
                    Log.v("CheckRecentPlay", "Notification sent");
                }
            });
        }
    }

    /**
     * Acquires the helper once per service instance and reuses it for later calls.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a helper this instance acquired, which keeps OpenHelperManager's reference
        // count balanced, and nulling it lets a later call acquire it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
