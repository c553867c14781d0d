/*
 * Shows one league's matches. onCreateView builds a list backed by ResultAdapter, asks ApiClient
 * for the matches of the league given to setLeague, and fills the adapter from the main-thread
 * callback once the answer is parsed. Tapping a row hands that Match to MatchActivity as the
 * "match" extra. setLeague has to be called before the view is created, because onCreateView reads
 * the league's id.
 */
package com.soldelin.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.entity.League;
import com.soldelin.news.model.entity.Match;
import com.soldelin.news.util.AppUtils;

/**
 * The matches of one league (LeagueActivity's second tab). A row opens MatchActivity.
 */
public class ResultFragment extends Fragment {

    /**
     * Read only once, when the view is built, to choose which league's matches to fetch.
     */
    private League league;

    public void setLeague(League league) {
        this.league = league;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.result_list);
        // Final so that the click listener and the response callback, both anonymous classes,
        // share this one adapter.
        final ResultAdapter adapter = new ResultAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getActivity(), MatchActivity.class);
                intent.putExtra("match", adapter.getItem(position));
                startActivity(intent);
            }
        });

        // The list starts empty and fills only when the answer arrives; each time the view is
        // recreated, a new request is made.
        ApiClient.getInstance().fetchMatches(league.getLid(), new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                ApiResponse response = (ApiResponse) result;
                // Any status other than OK leaves the list empty, with no message shown.
                if (response.getStatus() == ApiResponse.Status.OK) {
                    // addAll on an ArrayAdapter notifies the list, so the rows appear without a
                    // separate refresh call.
                    adapter.addAll(ResponseParser.parseMatches(response.getData()));
                }
            }
        });
        return view;
    }

    /**
     * A row shows both teams and, between them, the score (away-home, as MatchActivity shows it)
     * once the match started, otherwise its time.
     */
    static class ResultAdapter extends ArrayAdapter<Match> {
        private final LayoutInflater inflater;

        ResultAdapter(Context context) {
            // Resource id 0 because getView inflates result_row itself and never uses
            // ArrayAdapter's own row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows keep their old content, which is why every field below is set again on
            // each call.
            if (view == null)
                view = inflater.inflate(R.layout.result_row, parent, false);

            Match match = getItem(position);
            TextView awayName = (TextView) view.findViewById(R.id.result_away_name);
            TextView score = (TextView) view.findViewById(R.id.result_score);
            TextView homeName = (TextView) view.findViewById(R.id.result_home_name);
            awayName.setTypeface(AppUtils.getTypeface());
            homeName.setTypeface(AppUtils.getTypeface());

            awayName.setText(match.getAwayName());
            homeName.setText(match.getHomeName());
            // Example: a started match with away goal 2 and home goal 1 shows "2-1"; a match that
            // has not started shows its time text instead.
            if (match.isStart()) {
                score.setText(match.getAwayGoal() + "-" + match.getHomeGoal());
            } else {
                score.setText(match.getTime());
            }
            return view;
        }
    }
}
