/*
 * One page for a news item. newInstance puts the item, the category and the magazine flag into the
 * arguments; onCreateView reads them back, wires the detail button and shows what the item already
 * holds. If the item has no body yet, the page fetches it through the magazine or the news call.
 * It then merges the parsed reply into the item, marks it read, stores it with the helper from
 * setDatabaseHelper and shows it again. The helper must therefore be set before a fetch answers,
 * and NewsPagerAdapter sets it on every page it instantiates.
 */
package com.soldelin.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.util.AppUtils;

import java.sql.SQLException;

/**
 * One page of NewsActivity: title, image, teaser and body of a news item. An item without a body
 * is fetched first and stored as read. The button opens NewsDetail for the item.
 */
public class NewsPageFragment extends Fragment {

    /**
     * Read again from the arguments on each view creation, and replaced by the parsed result after
     * a fetch.
     */
    private News news;
    private String category;
    private boolean magazine;
    private DatabaseHelper databaseHelper;

    public static NewsPageFragment newInstance(News news, String category, boolean magazine) {
        NewsPageFragment fragment = new NewsPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("news", news);
        args.putString("category", category);
        args.putBoolean("ismag", magazine);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.news_page, container, false);
        // Reading from the arguments rather than from fields lets a page restored by the pager
        // rebuild itself.
        news = (News) getArguments().getSerializable("news");
        category = getArguments().getString("category");
        magazine = getArguments().getBoolean("ismag");

        view.findViewById(R.id.open_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsDetail.class);
                intent.putExtra("news", news);
                intent.putExtra("category", category);
                intent.putExtra("ismag", Boolean.valueOf(magazine));
                startActivity(intent);
            }
        });

        // The item is shown at once from what it already holds, so the title and teaser appear
        // before a fetch answers.
        showNews(view);
        // A body means the item has already been fetched, so no request is made.
        if (news.getBody() != null) {
            return view;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                // Any non-OK status leaves the page as first shown.
                if (response.getStatus() != ApiResponse.Status.OK) {
                    return;
                }
                // The parser is chosen by the same magazine flag as the request, so the reply is
                // read in the format that was requested.
                news = magazine ? ResponseParser.parseMagazine(response.getData(), news)
                        : ResponseParser.parseNews(response.getData(), news);
                // Marked read before saving, so the stored row carries the flag.
                news.setReaded(1);
                try {
                    databaseHelper.getNewsDao().createOrUpdate(news);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Refreshes the same view that the callback captured.
                showNews(view);
            }
        };
        if (magazine) {
            ApiClient.getInstance().fetchMagazine(news, callback);
        } else {
            ApiClient.getInstance().fetchNews(news, callback);
        }
        return view;
    }

    private void showNews(View view) {
        ((TextView) view.findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) view.findViewById(R.id.news_teaser)).setText(news.getTeaser());
        // Without a body, the body view is left unchanged.
        if (news.getBody() != null) {
            ((TextView) view.findViewById(R.id.news_body)).setText(Html.fromHtml(news.getBody()));
        }
        ImageLoader.getInstance().displayImage(news.getImage(), (ImageView) view.findViewById(R.id.news_image),
                AppUtils.getImageOptions());
    }
}
