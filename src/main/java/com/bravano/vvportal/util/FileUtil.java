/*
 * Places a course's cached card file at card/<courseId>/<MD5 hex of url>.<suffix> under the app
 * files folder, creating the folder on each call.
 */
package com.bravano.vvportal.util;

import java.io.File;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.tools.DigestUtil;

/**
 * 课程卡片文件的存放位置
 */
public class FileUtil {

    /**
     * 同一课程下同一地址的文件只有一个位置；suffix 区分文件用途
     */
    public static File getCardFile(int courseId, String url, String suffix) {
        File dir = new File(VVPApplication.instance.getFilesDir(), "card/" + courseId);
        dir.mkdirs();
        return new File(dir, DigestUtil.digest(url) + "." + suffix);
    }
}
