/*
 * Holds a growing list of News items and binds each one to the content_item layout, with its title
 * and a thumbnail loaded using the app's thumbnail options. Items arrive only through addItems,
 * which appends, and getItemId returns the position. Tapping a row chooses the target screen from
 * the item's type and passes the whole News as an extra whose key matches that screen.
 */
package com.soldelin.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.model.entity.News;
import com.soldelin.news.model.entity.User;
import com.soldelin.news.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one of a user's content lists: thumbnail and title. An item opens NewsDetail, a
 * video item VideoDetails.
 */
public class ContentAdapter extends BaseAdapter {

    private final Context context;
    /**
     * addItems appends to this list and nothing clears it, so adding the same page twice shows
     * those items twice.
     */
    private final List<News> items = new ArrayList<News>();

    public ContentAdapter(Context context, User user) {
        this.context = context;
    }

    public void addItems(List<News> newses) {
        items.addAll(newses);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public News getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id only stays stable while items are appended at the end.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.content_item, parent, false);
        final News news = items.get(position);
        ((TextView) view.findViewById(R.id.content_title)).setText(news.getTitle());
        ImageLoader.getInstance().displayImage(news.getThumbnail(),
                (ImageView) view.findViewById(R.id.content_thumbnail), AppUtils.getThumbnailOptions());
        // The listener is set again on each bind so that a recycled row opens the item it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The constant is compared first, so a null type falls through to NewsDetail. For
                // example, type "video" goes to VideoDetails under the key "video", while type
                // "article" or null goes to NewsDetail under the key "news".
                if ("video".equals(news.getType())) {
                    intent = new Intent(context, VideoDetails.class);
                    intent.putExtra("video", news);
                } else {
                    intent = new Intent(context, NewsDetail.class);
                    intent.putExtra("news", news);
                }
                context.startActivity(intent);
            }
        });
        return view;
    }
}
