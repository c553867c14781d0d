/*
 * Base for the app's screens: it inflates the shared main menu, routes its items to the settings,
 * favorite-tag, contact, help and other-apps screens, and treats the home button as back. Each
 * time the activity resumes, it restyles the support action bar with an orange background, an up
 * arrow, an icon, and a title and subtitle drawn in the bundled iran_sans.ttf font through
 * CustomTypefaceSpan. Subclasses get all of this by calling super, and they may override item
 * handling.
 */
package com.soldelin.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldelin.news.widget.CustomTypefaceSpan;

public class BaseActivity extends SherlockFragmentActivity {

    /**
     * Refreshed from getSupportActionBar on every resume, so it is only meaningful after the first
     * onResume.
     */
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item returns the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.style.Theme_Sherlock:
                Toast.makeText(getApplicationContext(), "salam", Toast.LENGTH_SHORT);
                break;
            // The up arrow in the action bar behaves exactly like the device back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, PrefsActivity.class));
                break;
            case R.id.menu_favorite_tags:
                startActivity(new Intent(this, FavoriteTagActivity.class));
                break;
            case R.id.menu_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.menu_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.menu_other_apps:
                startActivity(new Intent(this, OtherApps.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styling runs in onResume rather than onCreate, so it is reapplied every time the screen
        // returns, after subclasses have set their own layout.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff9700")));
        actionBar.setIcon(R.drawable.ic_backw);

        actionBar.setDisplayShowTitleEnabled(true);
        SpannableString title = new SpannableString("خبرنامه");
        // The span covers the whole string, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the custom font.
        title.setSpan(new CustomTypefaceSpan(this, "iran_sans.ttf"), 0, title.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString info = new SpannableString("KHABARNAMEH.EXAMPLE");
        info.setSpan(new CustomTypefaceSpan(this, "iran_sans.ttf"), 0, info.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(title);
        actionBar.setSubtitle(info);
    }

}
