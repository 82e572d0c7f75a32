/*
 * Builds server image URLs and fills an ImageView in the background. loadImage shows the
 * placeholder at once, downloads on the application executor, then posts the bitmap back to the
 * view. Both URL helpers return null when there is no file name, and loadImage then keeps only the
 * placeholder.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.ServerUrls;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：先显示占位图，再在后台取服务器上的图片，取到且界面还在时换上。
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    // 课文组封面，没有时用课本封面
    public static String getCoverUrl(String folder, String coverFile, String version, String image) {
        // The lesson-group image wins over the book cover. For example, image empty, coverFile
        // "c.png", folder "book" and version "3" give apiBase + "/res/book/c.png?v=3".
        String file = TextUtils.isEmpty(image) ? coverFile : image;
        if (TextUtils.isEmpty(file)) return null;
        return ServerUrls.getApiBase() + "/res/" + folder + "/" + file + "?v=" + version;
    }

    public static String getItemIconUrl(MediaItem item) {
        // Expects a non-null item, and unlike cover URLs no version query is added.
        if (TextUtils.isEmpty(item.icon)) return null;
        return ServerUrls.getApiBase() + "/res/icon/" + item.icon;
    }

    public static void loadImage(int placeholder, Fragment fragment, ImageView view, String url) {
        // Set before the null check, so the view never keeps a previous image when there is
        // nothing to load.
        view.setImageResource(placeholder);
        if (url == null) return;
        VVPApplication.instance.executor.execute(() -> {
            Bitmap bitmap = download(url);
            if (bitmap != null) {
                view.post(() -> {
                    // Runs on the view's thread, and the isAdded check drops the result once the
                    // fragment has been detached.
                    if (fragment.isAdded()) view.setImageBitmap(bitmap);
                });
            }
        });
    }

    /**
     * Returns null on a non-200 status, on any exception, or on bytes BitmapFactory cannot decode.
     */
    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    byte[] bytes = out.toByteArray();
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
