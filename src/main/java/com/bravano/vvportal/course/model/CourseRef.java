package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.Course;

/**
 * Mutable pair: course and position can both be reassigned after construction.
 */
public class CourseRef {
    public Course course;
    public int position;

    public CourseRef(Course course, int position) {
        this.course = course;
        this.position = position;
    }

}
