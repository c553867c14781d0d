/*
 * Robolectric tests of VideoDetails and ShowVideo. VideoDetails is opened with the exact intent
 * MainActivity starts when its third news row is clicked. The tests cover the loading dialog, the
 * rows built from the video's links, the intents those rows start, and reopening the news after it
 * has been stored with its links. They also cover comments, a like that first needs a login, and
 * sharing. ShowVideo is started directly with a "url" extra, and the test checks that playback
 * waits until the video is prepared.
 */
package com.soldelin.news;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldelin.news.model.entity.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VideoDetails from MainActivity's video row, and ShowVideo. */
public class VideoTest extends AppTestBase {

    /** MainActivity's video row (nid 3, the third newest) as the app opens it. */
    private Intent videoRow() throws Exception {
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.news_list);
        // More than two rows are needed because position 2 is clicked next.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // The ListView overload with a null view and id 0 runs the click listener for position 2
        // without a laid-out row.
        list.performItemClick(null, 2, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void videoFromTheMainList() throws Exception {
        Intent intent = videoRow();
        assertEquals(VideoDetails.class.getName(), intent.getComponent().getClassName());
        // Only create() runs here, so the loading dialog can be caught showing before start and
        // resume.
        ActivityController<VideoDetails> c = track(Robolectric.buildActivity(VideoDetails.class, intent)).create();
        final VideoDetails a = c.get();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        c.start().resume().visible();
        waitFor(() -> !loading.isShowing());
        assertEquals("\u062e\u0644\u0627\u0635\u0647 \u062f\u0631\u0628\u06cc \u062a\u0647\u0631\u0627\u0646", text(a.findViewById(R.id.main_layout), R.id.news_title));
        assertEquals("2", text(a.findViewById(R.id.main_layout), R.id.dislike));

        // One button per link, each new one above the last.
        ViewGroup main = (ViewGroup) a.findViewById(R.id.main_layout);
        // Children 4 and 5 of main_layout are the two link rows.
        View low = main.getChildAt(4);
        View high = main.getChildAt(5);
        assertEquals("Low quality 360p", text(low, R.id.share));
        assertEquals("High quality 720p", text(high, R.id.share));
        // The share button of a link row starts an ACTION_VIEW intent for that link, letting it be
        // downloaded.
        low.findViewById(R.id.share).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/media/derby_360.mp4"));
        low.findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().endsWith("/media/derby_360.mp4"));
        // Clicking the main image plays the 720p link, not the first row's.
        a.findViewById(R.id.news_image).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/media/derby_720.mp4"));

        // Stored with its links, the next open shows it at once.
        waitFor(() -> a.getDatabaseHelper().getNewsDao().queryForId(3) != null
                && a.getDatabaseHelper().getNewsDao().queryForId(3).getVideoLinks().size() == 2);
        // After reset, a null latest dialog means the reopen showed no loading dialog.
        ShadowDialog.reset();
        VideoDetails stored = track(Robolectric.buildActivity(VideoDetails.class, intent)).create().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Built from the stored record, the layout is complete at create() (12 children), with no
        // server call.
        assertEquals(12, ((ViewGroup) stored.findViewById(R.id.main_layout)).getChildCount());
    }

    @Test
    public void videoCommentsVotesAndShare() throws Exception {
        final VideoDetails a = track(Robolectric.buildActivity(VideoDetails.class, videoRow())).setup().get();
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        final ListView list = (ListView) a.findViewById(R.id.comment_list);
        // Comments load only on request, and the button hides once they arrive.
        a.findViewById(R.id.load_comment).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.load_comment).getVisibility());

        // A like without a login shows LoginDialog instead of voting.
        a.findViewById(R.id.like_button).performClick();
        final Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((TextView) login.findViewById(R.id.username)).setText("ali");
        ((TextView) login.findViewById(R.id.password)).setText("ali123");
        login.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> !login.isShowing());
        // After logging in, the same click records the like and the count reads 21.
        a.findViewById(R.id.like_button).performClick();
        waitFor(() -> text(a.findViewById(R.id.main_layout), R.id.like).equals("21"));
        ((TextView) a.findViewById(R.id.write_comment)).setText("Great goals");
        a.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The new comment is appended at index 2, after the two loaded ones.
        assertEquals("Great goals", ((Comment) list.getAdapter().getItem(2)).getComment());

        assertTrue(shadowOf(a).clickMenuItem(R.id.badge));
        // The badge menu item starts a chooser, and the share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.newsportal.example/news/3"));
    }

    @Test
    public void playingWithNoVideoAppIsIgnored() throws Exception {
        final VideoDetails a = track(Robolectric.buildActivity(VideoDetails.class, videoRow())).setup().get();
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // With checkActivities on, Robolectric's startActivity fails for an intent no registered
        // activity resolves, as on a device with no video app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((ViewGroup) a.findViewById(R.id.main_layout)).getChildAt(4).findViewById(R.id.play_button).performClick();
        a.findViewById(R.id.news_image).performClick();
        // Both play clicks must end without an exception and without a recorded start.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void showVideoPlaysTheUrlWhenPrepared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVideo.class)
                .putExtra("url", "http://localhost/media/interview.mp3");
        ShowVideo a = track(Robolectric.buildActivity(ShowVideo.class, intent)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video));
        assertEquals("http://localhost/media/interview.mp3", video.getVideoURIString());
        // Setting the URI alone does not start playback.
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Starting is left to the OnPreparedListener, so firing it by hand with a null player
        // starts the video.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
