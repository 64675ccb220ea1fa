/*
 * Talks to the FTP server whose host and port come from Const. uploadfile logs in with the given
 * account, walks into /username/folder while creating missing levels, and stores the local file
 * through a ProgressInputStream so the listener sees byte counts. Getlist logs in with the default
 * account and lists names in the same directory shape. Both open a new FTPClient per call, close
 * it in finally, and report I/O errors through the return value.
 */
package com.example.myapplication.Tool;

import com.example.myapplication.ftp.Const;
import com.example.myapplication.ftp.FtpUtils;
import com.example.myapplication.ftp.ProgressInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

//FTP 上传：文件存到 /用户名/目录/文件名
public class UploadFileUtils {

    /**
     * Returns a Const status or a literal success or folder-failure text, so callers tell outcomes
     * apart by comparing strings; user is the login name, while username only forms the path.
     */
    public static String uploadfile(String user, String password, String folder, String remoteName,
                                    String localPath, FtpUtils.UploadProgressListener listener, String username) {
        File file = new File(localPath);
        if (!file.exists()) {
            // Checked before connecting, so a missing file costs no network round trip.
            return Const.FTP_FILE_NOTEXISTS;
        }
        FTPClient ftp = new FTPClient();
        try {
            if (!connect(ftp, user, password)) {
                return Const.FTP_CONNECT_FAIL;
            }
            // For example, username "a" and folder "b" give "/a/b".
            if (!changeWorkingDirectory("/" + username + "/" + folder, ftp)) {
                return "进入文件夹失败";
            }
            InputStream in = new ProgressInputStream(new BufferedInputStream(new FileInputStream(file)), listener, file);
            boolean ok = ftp.storeFile(remoteName, in);
            in.close();
            return ok ? "上传成功" : Const.FTP_UPLOAD_FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            return Const.FTP_UPLOAD_FAIL;
        } finally {
            close(ftp);
        }
    }

    //列出 /用户名/目录 下的文件
    public static String[] Getlist(String username, String folder) {
        FTPClient ftp = new FTPClient();
        try {
            if (!connect(ftp, Const.FTP_USER_DEFAULT, Const.FTP_PASSWORD_DEFAULT)) {
                return null;
            }
            // Returns null on a connect failure or an I/O error; listNames can also return null
            // when the listing cannot be obtained.
            return ftp.listNames("/" + username + "/" + folder);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(ftp);
        }
    }

    //逐级进入目录，没有的目录先建
    public static boolean changeWorkingDirectory(String dir, FTPClient ftp) {
        try {
            // An absolute path restarts from the root, so the walk does not depend on the
            // directory the server gives after login.
            if (dir.startsWith("/")) {
                ftp.changeWorkingDirectory("/");
            }
            // Empty parts from a leading or doubled slash are skipped, so "/a//b" visits "a" then
            // "b".
            for (String part : dir.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                if (!ftp.changeWorkingDirectory(part)) {
                    // The result of makeDirectory is not checked; the second change attempt alone
                    // decides success.
                    ftp.makeDirectory(part);
                    if (!ftp.changeWorkingDirectory(part)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //连接方式同 FtpUtils.openConnect：GBK、被动模式、二进制
    private static boolean connect(FTPClient ftp, String user, String password) {
        try {
            ftp.setControlEncoding("GBK");
            ftp.setConnectTimeout(5000);
            ftp.connect(Const.FTP_HOST_DEFAULT, Const.FTP_HOST_PORT);
            // Either a non-positive greeting or a failed login returns false, and the caller's
            // finally still closes the socket.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
                return false;
            }
            ftp.enterLocalPassiveMode();
            // Passive mode is set before any transfer, and binary type keeps file bytes unchanged
            // in transit.
            return ftp.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void close(FTPClient ftp) {
        try {
            // Skipped when the connection was never made, so close can be called on every exit
            // path.
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
