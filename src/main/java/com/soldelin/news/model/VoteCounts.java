package com.soldelin.news.model;

/**
 * Like and dislike totals of an item after a vote.
 */
public class VoteCounts {

    private Integer likes;
    private Integer dislikes;

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getDislikes() {
        return dislikes;
    }

    public void setDislikes(Integer dislikes) {
        this.dislikes = dislikes;
    }
}
