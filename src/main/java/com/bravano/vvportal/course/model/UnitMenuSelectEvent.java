/*
 * CourseDetailMenuFragment builds one of these for each lesson-group row and posts it when the row
 * is clicked. For example, with two units of 3 and 2 groups, the second group of the second unit
 * has index 4, unitIndex 1 and lessonIndex 1.
 */
package com.bravano.vvportal.course.model;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseCardInfo;
import com.bravano.vvportal.multimedia.model.MediaTrack;

/**
 * 单元目录中选中的课文组
 */
public class UnitMenuSelectEvent {

    /**
     * Every field here is mutable, including course and courseData.
     */
    public CourseInfo course;
    public CourseCardInfo courseData;
    public MediaTrack group;
    public int index;// 课文组在整个目录中的顺序
    public int unitIndex;
    public int lessonIndex;// 课文组在单元中的页

    public UnitMenuSelectEvent(CourseInfo course, CourseCardInfo courseData, MediaTrack group, int index, int unitIndex, int lessonIndex) {
        this.course = course;
        this.courseData = courseData;
        this.group = group;
        this.index = index;
        this.unitIndex = unitIndex;
        this.lessonIndex = lessonIndex;
    }
}
