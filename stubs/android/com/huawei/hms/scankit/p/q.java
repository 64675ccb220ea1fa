/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a grey image (one byte a pixel, row by row).
 */
package com.huawei.hms.scankit.p;

public class q {
    private final byte[] pixels;
    private final int width;
    private final int height;

    public q(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int c() {
        return width;
    }

    public int d() {
        return height;
    }

    //第 y 行
    public byte[] a(int y, byte[] row) {
        System.arraycopy(pixels, y * width, row, 0, width);
        return row;
    }

    public byte[] a() {
        return pixels;
    }

    public q a(int left, int top, int w, int h) {
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, (top + y) * width + left, out, y * w, w);
        }
        return new q(out, w, h);
    }
}
