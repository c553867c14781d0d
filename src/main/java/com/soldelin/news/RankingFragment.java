/*
 * Builds a list with a RankingAdapter that shares markedTids. If a league was set, it requests
 * that league's ranking by id and appends the parsed rows when the response is OK. setLeague must
 * be called before the view is created, and subclasses fill markedTids to mark teams.
 */
package com.soldelin.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldelin.news.api.ApiClient;
import com.soldelin.news.api.ResponseCallback;
import com.soldelin.news.api.ResponseParser;
import com.soldelin.news.model.ApiResponse;
import com.soldelin.news.model.entity.League;

import java.util.HashSet;
import java.util.Set;

/**
 * The league table of one league (LeagueActivity's first tab). A null league (not stored) leaves
 * the list empty.
 */
public class RankingFragment extends Fragment {

    private League league;
    /** Team ids whose rows are marked. */
    protected final Set<Integer> markedTids = new HashSet<Integer>();

    public void setLeague(League league) {
        this.league = league;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ranking_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.ranking_list);
        final RankingAdapter adapter = new RankingAdapter(getActivity(), markedTids);
        list.setAdapter(adapter);

        // No request is sent when no league is set.
        if (league != null) {
            ApiClient.getInstance().fetchRanking(league.getLid(), new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    ApiResponse response = (ApiResponse) result;
                    // Any other status leaves the table empty.
                    if (response.getStatus() == ApiResponse.Status.OK) {
                        adapter.addAll(ResponseParser.parseRanking(response.getData()));
                    }
                }
            });
        }
        return view;
    }
}
