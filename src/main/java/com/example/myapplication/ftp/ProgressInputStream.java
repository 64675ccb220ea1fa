/*
 * Wraps an upload stream. After every read that returns data, it adds the count to a running total
 * and sends that total to the listener with the loading status and the file.
 */
package com.example.myapplication.ftp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

//统计已读字节数，作为上传进度报告给监听
public class ProgressInputStream extends FilterInputStream {
    private final FtpUtils.UploadProgressListener listener;
    private final File file;
    /**
     * Cumulative and never reset, so one instance matches one upload.
     */
    private long total = 0;

    public ProgressInputStream(InputStream in, FtpUtils.UploadProgressListener listener, File file) {
        super(in);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream (-1) and zero-length reads send no report; FilterInputStream routes
        // read(byte[]) here, so those reads are counted too.
        if (n > 0) {
            report(n);
        }
        return n;
    }

    private void report(int n) {
        total += n;
        listener.onUploadProgress(Const.FTP_UPLOAD_LOADING, total, file);
    }
}
