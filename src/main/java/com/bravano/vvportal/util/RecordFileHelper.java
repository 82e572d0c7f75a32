/*
 * Builds paths under the app's files folder: card files go in course<id>, per-side recordings in
 * record<id>, and getDir creates the folder on each request.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.db.CourseCardItem;

import java.io.File;

/**
 * 课程卡片的本地文件：卡片文件、各面的录音文件、缓存目录
 */
public class RecordFileHelper {

    public static File getCacheDir() {
        return VVPApplication.instance.getCacheDir();
    }

    /**
     * 卡片文件，文件名为前缀加后缀（h 正面，f 背面，d 详情）
     */
    public static File getRecordFile(int courseId, String fPref, String suffix) {
        // Prefix and suffix are joined with no separator, so prefix 12 with suffix h gives
        // course7/12h.
        return new File(getDir("course" + courseId), fPref + suffix);
    }

    /**
     * 卡片一面的录音文件，每张卡片每面一个
     */
    public static File getRecordFile(int courseId, CourseCardItem item, boolean isFront) {
        // libraryId 1 and itemId 2 give 1_2_u.m4a for the front and 1_2_d.m4a for the back.
        String name = item.libraryId + "_" + item.itemId + (isFront ? "_u" : "_d") + ".m4a";
        return new File(getDir("record" + courseId), name);
    }

    private static File getDir(String name) {
        File dir = new File(VVPApplication.instance.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
