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
 * The league table on MatchActivity's second page, with the rows of the match's two teams marked.
 * The league may be null (not stored); the list then stays empty.
 */
public class LeagueRankFragment extends Fragment {

    private League league;
    private final Set<Integer> teamIds = new HashSet<Integer>();

    public void setLeague(League league) {
        this.league = league;
    }

    public void setTeamIds(Integer home, Integer away) {
        teamIds.add(home);
        teamIds.add(away);
    }

    /** Kept over a rotation: the pager finds this instance again, with what the setters gave it. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.league_rank_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.league_rank_list);
        final RankingAdapter adapter = new RankingAdapter(getActivity(), teamIds);
        list.setAdapter(adapter);

        if (league != null) {
            ApiClient.getInstance().fetchRanking(league.getLid(), new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    ApiResponse response = (ApiResponse) result;
                    if (response.getStatus() == ApiResponse.Status.OK) {
                        adapter.addAll(ResponseParser.parseRanking(response.getData()));
                    }
                }
            });
        }
        return view;
    }
}
