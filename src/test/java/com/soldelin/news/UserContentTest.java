/*
 * Robolectric tests of UserContentActivity. The screen is reached as a user would reach it, by
 * clicking an author's name in a CommentAdapter row, and the intent that click starts is what
 * builds the activity. The activity shows four horizontal lists, each paired with its own progress
 * bar. open() leaves the activity in a shared field with every list loaded and laid out, and each
 * test starts from there. The paging test then changes ApiClient's base URL between scrolls to
 * make a page request fail, and then succeed.
 */
package com.soldelin.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserContentTest extends AppTestBase {

    /**
     * LISTS and BARS are index-aligned: BARS[i] is the progress bar of LISTS[i], and ready()
     * relies on that pairing.
     */
    private static final int[] LISTS = {R.id.article_list, R.id.news_list, R.id.image_list, R.id.note_list};
    private static final int[] BARS = {R.id.article_progressBar, R.id.news_progressBar, R.id.image_progressBar, R.id.note_progressBar};

    /**
     * Set by open(); every other helper reads it, so each test has to call open() first.
     */
    private UserContentActivity activity;

    /** Clicks ali's name in a comment row and opens the screen it asks for; bars shown before any answer. */
    private void open() throws Exception {
        // A blank Activity is enough to host the adapter row and to record the intent its click
        // starts.
        Activity host = track(Robolectric.buildActivity(Activity.class).setup()).get();
        Comment comment = new Comment();
        comment.setUid(1);
        comment.setName("ali");
        // Comment uid 1 is the author whose content the screen loads.
        CommentAdapter adapter = new CommentAdapter(host, null);
        adapter.add(comment);
        // The row is inflated into a throwaway FrameLayout only so the click has a view to run on.
        adapter.getView(0, null, new FrameLayout(host)).findViewById(R.id.author_name).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<UserContentActivity> controller =
                track(Robolectric.buildActivity(UserContentActivity.class, intent).create());
        activity = controller.get();
        for (int bar : BARS) {
            assertEquals(View.VISIBLE, activity.findViewById(bar).getVisibility());
        }
        controller.start().resume().visible();
        // Waits for page zero's known sizes (notes 2, images 2, news 3, articles 10) and for
        // ready() to hold.
        waitFor(() -> count(R.id.note_list) == 2 && count(R.id.image_list) == 2
                && count(R.id.news_list) == 3 && count(R.id.article_list) == 10 && ready());
    }

    private HListView list(int id) {
        return (HListView) activity.findViewById(id);
    }

    private int count(int id) {
        // Counts adapter items, whether laid out or not; ready() checks laid-out children instead.
        return list(id).getAdapter().getCount();
    }

    /** Every bar hidden and every list laid out with items. */
    private boolean ready() {
        for (int i = 0; i < LISTS.length; i++) {
            // A list whose adapter has items but no child views yet is not ready.
            if (activity.findViewById(BARS[i]).getVisibility() != View.GONE || list(LISTS[i]).getChildCount() == 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void authorOpensFourListsOfPageZeroWithThumbnailsAndTitles() throws Exception {
        // Paused, the image loader keeps each view's requested address until resumed.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        try {
            open();
            String[] first = {"Ali's article 1", "Ali's news 1", "Ali's photo 1", "Ali's note 1"};
            // Each list's first item is expected to ask for /img/content<nid>.png; for example,
            // the first article (nid 101) asks for /img/content101.png.
            int[] nids = {101, 113, 116, 118};
            for (int i = 0; i < LISTS.length; i++) {
                View item = list(LISTS[i]).getChildAt(0);
                assertEquals(first[i], ((TextView) item.findViewById(R.id.content_title)).getText().toString());
                ImageView thumbnail = (ImageView) item.findViewById(R.id.content_thumbnail);
                assertEquals(true, ImageLoader.getInstance().getLoadingUriForView(thumbnail)
                        .contains("/img/content" + nids[i] + ".png"));
            }
        } finally {
            // ImageLoader is a singleton, so it is resumed even when an assertion fails; otherwise
            // later tests would start with loading paused.
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void scrollingToTheEndPagesUntilAShortPageAndAnErrorLetsItPageAgain() throws Exception {
        open();
        HListView articles = list(R.id.article_list);
        View bar = activity.findViewById(R.id.article_progressBar);
        // The base URL comes from the api_base_url string resource, so the error step and its
        // restore use the same address.
        String base = activity.getString(R.string.api_base_url);

        // An error status (an address the server does not know) shows a toast and keeps the items.
        ApiClient.getInstance().setBaseUrl(base + "missing/");
        // Scrolling far past the end is what asks for the next page; the bar turns visible at
        // once, before any answer.
        articles.scrollBy(10000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals("error+ERROR_OCCURED", ShadowToast.getTextOfLatestToast());
        assertEquals(10, count(R.id.article_list));

        // The same page is asked again; it holds 2 items, so paging stops.
        ApiClient.getInstance().setBaseUrl(base);
        // Scrolling by one pixel is enough, because the list is still at its end after the failed
        // request.
        articles.scrollBy(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> count(R.id.article_list) == 12 && bar.getVisibility() == View.GONE);
        assertEquals("Ali's article 12", ((News) articles.getAdapter().getItem(11)).getTitle());
        // The last page held 2 items, fewer than page zero's 10, so reaching the end again asks
        // for nothing and the bar stays hidden.
        articles.scrollBy(10000);
        assertEquals(View.GONE, bar.getVisibility());

        // The other lists (all short pages, all their items in view) asked nothing more.
        assertEquals(3, count(R.id.news_list));
        assertEquals(2, count(R.id.image_list));
        assertEquals(2, count(R.id.note_list));
        assertEquals(true, ready());
    }

    @Test
    public void itemOpensNewsDetailAndVideoItemVideoDetails() throws Exception {
        open();
        list(R.id.article_list).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
        // An article item carries the whole News under the "news" extra; the video item below uses
        // the "video" key.
        assertEquals(Integer.valueOf(101), ((News) intent.getSerializableExtra("news")).getNid());

        list(R.id.news_list).getChildAt(2).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(Integer.valueOf(115), ((News) intent.getSerializableExtra("video")).getNid());
    }
}
