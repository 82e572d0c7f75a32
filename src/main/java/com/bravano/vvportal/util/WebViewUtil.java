/*
 * Configures WebView instances, loads HTML fragments into them and handles their pause, resume and
 * teardown. wrapHtmlContent wraps a body fragment in a page with fixed CSS and adjusts its media
 * elements through Jsoup; the resulting string is meant for loadHtml. pauseWebView calls
 * stopAudio, which relies on a page function named fnStopAudio and on JavaScript being enabled by
 * configureWebView.
 */
package com.bravano.vvportal.util;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewUtil {

    // ── 配置 / 初始化 ──────────────────────────────────────

    public static void configureWebView(WebView webView) {
        // JavaScript is enabled here, which the javascript: call in stopAudio requires. Safe
        // Browsing and mixed-content settings are wrapped in SDK checks because those methods
        // exist only from API 26 and API 21.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setHapticFeedbackEnabled(false);

        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public static void enableWebViewStorage(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
    }

    // ── 加载 / 内容 ──────────────────────────────────────

    public static void loadHtml(WebView webView, String htmlContent) {
        // A null base URL and a null history URL are passed, and the content is decoded as UTF-8.
        webView.loadDataWithBaseURL(
                null,
                htmlContent,
                "text/html",
                "utf-8", null
        );
    }

    public static String wrapHtmlContent(String html) {
        // Padding -1 means no body padding rule is emitted.
        return buildHtmlPage(html, -1);
    }

    /**
     * Setting preload to none keeps media from loading before playback. When appendBlankLine is
     * true, an empty paragraph is inserted after each element.
     */
    private static void disableMediaPreload(Elements elements, boolean appendBlankLine) {
        for (Element element : elements) {
            element.attr("preload", "none");
            if (appendBlankLine) {
                element.after("<p><br></p>");
            }
        }
    }

    private static String buildHtmlPage(String bodyHtml, int padding) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<style>");
        sb.append("table tr{line-height:1rem;font-size:1rem;}\r\t");
        sb.append("table{zoom:1;}\r\t");
        sb.append("img,video,iframe{width: 100%;height: auto;}\r\t");
        sb.append("audio{width: 100%;}\r\t");
        // For example, padding 16 adds body{padding-left: 16px;padding-right: 16px}.
        if (padding != -1) {
            sb.append("body{padding-left: ").append(padding).append("px;padding-right: ").append(padding).append("px}");
        }
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>").append(bodyHtml).append("</body>");
        sb.append("</html>");

        // The page is parsed so media elements can be edited, and doc.html() serializes the edited
        // document back to a string.
        Document doc = Jsoup.parse(sb.toString());
        disableMediaPreload(doc.select("video"), true);
        disableMediaPreload(doc.select("audio"), true);
        disableMediaPreload(doc.select("iframe"), true);

        return doc.html();
    }

    // ── 生命周期 ──────────────────────────────────────

    public static void releaseWebView(WebView webView) {
        // The view is removed from its parent before destroy() is called.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
            // Also asks the page to stop its audio through its own JavaScript function.
            stopAudio(webView);
        }
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            // Loading is stopped, history and cache are cleared, and the page is swapped for
            // about:blank before JavaScript is turned off and destroy() is called.
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
        }
    }

    public static void stopAudio(WebView webView) {
        if (webView != null) {
            // Works only on pages that define fnStopAudio and while JavaScript is enabled.
            webView.loadUrl("javascript:fnStopAudio()");
        }
    }
}
