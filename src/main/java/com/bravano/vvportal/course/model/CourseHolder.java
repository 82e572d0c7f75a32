package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;

/**
 * Wraps a single CourseInfo in a public field that callers may reassign.
 */
public class CourseHolder {
    public CourseInfo course;

    public CourseHolder(CourseInfo course) {
        this.course = course;
    }

}
