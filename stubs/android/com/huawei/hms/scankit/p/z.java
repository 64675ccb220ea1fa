/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a decode result: its text (null while not decoded), the points found and the format.
 */
package com.huawei.hms.scankit.p;

public final class z {
    private final String text;
    private final aa[] points;
    private final f format;

    public z(String text, aa[] points, f format) {
        this.text = text;
        this.points = points;
        this.format = format;
    }

    public String d() {
        return text;
    }

    public aa[] f() {
        return points;
    }

    public f g() {
        return format;
    }
}
