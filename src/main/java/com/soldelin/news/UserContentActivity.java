/*
 * Shows four horizontal lists of a user's content (articles, news, images and notes), each paged
 * from the server through ApiClient.requestContent with its own content-type key. onCreate reads
 * the User from the intent and builds one adapter, progress view and scroll listener per list,
 * then loadFirstPages requests page 0 of each. Each load method sets its loading flag and stored
 * page; its callback appends the parsed items, advances the page and clears the flag. The matching
 * scroll listener asks for the stored page once the last item is visible.
 */
package com.soldelin.news;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.b.a.a.b.d;
import com.b.a.a.b.g;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.util.AppUtils;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class UserContentActivity extends BaseActivity {

    /**
     * Owner of the content shown; its uid is sent with every content request.
     */
    private User user;
    private AbsHListView.OnScrollListener articleScrollListener,newsScrollListener,imageScrollListener,noteScrollListener;
    /**
     * True while a request for that list is outstanding. It is set before the request and cleared
     * in onResponse on both success and error, so repeated scroll callbacks at the list end start
     * only one request at a time.
     */
    private boolean loadingNews,loadingNotes, loadingImages, loadingArticles;
    /**
     * Next page to request for each list. Each load stores the page it asks for, and onResponse
     * increments it only on OK, so after an error the next scroll asks for the same page again.
     */
    private int newsPage, imagePage, articlePage,notePage;
    /**
     * Start true and become false once a page comes back shorter than AppUtils.PAGE_SIZE; once
     * false, that list's scroll listener stops requesting.
     */
    private boolean hasMoreNews = true, hasMoreNotes = true, hasMoreImages = true, hasMoreArticles = true;
    /**
     * Each list has its own adapter, list view and progress view, assigned in onCreate and used by
     * that list's load callback.
     */
    ContentAdapter articleAdapter;
    HListView articleList;
    View articleProgressBar;
    ContentAdapter newsAdapter;
    HListView newsList;
    View newsProgressBar;
    ContentAdapter imageAdapter;
    HListView imageList;
    View imageProgressBar;
    ContentAdapter noteAdapter;
    HListView noteList;
    View noteProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            user = (User) getIntent().getSerializableExtra("user");
        }
        g tracker = ((WorldcupApplication) getApplication()).getTracker(
                WorldcupApplication.TrackerType.APP_TRACKER);

        tracker.a("User Content Screen");
        tracker.a(new d.a_2()
                .a(4, user.getUid()+"-->"+user.getRealname()).a());
        setContentView(R.layout.user_content);

        //articles
        loadingArticles = false;
        articleScrollListener = new AbsHListView.OnScrollListener() {
            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible: with first visible 5 and 3 visible out of 8
                // total, 5 + 3 == 8. The non-empty adapter check keeps an empty list from
                // triggering, since page 0 comes from loadFirstPages instead.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingArticles && view.getAdapter().getCount() != 0 && hasMoreArticles) {
                    loadArticles(articlePage);
                }
            }
            @Override
            public void onScrollStateChanged(AbsHListView listView, int scrollState) {
            }
        };
        //articles
        //news
        loadingNews = false;
        newsScrollListener = new AbsHListView.OnScrollListener() {
            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-list test as for articles, using the news flags and page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingNews && view.getAdapter().getCount() != 0 && hasMoreNews) {
                    loadNews(newsPage);
                }
            }

            @Override
            public void onScrollStateChanged(AbsHListView listView, int scrollState) {

            }
        };
        //news
        //images
        loadingImages = false;
        imageScrollListener = new AbsHListView.OnScrollListener() {
            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-list test, using the image flags and page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingImages && view.getAdapter().getCount() != 0 && hasMoreImages) {
                    loadImages(imagePage);
                }
            }

            @Override
            public void onScrollStateChanged(AbsHListView listView, int scrollState) {

            }
        };
        //images
        //notes
        loadingNotes = false;
        noteScrollListener = new AbsHListView.OnScrollListener() {
            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-list test, using the note flags and page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingNotes && view.getAdapter().getCount() != 0 && hasMoreNotes) {
                            loadNotes(notePage);

                }
            }

            @Override
            public void onScrollStateChanged(AbsHListView listView, int scrollState) {

            }
        };
        //notes


        articleProgressBar = findViewById(R.id.article_progressBar);
        articleList = (HListView) findViewById(R.id.article_list);
        // All four adapters are bound to the same user and grow through addItems in the load
        // callbacks.
        articleAdapter = new ContentAdapter(UserContentActivity.this, user);
        articleList.setAdapter(articleAdapter);
        articleList.setOnScrollListener(articleScrollListener);

        newsProgressBar = findViewById(R.id.news_progressBar);
        newsList = (HListView) findViewById(R.id.news_list);
        newsAdapter = new ContentAdapter(UserContentActivity.this, user);
        newsList.setAdapter(newsAdapter);
        newsList.setOnScrollListener(newsScrollListener);

        imageProgressBar = findViewById(R.id.image_progressBar);
        imageList = (HListView) findViewById(R.id.image_list);
        imageAdapter = new ContentAdapter(UserContentActivity.this, user);
        imageList.setAdapter(imageAdapter);
        imageList.setOnScrollListener(imageScrollListener);

        noteProgressBar = findViewById(R.id.note_progressBar);
        noteList = (HListView) findViewById(R.id.note_list);
        noteAdapter = new ContentAdapter(UserContentActivity.this, user);
        noteList.setAdapter(noteAdapter);
        noteList.setOnScrollListener(noteScrollListener);


        // Runs after every list is wired, since each request's callbacks use the progress view and
        // adapter set up above.
        loadFirstPages();
    }

    /**
     * Requests one page of "content_article" items for the user, with PAGE_SIZE as the page
     * length. Setting loadingArticles first blocks further scroll-triggered calls until onResponse
     * clears it.
     */
    private void loadArticles(int page) {
        loadingArticles = true;
        articlePage = page;
        ApiClient.getInstance().requestContent("content_article", AppUtils.PAGE_SIZE, page, user.getUid().intValue(), new ResponseCallback() {
            @Override
            public void onRequestStart() {
                // The progress view appears when the request starts and is hidden again at the end
                // of onResponse.
                articleProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onResponse(Object response) {
                ApiResponse res = (ApiResponse) response;
                List<News> newses;
                switch (res.getStatus()) {
                    case OK:
                        // All four content types are parsed into News objects by the same parser,
                        // with no DatabaseHelper passed.
                        newses = ResponseParser.parseNews(res.getData(), (DatabaseHelper) null);
                        // A short page marks the end. If the page size were 10 and 7 items
                        // arrived, hasMoreArticles would become false and no further article pages
                        // would be asked for. A full page of 10 leaves it true, so one more
                        // request follows, which may come back empty.
                        if (newses.size() < AppUtils.PAGE_SIZE) {
                            hasMoreArticles = false;
                        }
                        // Items are appended rather than replacing earlier ones, so the list grows
                        // page by page.
                        articleAdapter.addItems(newses);
                        articleAdapter.notifyDataSetChanged();
                        // Advanced only on success, so the next scroll-triggered load asks for the
                        // following page.
                        articlePage++;
                        break;
                    default:
                        // On any non-OK status the page and the has-more flag are left unchanged,
                        // so the same page is requested on the next scroll to the end.
                        Toast.makeText(UserContentActivity.this, "error+" + res.getStatus().toString(), Toast.LENGTH_LONG).show();
                }

                // Reached from both branches, so the progress view hides and the loading flag
                // clears whether or not the request succeeded.
                articleProgressBar.setVisibility(View.GONE);
                loadingArticles = false;
            }
        });
    }

    /**
     * Issues page 0 for each list. Each list has its own flags, page counter and adapter, so each
     * response updates only its own list.
     */
    private void loadFirstPages() {
        //first articles
        loadArticles(0);

        //first news
        loadNews(0);

        //first images
        loadImages(0);

        //first notes
        loadNotes(0);

    }

    /**
     * Same paging flow as loadArticles, using the "content_note" key, noteAdapter and the note
     * flags.
     */
    private void loadNotes(int page) {
        loadingNotes = true;
        notePage = page;
        ApiClient.getInstance().requestContent("content_note", AppUtils.PAGE_SIZE, page, user.getUid().intValue(), new ResponseCallback() {
            @Override
            public void onRequestStart() {
                noteProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onResponse(Object response) {
                ApiResponse res = (ApiResponse) response;
                List<News> newses;
                switch (res.getStatus()) {
                    case OK:
                        newses = ResponseParser.parseNews(res.getData(), (DatabaseHelper) null);
                        // A note page shorter than PAGE_SIZE ends note paging; the other lists are
                        // unaffected.
                        if (newses.size() < AppUtils.PAGE_SIZE) {
                            hasMoreNotes = false;
                        }
                        noteAdapter.addItems(newses);
                        noteAdapter.notifyDataSetChanged();
                        notePage++;
                        break;
                    default:
                        Toast.makeText(UserContentActivity.this, "error+" + res.getStatus().toString(), Toast.LENGTH_LONG).show();
                }

                // Runs after both branches, so a failed note request still re-enables scrolling
                // for notes.
                noteProgressBar.setVisibility(View.GONE);
                loadingNotes = false;
            }
        });
    }

    /**
     * Same paging flow as loadArticles, using the "content_image" key, imageAdapter and the image
     * flags.
     */
    private void loadImages(int page) {
        loadingImages = true;
        imagePage = page;
        ApiClient.getInstance().requestContent("content_image", AppUtils.PAGE_SIZE, page, user.getUid().intValue(), new ResponseCallback() {
            @Override
            public void onRequestStart() {
                imageProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onResponse(Object response) {
                ApiResponse res = (ApiResponse) response;
                List<News> newses;
                switch (res.getStatus()) {
                    case OK:
                        newses = ResponseParser.parseNews(res.getData(), (DatabaseHelper) null);
                        // A short image page stops further image requests from the scroll
                        // listener.
                        if (newses.size() < AppUtils.PAGE_SIZE) {
                            hasMoreImages = false;
                        }
                        imageAdapter.addItems(newses);
                        imageAdapter.notifyDataSetChanged();
                        // Incremented only after the items are added, keeping imagePage one ahead
                        // of the last page received.
                        imagePage++;
                        break;
                    default:
                        Toast.makeText(UserContentActivity.this, "error+" + res.getStatus().toString(), Toast.LENGTH_LONG).show();
                }

                imageProgressBar.setVisibility(View.GONE);
                loadingImages = false;
            }
        });

    }


    /**
     * Same paging flow as loadArticles, using the "content_news" key, newsAdapter and the news
     * flags.
     */
    private void loadNews(int page) {
        loadingNews = true;
        newsPage = page;
        ApiClient.getInstance().requestContent("content_news", AppUtils.PAGE_SIZE, page, user.getUid().intValue(),  new ResponseCallback() {
            @Override
            public void onRequestStart() {
                newsProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onResponse(Object response) {
                ApiResponse res = (ApiResponse) response;
                List<News> newses;
                switch (res.getStatus()) {
                    case OK:
                        newses = ResponseParser.parseNews(res.getData(), (DatabaseHelper) null);
                        // A short news page sets hasMoreNews to false, which the news scroll
                        // listener checks before loading more.
                        if (newses.size() < AppUtils.PAGE_SIZE) {
                            hasMoreNews = false;
                        }
                        newsAdapter.addItems(newses);
                        newsAdapter.notifyDataSetChanged();
                        // Moves to the next news page only when the response status is OK.
                        newsPage++;
                        break;
                    default:
                        Toast.makeText(UserContentActivity.this, "error+" + res.getStatus().toString(), Toast.LENGTH_LONG).show();
                }

                // Hides the news progress view and clears loadingNews after either branch.
                newsProgressBar.setVisibility(View.GONE);
                loadingNews = false;
            }
        });

    }


}
