/*
 * Robolectric tests of the app's start. SplashActivity is built with an empty database or with
 * rows stored beforehand, and the tests check which screen it starts and what it stores.
 * MainActivity is then opened from the splash's own start intent, and the tests check where its
 * league and news rows lead. Helpers from AppTestBase carry the shared steps: track wraps each
 * controller, helper returns the DatabaseHelper, and waitFor polls a condition. Tests that need
 * the screen read the splash's next started activity only after waiting for it to appear.
 */
package com.soldelin.news;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldelin.news.api.ApiClient;
import com.soldelin.news.model.NewsRepository;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Country;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run through the splash, and the main screen it opens. */
public class StartTest extends AppTestBase {

    private SplashActivity splash() {
        // setup() drives the activity through create, start, resume and visible, so the splash's
        // loading begins before this returns.
        return track(Robolectric.buildActivity(SplashActivity.class)).setup().get();
    }

    private MainActivity main(Intent intent) throws Exception {
        final MainActivity main = track(Robolectric.buildActivity(MainActivity.class, intent)).setup().get();
        // Waits for at least one news row, so callers can click rows straight away.
        waitFor(() -> ((ListView) main.findViewById(R.id.news_list)).getAdapter().getCount() > 0);
        return main;
    }

    @Test
    public void firstRunFillsTheDatabaseAndOpensMain() throws Exception {
        final SplashActivity splash = splash();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A finished first run leaves the progress bar full at 100.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar1)).getProgress());
        DatabaseHelper helper = helper();
        // The first run stores exactly four leagues; the main-screen test below reads them at
        // indexes 0 to 3.
        assertEquals(4, helper.getLeaguDao().countOf());
        assertTrue(helper.getDao(Country.class).countOf() > 0);
        // The first run has to fill both tag vocabularies, 4 and 6.
        assertFalse(helper.getDao(Tag.class).queryForEq("vid", 4).isEmpty());
        assertFalse(helper.getDao(Tag.class).queryForEq("vid", 6).isEmpty());
    }

    /** Stores a country, a league and one tag of each given vocabulary, as a run before would. */
    private static void storeEarlierRun(int... vids) throws Exception {
        // Every tag uses its vid as its tid too, so storeEarlierRun(4, 6) stores tid 4 with vid 4
        // and tid 6 with vid 6, and the ids never clash.
        DatabaseHelper helper = helper();
        Country country = new Country();
        country.setCid(1);
        helper.getDao(Country.class).create(country);
        League league = new League("League", 1);
        league.setPriority(1);
        helper.getLeaguDao().create(league);
        for (int vid : vids) {
            Tag tag = new Tag();
            tag.setTid(vid);
            tag.setVid(vid);
            helper.getDao(Tag.class).create(tag);
        }
    }

    @Test
    public void secondStartOpensMainAtOnce() throws Exception {
        // A country, a league and tags of both vocabularies are what this test treats as a
        // finished earlier run.
        storeEarlierRun(4, 6);

        SplashActivity splash = splash();

        // No waitFor here: the start intent has to be queued by the time setup() returns, before
        // any fetch.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondTagsMissedByAnEarlierRunAreFetched() throws Exception {
        // Only vocabulary 4 is stored, so no tag of vid 6 exists yet.
        storeEarlierRun(4);

        final SplashActivity splash = splash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // More than one tag of vid 6 shows they were fetched from the server, not left at zero.
        assertTrue(helper().getDao(Tag.class).queryForEq("vid", 6).size() > 1);
    }

    @Test
    public void unreachableServerKeepsTheSplash() throws Exception {
        // Points the client at a loopback address where the connection fails.
        ApiClient.getInstance().setBaseUrl("http://127.0.0.1:9/");
        final SplashActivity splash = splash();
        final TextView loading = (TextView) splash.findViewById(R.id.loading);
        waitFor(() -> splash.getString(R.string.destination_unreachable).equals(loading.getText().toString()));
        // The sleep and the looper drain let any late callback queue a start before the null
        // check.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainListsNewsAndLeaguesAndOpensThem() throws Exception {
        final SplashActivity splash = splash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = main(shadowOf(splash).getNextStartedActivity());

        ListView leagues = (ListView) main.findViewById(R.id.league_list);
        assertEquals("Premier League", leagues.getAdapter().getItem(0));
        assertEquals("Serie A", leagues.getAdapter().getItem(3));
        // The fourth league, Serie A, opens LeagueActivity carrying lid 13.
        shadowOf(leagues).performItemClick(3);
        Intent league = shadowOf(main).getNextStartedActivity();
        assertEquals(LeagueActivity.class.getName(), league.getComponent().getClassName());
        assertEquals(13, ((League) league.getSerializableExtra("league")).getLid().intValue());

        ListView news = (ListView) main.findViewById(R.id.news_list);
        int video = -1;
        // Keeps the index of the last row whose type is video.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            if ("video".equals(((News) news.getAdapter().getItem(i)).getType())) {
                video = i;
            }
        }
        shadowOf(news).performItemClick(video);
        Intent videoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetails.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals("video", ((News) videoIntent.getSerializableExtra("video")).getType());

        // An ordinary row hands NewsActivity only its index and ismag false, not the News itself.
        shadowOf(news).performItemClick(1);
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(1, row.getIntExtra("index", -1));
        assertEquals(Boolean.FALSE, row.getSerializableExtra("ismag"));
        // The adapter and NewsRepository hold lists of the same size, so NewsActivity can look the
        // index up in the repository.
        assertEquals(news.getAdapter().getCount(), NewsRepository.getInstance().getNewses().size());
    }
}
