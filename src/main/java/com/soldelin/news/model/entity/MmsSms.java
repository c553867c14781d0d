/*
 * ORMLite table of message texts. id is generated by the database on create and written back into
 * the object, so a new MmsSms should leave it null.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A message row. Answer rows point at it as their parent.
 */
@DatabaseTable
public class MmsSms implements Serializable {

    private static final long serialVersionUID = 4803312077154962471L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String text;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
