/*
 * Prepares image bytes for another decode pass and maps points found in them back to the source
 * image. When the formats are unrestricted or include QR_CODE or PDF_417, and an earlier result
 * has d() null, the first a narrows POSSIBLE_FORMATS to that result's g(), crops a square around
 * f() and rotates it natively. Otherwise it returns the full image bytes. The shared transform
 * array holds angle in degrees, crop left, top, width, height and scale, which the last a reads to
 * undo the crop and rotation. sizeOut receives the returned image's width and height.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.util.LoadOpencvJNIUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class ae {
    public static byte[] a(ai image, Map<h, Object> map, z decodeResult, int[] sizeOut, double[] transform) throws e {
        if (image == null) {
            return null;
        }
        Collection collection = map != null ? (Collection) map.get(h.POSSIBLE_FORMATS) : null;
        boolean tryRotation = collection == null || collection.contains(f.QR_CODE) || collection.contains(f.PDF_417);
        if (tryRotation && decodeResult != null && decodeResult.d() == null) {
            // The caller's own collection is cleared and refilled, so afterwards the caller's map
            // allows only the earlier result's format.
            if (collection != null) {
                collection.clear();
                map.remove(h.POSSIBLE_FORMATS);
                collection.add(decodeResult.g());
                map.put(h.POSSIBLE_FORMATS, collection);
            } else if (map != null) {
                map.remove(h.POSSIBLE_FORMATS);
                Vector vector = new Vector();
                vector.add(decodeResult.g());
                map.put(h.POSSIBLE_FORMATS, vector);
            }
            // Scale is held at 1 or more, so the output is never shrunk. It is kept in
            // transform[5] for the rotation and for mapping points back.
            float scale = 3.0f / da.e;
            if (scale < 1.0f) {
                scale = 1.0f;
            }
            transform[5] = scale;
            return a(image, decodeResult.f(), transform, sizeOut);
        }
        sizeOut[0] = image.a();
        sizeOut[1] = image.b();
        return image.e();
    }

    // Crops the area around the detected points and rotates it upright.
    private static byte[] a(ai image, aa[] points, double[] transform, int[] sizeOut) throws e {
        if (points == null) {
            sizeOut[0] = image.a();
            sizeOut[1] = image.b();
            return image.e();
        }
        // The minimums start at the image size and the maximums at 0, so the first non-null point
        // sets each bound. Null points are skipped here, but points[0..2] are read directly below.
        int minX = image.a();
        int minY = image.b();
        int maxX = 0;
        int maxY = 0;
        for (aa point : points) {
            if (point != null) {
                if (((int) point.a()) < minX) {
                    minX = (int) point.a();
                }
                if (((int) point.b()) < minY) {
                    minY = (int) point.b();
                }
                if (((int) point.a()) > maxX) {
                    maxX = (int) point.a();
                }
                if (((int) point.b()) > maxY) {
                    maxY = (int) point.b();
                }
            }
        }
        float x0 = points[0].a();
        float x1 = points[1].a();
        float x2 = points[2].a();
        float y0 = points[0].b();
        float y1 = points[1].b();
        float y2 = points[2].b();
        // If any of the first three points lies outside the image, e.a() is thrown after sizeOut
        // is set to the full image size.
        if (x0 < 0.0f || x1 < 0.0f || x2 < 0.0f || y0 < 0.0f || y1 < 0.0f || y2 < 0.0f || x0 > image.a() || x1 > image.a() || x2 > image.a() || y0 > image.b() || y1 > image.b() || y2 > image.b()) {
            sizeOut[0] = image.a();
            sizeOut[1] = image.b();
            throw e.a();
        }
        float size = Math.max(maxX - minX, maxY - minY);
        int centerX = (int) (x0 + x2) / 2;
        int centerY = (int) (y0 + y2) / 2;
        int left = (int) (centerX - size);
        if (left < 0) {
            left = 0;
        }
        int top = (int) (centerY - size);
        if (top < 0) {
            top = 0;
        }
        // The crop is a square whose side is twice the larger box extent, centred on the midpoint
        // of points 0 and 2 and clamped to the image. For a box with x 100..160 and y 200..240,
        // size is 60; with x0 100 and x2 160, centerX is 130, left is 70 and the side is 120. In
        // an image 150 wide, width becomes 80.
        int height = (int) size * 2;
        int width;
        if (left + height <= image.a()) {
            width = height;
        } else {
            width = image.a() - left;
        }
        if (top + height > image.b()) {
            height = image.b() - top;
        }
        ai cropped = image.a(left, top, width, height);
        double angle = a(points[0], points[1]);
        // The new angle is added to whatever is already in transform[0]: the direction from point
        // 0 to point 1, plus 90 degrees.
        transform[0] += Math.toDegrees(angle) + 90.0d;
        transform[1] = left;
        transform[2] = top;
        transform[3] = width;
        transform[4] = height;
        double radians = Math.toRadians(transform[0]);
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        // Bounding size of the rotated crop, times scale: at 90 degrees and scale 1, an 80-wide,
        // 120-high crop becomes 120 wide and 80 high.
        int rotatedHeight = (int) ((sin * width + cos * height) * transform[5]);
        int rotatedWidth = sizeOut[0] = (int) ((height * sin + width * cos) * transform[5]);
        sizeOut[1] = rotatedHeight;
        byte[] imageRotate = LoadOpencvJNIUtil.imageRotate(cropped.e(), cropped.b(), cropped.a(), rotatedHeight, rotatedWidth, (float) transform[0], transform[5]);
        if (imageRotate != null) {
            return imageRotate;
        }
        sizeOut[0] = image.a();
        sizeOut[1] = image.b();
        return image.e();
    }

    public static double a(aa from, aa to) {
        return Math.atan2(to.b() - from.b(), to.a() - from.a());
    }

    // Maps points from the rotated, cropped image back to the original image.
    public static aa[] a(aa[] points, int width, int height, double[] transform) {
        if (points == null) {
            return null;
        }
        // A zero width or height in transform means no crop was recorded, so the passed size is
        // used instead.
        int cropWidth = transform[3] != 0.0d ? (int) transform[3] : width;
        int cropHeight = transform[4] != 0.0d ? (int) transform[4] : height;
        double scale = transform[5];
        aa[] result = new aa[points.length];
        double radians = Math.toRadians(transform[0]);
        // Scale is folded into cos and sin, so the divisor below equals scale squared. The offsets
        // undo the shift that kept rotated content at non-negative coordinates.
        double cos = Math.cos(radians) * scale;
        double sin = Math.sin(radians) * scale;
        double offsetX = ((Math.abs(sin) - sin) * cropHeight + (Math.abs(cos) - cos) * cropWidth) / 2.0d;
        double negSin = -sin;
        double offsetY = (cropHeight * (Math.abs(cos) - cos) + cropWidth * (Math.abs(sin) + sin)) / 2.0d;
        for (int i = 0; i < points.length; i++) {
            aa point = points[i];
            if (point != null) {
                double x = point.a();
                double y = point.b();
                double newX = ((x - offsetX) * cos + (offsetY - y) * sin) / (cos * cos - sin * negSin);
                double newY;
                // Solving for y through sin would divide by nearly zero here, so the cos equation
                // is used instead. With angle 0 and scale 1 both offsets are 0, and (x, y) maps to
                // (x + left, y + top).
                if (Math.abs(sin) < 1.0e-9d) {
                    newY = (y - offsetY) / cos;
                } else {
                    newY = (x - offsetX - cos * newX) / sin;
                }
                result[i] = new aa(Math.round(newX) + (int) transform[1], Math.round(newY) + (int) transform[2]);
            } else {
                result[i] = null;
            }
        }
        return result;
    }
}
