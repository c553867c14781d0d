/*
 * Exercises reading news. It pages through articles opened from the main list, and it opens the
 * detail screen either from a web link or from a stored News. The detail checks cover fetching and
 * storing, comments, sign-in, votes, favourite, share, audio and the ad. The image loader is
 * paused around every test so the URL a view was bound to can be read back without waiting for
 * bitmaps. pages(), link() and signIn() rebuild the app's own paths: a main-list click, a VIEW
 * intent waited on until its content shows, and a filled-in login dialog. Several tests point
 * ApiClient at an unreachable address to drive the error paths.
 */
package com.soldelin.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NewsActivity's pages from MainActivity's rows, and NewsDetail with its comments,
 * sign-in, votes, favourite, share, sound and ad.
 */
public class NewsReadingTest extends AppTestBase {

    /** Images stay loading, so the url an image view was given can be read. */
    @Before
    public void holdImages() {
        // While paused, display tasks do not finish, so getLoadingUriForView keeps returning the
        // URI a view was given.
        ImageLoader.getInstance().pause();
    }

    @After
    public void releaseImages() {
        // The loader is a shared singleton, so it is resumed after each test rather than left
        // paused.
        ImageLoader.getInstance().resume();
    }

    private NewsActivity pages(int row) throws Exception {
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.news_list);
        // Waits until the list holds more rows than the index, so the click lands on a loaded row.
        waitFor(() -> list.getAdapter().getCount() > row);
        // A null view is enough here because the click is handed straight to the list's item click
        // listener.
        list.performItemClick(null, row, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return track(Robolectric.buildActivity(NewsActivity.class, intent)).setup().get();
    }

    private NewsDetail link(int nid) throws Exception {
        // The news id is the link's last path segment; linksWithoutANewsIdCloseWithAMessage shows
        // that a missing or non-numeric segment closes the screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/" + nid));
        final NewsDetail a = track(Robolectric.buildActivity(NewsDetail.class, intent)).setup().get();
        // scrollView1 turns visible once the article is shown, and this is the point at which the
        // screen is handed back.
        waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int background(Activity a, int id) {
        // getCreatedFromResId tells which drawable resource a background was inflated from, which
        // is how vote-button states are compared.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String imageUrl(View v, int id) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) v.findViewById(id));
    }

    private static Dialog signIn(String user, String password) {
        Dialog login = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is not the login dialog; the dialog is returned so
        // callers can wait for it to close.
        assertTrue(login instanceof LoginDialog);
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.confirm_button).performClick();
        return login;
    }

    @Test
    public void swipingNewsFromTheMainList() throws Exception {
        NewsActivity a = pages(1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertTrue(pager.getParent() instanceof PagerContainer);
        // Ten pages, with the clicked row 1 as the current page.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The first open shows the hint dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        // Page 1's fragment is taken from the adapter so its view can be read.
        final View page = ((NewsPageFragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // The body arrives after the title and teaser, so the wait is on its text.
        waitFor(() -> text(page, R.id.news_body).contains("four-year deal"));
        assertEquals("Arsenal sign a new striker", text(page, R.id.news_title));
        assertEquals("The club confirmed the transfer on Monday.", text(page, R.id.news_teaser));
        // The loader reports its memory-cache key, which is the URI followed by an underscore and
        // size, so only the large image's URI part is matched.
        assertTrue(imageUrl(page, R.id.news_image).contains("/img/news2_large.png_"));
        // Showing the page marks news 2 as read in the database.
        assertEquals(Integer.valueOf(1), a.getDatabaseHelper().getNewsDao().queryForId(2).getReaded());
        page.findViewById(R.id.open_detail).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        // The detail screen gets the page's News as the "news" extra.
        assertEquals(Integer.valueOf(2), ((News) open.getSerializableExtra("news")).getNid());

        // The hint shows once; the back press that finds the count at 4 offers the channel.
        ShadowDialog.reset();
        // PrefsFile and NumberOfNewsOpens are the file and key where the screen keeps its open
        // count.
        a.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().putInt("NumberOfNewsOpens", 4).commit();
        NewsActivity again = track(Robolectric.buildActivity(NewsActivity.class, a.getIntent())).setup().get();
        // The second open shows no hint.
        assertNull(ShadowDialog.getLatestDialog());
        again.onBackPressed();
        // The back press shows the offer instead of finishing the screen.
        assertFalse(again.isFinishing());
        Dialog membership = ShadowDialog.getLatestDialog();
        membership.findViewById(R.id.become_member_button).performClick();
        assertEquals(again.getString(R.string.channel_link), shadowOf(again).getNextStartedActivity().getDataString());
        // Joining opens the channel link and closes the dialog.
        assertFalse(membership.isShowing());
    }

    @Test
    public void membershipLaterAndNeverShow() throws Exception {
        NewsActivity a = pages(0);
        SharedPreferences prefs = a.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // The count is set back to 4 before each back press so every press reaches the offer
        // again.
        prefs.edit().putInt("NumberOfNewsOpens", 4).commit();
        a.onBackPressed();
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.later_button).performClick();
        assertFalse(later.isShowing());
        // Later only closes the dialog; ShowDialog stays true.
        assertTrue(prefs.getBoolean("ShowDialog", true));
        prefs.edit().putInt("NumberOfNewsOpens", 4).commit();
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.never_show_button).performClick();
        // Never show writes ShowDialog false, so the next back press at 4 finishes the screen
        // without an offer.
        assertFalse(prefs.getBoolean("ShowDialog", true));
        assertFalse(a.isFinishing());
        prefs.edit().putInt("NumberOfNewsOpens", 4).commit();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void articleFromALinkIsFetchedShownAndStored() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/1"));
        // Only create() runs at first, so the loading image can be seen before the fetch.
        ActivityController<NewsDetail> c = track(Robolectric.buildActivity(NewsDetail.class, intent)).create();
        final NewsDetail a = c.get();
        assertNotNull(a.findViewById(R.id.loading_image));
        c.start().resume().visible();
        waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        // The loading image is taken out of the view tree, not just hidden.
        assertNull(a.findViewById(R.id.loading_image));
        assertEquals("\u067e\u0631\u0633\u067e\u0648\u0644\u06cc\u0633 \u062f\u0631 \u062f\u0631\u0628\u06cc \u067e\u06cc\u0631\u0648\u0632 \u0634\u062f",
                text(a, R.id.news_title));
        assertEquals("Persepolis won the Tehran derby 2-1.", text(a, R.id.news_teaser));
        // Like, dislike and comment counts as the server gives them.
        assertEquals("14 3 12", text(a, R.id.like) + " " + text(a, R.id.dislike) + " " + text(a, R.id.commetn));
        // The body goes to the WebView through loadDataWithBaseURL, whose data string is read back
        // here.
        String html = shadowOf((WebView) a.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p >Persepolis beat Esteghlal 2-1"));
        // The HTML must contain the paragraph tag in its "<p >" form and must not contain a right
        // text-align rule.
        assertFalse(html.contains("text-align:right"));
        assertEquals(Integer.valueOf(1), a.getDatabaseHelper().getNewsDao().queryForId(1).getReaded());
        // Tapping the image switches it to the large version and hides the enlarge hint.
        a.findViewById(R.id.news_image).performClick();
        assertTrue(imageUrl(a.getWindow().getDecorView(), R.id.news_image).contains("/img/news1_large.png_"));
        assertEquals(View.GONE, a.findViewById(R.id.enlarge).getVisibility());

        // The stored copy is shown at once with its thumbnail.
        NewsDetail stored = track(Robolectric.buildActivity(NewsDetail.class, intent)).create().get();
        // Only create() has run, yet the content is visible and there is no loading image, so the
        // stored copy is bound at once.
        assertEquals(View.VISIBLE, stored.findViewById(R.id.scrollView1).getVisibility());
        assertNull(stored.findViewById(R.id.loading_image));
        assertTrue(imageUrl(stored.getWindow().getDecorView(), R.id.news_image).contains("/img/news1.png_"));
    }

    @Test
    public void linksWithoutANewsIdCloseWithAMessage() throws Exception {
        for (String link : new String[]{"https://www.newsportal.example/news", "https://www.newsportal.example/news/derby-report"}) {
            NewsDetail a = track(Robolectric.buildActivity(NewsDetail.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).create().get();
            assertTrue(a.isFinishing());
            // Both a link with no id segment and one with a non-numeric segment finish the screen
            // with the same toast.
            assertEquals("error occured!!!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rotationBeforeTheArticleArrivesFetchesItAgain() throws Exception {
        // The first request gets no answer, so the article is still unread when the screen turns.
        ApiClient.getInstance().setBaseUrl("http://localhost:1/");
        // setup() sends the first request to the unreachable address.
        ActivityController<NewsDetail> c = track(Robolectric.buildActivity(NewsDetail.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/2")))).setup();
        // The base URL is restored before recreation so that the new instance's request can
        // succeed.
        ApiClient.getInstance().setBaseUrl(c.get().getString(R.string.api_base_url));
        final NewsDetail a = c.recreate().get();
        // The new instance fetches the article again, and it is marked read once it arrives.
        waitFor(() -> text(a, R.id.news_title).equals("Arsenal sign a new striker"));
        assertEquals(Integer.valueOf(1), a.getDatabaseHelper().getNewsDao().queryForId(2).getReaded());
    }

    @Test
    public void commentPictureWrapsItsImage() {
        CircularImageView picture = new CircularImageView(RuntimeEnvironment.getApplication());
        picture.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        int wrap = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
        // A 40-pixel bitmap under a 100 AT_MOST spec; the size after the second measure pass is
        // the one asserted.
        picture.measure(wrap, wrap);
        picture.measure(wrap, wrap);
        assertEquals(56, picture.getMeasuredWidth());
        assertEquals(56, picture.getMeasuredHeight());
        picture.layout(0, 0, 56, 56);
        // Drawing onto a real bitmap canvas checks only that drawing completes without throwing.
        picture.draw(new Canvas(Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void storedCopyWithoutCountsOrBodyAndImagesOff() throws Exception {
        // A News with only an id, title and thumbnail, so no counts and no body.
        News news = new News();
        news.setNid(6);
        news.setTitle("Stored");
        news.setThumbnail("http://localhost/img/stored.png");
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        helper.getNewsDao().create(news);
        OpenHelperManager.releaseHelper();
        // Turns images off for this test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("load_image", false).commit();
        // The News goes in as the "news" extra instead of a link, and only create() runs.
        NewsDetail a = track(Robolectric.buildActivity(NewsDetail.class, new Intent().putExtra("news", news))).create().get();
        assertEquals("Stored", text(a, R.id.news_title));
        // Unset counts show as 0.
        assertEquals("0 0 0", text(a, R.id.like) + " " + text(a, R.id.dislike) + " " + text(a, R.id.commetn));
        // With no body the content WebView is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.news_content).getVisibility());
        // With images off, no URI is handed to the loader for the image view.
        assertNull(imageUrl(a.getWindow().getDecorView(), R.id.news_image));
    }

    @Test
    public void commentsLoadPageByPage() throws Exception {
        NewsDetail a = link(1);
        final ListView list = (ListView) a.findViewById(R.id.comment_list);
        View more = a.findViewById(R.id.load_comment);
        more.performClick();
        // The first click loads 10 comments and leaves the button showing.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second click brings the total to 12 and hides the button.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, more.getVisibility());
        View row = list.getAdapter().getView(11, null, list);
        assertTrue(row.findViewById(R.id.author_picture) instanceof CircularImageView);
        assertEquals("sara", text(row, R.id.author_name));
        assertEquals("See you at the stadium.", text(row, R.id.comment_text));
        row.findViewById(R.id.author_name).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(UserContentActivity.class.getName(), user.getComponent().getClassName());
        // Tapping an author opens UserContentActivity with that author as the "user" extra.
        assertEquals(Integer.valueOf(2), ((User) user.getSerializableExtra("user")).getUid());
    }

    @Test
    public void signingInCommentingAndVoting() throws Exception {
        final NewsDetail a = link(2);
        final ListView list = (ListView) a.findViewById(R.id.comment_list);
        for (int id : new int[]{R.id.like_button, R.id.dislike_button, R.id.submit_comment}) {
            // The dialog history is cleared before each click, so the dialog checked is the one
            // that click opened.
            ShadowDialog.reset();
            a.findViewById(id).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        }
        final Dialog login = signIn("ali", "ali123");
        // The dialog closes only after a successful sign-in.
        waitFor(() -> !login.isShowing());
        assertEquals(AppUtils.LoginState.LOGED_IN, WorldcupApplication.loginState);
        // The session key is stored on the first User row.
        assertNotNull(a.getDatabaseHelper().getDao(User.class).queryForAll().get(0).getSessionKey());

        TextView box = (TextView) a.findViewById(R.id.write_comment);
        box.setText("Nice transfer");
        a.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Nice transfer", ((Comment) list.getAdapter().getItem(0)).getComment());
        assertEquals("ali", ((Comment) list.getAdapter().getItem(0)).getName());
        // The comment box is cleared after a successful post.
        assertEquals("", box.getText().toString());

        a.findViewById(R.id.like_button).performClick();
        // Liking sets the like count to 9 with dislikes at 1.
        waitFor(() -> text(a, R.id.like).equals("9"));
        assertEquals("1", text(a, R.id.dislike));
        assertEquals(R.drawable.like_active, background(a, R.id.like_button));
        assertEquals(R.drawable.deactivate_dislike, background(a, R.id.dislike_button));
        a.findViewById(R.id.dislike_button).performClick();
        waitFor(() -> text(a, R.id.dislike).equals("2"));
        // Switching to dislike moves one vote across, giving 8 and 2, and swaps which button shows
        // its active drawable.
        assertEquals("8", text(a, R.id.like));
        assertEquals(R.drawable.deactivate_like, background(a, R.id.like_button));
        assertEquals(R.drawable.dislike_active, background(a, R.id.dislike_button));
    }

    @Test
    public void unknownSessionAsksAgainAndEmptyCommentIsRefused() throws Exception {
        final NewsDetail a = link(2);
        ApiClient.getInstance().setSessionKey("expired");
        // An unknown session key while the app believes it is signed in; the like request resets
        // loginState, and signIn then finds the login dialog showing.
        WorldcupApplication.loginState = AppUtils.LoginState.LOGED_IN;
        a.findViewById(R.id.like_button).performClick();
        waitFor(() -> WorldcupApplication.loginState == AppUtils.LoginState.NOT_LOG_IN);
        signIn("sara", "sara123");
        waitFor(() -> WorldcupApplication.loginState == AppUtils.LoginState.LOGED_IN);
        a.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With the comment box left empty, submitting ends in the error toast and adds no row.
        assertEquals(a.getString(R.string.server_not_response), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.comment_list)).getAdapter().getCount());
    }

    @Test
    public void articleFetchWithTheServerDown() throws Exception {
        ApiClient.getInstance().setBaseUrl("http://localhost:1/");
        final NewsDetail a = track(Robolectric.buildActivity(NewsDetail.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/2")))).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.server_not_response), ShadowToast.getTextOfLatestToast());
        // On failure the loading image is still removed.
        assertNull(a.findViewById(R.id.loading_image));
    }

    @Test
    public void favouriteShareSoundAndAd() throws Exception {
        final NewsDetail a = link(5);
        PopupMenu popup = new PopupMenu(a, a.findViewById(R.id.parent));
        // The options menu is built into a PopupMenu's menu wrapped for the action bar library, so
        // its items can be fed to onMenuItemSelected directly.
        a.onCreateOptionsMenu(new MenuWrapper(popup.getMenu()));
        android.view.MenuItem star = popup.getMenu().findItem(R.id.star);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, star);
        assertEquals(Integer.valueOf(1), a.getDatabaseHelper().getNewsDao().queryForId(5).getFavorited());
        // A favourited article shows ic_nstar; selecting again stores 0 and returns to ic_star.
        assertEquals(R.drawable.ic_nstar, shadowOf(star.getIcon()).getCreatedFromResId());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, star);
        assertEquals(Integer.valueOf(0), a.getDatabaseHelper().getNewsDao().queryForId(5).getFavorited());
        assertEquals(R.drawable.ic_star, shadowOf(star.getIcon()).getCreatedFromResId());

        assertTrue(shadowOf(a).clickMenuItem(R.id.badge));
        // The share intent is wrapped in a chooser and is read from its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text uses the platform line separator.
        String nl = System.getProperty("line.separator");
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(text(a, R.id.news_title) + nl + "The coach talks about the next qualifiers."));
        assertTrue(shared.endsWith(nl + "https://www.newsportal.example/news/5"));
        // The text starts with the title and then a line of article text, ends with the web link
        // on its own line, and has no "<p>" tag left.
        assertFalse(shared.contains("<p>"));

        // The audio bar is found as the fifth child of main_layout, so adding views before it
        // changes this index.
        View bar = ((ViewGroup) a.findViewById(R.id.main_layout)).getChildAt(4);
        bar.findViewById(R.id.listen).performClick();
        Intent listen = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowVideo.class.getName(), listen.getComponent().getClassName());
        // Listening opens ShowVideo with the audio file's url.
        assertTrue(listen.getStringExtra("url").endsWith("/media/interview.mp3"));
        bar.findViewById(R.id.download).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0);
        // Download queues a DownloadManager request for the same url; mUri is read by reflection
        // because Request has no getter for it.
        assertEquals(Uri.parse(listen.getStringExtra("url")), ReflectionHelpers.getField(request, "mUri"));

        // The ad loads asynchronously; tapping its image opens the promo link.
        waitFor(() -> a.findViewById(R.id.ads_cont).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ads_image).performClick();
        assertEquals("https://www.newsportal.example/promo", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
