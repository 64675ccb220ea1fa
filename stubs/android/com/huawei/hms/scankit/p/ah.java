/*
 * Stand-in for part of the ScanKit barcode SDK (com.huawei.hms.scankit), which no registry here
 * serves, written from what the first commit's p/ae.java and p/ai.java call: a binarizer over a grey image; a pixel darker than the middle grey is set.
 */
package com.huawei.hms.scankit.p;

public class ah {
    private final q source;

    public ah(q source) {
        this.source = source;
    }

    public q a() {
        return source;
    }

    public int c() {
        return source.c();
    }

    public int d() {
        return source.d();
    }

    public aj a(int y, aj row) throws e {
        if (y < 0 || y >= d()) {
            throw e.a();
        }
        aj out = row != null && row.a() == c() ? row : new aj(c());
        byte[] pixels = source.a(y, new byte[c()]);
        for (int x = 0; x < pixels.length; x++) {
            if ((pixels[x] & 255) < 128) {
                out.b(x);
            }
        }
        return out;
    }

    public ak b() throws e {
        aj[] rows = new aj[d()];
        for (int y = 0; y < rows.length; y++) {
            rows[y] = a(y, null);
        }
        return new ak(rows);
    }

    public ah a(q source) {
        return new ah(source);
    }
}
