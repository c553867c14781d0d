package com.soldelin.news;

import android.os.Bundle;

/**
 * The league table on MatchActivity's second page, with the rows of the match's two teams marked.
 */
public class LeagueRankFragment extends RankingFragment {

    public void setTeamIds(Integer home, Integer away) {
        markedTids.add(home);
        markedTids.add(away);
    }

    /** Kept over a rotation: the pager finds this instance again, with what the setters gave it. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
