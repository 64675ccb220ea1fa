/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: the scale the rotation step divides 3 by.
 */
package com.huawei.hms.scankit.p;

public class da {
    public static float e = 1.0f;
}
