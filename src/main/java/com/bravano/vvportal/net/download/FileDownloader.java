/*
 * Downloads one URL to a file as a lazy Single. Nothing runs until subscription, each subscription
 * downloads again, and failures arrive as onError.
 */
package com.bravano.vvportal.net.download;

import com.bravano.vvportal.network.ApiClient;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    /**
     * 在 io 线程下载到 path，成功时给出 "OK"；先写临时文件，完整后再改名，半截文件不会留在 path。
     */
    public static Single<String> download(String url, String path) {
        return Single.fromCallable(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any non-200 status becomes an IOException, so the Single errors and no file is
                // touched.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                }
                File target = new File(path);
                // For example, path "/d/a.json" is written first as "/d/a.json.tmp".
                File tmp = new File(path + ".tmp");
                if (target.getParentFile() != null) {
                    // The mkdirs result is not checked; if the directory is still missing,
                    // FileOutputStream throws instead.
                    target.getParentFile().mkdirs();
                }
                try (OutputStream os = new FileOutputStream(tmp)) {
                    // readAll closes the connection stream and holds the whole body in memory
                    // before it is written.
                    os.write(ApiClient.readAll(conn.getInputStream()));
                }
                if (!tmp.renameTo(target)) {
                    throw new IOException("rename " + tmp);
                }
                return "OK";
            } finally {
                conn.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }
}
