/*
 * Settings screen that styles the action bar with a fixed background colour, a back icon, and a
 * title and subtitle drawn in the font from "iran_sans.ttf". Preferences then come from
 * R.xml.prefs directly before API 11, or through SettingsFragment from API 11 on.
 */
package com.soldelin.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldelin.news.widget.CustomTypefaceSpan;

public class PrefsActivity extends SherlockPreferenceActivity {

    private ActionBar actionBar;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // Home-as-up makes the icon send android.R.id.home, which onOptionsItemSelected turns into
        // a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff9700")));
        actionBar.setIcon(R.drawable.ic_backw);
        actionBar.setDisplayShowTitleEnabled(true);
        SpannableString title = new SpannableString("\u0637\u0631\u0641\u0640\u0640\u062f\u0627\u0631\u06cc");
        // Each span runs from 0 to the string's length, so every character takes the custom
        // typeface.
        title.setSpan(new CustomTypefaceSpan(this, "iran_sans.ttf"), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString subtitle = new SpannableString("SOLDELIN.COM");
        subtitle.setSpan(new CustomTypefaceSpan(this, "iran_sans.ttf"), 0, subtitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);

        // addPreferencesFromResource is the deprecated path for devices before API 11, which the
        // @SuppressWarnings covers; newer devices put the fragment over the window's content view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addPreferencesFromResource(R.xml.prefs);
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
