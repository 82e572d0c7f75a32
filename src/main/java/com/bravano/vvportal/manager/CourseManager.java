package com.bravano.vvportal.manager;

/**
 * 课程阅读的收尾
 */
public class CourseManager {

    /**
     * 卡片阅读关闭时调用。下载的卡片文件留作下次打开的缓存，模板缓存随阅读页释放，此处无需再清理。
     */
    public static void onCourseClose(int courseId) {
    }
}
