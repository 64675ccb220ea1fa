/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a matrix of bits, one row for each image row.
 */
package com.huawei.hms.scankit.p;

public final class ak {
    private final aj[] rows;

    public ak(aj[] rows) {
        this.rows = rows;
    }

    public boolean a(int x, int y) {
        return rows[y].a(x);
    }
}
