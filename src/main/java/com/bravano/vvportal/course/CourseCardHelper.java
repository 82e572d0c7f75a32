/*
 * Thin facade that hands card file reads and favourite save and delete requests to CourseLoader
 * with every argument unchanged.
 */
package com.bravano.vvportal.course;

import com.bravano.vvportal.course.db.CourseCardItem;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 卡片文件读取与收藏（收藏的请求由 CourseLoader 发出，结果经事件总线返回）
 */
public class CourseCardHelper {

    /**
     * 卡片明细文件（压缩包，受保护时先解密）中第一项的文本
     */
    public static String readCardFile(CourseDescriptor card, File file, boolean isProtected) {
        // Returns exactly what CourseLoader.readZipEntryText returns for these arguments.
        return CourseLoader.readZipEntryText(card, file, isProtected);
    }

    /**
     * 收藏卡片：结果以 CollectSaveEvent 发出，page 为发起时的页码；收藏模式下卡片描述从本地库取
     */
    public static void saveCollect(int courseId, CourseCardItem item, CourseDescriptor card,
                                   int userId, int page, boolean favMode)
            throws UnsupportedEncodingException, JSONException {
        // The encoding and JSON exceptions can only come from the CourseLoader call and reach the
        // caller unchanged.
        CourseLoader.requestSaveCollect(courseId, item, card, userId, page, favMode);
    }

    /**
     * 取消收藏：结果以 CollectDeleteEvent 发出，page 为发起时的页码
     */
    public static void deleteCollect(int courseId, CourseItem collectItem, int page)
            throws UnsupportedEncodingException, JSONException {
        // Returns once the request is handed over; the outcome reaches the caller only through the
        // event.
        CourseLoader.requestDeleteCollect(courseId, collectItem, page);
    }
}
