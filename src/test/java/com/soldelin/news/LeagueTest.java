/*
 * Drives the league and match screens under Robolectric and checks what they show against the rows
 * the test server returns. Each test either reaches the league screen through the main list or
 * builds it directly from a "league" extra. It then reaches a match by clicking a result row and
 * building MatchActivity from the intent the league screen recorded. Server rows arrive
 * asynchronously, so lists are read only after filled() sees them populated, and tab changes idle
 * the main looper so fragment transactions have run. store() writes the league to the database
 * first in the tests that need the main list or the match's league table to find it.
 */
package com.soldelin.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Leagues (table and results tabs) and matches (header, events and league pages). */
public class LeagueTest extends AppTestBase {

    /**
     * A shared static instance, so the setPriority call in store() changes it for every later test
     * that uses it.
     */
    private static final League PREMIER = new League("Premier League", 11);

    /** Stores the league as the splash does. */
    private static void store(League league) throws Exception {
        // leagueFromMainShowsTableAndSwitchesTabs clicks row 0 of the main list, so it relies on
        // this stored league being that row; createIfNotExists lets several tests store the same
        // league without failing.
        league.setPriority(1);
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getLeaguDao().createIfNotExists(league);
        // Each getHelper is paired with releaseHelper so the helper's usage count returns to where
        // it started.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void leagueFromMainShowsTableAndSwitchesTabs() throws Exception {
        store(PREMIER);
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        // The click only records the started intent; the league screen is then built from that
        // intent, as the platform would do.
        shadowOf((ListView) main.findViewById(R.id.league_list)).performItemClick(0);
        LeagueActivity a = track(Robolectric.buildActivity(LeagueActivity.class,
                shadowOf(main).getNextStartedActivity())).setup().get();

        ActionBar bar = a.getSupportActionBar();
        assertEquals("Premier League", bar.getTitle());
        assertEquals(2, bar.getTabCount());
        // Tabs carry custom TextViews, so the labels are read from getCustomView rather than from
        // the tab's own text.
        assertEquals(a.getString(R.string.tab_table), ((TextView) bar.getTabAt(0).getCustomView()).getText());
        assertEquals(a.getString(R.string.tab_result), ((TextView) bar.getTabAt(1).getCustomView()).getText());
        // The row is inflated fresh from the adapter once the server's ranking has arrived, so it
        // does not depend on what is on screen.
        View top = row(filled(a, R.id.ranking_list), 0);
        assertEquals("1 Arsenal 10 22", text(top, R.id.ranking_position) + " " + text(top, R.id.ranking_team)
                + " " + text(top, R.id.ranking_played) + " " + text(top, R.id.ranking_points));

        FragmentManager fm = a.getSupportFragmentManager();
        Fragment ranking = fm.findFragmentByTag(LeagueActivity.tagRanking);
        select(a, 1);
        Fragment result = fm.findFragmentByTag(LeagueActivity.tagResult);
        // Switching to tab 1 detaches the ranking fragment rather than removing it, so the
        // instance found by tag is the one later reattached.
        assertTrue(ranking.isDetached());
        assertTrue(result instanceof ResultFragment && result.isAdded());
        select(a, 0);
        assertFalse(ranking.isDetached());
        assertTrue(result.isDetached());
    }

    @Test
    public void resultsShowScoreOrTimeAndOpenTheMatch() throws Exception {
        LeagueActivity a = openLeague(PREMIER);
        ListView results = results(a);
        // Three results: row 0 has been played and shows a score, and row 2 has not started, so
        // its score field holds the kick-off time.
        assertEquals(3, results.getAdapter().getCount());
        View played = row(results, 0);
        assertEquals("Chelsea 1-2 Arsenal", text(played, R.id.result_away_name) + " "
                + text(played, R.id.result_score) + " " + text(played, R.id.result_home_name));
        assertEquals("20:45", text(row(results, 2), R.id.result_score));

        shadowOf(results).performItemClick(0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
        // The clicked Match travels as the serializable "match" extra; row 0's match has mid 4.
        assertEquals(4, ((Match) intent.getSerializableExtra("match")).getMid().intValue());
    }

    @Test
    public void matchShowsTeamsScoreEventsAndMarkedTable() throws Exception {
        // Stored so the match's league page has a ranking; the unstored league in
        // matchOfUnstoredLeagueShowsItsEvents gets an empty one.
        store(PREMIER);
        MatchActivity m = openMatch(results(openLeague(PREMIER)), 0).get();
        View top = m.getWindow().getDecorView();
        assertEquals("Chelsea Arsenal", text(top, R.id.away_team_name) + " " + text(top, R.id.home_team_name));
        assertEquals("1-2 Friday", header(top)); // minute "-" gives the day
        final ImageView home = (ImageView) m.findViewById(R.id.home_team_logo);
        final ImageView away = (ImageView) m.findViewById(R.id.away_team_logo);
        // The logos load asynchronously through the image loader, so the test waits until both
        // views hold a drawable.
        waitFor(() -> home.getDrawable() != null && away.getDrawable() != null);

        ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(m.getString(R.string.match_events), pager.getAdapter().getPageTitle(0));
        assertEquals(m.getString(R.string.match_events_league_rank), pager.getAdapter().getPageTitle(1));
        View event = row(filled(m, R.id.match_events_list), 0);
        assertEquals("12 Goal: Arsenal", text(event, R.id.event_minute) + " " + text(event, R.id.event_text));
        ListView table = filled(m, R.id.ranking_list);
        int marked = Color.parseColor("#8a4b00");
        // Only rows 0 and 1 take the marked colour and row 2 stays transparent, so marking is
        // decided per row and not for the whole list.
        assertArrayEquals(new int[] {marked, marked, Color.TRANSPARENT}, new int[] {
                color(row(table, 0)), color(row(table, 1)), color(row(table, 2))});
        // The menu is built against a plain PopupMenu wrapped for the action bar library, so no
        // real action bar is needed; only the true return value is checked.
        assertTrue(m.onCreateOptionsMenu(new MenuWrapper(new PopupMenu(m, pager).getMenu())));
    }

    @Test
    public void matchHeaderShowsMinuteOrStartTime() throws Exception {
        ListView results = results(openLeague(PREMIER));
        // Row 1 is in progress and shows its minute, 67; row 2 has not started and shows its start
        // time and day.
        assertEquals("0-0 67", header(openMatch(results, 1).get().getWindow().getDecorView()));
        assertEquals("20:45 Sunday", header(openMatch(results, 2).get().getWindow().getDecorView()));
    }

    @Test
    public void matchOfUnstoredLeagueShowsItsEvents() throws Exception {
        MatchActivity m = openMatch(results(openLeague(new League("La Liga", 12))), 0).get();
        assertEquals("Goal: Barcelona", text(row(filled(m, R.id.match_events_list), 0), R.id.event_text));
        // Read without waiting, right after the events list has filled.
        assertEquals(0, ((ListView) m.findViewById(R.id.ranking_list)).getAdapter().getCount());
    }

    /** The pager finds its pages again after a rotation; they must still know the match. */
    @Test
    public void matchPagesSurviveRotation() throws Exception {
        store(PREMIER);
        ActivityController<MatchActivity> c = openMatch(results(openLeague(PREMIER)), 0);
        // recreate destroys and rebuilds the activity; both lists filling again on the new
        // instance shows that the restored pages still know their match.
        c.recreate();
        filled(c.get(), R.id.match_events_list);
        filled(c.get(), R.id.ranking_list);
    }

    /**
     * Builds the screen straight from the extra and skips the main list, so the league does not
     * have to be stored.
     */
    private LeagueActivity openLeague(League league) {
        return track(Robolectric.buildActivity(LeagueActivity.class, new Intent().putExtra("league", league))).setup().get();
    }

    private static void select(LeagueActivity a, int tab) {
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(tab));
        // selectTab leaves fragment work posted on the main looper; idling runs it before callers
        // look fragments up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Results live on tab 1, so that tab is selected before the list is waited for.
     */
    private static ListView results(LeagueActivity a) throws Exception {
        select(a, 1);
        return filled(a, R.id.result_list);
    }

    private ActivityController<MatchActivity> openMatch(ListView results, int position) {
        shadowOf(results).performItemClick(position);
        // The click records its started intent on the activity that owns the list, which is
        // reached through the list's context.
        Intent intent = shadowOf((Activity) results.getContext()).getNextStartedActivity();
        return track(Robolectric.buildActivity(MatchActivity.class, intent)).setup();
    }

    /** The list once the server's rows are in it. */
    private static ListView filled(final Activity a, final int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter().getCount() > 0);
        return (ListView) a.findViewById(id);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so rows that are off screen can
        // be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String header(View match) {
        return text(match, R.id.result) + " " + text(match, R.id.minute);
    }

    private static int color(View row) {
        // The cast fails with ClassCastException for any row whose background is not a plain
        // colour.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
