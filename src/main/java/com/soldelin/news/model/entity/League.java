/*
 * ORMLite table of leagues keyed by a caller-supplied lid, with name, description, sport, cid and
 * priority columns. Equality and hashing follow lid alone, so two objects with the same lid count
 * as one league in sets and maps even when their other fields differ. Ordering follows priority
 * instead, so sorting a list puts lower priority numbers first. getTid and setTid read and write
 * the same lid column under another name.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class League implements Serializable, Comparable<League> {

    private static final long serialVersionUID = 8711331808193455832L;

    @DatabaseField
    private String name;
    /**
     * Primary key that is not generated: it must be set before the row is saved, and two leagues
     * saved with the same lid refer to one row.
     */
    @DatabaseField(id = true)
    private Integer lid;
    @DatabaseField
    private String descreption;
    @DatabaseField
    private String sport;
    @DatabaseField
    private Integer cid;
    @DatabaseField
    private Integer priority;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public String getDescreption() {
        return descreption;
    }

    public void setDescreption(String descreption) {
        this.descreption = descreption;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    /**
     * Leaves priority null, so a league built here must get a priority before compareTo is used on
     * it.
     */
    public League(String name, int lid) {
        this.name = name;
        this.lid = lid;
    }

    /**
     * ORMLite needs this no-argument constructor to build objects from query rows.
     */
    public League() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes lid, so a league with no lid throws here.
     */
    public int getTid() {
        return lid;
    }

    public void setTid(int tid) {
        this.lid = tid;
    }

    @Override
    public boolean equals(Object o) {
        // Compares unboxed lid values, so a null lid on either side throws instead of returning
        // false.
        return (o instanceof League)
                && (((League) o).getLid().intValue() == this.lid.intValue());
    }

    /**
     * Agrees with equals: leagues with the same lid hash alike.
     */
    @Override
    public int hashCode() {
        return lid.intValue();
    }

    @Override
    public int compareTo(League another) {
        // Sorts by ascending priority: priority 1 against 3 gives -2, so the first league sorts
        // ahead.
        return priority.intValue() - another.getPriority().intValue();
    }

}
