/*
 * Wraps an ah and answers image queries through it. a() and b() give width and height, c() builds
 * an ak once and caches it, and a(ak) replaces that cache. The four-int a crops into a new ai with
 * an empty cache, and e() returns the underlying bytes. a(int, int) thresholds a single row using
 * only that row's unsigned byte values.
 */
package com.huawei.hms.scankit.p;

public final class ai {
    private ak b;
    private final ah a;

    public ai(ah binarizer) {
        if (binarizer != null) {
            this.a = binarizer;
            return;
        }
        throw new IllegalArgumentException("Binarizer must be non-null.");
    }

    public int a() {
        return this.a.c();
    }

    // Binarizes one row with a local threshold over a 45-pixel window.
    public aj a(int y, int mode) throws e {
        int width = a();
        aj row = new aj(width);
        byte[] luminances = new byte[width];
        d().a().a(y, luminances);
        int[] sums = new int[width];
        int[] squareSums = new int[width];
        sums[0] = luminances[0] & 255;
        squareSums[0] = sums[0] * sums[0];
        for (int x = 1; x < width; x++) {
            // With prefix sums, each 45-pixel window needs one subtraction: sums[x + 22] - sums[x
            // - 23] covers x - 22 through x + 22. Rows narrower than 46 test no pixel, and width 0
            // fails at luminances[0].
            sums[x] = sums[x - 1] + (luminances[x] & 255);
        }
        if (mode == 0) {
            int end = width - 22;
            for (int x = 23; x < end; x++) {
                // A pixel passes when it is more than 5 below the truncated window mean: a sum of
                // 4500 gives a mean of 100, so 94 passes and 95 does not.
                if ((luminances[x] & 255) + 5 < (sums[x + 22] - sums[x - 22 - 1]) / 45) {
                    row.b(x);
                }
            }
            if (row.a(23)) {
                row.b(0, 23);
            }
            if (row.a(end - 1)) {
                row.b(end, width);
            }
            return row;
        }
        for (int x = 1; x < width; x++) {
            squareSums[x] = squareSums[x - 1] + (luminances[x] & 255) * (luminances[x] & 255);
        }
        int end = width - 22;
        for (int x = 23; x < end; x++) {
            double sum = sums[x + 22] - sums[x - 22 - 1];
            double squareSum = squareSums[x + 22] - squareSums[x - 22 - 1];
            double stdDev = Math.sqrt((squareSum - sum * sum / 45.0d) / 44.0d);
            // The threshold is mean × (1 + 0.5 × (stdDev / 127 − 1)): with mean 100 it is 100 at
            // stdDev 127 and 50 at stdDev 0.
            double threshold = sum / 45.0d * (0.5d * (stdDev / 127.0d - 1.0d) + 1.0d);
            if ((luminances[x] & 255) <= threshold) {
                row.b(x);
            }
        }
        if (row.a(23)) {
            row.b(0, 23);
        }
        if (row.a(end - 1)) {
            row.b(end, width);
        }
        return row;
    }

    public int b() {
        return this.a.d();
    }

    public aj a(int y, aj row) throws e {
        return this.a.a(y, row);
    }

    public ak c() throws e {
        // Built on the first call and then reused until a(ak) replaces it.
        if (this.b == null) {
            this.b = this.a.b();
        }
        return this.b;
    }

    public ai a(int left, int top, int width, int height) {
        q cropped = this.a.a().a(left, top, width, height);
        return new ai(this.a.a(cropped));
    }

    public ah d() {
        return this.a;
    }

    public void a(ak matrix) {
        this.b = matrix;
    }

    public byte[] e() {
        return this.a.a().a();
    }
}
