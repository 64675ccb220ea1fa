/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a row of bits.
 */
package com.huawei.hms.scankit.p;

import java.util.BitSet;

public final class aj {
    private final BitSet bits;
    private final int size;

    public aj(int size) {
        this.size = size;
        this.bits = new BitSet(size);
    }

    public int a() {
        return size;
    }

    public boolean a(int i) {
        return bits.get(i);
    }

    public void b(int i) {
        bits.set(i);
    }

    public void b(int start, int end) {
        bits.set(start, end);
    }
}
