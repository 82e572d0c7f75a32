/*
 * Serializable data holder for one course list entry (id, type, title, position, level, score and
 * cover URL), with checks for type values 1, 2 and 3.
 */
package com.bravano.vvportal.course;

import java.io.Serializable;

public class CourseEntry implements Serializable {
    public int id;
    public int type;
    public String title;
    public int position;
    public int score;
    public String coverUrl;
    public int level;

    /**
     * The parameters take level before score, which is the reverse of the field order, so callers
     * must pass them in this order.
     */
    public CourseEntry(int id, int type, String title, int position, int level, int score, String coverUrl) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.position = position;
        this.level = level;
        this.score = score;
        this.coverUrl = coverUrl;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

}
