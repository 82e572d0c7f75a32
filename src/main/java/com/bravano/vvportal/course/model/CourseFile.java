package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseDescriptor;

import java.io.File;

/**
 * 文件基本的包装
 */
public class CourseFile {
    public CourseDescriptor owner;
    public int sequence;// 0 - File Index
    public int pageIndex;// SubPage
    public File file;

    /**
     * The constructor takes owner last, unlike the field order, so argument order matters.
     */
    public CourseFile(int sequence, int pageIndex, File file, CourseDescriptor owner) {
        this.owner = owner;
        this.sequence = sequence;
        this.pageIndex = pageIndex;
        this.file = file;
    }

}
