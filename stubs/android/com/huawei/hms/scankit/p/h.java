/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: decode hints.
 */
package com.huawei.hms.scankit.p;

public enum h {
    POSSIBLE_FORMATS
}
