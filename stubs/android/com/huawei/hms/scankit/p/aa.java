/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a point.
 */
package com.huawei.hms.scankit.p;

public class aa {
    private final float x;
    private final float y;

    public aa(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float a() {
        return x;
    }

    public final float b() {
        return y;
    }
}
