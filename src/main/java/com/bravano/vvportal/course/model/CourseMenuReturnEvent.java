package com.bravano.vvportal.course.model;

/**
 * 单元目录：返回
 */
public class CourseMenuReturnEvent {
}
