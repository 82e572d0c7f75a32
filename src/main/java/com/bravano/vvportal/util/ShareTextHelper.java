/*
 * Fills the finish_share_text string resource with the course title, and returns an empty string
 * when either the course or its title is null.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.CourseInfo;
import com.ecnup.awnSBp2.R;

/**
 * 分享文案
 */
public class ShareTextHelper {

    /**
     * 课程的分享描述，课程未读到时为空串
     */
    public static String getShareText(CourseInfo course) {
        if (course == null || course.title == null) return "";
        return VVPApplication.instance.getString(R.string.finish_share_text, course.title);
    }
}
