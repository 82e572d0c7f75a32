/*
 * Queues one study statistic on the shared executor; start chooses the study_start or study_end
 * endpoint.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.network.ApiClient;

/**
 * 学习开始/结束统计，在后台发往统计服务器
 */
public final class StatisticHelper {

    public static void sendStudyStatistic(boolean start, int bookId, int companyId, int type, long recordId, String bookIdentifier) {
        // A null bookIdentifier is left out of the body by params.
        VVPApplication.instance.executor.execute(() -> ApiClient.sendStatistic(start ? "study_start" : "study_end",
                ApiClient.params("book_id", String.valueOf(bookId), "company_id", String.valueOf(companyId),
                        "type", String.valueOf(type), "record_id", String.valueOf(recordId), "book_identifier", bookIdentifier)));
    }
}
