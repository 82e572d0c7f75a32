/*
 * Turns a book's cover file name into an absolute path inside the record cache directory.
 */
package com.bravano.vvportal.image;

import android.text.TextUtils;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.util.RecordFileHelper;

import java.io.File;

/**
 * 本地图片路径
 */
public class ImageHelper {

    /**
     * 课本封面在本地缓存中的路径，没有封面时为 null
     */
    public static String getCoverPath(CourseInfo course) {
        if (course == null || TextUtils.isEmpty(course.coverFile)) return null;
        // The path is cacheDir/folder/coverFile; for example, folder abc and coverFile cover.jpg
        // give <cacheDir>/abc/cover.jpg.
        return new File(RecordFileHelper.getCacheDir(), course.folder + File.separator + course.coverFile).getAbsolutePath();
    }
}
