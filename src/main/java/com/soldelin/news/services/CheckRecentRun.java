/*
 * Started service that does all its work in onCreate and then stops itself. It reads the "enabled"
 * and "lastRun" values from the "PrefsFile" preferences. If notifications are on and lastRun is
 * more than a week old, it requests recent news. The response builds an inbox-style notification
 * that opens MainActivity. Whatever the outcome, it sets a one-shot alarm that starts this same
 * service again a week later, which keeps the weekly cycle going. Nothing in this class writes
 * lastRun.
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soldelin.news.MainActivity;
import com.soldelin.news.R;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CheckRecentRun extends Service {

    /**
     * 24 × 3,600,000 = 86,400,000 ms per day.
     */
    private static Long dayMillis = AlarmManager.INTERVAL_HOUR * 24;
    /**
     * 3,600,000 / 60 = 60,000 ms, one minute.
     */
    private static Long minuteMillis = AlarmManager.INTERVAL_HOUR / 60;
    /**
     * 604,800,000 ms, used both for the staleness test and as the alarm delay.
     */
    private static long weekMillis = dayMillis * 7;

    /**
     * Mutable box so that the callback and its download thread can share one bitmap through a
     * final reference.
     */
    class RecentBitmapHolder {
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
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("CheckRecentPlay", "Service started");

        SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        if (prefs.getBoolean("enabled", true)) {
            // The Long.MAX_VALUE default makes this false when lastRun was never stored. Example:
            // a lastRun eight days old is below now minus seven days, so the notification is sent.
            if (prefs.getLong("lastRun", Long.MAX_VALUE) < System.currentTimeMillis() - weekMillis)
                sendRecentNotification();
        } else {
            Log.i("CheckRecentPlay",
                    "Notifications are disabled");
        }

        // The alarm is set even when notifications are disabled, so the service keeps waking every
        // week.
        scheduleAlarm();
        Log.v("CheckRecentPlay", "Service stopped");
        stopSelf();
    }

    public void scheduleAlarm() {

        Intent intent = new Intent(this, CheckRecentRun.class);
        // Request code 131313 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // service, so only the newest alarm can fire.
        PendingIntent pending = PendingIntent.getService(this, 131313, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm fires once, so each
        // run must set the next one.
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + weekMillis, pending);
        Log.v("CheckRecentPlay", "Alarm set");

    }

    public void sendRecentNotification() {
        ApiClient.getInstance().getRecentNews(new ResponseCallback() {

            // Failure is ignored: no notification is posted and nothing retries before the next
            // alarm.
            @Override
            public void onFailure() {

            }

            @Override
            public void onResponse(Object result) {
                final RecentBitmapHolder holder = new RecentBitmapHolder();
                boolean bigStyle = false;
                final NotificationCompat.InboxStyle notifStyle = new NotificationCompat.InboxStyle();
                notifStyle.setBigContentTitle("اخبار جدید ورزشبان");
                notifStyle.setSummaryText("اخبار مهم امروز ورزش جهان و ایران در ورزشبان");
                final List<News> newsList;
                ApiResponse response = (ApiResponse) result;
                switch (response.getStatus()) {
                    case OK:
                        newsList = ResponseParser.parseNews(response.getData(), (DatabaseHelper) null);
                        // With fewer than five items no lines are added and no thumbnail is
                        // fetched, yet bigStyle still becomes true below, so an empty inbox style
                        // is attached.
                        if (newsList.size() >= 5) {
                            // Caps the inbox at five lines: the loop breaks once the counter
                            // reaches 0 after the fifth title.
                            int counter = 5;
                            for (News news : newsList) {
                                notifStyle.addLine(news.getTitle());
                                counter--;
                                if (counter <= 0)
                                    break;
                            }
                            // Loads the first article's thumbnail as the large icon
                            Thread pictureThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        InputStream in = (InputStream) new URL(
                                                newsList.get(0).getThumbnail()).getContent();
                                        // decodeStream yields null for undecodable data, and the
                                        // null check below then swaps in the app icon.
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
                                // Joining blocks the callback until the download ends, so the
                                // bitmap is in the holder before the builder reads it.
                                pictureThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        bigStyle = true;
                        break;
                    // Any non-OK status uses the app icon and leaves bigStyle false, so a plain
                    // notification is shown.
                    default:
                        holder.setBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.app_icon));
                }

                // Covers a failed download, a null decode, or a list too short to start the
                // download.
                if (holder.getBitmap() == null) {
                    holder.setBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.app_icon));
                }
                Intent destIntent = new Intent(CheckRecentRun.this, MainActivity.class);
                NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(CheckRecentRun.this)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(CheckRecentRun.this, 131314,
                                destIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setContentTitle("اخبار جدید ورزشبان")
                        .setContentText("اخبار مهم امروز ورزش جهان و ایران در ورزشبان")
                        .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.app_notif)
                        .setLargeIcon(holder.getBitmap())
                        .setTicker("اخبار روز جهان ورزش و فوتبال که هنوز نخوانده اید.")
                        .setWhen(System.currentTimeMillis());
                if (bigStyle) notifBuilder.setStyle(notifStyle);
                Notification notif = notifBuilder.build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The fixed id 131315 makes each new notification replace the previous one from
                // this service.
                notificationManager.notify(131315, notif);
                Log.v("CheckRecentPlay", "Notification sent");
            }
        });
    }
}
