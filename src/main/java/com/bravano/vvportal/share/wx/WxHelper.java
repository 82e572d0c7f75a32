/*
 * Reports the share switch and builds share thumbnails from local image files.
 */
package com.bravano.vvportal.share.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * 微信分享：开关与缩略图
 */
public class WxHelper {
    // 微信要求缩略图不超过 32KB，缩到 120×120
    private static final int THUMB_SIZE = 120;

    /**
     * 本应用开启微信分享
     */
    public static boolean isWxShareEnabled() {
        return true;
    }

    /**
     * 读取本地封面并缩成缩略图，文件不存在或无法解码时返回 null
     */
    public static Bitmap loadThumbBitmap(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) return null;
        // Scaled to a fixed square regardless of aspect ratio, so non-square covers are stretched;
        // the full image is decoded first.
        return Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    }
}
