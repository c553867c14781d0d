/*
 * Maps one answer row through ORMLite: a database-generated id, a numeric answer code, the answer
 * text and a link to its owning MmsSms row, each read and written through plain accessors.
 */
package com.soldelin.news.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Answer {

    /**
     * The database assigns this key on insert, so it stays null on a new object until the row is
     * created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField()
    private Integer answerCode;

    @DatabaseField()
    private String answer;

    /**
     * As a foreign field, this row holds only the parent's id column, so other parent fields stay
     * unset until the parent is refreshed.
     */
    @DatabaseField(foreign = true)
    private MmsSms parent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(Integer answerCode) {
        this.answerCode = answerCode;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public MmsSms getParent() {
        return parent;
    }

    public void setParent(MmsSms parent) {
        this.parent = parent;
    }
}
