/*
 * Pairs a file with its item id, library id and owning course descriptor as public mutable fields.
 * The constructor takes the owner as its last argument.
 */
package com.bravano.vvportal.course.model;

import com.bravano.vvportal.course.db.CourseDescriptor;

import java.io.File;

/**
 * 文件基本的包装
 */
public class CourseFile {
    public CourseDescriptor owner;
    public int itemId;
    public int libraryId;
    public File file;

    public CourseFile(int itemId, int libraryId, File file, CourseDescriptor owner) {
        this.owner = owner;
        this.itemId = itemId;
        this.libraryId = libraryId;
        this.file = file;
    }

}
