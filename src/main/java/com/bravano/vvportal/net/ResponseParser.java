/*
 * Turns (body, headers) response pairs into course records. parseCollectItems maps each item
 * through AppDao.toCourseItem, and parseCourseCard copies the card fields into a CourseDescriptor.
 * Both rely on AppDao for the result-code check.
 */
package com.bravano.vvportal.net;

import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.course.db.CourseDescriptor;
import com.bravano.vvportal.course.db.CourseItem;
import com.bravano.vvportal.network.AppDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    // 收藏列表应答 -> 收藏记录
    public static List<CourseItem> parseCollectItems(Pair<String, Map<String, String>> pair, int courseId) throws JSONException {
        // Throws JSONException when the code is not 1 or items is missing. The user id comes from
        // the logged-in user, which must be set.
        JSONArray array = AppDao.parseData(pair).getJSONArray("items");
        List<CourseItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(AppDao.toCourseItem(array.getJSONObject(i), courseId, VVPApplication.instance.user.id));
        }
        return list;
    }

    // 卡片描述应答；结果码不为 1 时为 null
    public static CourseDescriptor parseCourseCard(Pair<String, Map<String, String>> pair) throws JSONException {
        // Checked first, so a failed card request yields null instead of the exception parseData
        // would throw.
        if (AppDao.parseResultCode(pair) != 1) {
            return null;
        }
        JSONObject data = AppDao.parseData(pair);
        CourseDescriptor card = new CourseDescriptor();
        card.id = data.getInt("id");
        card.libraryId = data.getInt("library_id");
        card.identifier = data.getString("identifier");
        card.companyIdentifier = data.getString("company_identifier");
        card.version = data.getString("version");
        // The relative path is joined to the API base, so base_path "cards/12" gives apiBase +
        // "/cards/12". A missing key throws, so no partly filled card is returned.
        card.baseUrl = ServerUrls.getApiBase() + "/" + data.getString("base_path");
        card.detailPath = data.getString("detail_path");
        card.keyPrefix = data.getString("key_prefix");
        card.frontName = data.getString("front_name");
        card.backName = data.getString("back_name");
        return card;
    }
}
