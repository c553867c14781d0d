/*
 * Shows one match: team names and logos, then either the score and minute or, before kick-off, the
 * time and day, and below them a pager of detail fragments. The match comes from the "match"
 * intent extra, or from saved state when the extra is absent. The pager holds an events fragment
 * and, when the league lookup succeeds, a league ranking fragment given both team ids. The
 * database helper is fetched lazily for that lookup and released in onDestroy.
 */
package com.soldelin.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.b.g;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.Match;
import com.soldelin.news.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchActivity extends BaseActivity {

    /**
     * Built only once; later bindMatch calls reuse it and just set it on the pager again.
     */
    private MatchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Match match;

    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.match_activity);

        match = (Match) getIntent().getSerializableExtra("match");
        // The saved bundle is read only when the intent carries no match; bindMatch needs a
        // non-null match either way.
        if (match == null) {
            if (savedInstanceState != null) {
                match = (Match) savedInstanceState.getSerializable("match");
            }
        }

        g tracker = ((WorldcupApplication) getApplication()).getTracker(
                  WorldcupApplication.TrackerType.APP_TRACKER);
        tracker.a("Match Activity");
        tracker.a(new com.b.a.a.b.d.a_2().a());

        bindMatch(match);
    }

    private void bindMatch(Match match) {
        TextView homeName = (TextView) findViewById(R.id.home_team_name);
        ImageView home = (ImageView) findViewById(R.id.home_team_logo);
        homeName.setText(match.getHomeName());
        homeName.setTypeface(AppUtils.getTypeface());
        // ImageLoader loads the logo from the match's URL into the view.
        ImageLoader.getInstance().displayImage(match.getHomeLogo(), home);

        TextView awayName = (TextView) findViewById(R.id.away_team_name);
        awayName.setTypeface(AppUtils.getTypeface());
        ImageView away = (ImageView) findViewById(R.id.away_team_logo);
        awayName.setText(match.getAwayName());
        ImageLoader.getInstance().displayImage(match.getAwayLogo(), away);

        if (match.isStart()) {
            TextView result = (TextView) findViewById(R.id.result);
            // The score is written away goals first: away 1 and home 2 show as "1-2".
            result.setText(match.getAwayGoal() + "-" + match.getHomeGoal());

            TextView minute = (TextView) findViewById(R.id.minute);
            minute.setText(match.getMinute());
            // When the minute is "-", the day text replaces it; getMinute must return a non-null
            // value here.
            if (match.getMinute().equals("-")) {
                minute.setText(match.getDay());
            }

        } else {
            TextView result = (TextView) findViewById(R.id.result);
            // Before kick-off, the score slot shows the start time and the minute slot shows the
            // day.
            result.setText(match.getTime());

            TextView minute = (TextView) findViewById(R.id.minute);
            minute.setText(match.getDay());
        }

        if (pagerAdapter == null) {
            pagerAdapter = new MatchPagerAdapter(getSupportFragmentManager());
            List<String> titles = new ArrayList<String>();

            MatchEventsFragment matchEventsFragment = new MatchEventsFragment();
            matchEventsFragment.setMatch(match);
            titles.add(this.getResources().getString(R.string.match_events));

            List<Fragment> fragments = new ArrayList<Fragment>();
            fragments.add(matchEventsFragment);

            // Only the league page is guarded: if the lookup or cast throws, the pager keeps just
            // the events page and its title, and the two lists stay the same length.
            try {

                LeagueRankFragment leagueFragment = new LeagueRankFragment();
                // ORMLite's queryForId returns null when no league row has this id, and that null
                // is what the fragment receives.
                leagueFragment.setLeague((League) getDatabaseHelper().getLeaguDao().queryForId(
                          match.getLid()));
                leagueFragment.setTeamIds(match.getHomeTid(), match.getAwayTid());
                fragments.add(leagueFragment);
                // The title is added after the fragment, so a failure earlier never leaves a title
                // without a page.
                titles.add(this.getResources().getString(R.string.match_events_league_rank));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.match, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        System.gc();
    }

    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            // Opened on first use only, which pairs it with the single releaseHelper in onDestroy.
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
