/*
 * Bean for a match's two sides, score and timing. It has no ORMLite annotations, so it is never
 * read from or written to the database by itself. The goal counts and ids are Integer and stay
 * null until set. start is a primitive boolean that defaults to false, so a Match built without
 * setting it reads as not begun. minute, day and time are plain text; nothing here parses or
 * checks them.
 */
package com.soldelin.news.model.entity;


import java.io.Serializable;

/**
 * One match of a league. start is true once the match has begun. It is not mapped to a table.
 */
public class Match implements Serializable {

    private static final long serialVersionUID = 1690477553907621354L;

    private Integer mid;
    private Integer lid;
    private Integer homeTid;
    private Integer awayTid;
    /**
     * Null until set: code that adds or compares goals must test for null first, or unboxing
     * throws NullPointerException.
     */
    private Integer homeGoal;
    private Integer awayGoal;
    private String homeName;
    private String homeLogo;
    private String awayName;
    private String awayLogo;
    private String minute;
    private String day;
    private String time;
    /**
     * The only primitive field, so it can never be null; the getter is named isStart, following
     * the JavaBean rule for a boolean.
     */
    private boolean start;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public Integer getHomeTid() {
        return homeTid;
    }

    public void setHomeTid(Integer homeTid) {
        this.homeTid = homeTid;
    }

    public Integer getAwayTid() {
        return awayTid;
    }

    public void setAwayTid(Integer awayTid) {
        this.awayTid = awayTid;
    }

    public Integer getHomeGoal() {
        return homeGoal;
    }

    public void setHomeGoal(Integer homeGoal) {
        this.homeGoal = homeGoal;
    }

    public Integer getAwayGoal() {
        return awayGoal;
    }

    public void setAwayGoal(Integer awayGoal) {
        this.awayGoal = awayGoal;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public void setHomeLogo(String homeLogo) {
        this.homeLogo = homeLogo;
    }

    public String getAwayName() {
        return awayName;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public void setAwayLogo(String awayLogo) {
        this.awayLogo = awayLogo;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }
}
