/*
 * Each method queues one sendStatistic call on the shared executor and returns at once, so
 * failures never reach the caller.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiClient;

/**
 * 测验与分享等操作的统计，在后台发往统计服务器
 */
public final class ExamStatistics {

    public static void recordAction(int contentId, int contentType, int position, long courseId, int action) {
        VVPApplication.instance.executor.execute(() -> ApiClient.sendStatistic("action", ApiClient.params(
                "content_id", String.valueOf(contentId), "content_type", String.valueOf(contentType),
                "position", String.valueOf(position), "course_id", String.valueOf(courseId), "action", String.valueOf(action))));
    }

    public static void onExamOpened(MediaItem item, CourseInfo courseInfo) {
        // Arguments are read when the task runs, not when it is queued. A null exam id is dropped
        // by params, so no exam_id field is sent.
        VVPApplication.instance.executor.execute(() -> ApiClient.sendStatistic("exam_open", ApiClient.params(
                "exam_id", item.getExamId(), "book_id", String.valueOf(courseInfo.bookId),
                "media_id", String.valueOf(item.mediaId))));
    }
}
