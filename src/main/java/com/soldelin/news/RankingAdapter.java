/*
 * Binds league table rows into ranking_row text views. Each row is a map keyed "position", "team",
 * "played" and "points", and each value is shown in the app typeface, with an empty string for a
 * missing value. The set of marked team ids is shared with the creator, so ids added to it later
 * take effect at the next bind.
 */
package com.soldelin.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldelin.news.util.AppUtils;

import java.util.Map;
import java.util.Set;

/**
 * Rows of a league table as ResponseParser.parseRanking gives them. Rows whose "tid" is in
 * markedTids get a different background.
 */
public class RankingAdapter extends ArrayAdapter<Map<String, Object>> {

    private final LayoutInflater inflater;
    private final Set<Integer> markedTids;

    public RankingAdapter(Context context, Set<Integer> markedTids) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.markedTids = markedTids;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.ranking_row, parent, false);

        Map<String, Object> row = getItem(position);
        setText(view, R.id.ranking_position, row.get("position"));
        setText(view, R.id.ranking_team, row.get("team"));
        setText(view, R.id.ranking_played, row.get("played"));
        setText(view, R.id.ranking_points, row.get("points"));

        // contains compares with equals, so a "tid" matches only when it is an Integer with the
        // same value. For example, a Long 7 does not match an Integer 7.
        boolean marked = markedTids.contains(row.get("tid"));
        // A background is set on every row, so a recycled row that was marked is reset to
        // transparent.
        view.setBackgroundColor(marked ? Color.parseColor("#8a4b00") : Color.TRANSPARENT);
        return view;
    }

    private void setText(View view, int id, Object value) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setTypeface(AppUtils.getTypeface());
        // A null value shows as an empty cell rather than "null".
        textView.setText(value == null ? "" : String.valueOf(value));
    }
}
