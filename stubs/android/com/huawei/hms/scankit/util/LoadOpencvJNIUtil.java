/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: the image rotation, done in Java
 * (nearest pixel) instead of OpenCV.
 */
package com.huawei.hms.scankit.util;

public class LoadOpencvJNIUtil {

    //把 height x width 的灰度图缩放 scale 倍并绕中心逆时针转 angle 度（同 OpenCV），放进 outHeight x outWidth 的图中央
    public static byte[] imageRotate(byte[] src, int height, int width, int outHeight, int outWidth, float angle, double scale) {
        if (src == null || outHeight <= 0 || outWidth <= 0 || scale <= 0) {
            return null;
        }
        byte[] out = new byte[outHeight * outWidth];
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double cx = width / 2.0, cy = height / 2.0, ocx = outWidth / 2.0, ocy = outHeight / 2.0;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                double dx = (x - ocx) / scale, dy = (y - ocy) / scale;
                int sx = (int) Math.floor(cx + dx * cos - dy * sin);
                int sy = (int) Math.floor(cy + dx * sin + dy * cos);
                if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
                    out[y * outWidth + x] = src[sy * width + sx];
                }
            }
        }
        return out;
    }
}
