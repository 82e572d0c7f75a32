package com.bravano.vvportal.course.model;

/**
 * 课程选项：打开收藏
 */
public class CourseFavClickEvent {
}
