/*
 * Shows one news or magazine article. onCreate takes the article from the launching intent or from
 * a VIEW link, and prefers a copy already stored in the local database. With no stored copy it
 * fetches the article through ApiClient, with this activity as the callback. Either path ends in
 * markReadAndRefresh, which saves the article with its read flag set and then has populateViews
 * fill the title, teaser, image, HTML body, counters and comment list and wire the buttons.
 * Comment, vote and load-more requests each carry their own callback that toggles a progress view
 * and updates the shared counters or adapter. The news field is the state every handler reads, and
 * it is saved and restored across recreation.
 */
package com.soldelin.news;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.b.a.a.b.g;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.DialogHandler;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.util.AppUtils;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.VoteCounts;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.News;

import java.sql.SQLException;
import java.util.List;

/**
 * Besides being the screen, the activity is the ResponseCallback for the article fetch:
 * onRequestStart and onResponse below drive the loading overlay and the first populateViews. The
 * anonymous callbacks inside populateViews serve the smaller requests.
 */
public class NewsDetail extends BaseActivity implements DatabaseHelperProvider, ResponseCallback, DialogHandler {

    private LinearLayout mainLayout;
    /**
     * The article being shown. It is replaced by the stored row, the parsed response or the saved
     * state, and every click handler reads this field when clicked.
     */
    private News news;
    /**
     * Chooses fetchMagazine and parseMagazine over fetchNews and parseNews. It is set from the
     * ismag extra, forced on for VIEW links and kept in saved state.
     */
    private boolean magazineMode = false;
    /**
     * Number of comment pages loaded so far. It sets the offset of the next load and grows only
     * after a page arrives as a list.
     */
    private int commentPage = 0;
    private String category;
    /**
     * Null until getDatabaseHelper first acquires it; onDestroy releases it only when it is
     * non-null.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * Inflated once by createLoadingView, then added to or removed from parentLayout by
     * showLoadingView and hideLoadingView.
     */
    private View loadingView;
    /**
     * Built lazily by getRotateAnimation and reused each time the loading overlay is shown.
     */
    private RotateAnimation rotateAnimation;
    private ImageView loadingImage;
    private LinearLayout parentLayout;
    /**
     * Made visible by populateViews once there is an article to show.
     */
    private View scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        // The tracker calls run on a separate thread, so onCreate goes on without waiting for
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                g tracker = ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER);
                tracker.a("NewsDetails");
                tracker.a(new com.b.a.a.b.d.a_2().a());
            }
        }).start();
        TextView enlarge = (TextView) findViewById(R.id.enlarge_txt);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        scrollView = findViewById(R.id.scrollView1);
        // Must run before any fetch, because showLoadingView and hideLoadingView use the
        // loadingView and loadingImage it sets. Called on the main thread, its runOnUiThread block
        // runs at once, so both fields are ready when it returns.
        createLoadingView();
        enlarge.setTypeface(AppUtils.getTypeface());
        // A null bundle means a fresh start, so the inputs come from the intent; the else branch
        // restores them from saved state instead.
        if (savedInstanceState == null) {
            news = (News) getIntent().getSerializableExtra("news");
            category = getIntent().getStringExtra("category");
            Boolean ismag = (Boolean) getIntent().getSerializableExtra("ismag");

            // A missing ismag extra counts as false, so a plain launch fetches the item as news.
            magazineMode = (ismag == null) ? false : ismag;

            // Opened from a link: the news id is the second path segment
            if (news == null && getIntent().getAction().equals("android.intent.action.VIEW")) {
                List<String> path = getIntent().getData().getPathSegments();

                // For a path such as /news/1234 the segments are news and 1234, so nid becomes
                // 1234. A path with fewer than two segments leaves news null, and the activity
                // ends below.
                if (path.size() > 1) {
                    String newsKey = path.get(1);
                    news = new News();
                    try {
                        news.setNid(Integer.valueOf(newsKey));
                    } catch (NumberFormatException e) {
                        // A segment that is not a news id, such as a slug, names no article.
                        news = null;
                    }
                }

                // Every VIEW link is treated as a magazine item, whatever the ismag extra says.
                magazineMode = true;
            }

            // A link without a news id has nothing to show.
            if (news == null) {
                Toast.makeText(this, "error occured!!!", Toast.LENGTH_LONG).show();
                // finish together with return stops onCreate here, so nothing below runs with a
                // null news.
                finish();
                return;
            }

            try {
                // A stored row for this nid wins over the intent's copy and over the network. It
                // is shown at once with its saved favorite and vote fields, and no request is
                // sent.
                News storedNews = getDatabaseHelper().getNewsDao().queryForId(news.getNid());

                if (storedNews != null) {
                    news = storedNews;
                    // Even a stored row goes through markReadAndRefresh, so its read flag is set
                    // and written back before it is displayed.
                    markReadAndRefresh();
                    return;
                }
            } catch (SQLException e1) {
                // A database error is only logged; control falls through to the network fetch as
                // if no row existed.
                e1.printStackTrace();
            }

            if (!magazineMode) {
                // The request reports back through this activity's onRequestStart and onResponse,
                // which show the overlay and then parse, save and display the result.
                ApiClient.getInstance().fetchNews(news, this);
            } else {
                ApiClient.getInstance().fetchMagazine(news, this);
            }

        } else {
            // After recreation the saved copy is shown directly, with no database lookup. A copy
            // not yet read is one whose fetch the recreation cut off, so it is fetched again.
            news = (News) savedInstanceState.getSerializable("news");
            // Restoring the flag keeps a refetch after recreation on the same endpoint and parser
            // as before.
            magazineMode = savedInstanceState.getBoolean("ismag");
            // Integer.valueOf(1).equals treats a null read flag as unread, so a restored copy with
            // no flag is fetched again rather than shown.
            if (Integer.valueOf(1).equals(news.getReaded())) {
                markReadAndRefresh();
            } else if (!magazineMode) {
                ApiClient.getInstance().fetchNews(news, this);
            } else {
                ApiClient.getInstance().fetchMagazine(news, this);
            }
        }


    }

    /**
     * Sets the read flag and writes the article with createOrUpdate, which inserts the row on
     * first view and updates it on later ones. That row is what the database lookup in onCreate
     * finds on the next open. A failed write is only logged, and the views are still filled.
     */
    public void markReadAndRefresh() {
        try {
            news.setReaded(1);

            getDatabaseHelper().getNewsDao().createOrUpdate(news);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // runOnUiThread runs populateViews at once when already on the main thread, and posts it
        // there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateViews();
            }
        });
    }

    /**
     * Fills every view from news and attaches all click handlers; each handler reads the news
     * field at click time. loadAds runs only when there is an article. countOpensAndPrompt runs in
     * both cases, including after the error toast.
     */
    public void populateViews() {
        scrollView.setVisibility(View.VISIBLE);

        if (news != null) {
            // Shown only while a page of comments is loading.
            final View comment_progress = findViewById(R.id.comment_progress);
            mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            final ImageView news_img = (ImageView) findViewById(R.id.news_image);

            // The load_image preference defaults to true. When it is off no thumbnail is loaded,
            // but a tap on the image still loads the full picture.
            if (PreferenceManager.getDefaultSharedPreferences(NewsDetail.this).getBoolean("load_image", true)) {
                ImageLoader.getInstance().displayImage(news.getThumbnail(), news_img, AppUtils.getThumbnailOptions());
            }

            // The listener removes itself, so the first tap alone widens the image, loads the full
            // picture and hides the enlarge hint.
            news_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelativeLayout.LayoutParams layoutParams = createEnlargedParams();
                    news_img.setLayoutParams(layoutParams);
                    // The full picture uses getImageOptions rather than the thumbnail options used
                    // for the first display.
                    ImageLoader.getInstance().displayImage(news.getImage(), news_img, AppUtils.getImageOptions());
                    news_img.setOnClickListener(null);
                    findViewById(R.id.enlarge).setVisibility(View.GONE);
                }
            });
            TextView when = (TextView) findViewById(R.id.follower_box_title);
            when.setTypeface(AppUtils.getTitleTypeface());
            TextView newsTitle = (TextView) findViewById(R.id.news_title);
            TextView teaser = (TextView) findViewById(R.id.news_teaser);

            teaser.setTypeface(AppUtils.getTitleTypeface());
            newsTitle.setText(news.getTitle());
            newsTitle.setTypeface(AppUtils.getTitleTypeface());

            // A null teaser hides its view instead of showing an empty line.
            if (news.getTeaser() != null) {
                teaser.setText(news.getTeaser());
            } else {
                teaser.setVisibility(View.GONE);
            }

            Button goToWeb = (Button) findViewById(R.id.inweb);
            goToWeb.setTypeface(AppUtils.getTypeface());
            goToWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the article's path in whichever app handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(news.getPath())));
                }
            });

            WebView content = (WebView) findViewById(R.id.news_content);

            // An article without a body hides the WebView entirely.
            if (news.getBody() == null) {
                content.setVisibility(View.GONE);
            } else {
                // The regex removes every inline style attribute, so <p style="color:red">x</p>
                // becomes <p >x</p> and the page's own stylesheet controls layout. The stripped
                // body is written back into news, and shareNews later reads that version.
                String regexp = "style=\"[^\"]*\"";
                news.setBody(news.getBody().replaceAll(regexp, ""));
                // The body is wrapped in a right-to-left page whose stylesheet caps images and
                // tables at the screen width, justifies the text and loads a font from the app's
                // assets. Attribute values starting with "/sites are made absolute on the portal
                // host, because the page is loaded with no base URL to resolve root-relative paths
                // against.
                String bodyText = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;\" charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style type=\"text/css\">table {direction: ltr; max-width: 100%; width:100%; height: auto;}td{direction: rtl;}img{height:auto;min-width: 50px;min-height: 50px;margin:8px 0;max-width:100%;}@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Shabnam-Light.ttf\")}body {line-height: 140%;font-family: MyFont;text-align: justify;font-size:0.9em} a {text-decoration: none;}</style></head><body dir=\"rtl\">" + news.getBody().replace("\"/sites", "\"https://www.newsportal.example/sites") + "</body></html>";
                bodyText = bodyText.replace("style=\"width:500px\"", "");
                Log.d(getClass().getSimpleName(), "webview: " + bodyText);
                content.loadDataWithBaseURL(null, bodyText, "text/html", "UTF-8", null);
            }

            // The counter views are final so the vote callbacks below can overwrite them with
            // server counts.
            final TextView like = (TextView) findViewById(R.id.like);

            // Each counter shows 0 when the article carries no value, so a null never reaches
            // setText.
            if (news.getLikeCount() != null) {
                like.setText(news.getLikeCount().toString());
            } else {
                like.setText(String.valueOf(0));
            }

            final TextView dislike = (TextView) findViewById(R.id.dislike);

            if (news.getDislikeCount() != null) {
                dislike.setText(news.getDislikeCount().toString());
            } else {
                dislike.setText(String.valueOf(0));
            }

            final TextView comment = (TextView) findViewById(R.id.commetn);

            if (news.getCommentCount() != null) {
                comment.setText(news.getCommentCount().toString());
            } else {
                comment.setText(String.valueOf(0));
            }

            final ListView commentsList = (ListView) findViewById(R.id.comment_list);
            // Comments are added to this adapter by the load button and by a successful send. Each
            // addition is followed by notifyDataSetChanged and fitListViewHeight.
            final CommentAdapter adapter = new CommentAdapter(this, this);
            commentsList.setAdapter(adapter);

            final EditText commentBox = (EditText) findViewById(R.id.write_comment);
            commentBox.setTypeface(AppUtils.getTypeface());
            final View sendProgress = findViewById(R.id.send_comment_progress);

            final Button likeButton = (Button) findViewById(R.id.like_button);
            final Button dislikeButton = (Button) findViewById(R.id.dislike_button);
            final View likeProgress = findViewById(R.id.like_progress);
            View statusContainer = findViewById(R.id.statusContainer);

            // Only the NOT_LOG_IN state hides the status row. The click handlers below test for
            // LOGED_IN instead, so any other state keeps the row visible but asks for login when
            // it is used.
            if (WorldcupApplication.loginState == AppUtils.LoginState.NOT_LOG_IN) {
                statusContainer.setVisibility(View.GONE);
            }

            final Button submitComment = (Button) findViewById(R.id.submit_comment);
            submitComment.setTypeface(AppUtils.getTypeface());
            submitComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without LOGED_IN no request is sent; the login dialog opens instead.
                    if (WorldcupApplication.loginState != AppUtils.LoginState.LOGED_IN) {
                        showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                    } else {
                        ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.user_category)).b(getString(R.string.user_action_comment)).c(getString(R.string.user_action_comment)).a());
                        // The text is read once, before the request, so the comment built on
                        // success matches what was sent even if the box changes meanwhile.
                        final String message = commentBox.getText().toString();

                        ApiClient.getInstance().sendComment(news.getNid(), message, new ResponseCallback() {

                            @Override
                            public void onRequestStart() {
                                sendProgress.setVisibility(View.VISIBLE);
                                submitComment.setEnabled(false);
                            }

                            @Override
                            public void onResponse(Object o) {
                                ApiResponse response = (ApiResponse) o;

                                // OK appends a comment built from the parsed response, the sent
                                // text and the nid, without reloading the list. APIKEY_INVALID
                                // clears the stored session and asks for login, and any other
                                // status shows a toast.
                                switch (response.getStatus()) {
                                    case OK:
                                        Comment comment = AppUtils.createComment(ResponseParser.parseComment(response.getData()), message, news.getNid());
                                        adapter.add(comment);
                                        adapter.notifyDataSetChanged();
                                        AppUtils.fitListViewHeight(commentsList, NewsDetail.this);
                                        break;
                                    case APIKEY_INVALID:
                                        // clearSession receives this activity's database helper,
                                        // which is acquired here if not yet held.
                                        WorldcupApplication.clearSession(getDatabaseHelper());
                                        showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                                        break;
                                    default:
                                        Toast.makeText(NewsDetail.this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
                                }

                                // These steps run after every status: the progress view hides, the
                                // button is enabled again and the box is cleared, including when
                                // the send failed.
                                sendProgress.setVisibility(View.INVISIBLE);
                                submitComment.setEnabled(true);
                                commentBox.setText("");
                            }
                        });
                    }

                }
            });

            final Button loadMoreComments = (Button) findViewById(R.id.load_comment);
            loadMoreComments.setTypeface(AppUtils.getTypeface());
            loadMoreComments.setOnClickListener(new View.OnClickListener()

                                                {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.load_category)).b(getString(R.string.load_action_comment)).c(getString(R.string.load_action_comment)).a());
                                                        // The offset is commentPage times the page size.
                                                        // With a page size of 10, the third press
                                                        // (commentPage 2) asks for 10 comments starting at
                                                        // offset 20.
                                                        ApiClient
                                                                .getInstance()
                                                                .loadComments(news
                                                                        .getNid()
                                                                        .intValue(), AppUtils.COMMENT_PAGE_SIZE, commentPage
                                                                        * AppUtils.COMMENT_PAGE_SIZE, new ResponseCallback() {

                                                                    @Override
                                                                    public void onRequestStart() {
                                                                        comment_progress
                                                                                .setVisibility(View.VISIBLE);
                                                                        loadMoreComments
                                                                                .setEnabled(false);
                                                                    }

                                                                    @Override
                                                                    public void onResponse(Object o) {

                                                                        // A List is a page of comments. An ApiResponse means
                                                                        // an error and only shows a toast; commentPage stays
                                                                        // as it is, so the next press retries the same
                                                                        // offset.
                                                                        if (o instanceof List) {
                                                                            List<Comment> comments = (List<Comment>) o;

                                                                            // A short page means there are no more comments
                                                                            if (comments
                                                                                    .size() < AppUtils.COMMENT_PAGE_SIZE) {
                                                                                // A full page keeps the button. When the total is an
                                                                                // exact multiple of the page size, one more press
                                                                                // returns an empty list, which is short and hides
                                                                                // the button.
                                                                                loadMoreComments
                                                                                        .setVisibility(View.GONE);
                                                                            }

                                                                            for (Comment c : comments) {
                                                                                adapter.add(c);
                                                                            }

                                                                            adapter.notifyDataSetChanged();
                                                                            AppUtils
                                                                                    .fitListViewHeight(commentsList, NewsDetail.this);
                                                                            // Advanced only after the page has been added, so
                                                                            // the next offset starts past the comments just
                                                                            // shown.
                                                                            commentPage++;
                                                                        } else if (o instanceof ApiResponse) {
                                                                            Toast.makeText(NewsDetail.this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
                                                                        }

                                                                        // Re-enabled after either outcome, including when
                                                                        // the button was hidden above.
                                                                        loadMoreComments
                                                                                .setEnabled(true);
                                                                        comment_progress
                                                                                .setVisibility(View.GONE);

                                                                    }
                                                                });
                                                    }
                                                }

            );

            // A like sends 1 for this node, and the dislike handler below sends -1 through the
            // same vote call. Both handlers share likeProgress and disable both buttons while a
            // vote is in flight.
            likeButton.setOnClickListener(new View.OnClickListener()

                                          {
                                              @Override
                                              public void onClick(View v) {
                                                  if (WorldcupApplication.loginState != AppUtils.LoginState.LOGED_IN) {
                                                      showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                                                  } else {
                                                      ApiClient
                                                              .getInstance()
                                                              .vote("vote",

                                                                      "node",

                                                                      news.getNid(),

                                                                      1, new ResponseCallback() {

                                                                          @Override
                                                                          public void onRequestStart() {
                                                                              likeButton.setEnabled(false);
                                                                              dislikeButton.setEnabled(false);
                                                                              likeProgress.setVisibility(View.VISIBLE);
                                                                          }

                                                                          @Override
                                                                          public void onResponse(Object o) {
                                                                              ApiResponse res = (ApiResponse) o;

                                                                              switch (res.getStatus()) {
                                                                                  case OK:
                                                                                      // The counts come from the server reply, not from a
                                                                                      // local increment. If parsing yields null, the
                                                                                      // counters and button states stay as they were.
                                                                                      VoteCounts voteCounts = ResponseParser.parseVoteCounts(res.getData());

                                                                                      if (voteCounts != null) {
                                                                                          like.setText(voteCounts.getLikes().toString());
                                                                                          dislike.setText(voteCounts.getDislikes().toString());

                                                                                          // The pressed button is shown active and the other
                                                                                          // inactive. The liked value in news is not changed
                                                                                          // here, so only the buttons reflect the new vote.
                                                                                          likeButton.setBackgroundResource(R.drawable.like_active);
                                                                                          dislikeButton.setBackgroundResource(R.drawable.deactivate_dislike);
                                                                                      }

                                                                                      break;
                                                                                  case APIKEY_INVALID:
                                                                                      // Same session handling as a failed comment send:
                                                                                      // clear the session, then ask for login.
                                                                                      WorldcupApplication.clearSession(getDatabaseHelper());
                                                                                      showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                                                                                      break;
                                                                                  default:
                                                                                      Toast.makeText(NewsDetail.this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
                                                                              }

                                                                              // Both buttons and the progress view are reset
                                                                              // whatever the status, so a failed vote can be
                                                                              // retried.
                                                                              likeButton.setEnabled(true);
                                                                              dislikeButton.setEnabled(true);
                                                                              likeProgress.setVisibility(View.GONE);

                                                                          }
                                                                      });
                                                  }
                                              }
                                          }

            );

            dislikeButton.setOnClickListener(new View.OnClickListener()

                                             {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (WorldcupApplication.loginState != AppUtils.LoginState.LOGED_IN) {
                                                         showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                                                     } else {
                                                         ApiClient
                                                                 .getInstance()
                                                                 .vote("vote",

                                                                         "node",

                                                                         news.getNid(),

                                                                         -1, new ResponseCallback() {

                                                                             @Override
                                                                             public void onRequestStart() {
                                                                                 likeButton.setEnabled(false);
                                                                                 dislikeButton.setEnabled(false);
                                                                                 likeProgress.setVisibility(View.VISIBLE);
                                                                             }

                                                                             @Override
                                                                             public void onResponse(Object o) {
                                                                                 ApiResponse res = (ApiResponse) o;

                                                                                 switch (res.getStatus()) {
                                                                                     case OK:
                                                                                         VoteCounts voteCounts = ResponseParser.parseVoteCounts(res.getData());

                                                                                         if (voteCounts != null) {
                                                                                             like.setText(voteCounts.getLikes().toString());
                                                                                             dislike.setText(voteCounts.getDislikes().toString());

                                                                                             // Mirror of the like case: dislike shown active,
                                                                                             // like inactive.
                                                                                             likeButton.setBackgroundResource(R.drawable.deactivate_like);
                                                                                             dislikeButton.setBackgroundResource(R.drawable.dislike_active);
                                                                                         }

                                                                                         break;
                                                                                     case APIKEY_INVALID:
                                                                                         WorldcupApplication.clearSession(getDatabaseHelper());
                                                                                         showLoginDialog(4, getString(R.string.please_login), getString(R.string.enter), getString(R.string.cancel));
                                                                                         break;
                                                                                     default:
                                                                                         Toast.makeText(NewsDetail.this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
                                                                                 }

                                                                                 likeButton.setEnabled(true);
                                                                                 dislikeButton.setEnabled(true);
                                                                                 likeProgress.setVisibility(View.GONE);

                                                                             }
                                                                         });
                                                     }
                                                 }
                                             }

            );

            // Liked 0 shows both buttons inactive, 1 shows like active and -1 shows dislike
            // active. Null or any other value leaves the backgrounds set by the layout.
            if (news.getLiked() != null && news.getLiked() == 0) {
                likeButton.setBackgroundResource(R.drawable.deactivate_like);
                dislikeButton.setBackgroundResource(R.drawable.deactivate_dislike);
            } else if (news.getLiked() != null && news.getLiked() == 1) {
                likeButton.setBackgroundResource(R.drawable.like_active);
                dislikeButton.setBackgroundResource(R.drawable.deactivate_dislike);
            } else if (news.getLiked() != null && news.getLiked() == -1) {
                likeButton.setBackgroundResource(R.drawable.deactivate_like);
                dislikeButton.setBackgroundResource(R.drawable.dislike_active);
            }

            // An article with a sound URL gets an extra row holding listen and download buttons.
            if (news.getSound() != null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View listenView = inflater.inflate(R.layout.listen_button, null);
                LinearLayout.LayoutParams params = createSoundParams();
                // The row is inserted as child index 4 of mainLayout, so mainLayout must already
                // hold at least four children. createSoundParams gives it a 40dp height with side
                // and top margins.
                mainLayout.addView(listenView, 4, params);
                Button download = (Button) listenView.findViewById(R.id.download);
                download.setTypeface(AppUtils.getTypeface());

                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.download_category)).b(getString(R.string.download_sound_action)).c(news.getTitle()).a());
                        // DownloadManager performs the transfer in the system download service.
                        // The request carries only the URL, so the file name and destination are
                        // the service's defaults.
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(news.getSound()));

                        downloadManager.enqueue(request);
                    }
                });

                ImageButton listenButton = (ImageButton) listenView.findViewById(R.id.listen);

                listenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.download_category)).b(getString(R.string.download_action_listen)).c(news.getTitle()).a());
                        // The same sound URL is passed to ShowVideo in the url extra.
                        Intent i = new Intent(NewsDetail.this, ShowVideo.class);
                        i.putExtra("url", news.getSound());
                        startActivity(i);
                    }
                });
            }

            // Ads are requested only when there is an article to show.
            loadAds();
        } else {
            Toast.makeText(this, "error occured!!!", Toast.LENGTH_LONG).show();
        }

        countOpensAndPrompt();

    }

    /**
     * Requests an ad independently of the article. On OK with a parsed ad, the container is shown
     * with the ad thumbnail and a tap opens its URI. Any other status, or a null ad, leaves the ad
     * area untouched and shows no message. View changes go through runOnUiThread, and the show
     * event is recorded on a new thread.
     */
    public void loadAds() {
        // Load ads
        ApiClient.getInstance().fetchAd(new ResponseCallback() {

            // No progress view is shown for the ad request.
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object o) {
                ApiResponse res = (ApiResponse) o;

                switch (res.getStatus()) {
                    case OK:
                        // The ad is parsed into a News object, whose thumbnail and URI are the
                        // only fields used below.
                        final News ad = ResponseParser.parseAd(res.getData());

                        if (ad != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final View adsCont = findViewById(R.id.ads_cont);
                                    final ImageView adsImage = (ImageView) findViewById(R.id.ads_image);
                                    adsCont.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(ad.getThumbnail(), adsImage, AppUtils.getImageOptions());
                                    adsImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.ads_category)).b(getString(R.string.ads_action_click)).c(ad.getUri()).a());
                                            openUrl(ad.getUri());
                                        }
                                    });
                                }
                            });
                        }

                        // isFinishing keeps a show event from being recorded for a screen that is
                        // closing.
                        if (!NewsDetail.this.isFinishing() && ad != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER).a(new com.b.a.a.b.d.b().a(getString(R.string.ads_category)).b(getString(R.string.ads_action_show)).c(ad.getUri()).a());
                                }
                            }).start();
                        }

                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    /**
     * Converts dp to pixels with the screen's display metrics: 40dp tall, 10dp left and right, 5dp
     * on top and none below. At density 2.0 that gives 80px height, 20px side margins and a 10px
     * top margin; the int casts drop any fractional part.
     */
    public LinearLayout.LayoutParams createSoundParams() {

        int height;
        Resources resources = getResources();
        height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40,
                resources.getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                resources.getDisplayMetrics());

        int topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                resources.getDisplayMetrics());

        params.setMargins(margin, topMargin, margin, 0);

        return params;
    }

    /**
     * Full width, content height and no margins, so after the first tap the full image spans the
     * whole row.
     */
    public RelativeLayout.LayoutParams createEnlargedParams() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 0);

        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.popup, menu);
        MenuItem item = menu.findItem(R.id.star);

        // The star switches to ic_nstar only when favorited is exactly 1; null or any other value
        // keeps the menu's default icon.
        if (news != null && news.getFavorited() != null && news.getFavorited() == 1) {
            item.setIcon(R.drawable.ic_nstar);
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home goes back, badge shares and star toggles the favorite. A database error while
        // toggling is logged, and the item still counts as handled.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.badge:
                shareNews();
                break;
            case R.id.star:
                try {
                    toggleFavorite(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * A null favorited leaves both the field and the icon unchanged. A value of 1 becomes 0 with
     * the ic_star icon; any other value, such as 0, becomes 1 with ic_nstar. update writes only to
     * an existing row, and markReadAndRefresh creates that row for every article it shows.
     */
    private void toggleFavorite(MenuItem item) throws SQLException {
        if (news.getFavorited() != null) {
            if (news.getFavorited() == 1) {
                news.setFavorited(0);
                getDatabaseHelper().getNewsDao().update(news);
                item.setIcon(R.drawable.ic_star);
            } else {
                news.setFavorited(1);
                getDatabaseHelper().getNewsDao().update(news);
                item.setIcon(R.drawable.ic_nstar);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This pairs with the restore branch in onCreate. Whatever news holds here, including a
        // body already stripped of styles, is shown as-is after recreation once it has been read.
        outState.putSerializable("news", news);
        // Saving the mode lets the restore branch pick fetchNews or fetchMagazine again when the
        // saved copy is unread.
        outState.putBoolean("ismag", magazineMode);
        super.onSaveInstanceState(outState);
    }

    /*
     *
     * Override methods
     */

    @Override
    public void onResponse(Object o) {
        // Handles the article request. On OK the response is parsed into news by the parser
        // matching magazineMode, with the current news passed along, and the result is saved and
        // displayed through markReadAndRefresh. AUTHKEY_INVALID does nothing visible. Other
        // statuses show a toast, and populateViews is not called.
        ApiResponse res = (ApiResponse) o;

        switch (res.getStatus()) {
            case OK:
                if (!magazineMode) {
                    news = ResponseParser.parseNews(res.getData(), news);
                } else {
                    news = ResponseParser.parseMagazine(res.getData(), news);
                }

                markReadAndRefresh();
                break;
            case AUTHKEY_INVALID:
                break;
            default:
                Toast.makeText(this, getString(R.string.server_not_response), Toast.LENGTH_LONG).show();
        }

        // The overlay is removed for every status, success or failure.
        hideLoadingView();
    }

    @Override
    public void onRequestStart() {
        // Called when the article request starts; the overlay stays until onResponse hides it.
        showLoadingView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showLoginDialog(int type, String question, String confirmText, String cancelText) {
        // Every caller in this activity passes 4 as the type, and the value goes to LoginDialog
        // unchanged.
        LoginDialog loginDialog = new LoginDialog(NewsDetail.this, type, question, confirmText, cancelText);
        loginDialog.show();
    }

    /**
     * Shares the title, the body turned into plain text by Html.fromHtml and the path, joined by
     * the system line separator. A null body is shared as an empty middle part. Any exception
     * while building the intent or starting the chooser is logged, and nothing is shared.
     */
    public void shareNews() {
        if (news != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String description = news.getBody() == null ? "" : news.getBody();
                intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
                intent.putExtra(Intent.EXTRA_TITLE, news.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + System.getProperty
                        ("line.separator") + Html.fromHtml(description).toString() + System.getProperty("line.separator") + news
                        .getPath());
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // OpenHelperManager counts acquisitions, so the helper taken in getDatabaseHelper is
        // released here. The field is then cleared, so a later call acquires a new one.
        super.onDestroy();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public DatabaseHelper getDatabaseHelper() {
        // Acquired on first use only, so a screen that never touches the database holds no helper.
        // The acquisition is balanced by the release in onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        return databaseHelper;
    }

    /**
     * Inflates the overlay without attaching it; showLoadingView attaches it later.
     */
    public void createLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) NewsDetail.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingView = inflater.inflate(R.layout.loading, null);
                ((TextView) loadingView.findViewById(R.id.loading_text)).setTypeface(AppUtils.getTypeface());
                loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);
            }
        });

    }

    /**
     * Starts the rotation and attaches the overlay to parentLayout. onRequestStart and onResponse
     * pair one show with one hide for each article request.
     */
    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.startAnimation(getRotateAnimation());
                parentLayout.addView(loadingView);
            }
        });
    }

    /**
     * Detaches the overlay and stops the rotation. removeView does nothing when the overlay is not
     * attached.
     */
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentLayout.removeView(loadingView);
                loadingImage.clearAnimation();
            }
        });
    }

    /**
     * One full turn about the image's centre every 3000 ms, repeated without end at constant
     * speed. The instance is built once and reused.
     */
    private RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(3000);
        }

        return rotateAnimation;
    }

    /**
     * Reads the NumberOfNewsOpens count (default 0) and the ShowDialog flag (default true) from
     * the PrefsFile preferences. The dialog opens only when the flag is set and the count is
     * exactly 4. The count is then written as 5 with commit, so that count does not prompt again.
     * No other write happens here, so any other count stays as it is.
     */
    private void countOpensAndPrompt() {
        SharedPreferences appSharedPrefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        int numberOfOpens = appSharedPrefs.getInt("NumberOfNewsOpens", 0);
        Log.d(getClass().getSimpleName(), "numberOfOpens: " + numberOfOpens);
        boolean shouldShow = appSharedPrefs.getBoolean("ShowDialog", true);

        if (shouldShow && numberOfOpens == 4) {
            // Type 6 and the three button labels go to MembershipDialog unchanged.
            showMessageDialog(6, getString(R.string.telegram_membership), getString(R.string.ok), getString(R.string.later), getString(R.string.never_show));
            prefsEditor.putInt("NumberOfNewsOpens", numberOfOpens + 1);
            prefsEditor.commit();
        }
    }

    /**
     * Any exception from building or showing the dialog is logged and swallowed, so a failed
     * prompt does not interrupt populateViews, which calls this through countOpensAndPrompt.
     */
    public void showMessageDialog(int type, String dialogMessage, String buttonText1, String buttonText2, String buttonText3) {
        try {
            MembershipDialog membershipDialog = new MembershipDialog(this, type, dialogMessage, buttonText1, buttonText2, buttonText3);
            membershipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
