/*
 * Shows news items in a swipeable pager, opening at a given position, and keeps the list,
 * category, magazine flag and position across recreation through saved state. On a fresh start the
 * list is a clone of the repository's list; it and the flags go to NewsPagerAdapter together with
 * an ORMLite database helper that is acquired lazily and released in onDestroy. Two values in the
 * "PrefsFile" preferences gate one-off dialogs: a swipe hint on the first create, and a membership
 * dialog on one back press chosen by a stored counter.
 */
package com.soldelin.news;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.model.NewsRepository;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;

import java.io.Serializable;
import java.util.List;

public class NewsActivity extends BaseActivity implements DatabaseHelperProvider {

    NewsPagerAdapter newsPagerAdapter;
    ViewPager viewPager;
    List<News> newses;
    private String category;
    private int index;
    private boolean isMagazine = false;
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.news_test);

        // A null state means a fresh launch, so data comes from the repository and the intent
        // extras; otherwise it is read back under the same keys that onSaveInstanceState writes.
        if (state == null) {
            newses = (List<News>) NewsRepository.getInstance().getNewses().clone();
            category = getIntent().getExtras().getString("category");
            Boolean ismag = (Boolean) getIntent().getExtras().getSerializable("ismag");
            // A missing "ismag" extra reads as null and falls back to false instead of failing on
            // unboxing.
            isMagazine = ismag == null ? false : ismag;
            index = getIntent().getExtras().getInt("index");
        } else {
            newses = (List<News>) state.getSerializable("newses");
            category = state.getString("category");
            isMagazine = state.getBoolean("ismag");
            index = state.getInt("index");
        }

        newsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        newsPagerAdapter.setNewses(newses);
        newsPagerAdapter.setMagazine(isMagazine);
        newsPagerAdapter.setCategory(category);
        newsPagerAdapter.setDatabaseHelper(getDatabaseHelper());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(newsPagerAdapter);
        viewPager.setCurrentItem(index);
        boolean first = getSharedPreferences("PrefsFile", MODE_PRIVATE).getBoolean("first_swip", true);
        if (first) {
            // The flag is committed synchronously before the dialog opens, so the hint appears
            // only once even if the activity is recreated right away.
            getSharedPreferences("PrefsFile", MODE_PRIVATE).edit().putBoolean("first_swip", false).commit();
            showInfoDialog("\u0634\u0645\u0627 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u06a9\u0634\u06cc\u062f\u0646 \u0635\u0641\u062d\u0647 \u0628\u0647 \u0633\u0645\u062a \u0686\u067e \u0648 \u06cc\u0627 \u0631\u0627\u0633\u062a \u0628\u0647 \u062e\u0628\u0631 \u0642\u0628\u0644\u06cc \u0648 \u06cc\u0627 \u0628\u0639\u062f\u06cc \u0645\u0646\u062a\u0642\u0644 \u0634\u0648\u06cc\u062f.", "\u062e\u0628");
        }
    }

    public void showInfoDialog(String text, String buttonText) {
        InfoDialog infoDialog = new InfoDialog(this, 1, text, "", buttonText);
        infoDialog.build();
        infoDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is cast to Serializable, so it must be serializable for state to save; a null
        // list is skipped, and restoring then reads null.
        if (newses != null)
            outState.putSerializable("newses", (Serializable) newses);
        outState.putString("category", category);
        outState.putBoolean("ismag", isMagazine);
        outState.putInt("index", index);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes through onBackPressed, so it gets the same membership check as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release only when getDatabaseHelper actually acquired a helper, so each getHelper is
        // matched by exactly one releaseHelper.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

        newsPagerAdapter = null;
        newses = null;
        viewPager = null;
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onBackPressed() {
        // When the membership dialog shows, the back press is consumed and the activity stays
        // open; the next back press finishes it.
        if (!showMembershipIfDue()) {
            super.onBackPressed();
        }
    }

    /**
     * Counts calls in "NumberOfNewsOpens" and shows the dialog only when the stored count is 4
     * before incrementing and "ShowDialog" is not false. Trace: stored values 0 to 3 pass by; the
     * fifth call sees 4, shows the dialog and stores 5; later calls see 5, 6 and so on.
     */
    private boolean showMembershipIfDue() {
        boolean dialogShown = false;
        SharedPreferences preferences = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        int numberOfOpens = preferences.getInt("NumberOfNewsOpens", 0);
        Log.d(getClass().getSimpleName(), "numberOfOpens: " + numberOfOpens);
        boolean showDialog = preferences.getBoolean("ShowDialog", true);
        if (showDialog) {
            if (numberOfOpens == 4) {
                showMembershipDialog(6, getString(R.string.telegram_membership), getString(R.string.become_member), getString(R.string.later), getString(R.string.never_show));
                dialogShown = true;
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("NumberOfNewsOpens", ++numberOfOpens);
        editor.commit();
        return dialogShown;
    }

    /**
     * Any exception from building or showing the dialog is printed and swallowed, so the
     * back-press path does not crash.
     */
    public void showMembershipDialog(int type, String text, String posBtn, String middleBtnText, String neutralBtnText) {
        try {
            MembershipDialog membershipDialog = new MembershipDialog(this, type, text, posBtn, middleBtnText, neutralBtnText);
            membershipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
