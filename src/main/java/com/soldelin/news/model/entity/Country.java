/*
 * ORMLite row with three columns. cid is the primary key and is taken from the object, not
 * generated, so it must be set before create. A second create with the same cid fails on the key,
 * while createOrUpdate overwrites the existing row.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Country implements Serializable {

    private static final long serialVersionUID = -3377206645719822058L;

    @DatabaseField(id = true)
    private Integer cid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String flag;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
