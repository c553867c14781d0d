/*
 * Walks through the screens that the main screen's options menu opens: settings, favourite tags,
 * contact, help and the other-apps list. open() follows the app's start path: it waits for the
 * splash to finish, builds the main screen from the splash's started intent, clicks a menu item
 * and checks which screen that item launched. Each test then builds that screen from the recorded
 * intent. The checks cover preference defaults and the values written by taps, tag marks that must
 * outlast recreation, the contact form's field validation, the bundled help asset, and the
 * other-apps list's server load, click routing and error toast.
 */
package com.soldelin.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuScreensTest extends AppTestBase {

    /** The main screen as the splash opens it, then the screen its menu item starts. */
    private <T extends Activity> ActivityController<T> open(int menuId, Class<T> screen) throws Exception {
        final SplashActivity splash = track(Robolectric.buildActivity(SplashActivity.class)).setup().get();
        // The splash is waited on until it is finishing, after which its started intent for the
        // main screen can be read.
        waitFor(() -> splash.isFinishing());
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity())).setup().get();
        // clickMenuItem returns whether the activity handled the item, so an unhandled menu id
        // fails here.
        assertTrue(shadowOf(main).clickMenuItem(menuId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returned unbuilt so each test picks between setup() and calling lifecycle steps one by
        // one, as the other-apps tests do.
        return track(Robolectric.buildActivity(screen, intent));
    }

    @Test
    public void settingsShowBothPreferencesWithTheirDefaults() throws Exception {
        PrefsActivity prefs = open(R.id.menu_settings, PrefsActivity.class).setup().get();
        // The expected title is written as escaped text; toString is needed because the action bar
        // title is a CharSequence.
        assertEquals("\u0637\u0631\u0641\u0640\u0640\u062f\u0627\u0631\u06cc",
                prefs.getSupportActionBar().getTitle().toString());
        // Settings use a framework PreferenceFragment hosted in android.R.id.content, so the
        // platform FragmentManager is queried, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof SettingsFragment);
        assertTrue(((CheckBoxPreference) fragment.findPreference("load_image")).isChecked());
        ListPreference days = (ListPreference) fragment.findPreference("fav_notif_day");
        // The day count defaults to "3", held as a string by the ListPreference.
        assertEquals("3", days.getValue());

        // A tap on each row, as the user does: the image box goes off, the days go to "0" (off).
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Position 0 toggles the image checkbox; position 1 opens the choice dialog for the days.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 0 is the "0" value that the later assertion expects.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The preference posts the dismiss on the dialog's window, which Robolectric does not run.
        ShadowDialog.getLatestDialog().dismiss();
        // Runs anything the dismiss posted on the main looper before the preferences are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("load_image", true));
        // The fallback values passed to the getters differ from the expected ones, so each
        // assertion passes only if the tap wrote the preference.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(prefs).getString("fav_notif_day", "3"));
        // The home item finishes the settings screen.
        assertTrue(shadowOf(prefs).clickMenuItem(android.R.id.home));
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void favouriteTagsListChampionshipTagsAndKeepTheMark() throws Exception {
        ActivityController<FavoriteTagActivity> controller = open(R.id.menu_favorite_tags, FavoriteTagActivity.class).setup();
        ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.expandableListView1);
        TagExpandableAdapter adapter = (TagExpandableAdapter) list.getExpandableListAdapter();
        // Sixteen championship groups come back from the server.
        assertEquals(16, adapter.getGroupCount());
        assertEquals("\u0644\u06cc\u06af \u0628\u0631\u062a\u0631 \u0627\u06cc\u0631\u0627\u0646 > \u067e\u0631\u0633\u067e\u0648\u0644\u06cc\u0633",
                adapter.getGroup(0).getFavName());
        // Group 0's first child has tid 1011, while group 1 has no children, so some groups may be
        // empty.
        assertEquals(1011, (int) adapter.getChild(0, 0).getTid());
        assertEquals(0, adapter.getChildrenCount(1));

        list.expandGroup(0);
        // Idling lets the expanded rows be laid out as list children before they are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.tag_favorite)).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.tag_favorite)).performClick();

        // After recreation the marks must still be set; getFavoriteIds then confirms they reached
        // the database.
        controller.recreate();
        list = (ExpandableListView) controller.get().findViewById(R.id.expandableListView1);
        list.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.tag_favorite)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.tag_favorite)).isChecked());
        // The third visible row was not clicked, so it stays unmarked.
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.tag_favorite)).isChecked());
        DatabaseHelper helper = OpenHelperManager.getHelper(controller.get(), DatabaseHelper.class);
        // The two clicks yield ids 101 and 1011, which getFavoriteIds returns comma-joined in this
        // order.
        assertEquals("101,1011", AppUtils.getFavoriteIds(helper));
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void contactFocusesTheEmptyFieldThenMailsTheMessage() throws Exception {
        ContactActivity contact = open(R.id.menu_contact, ContactActivity.class).setup().get();
        TextView title = (TextView) contact.findViewById(R.id.title);
        TextView body = (TextView) contact.findViewById(R.id.body);
        View send = contact.findViewById(R.id.send);

        // With both fields empty the body takes focus, so the body is checked before the title.
        send.performClick();
        assertTrue(body.isFocused());
        body.setText("The scores are late");
        send.performClick();
        assertTrue(title.isFocused());
        // While the title is still empty, sending starts nothing.
        assertNull(shadowOf(contact).getNextStartedActivity());

        title.setText("Bug");
        send.performClick();
        // The mail is wrapped in a chooser, so the real send intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@khabarnameh.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the title with "App : " in front of it.
        assertEquals("App : Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The scores are late", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpLoadsTheBundledPage() throws Exception {
        HelpActivity help = open(R.id.menu_help, HelpActivity.class).setup().get();
        // The page is loaded from the app's assets through the android_asset file URL.
        assertEquals("file:///android_asset/help/help.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.help)).getLastLoadedUrl());
        InputStream in = help.getAssets().open("help/help.html");
        // With the \A delimiter, Scanner returns the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("<body") && page.contains("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a"));
    }

    @Test
    public void otherAppsListTheServersAppsAndOpenBazaarOrTheUrl() throws Exception {
        // Only create() runs at first, so the label can be checked before the list's load has
        // started.
        ActivityController<OtherApps> controller = open(R.id.menu_other_apps, OtherApps.class).create();
        final OtherApps screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // The label is the first child of the list's parent; it starts visible and is hidden once
        // rows arrive.
        final TextView label = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, label.getVisibility());
        controller.start().postCreate(null).resume().visible();
        // Two apps come back from the server.
        waitFor(() -> label.getVisibility() == View.GONE && list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("Football Quiz", ((TextView) row.findViewById(R.id.row_title1)).getText().toString());
        // The icon URL is the icon base plus the package name and ".png"; finding it in the memory
        // cache shows the row asked the loader for it.
        final String icon = AppUtils.APP_ICON_URL + "com.soldelin.quiz.png";
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(icon,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());

        row.performClick();
        Intent bazaar = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.farsitel.bazaar", bazaar.getPackage());
        // By default a row click targets the store app's package with a details URI built from the
        // row's package name.
        assertEquals("bazaar://details?id=com.soldelin.quiz", bazaar.getDataString());

        // Without Bazaar the row's url opens in whatever views it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/app/com.soldelin.quiz"));
        // With checkActivities(true), starting an intent that nothing resolves throws; only the
        // web URL is registered, so the store intent fails and the click falls back to the row's
        // url.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.performClick();
        assertEquals(view.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void otherAppsShowServerNotResponseOnAServerError() throws Exception {
        ActivityController<OtherApps> controller = open(R.id.menu_other_apps, OtherApps.class);
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // Runs after open() has used the real base URL for the splash and main screens; any port
        // in it becomes 1, so the list's own request gets no answer.
        ApiClient.getInstance().setBaseUrl(base.replaceFirst(":\\d+/", ":1/"));
        final OtherApps screen = controller.setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.server_not_response), ShadowToast.getTextOfLatestToast());
        // The error toast uses the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
