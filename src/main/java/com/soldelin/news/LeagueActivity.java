/*
 * Shows one league, passed in the "league" extra, as two action-bar tabs: a ranking table and
 * match results. Each tab's listener looks up its fragment by tag in the support fragment manager.
 * The first time, it creates the fragment and adds it to the content area; after that it only
 * attaches or detaches it, so fragment state survives tab switches. The activity extends
 * SherlockFragmentActivity directly, so it styles its own action bar and handles only the home
 * button.
 */
package com.soldelin.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldelin.news.model.entity.League;

public class LeagueActivity extends SherlockFragmentActivity {

	/**
	 * These strings serve both as fragment-manager tags and as the tabs' own tags, linking each
	 * tab to its fragment.
	 */
	public static String tagRanking = "ranking";
	public static String tagResult = "result";

	ActionBar actionBar;
	ActionBar.Tab tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff9700")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The extra must be present, since getName and getTid are called on it immediately.
		final League league = (League) getIntent().getSerializableExtra("league");
		actionBar.setTitle(league.getName());
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// The logo resource is looked up by name: a league with tid 7 uses drawable l7;
		// getIdentifier returns 0 when no such drawable exists.
		int drawableId = getResources().getIdentifier("l" + league.getTid(), "drawable", getPackageName());
		
		actionBar.setLogo(drawableId);

		tab = actionBar.newTab();
		tab.setTabListener(new ActionBar.TabListener() {

			private Fragment fragment;

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				fragment = getSupportFragmentManager().findFragmentByTag(tagRanking);
				// Detaching keeps the fragment in the manager under its tag, so selecting the tab
				// again finds it and reattaches it instead of building a new one.
				ft.detach(fragment);

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				fragment = getSupportFragmentManager().findFragmentByTag(tagRanking);
				if (null == fragment) {
					// The league is set on the new instance directly; setRetainInstance keeps that
					// instance, and its league, across configuration changes.
					fragment = Fragment.instantiate(LeagueActivity.this, RankingFragment.class.getName());
					((RankingFragment) fragment).setLeague(league);
					fragment.setRetainInstance(true);
					// Added to android.R.id.content, the activity's root view, because no layout
					// is set for this activity.
					ft.add(android.R.id.content, fragment, tagRanking);
				} else {
					ft.attach(fragment);
				}
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		});
		tab.setTag(tagRanking);
		tab.setCustomView(R.layout.tab_table);
		actionBar.addTab(tab);

		tab = actionBar.newTab();

		tab.setTabListener(new ActionBar.TabListener() {
			private Fragment fragment;

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

				// Uses the same detach-and-reattach scheme as the ranking tab, keyed by tagResult.
				fragment = getSupportFragmentManager().findFragmentByTag(tagResult);
				ft.detach(fragment);

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				fragment = getSupportFragmentManager().findFragmentByTag(tagResult);
				if (null == fragment) {
					fragment = Fragment.instantiate(LeagueActivity.this, ResultFragment.class.getName());
					((ResultFragment) fragment).setLeague(league);
					fragment.setRetainInstance(true);
					ft.add(android.R.id.content, fragment, tagResult);
				} else {
					ft.attach(fragment);
				}

			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}
		});
		tab.setTag(tagResult);
		tab.setCustomView(R.layout.tab_result);
		actionBar.addTab(tab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Defers to the superclass, so no menu of its own is inflated here.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
