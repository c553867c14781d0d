package com.soldelin.news.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldelin.news.R;
import com.soldelin.news.model.dao.DatabaseHelper;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.Tag;

import java.sql.SQLException;
import java.util.List;

/**
 * Fonts, image options, paging sizes and small helpers shared by the screens. init(Context)
 * runs once when the application starts.
 */
public class AppUtils {

    public enum LoginState {
        NOT_LOG_IN, LOGED_IN
    }

    public static final int PAGE_SIZE = 10;
    public static final int COMMENT_PAGE_SIZE = 10;
    public static final String FAVORITE_NEWS_FILTER = "favorite";

    /**
     * Folder of the other apps' icons on the news server, set by init(Context) from the base URL.
     */
    public static String APP_ICON_URL;

    private static Typeface typeface;
    private static Typeface titleTypeface;

    public static void init(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Shabnam-Light.ttf");
        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans.ttf");
        APP_ICON_URL = context.getString(R.string.api_base_url) + "icons/";
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static Typeface getTitleTypeface() {
        return titleTypeface;
    }

    /**
     * The bold text uses the title font.
     */
    public static Typeface getBoldTypeface() {
        return titleTypeface;
    }

    public static DisplayImageOptions displayOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions getImageOptions() {
        return displayOptions(R.drawable.no_image);
    }

    public static DisplayImageOptions getThumbnailOptions() {
        return displayOptions(R.drawable.no_image);
    }

    /**
     * Comma-joined tids of the favourite tags, for example "12,40". Empty when there are none or
     * the query fails.
     */
    public static String getFavoriteIds(DatabaseHelper databaseHelper) {
        StringBuilder ids = new StringBuilder();
        try {
            Dao<Tag, Integer> tagDao = databaseHelper.getDao(Tag.class);
            List<Tag> tags = tagDao.queryBuilder().where().eq("favorite", new SelectArg(1)).query();
            for (Tag tag : tags) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(tag.getTid());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A copy of the comment the server answered with, carrying the text the user typed and the
     * news id.
     */
    public static Comment createComment(Comment parsed, String text, Integer nid) {
        Comment comment = new Comment();
        comment.setCid(parsed.getCid());
        comment.setUid(parsed.getUid());
        comment.setName(parsed.getName());
        comment.setPicture(parsed.getPicture());
        comment.setCreated(parsed.getCreated());
        comment.setComment(text);
        comment.setNid(nid);
        return comment;
    }

    /**
     * Sets the list's height to the height of all its rows plus the dividers, so a list inside a
     * scroll view shows every row. Rows are measured at the list's width.
     */
    public static void fitListViewHeight(ListView listView, Context context) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            // A row with a fixed height in its layout keeps it, as the list would lay it out.
            ViewGroup.LayoutParams rowParams = row.getLayoutParams();
            row.measure(widthSpec, rowParams == null ? heightSpec
                    : ViewGroup.getChildMeasureSpec(heightSpec, 0, rowParams.height));
            height += row.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }
}
