package com.bravano.vvportal.course.model;

/**
 * 课程选项：打开单元目录
 */
public class CourseMenuClickEvent {
}
