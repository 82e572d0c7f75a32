package com.bravano.vvportal.util;

/**
 * 课程收费状态：0 可读，1 需登录，2 需购买（免费课数以内的课仍可读，见 CourseSelectPageFragment）。
 */
public final class ChargeStatusUtil {

    private ChargeStatusUtil() {
    }

    // courseType：0 免费，1 登录后可读，2 需购买；userType：0 未登录，1 已登录
    public static int getChargeStatus(int userType, int courseType) {
        if (courseType == 0) {
            return 0;
        }
        if (userType == 0) {
            return 1;
        }
        return courseType == 2 ? 2 : 0;
    }
}
