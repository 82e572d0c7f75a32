/*
 * The three overloads differ only in the endpoint name and the media they pass to send.
 * course_start goes without media, while media_start and page_end carry it. send queues the
 * request on the shared executor.
 */
package com.bravano.vvportal.statistic;

import android.content.Context;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.StudyRecord;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiClient;

/**
 * 页面统计：课程开始、课文开始、页面结束，在后台发往统计服务器
 */
public final class StatisticService {

    public static void sendStatistic(Context context, StudyRecord record, StudyRecord previous, String recordId) {
        send("course_start", record, null, recordId);
    }

    public static void sendStatistic(Context context, StudyRecord record, MediaItem media, String recordId) {
        send("media_start", record, media, recordId);
    }

    public static void sendStatistic(Context context, StudyRecord record, StudyRecord previous, String recordId, MediaItem media) {
        send("page_end", record, media, recordId);
    }

    private static void send(String name, StudyRecord record, MediaItem media, String recordId) {
        // Fields are read when the task runs. A null media or recordId drops media_id or record_id
        // from the body.
        VVPApplication.instance.executor.execute(() -> ApiClient.sendStatistic(name, ApiClient.params(
                "book_id", String.valueOf(record.bookId), "company_id", String.valueOf(record.companyId),
                "record_id", recordId, "media_id", media == null ? null : String.valueOf(media.mediaId))));
    }
}
