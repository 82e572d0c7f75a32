/*
 * Wraps two course-card endpoints as lazy Singles from ApiClient.single, so nothing is sent until
 * subscription and each subscription posts again.
 */
package com.bravano.vvportal.net;

import android.util.Pair;

import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.network.ApiClient;

import io.reactivex.Single;

import java.util.Map;

/**
 * 卡片课程的请求，在订阅者指定的线程上执行
 */
public final class CourseRequest {

    // 当前用户在该课程的收藏
    public static Single<Pair<String, Map<String, String>>> fetchCollections(int courseId) {
        return ApiClient.single(ServerUrls.getApiBase() + "/collections",
                ApiClient.params("course_id", String.valueOf(courseId)));
    }

    // 课文的卡片描述
    public static Single<Pair<String, Map<String, String>>> fetchCourseCard(String mediaId, String bookId, String deviceTag,
                                                                              String mediaType, String userCode, String schoolCode) {
        // ApiClient.params drops null arguments, so a null userCode sends no user_code field. The
        // uid is added later by ApiClient.execute.
        return ApiClient.single(ServerUrls.getApiBase() + "/course_card", ApiClient.params("media_id", mediaId,
                "book_id", bookId, "device", deviceTag, "media_type", mediaType, "user_code", userCode,
                "school_code", schoolCode));
    }
}
