/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: barcode formats.
 */
package com.huawei.hms.scankit.p;

public enum f {
    QR_CODE, PDF_417
}
