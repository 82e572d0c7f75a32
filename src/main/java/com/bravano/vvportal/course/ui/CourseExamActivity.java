/*
 * Shows one exam in a WebView. start puts the exam id into an Intent extra, and onCreate builds
 * the exam URL from the API base and that id.
 */
package com.bravano.vvportal.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.ecnup.awnSBp2.R;

/**
 * 测验页：显示服务器上的测验
 */
public class CourseExamActivity extends Activity {

    private static final String EXTRA_EXAM_ID = "exam_id";

    public static void start(Activity activity, String examId, CourseInfo courseInfo, MediaItem item) {
        activity.startActivity(new Intent(activity, CourseExamActivity.class).putExtra(EXTRA_EXAM_ID, examId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_exam);
        WebView webView = findViewById(R.id.web_course_exam);
        // Uri.encode escapes the id, so characters such as & or spaces stay part of the exam_id
        // value instead of changing the query.
        webView.loadUrl(ServerUrls.getApiBase() + "/exam?exam_id=" + Uri.encode(getIntent().getStringExtra(EXTRA_EXAM_ID)));
    }
}
