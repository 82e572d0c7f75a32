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
    public static File getRecordFile(int courseType, String fPref, String suffix) {
        return new File(getDir("course" + courseType), fPref + suffix);
    }

    /**
     * 卡片一面的录音文件，每张卡片每面一个
     */
    public static File getRecordFile(int groupId, CourseCardItem item, boolean isUserRecord) {
        String name = item.libraryId + "_" + item.itemId + (isUserRecord ? "_u" : "_d") + ".m4a";
        return new File(getDir("record" + groupId), name);
    }

    private static File getDir(String name) {
        File dir = new File(VVPApplication.instance.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
