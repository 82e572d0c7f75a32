package com.bravano.vvportal.course.model;

/**
 * 课程选项：取消
 */
public class CourseOptCancelEvent {
}
