/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: "not found".
 */
package com.huawei.hms.scankit.p;

public final class e extends Exception {
    public static e a() {
        return new e();
    }
}
