/*
 * Before each test MainActivity is opened; the test then takes the service intents it started and
 * runs CheckNewVersion, CheckRecentRun or FavoriteCheckRecentRun inside Robolectric. Each run must
 * schedule its next alarm a fixed span ahead and stop itself. The posted notification's lines and
 * large icon are compared with what ApiClient fetches directly from the same server, so the
 * expected values come from the server's data rather than from fixed text.
 */
package com.soldelin.news;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.Tag;
import com.soldelin.news.services.CheckNewVersion;
import com.soldelin.news.services.CheckRecentRun;
import com.soldelin.news.services.FavoriteCheckRecentRun;
import com.soldelin.news.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-version check and the two notification services, started as MainActivity starts them.
 * Native graphics, so that the notifications' large icons hold their pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000, so a week ahead is 7 * DAY = 604,800,000.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private MainActivity main;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;
    private long openedAt;
    private long ranAt;

    @Before
    public void openMain() {
        // Read before setup, so any time MainActivity writes while starting is at or after it.
        openedAt = System.currentTimeMillis();
        main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /** The intent MainActivity started the service with. */
    private Intent started(Class<?> service) {
        Intent intent = shadowOf(main).getNextStartedService();
        // Each call pops one recorded start, in order, and skips starts for other services. If
        // none match, the next call gives null and getComponent throws, which fails the test.
        while (!intent.getComponent().getClassName().equals(service.getName())) {
            intent = shadowOf(main).getNextStartedService();
        }
        return intent;
    }

    /** Runs the service, which must schedule itself ahead ms on and stop; returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm run(Class<? extends Service> type, Intent intent, long ahead) {
        ranAt = System.currentTimeMillis();
        // create() runs only onCreate, so the service must do its check, schedule its alarm and
        // call stopSelf there; no start command is delivered.
        Service service = Robolectric.buildService(type, intent).create().get();
        // Subtracting the expected span recovers when the alarm was set. With ahead = 7 * DAY and
        // a trigger time T, due = T - 604,800,000, and due must lie between ranAt and now.
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - ahead;
        assertTrue(ranAt <= due && due <= System.currentTimeMillis());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // getNextScheduledAlarm removes the alarm that peek only looked at, so a later run in the
        // same test is checked against its own new alarm.
        return alarms.getNextScheduledAlarm();
    }

    private List<News> fetch(Consumer<ResponseCallback> call) throws Exception {
        // A one-slot array lets the lambda store the answer, since a captured local must be
        // effectively final.
        final ApiResponse[] answer = new ApiResponse[1];
        call.accept(result -> answer[0] = (ApiResponse) result);
        waitFor(() -> answer[0] != null);
        // The cast makes the null bind to the parseNews parameter of type DatabaseHelper.
        return ResponseParser.parseNews(answer[0].getData(), (DatabaseHelper) null);
    }

    private static List<String> titles(List<News> newses) {
        List<String> titles = new ArrayList<>();
        for (News news : newses) {
            titles.add(news.getTitle());
        }
        return titles;
    }

    /** The notification's large icon is the first item's thumbnail, not the app icon. */
    private void assertThumbnailIcon(Notification notification, List<News> newses) throws Exception {
        // The Icon is turned back into a Bitmap through a BitmapDrawable so its size and pixels
        // can be read.
        Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(main)).getBitmap();
        try (InputStream in = new URL(newses.get(0).getThumbnail()).openStream()) {
            // The notification manager scales the icon down to the notification's icon size.
            Bitmap thumbnail = BitmapFactory.decodeStream(in);
            // The thumbnail is scaled, with filtering, to the icon's exact width and height;
            // sameAs then requires the config and every pixel to match.
            assertTrue(Bitmap.createScaledBitmap(thumbnail, icon.getWidth(), icon.getHeight(), true).sameAs(icon));
        }
    }

    private static List<String> lines(Notification notification) {
        List<String> lines = new ArrayList<>();
        // The lines come from the EXTRA_TEXT_LINES extra that Notification.InboxStyle sets. A
        // notification without that extra gives a null array here, and the loop throws.
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        return lines;
    }

    @Test
    public void newVersionIsToldToTheUser() throws Exception {
        // handleIntent runs the IntentService's work on the test thread. The toast is waited for
        // because the version answer comes back from the network.
        Robolectric.buildIntentService(CheckNewVersion.class, started(CheckNewVersion.class)).create().handleIntent();
        waitFor(() -> main.getString(R.string.new_version_available).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void equalVersionSendsNothing() throws Exception {
        // Sets the installed version code to 2 before the check runs; this is the case the test
        // treats as equal to the server's version.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).setLongVersionCode(2);
        Robolectric.buildIntentService(CheckNewVersion.class, started(CheckNewVersion.class)).create().handleIntent();
        // A log entry under the UpdateCheck tag shows the check has finished, so the toast count
        // is read only after that.
        waitFor(() -> !ShadowLog.getLogsForTag("UpdateCheck").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void recentNewsIsNotifiedAfterAWeek() throws Exception {
        // lastRun is kept in the PrefsFile store, while the favourite check uses the default
        // preferences.
        SharedPreferences prefs = main.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        long lastRun = prefs.getLong("lastRun", 0);
        // Starting MainActivity must already have written it.
        assertTrue(lastRun >= openedAt);
        // The run MainActivity starts is not a week after the last one: it only schedules the next.
        ShadowAlarmManager.ScheduledAlarm alarm = run(CheckRecentRun.class, started(CheckRecentRun.class), 7 * DAY);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // A week later the alarm starts it again.
        prefs.edit().putLong("lastRun", lastRun - 8 * DAY).commit();
        // The saved intent of the alarm's PendingIntent is what the alarm itself would deliver.
        // With lastRun now 8 days back, more than the 7-day span, this run is due and posts a
        // notice.
        run(CheckRecentRun.class, shadowOf(alarm.operation).getSavedIntent(), 7 * DAY);
        waitFor(() -> notifications.getNotification(131315) != null);
        Notification notification = notifications.getNotification(131315);
        List<News> recent = fetch(cb -> ApiClient.getInstance().getRecentNews(cb));
        // The lines equal titles 0 through 4 of the directly fetched list.
        assertEquals(titles(recent).subList(0, 5), lines(notification));
        assertThumbnailIcon(notification, recent);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void recentNewsRules() throws Exception {
        SharedPreferences prefs = main.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // enabled is switched off while a run is due from 8 days ago. This shows the flag alone
        // blocks the notice, while the service still schedules its next alarm and stops, as run
        // checks.
        prefs.edit().putBoolean("enabled", false).putLong("lastRun", System.currentTimeMillis() - 8 * DAY).commit();
        run(CheckRecentRun.class, null, 7 * DAY);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Fewer than five items still post: the stand-in's news page of three answers in place of "recent".
        prefs.edit().putBoolean("enabled", true).commit();
        ApiClient.getInstance().setBaseUrl(main.getString(R.string.api_base_url) + "news?count=3&type=");
        run(CheckRecentRun.class, null, 7 * DAY);
        waitFor(() -> notifications.getNotification(131315) != null);
        // Three items still post a notice, but its line list is empty rather than holding three
        // lines.
        assertTrue(lines(notifications.getNotification(131315)).isEmpty());
    }

    @Test
    public void favouriteNewsIsNotified() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        long lastRun = main.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getLong("lastRun", 0);
        // Starting MainActivity records the same time in both stores.
        assertEquals(lastRun, prefs.getLong("last_fav_notif", 0));
        Dao<Tag, Integer> tags = main.getDatabaseHelper().getDao(Tag.class);
        // Tags 101 and 102, marked favourite, make AppUtils.getFavoriteIds return "101,102", the
        // id list the direct fetch below also uses.
        for (int tid : new int[] {101, 102}) {
            Tag tag = new Tag();
            tag.setTid(tid);
            tag.setFavorite(1);
            tags.create(tag);
        }
        // Moving the time four days back passes the 3-day span the service is run with.
        prefs.edit().putLong("last_fav_notif", lastRun - 4 * DAY).commit();
        run(FavoriteCheckRecentRun.class, started(FavoriteCheckRecentRun.class), 3 * DAY);
        assertTrue(prefs.getLong("last_fav_notif", 0) >= ranAt);
        waitFor(() -> notifications.getNotification(131324) != null);
        Notification notification = notifications.getNotification(131324);
        // The same favourite query, built from the two tids, so the expected titles come from the
        // server.
        List<News> favourite = fetch(cb -> ApiClient.getInstance().getNews("101,102", 0, AppUtils.FAVORITE_NEWS_FILTER, null, cb));
        // Unlike the recent-news notice, every fetched title appears as a line here.
        assertEquals(titles(favourite), lines(notification));
        assertThumbnailIcon(notification, favourite);

        // The notification opens the reader's magazine: the items it lists, read from the magazine.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification's own intent starts a second MainActivity, tracked so it is destroyed
        // after the test.
        MainActivity mag = track(Robolectric.buildActivity(MainActivity.class, open)).setup().get();
        final ListView list = (ListView) mag.findViewById(R.id.news_list);
        // The list fills from the network, so its adapter is polled until it has rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<News> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add((News) list.getAdapter().getItem(i));
        }
        assertEquals(lines(notification), titles(listed));
        shadowOf(list).performItemClick(0);
        Intent row = shadowOf(mag).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(Boolean.TRUE, row.getSerializableExtra("ismag"));
    }

    @Test
    public void favouriteNewsRules() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Thirty days back is far past any day setting, so only the setting "0" can be what stops
        // the run.
        long old = System.currentTimeMillis() - 30 * DAY;
        prefs.edit().putString("fav_notif_day", "0").putLong("last_fav_notif", old).commit();
        Tag tag = new Tag();
        tag.setTid(10);
        tag.setFavorite(1);
        main.getDatabaseHelper().getDao(Tag.class).create(tag);
        Service off = Robolectric.buildService(FavoriteCheckRecentRun.class).create().get(); // "0": off
        // The service stops with no alarm and leaves last_fav_notif at old, so the off setting
        // skips both scheduling and recording.
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(old, prefs.getLong("last_fav_notif", 0));

        // No favourites: nothing is fetched, but the run is recorded.
        tag.setFavorite(0);
        // With the only favourite unmarked, getFavoriteIds finds no ids.
        main.getDatabaseHelper().getDao(Tag.class).update(tag);
        // Day setting 3 matches the 3 * DAY span that run expects.
        prefs.edit().putString("fav_notif_day", "3").commit();
        run(FavoriteCheckRecentRun.class, null, 3 * DAY);
        assertTrue(prefs.getLong("last_fav_notif", 0) >= ranAt);
        // The looper is idled so any posted notice would show up before the check that none
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
