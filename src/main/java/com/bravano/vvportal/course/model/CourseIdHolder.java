package com.bravano.vvportal.course.model;

/**
 * Immutable holder: the course id cannot change after construction.
 */
public class CourseIdHolder {
    public final int courseId;

    public CourseIdHolder(int courseId) {
        this.courseId = courseId;
    }

}
