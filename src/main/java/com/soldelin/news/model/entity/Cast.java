/*
 * Serializable bean that carries one fixture between two teams: a title, a manual label, a numeric
 * time alongside separate day and hour strings, and for each side a name, an integer id and a logo
 * string. It has no ORMLite annotations, so it is never stored as a table row. It is passed around
 * whole through its getters and setters. No method derives one field from another, so time, day
 * and hour are kept consistent only by whoever fills them.
 */
package com.soldelin.news.model.entity;

import java.io.Serializable;

public class Cast implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as this value is left unchanged.
     */
    private static final long serialVersionUID = -63834978585361998L;
    private String title;
    private String manualLable;
    /**
     * Boxed, so an unset time reads as null rather than 0.
     */
    private Long time;
    private String day;
    private String hour;
    private String homeName;
    private Integer homeTid;
    private String homeLogo;
    private String awayName;
    private Integer awayTid;
    private String awayLogo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getManualLable() {
        return manualLable;
    }

    public void setManualLable(String manualLable) {
        this.manualLable = manualLable;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public Integer getHomeTid() {
        return homeTid;
    }

    public void setHomeTid(Integer homeTid) {
        this.homeTid = homeTid;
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

    public Integer getAwayTid() {
        return awayTid;
    }

    public void setAwayTid(Integer awayTid) {
        this.awayTid = awayTid;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public void setAwayLogo(String awayLogo) {
        this.awayLogo = awayLogo;
    }

}
