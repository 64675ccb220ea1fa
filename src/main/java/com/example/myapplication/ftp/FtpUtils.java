/*
 * Runs FTP upload, resumable download, delete and listing against one fixed server, reporting each
 * step to a caller-supplied listener as a status string. Every public operation opens its own
 * connection with openConnect, works on the shared client and ends with closeConnect. Connection
 * failures are rethrown by the upload methods but only reported by the others. Upload needs
 * uploadBeforeOperate to make and enter the remote directory first, because files are stored by
 * bare name in the working directory.
 */
package com.example.myapplication.ftp;

import com.example.myapplication.Tool.UploadFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;

public class FtpUtils {

    /**
     * Static, so every instance shares one client, and each constructor call replaces the client
     * used by all existing instances.
     */
    private static FTPClient ftpClient;
    private String remoteIP = Const.FTP_HOST_DEFAULT;
    private int remotePort = Const.FTP_HOST_PORT;
    private String remoteUser = Const.FTP_USER_DEFAULT;
    private String remotePasswrod = Const.FTP_PASSWORD_DEFAULT;



    //FTP相应功能的接口
    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }

    public interface DownLoadProgressListener{
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }
    public interface DeleteFileProgressListener{
        void onDeleteProgress(String currentStep) throws JSONException;
    }

    public interface GetAllPicPathProgressListener{
        void onGetAllPicProgress(String currentStep, List<String> allImgs);
    }


    public FtpUtils() {
        ftpClient = new FTPClient();
    }
    /**
     * 上传单个文件
     * @param singleFile 要上传的文件
     * @param uploadPath 服务器指定上传最终路径
     */
    public void uploadSingleFile(File singleFile, String uploadPath,UploadProgressListener listener) throws IOException {

        // 上传之前的初始化操作
        this.uploadBeforeOperate(uploadPath, listener);
        boolean flag;

        // Connection errors were already reported and rethrown by uploadBeforeOperate, so this
        // line only runs once connected.
        flag = uploadingSingle(singleFile, listener);

        if (flag) {
            listener.onUploadProgress("文件上传成功", 0L, singleFile);
        } else {
            listener.onUploadProgress("文件上传失败", 0L, singleFile);
        }

        this.uploadAfterOperate(listener);
    }

    /**
     * 上传多个文件
     * @param fileList 要上传的文件列表
     * @param uploadPath 服务器指定上传最终路径
     */
    public void uploadMultiFile(LinkedList<File> fileList, String uploadPath,UploadProgressListener listener)
            throws IOException {

        this.uploadBeforeOperate(uploadPath, listener);
        boolean flag;
        // One connection and working directory serve the whole list; a failed store is reported
        // and the loop continues, but an IOException stops the remaining files.
        for (File singleFile : fileList) {
            flag = uploadingSingle(singleFile, listener);
            if (flag) {
                listener.onUploadProgress("文件上传成功", 0L, singleFile);

            } else {
                listener.onUploadProgress("文件上传失败", 0L, singleFile);

            }
        }

        this.uploadAfterOperate(listener);
    }
    /**
     * 上传单个文件功能函数
     */

    private boolean uploadingSingle(File localFile,
                                    UploadProgressListener listener) throws IOException {
        boolean flag;
        // 创建输入流
        InputStream inputStream = new FileInputStream(localFile);

        // 创建上传的缓冲流
        BufferedInputStream bufferInStream = new BufferedInputStream(
                inputStream);
        ProgressInputStream progressInput = new ProgressInputStream(
                bufferInStream, listener, localFile);
        // Only the file name is sent, so the remote path is the working directory chosen in
        // uploadBeforeOperate; the result is the library's success flag.
        flag = ftpClient.storeFile(localFile.getName(),
                progressInput);
        bufferInStream.close();

        return flag;

    }

    /**
     * 上传功能前的前置操作
     *
     */

    private void uploadBeforeOperate(String remotePath,
                                     UploadProgressListener listener) throws IOException {
        try {
            openConnect();

            listener.onUploadProgress("连接成功", 0L, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onUploadProgress("连接失败", 0L, null);
            // Rethrown after reporting, so uploads end with an exception and uploadAfterOperate is
            // not reached.
            throw e;
        }

        ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        // The makeDirectory result is ignored, so an existing directory does not stop the change
        // of directory that follows.
        ftpClient.makeDirectory(remotePath);
        ftpClient.changeWorkingDirectory(remotePath);

    }

    /**
     * 上传完成之后关闭连接
     */
    private void uploadAfterOperate(UploadProgressListener listener)
            throws IOException {
        this.closeConnect();
        listener.onUploadProgress("断开连接", 0L, null);
    }

    /**
     * 单个文件下载
     * @param remoteFileName         --服务器文件名
     * @param localPath             --本地保存路径
     * @param localFileName         --本地保存文件名
     * @param listener              --监听器
     */
    public void downloadSingleFile(String remoteFileName, String localPath,
                                   String localFileName, DownLoadProgressListener listener)
            throws Exception {
        try {
            openConnect();

            listener.onDownLoadProgress("连接成功", 0L, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownLoadProgress("连接失败", 0L, null);
            return;
        }

        // An empty listing is treated as a missing file; otherwise files[0] supplies the size used
        // for resume and progress.
        FTPFile[] files = ftpClient.listFiles(remoteFileName);
        if (files.length == 0) {
            listener.onDownLoadProgress("上文件不存在", 0L, null);
            this.closeConnect();
            return;
        }

        File dir = new File(localPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os;
        // Plain concatenation, so localPath must end with a separator, e.g. "dl/" plus "a.jpg"
        // gives "dl/a.jpg".
        String newlocalFileName = localPath + localFileName;
        /*
         * 1.检查本地文件是否存在和断点续传
         */
        long localSize = 0L;
        long remoteSize = files[0].getSize();
        File localFile = new File(newlocalFileName);
        if (localFile.exists()) {
            // 获取本地文件的长度
            localSize = localFile.length();
            // A partial local file is kept and appended to from localSize; an equal or larger one
            // is deleted and fetched again from offset 0.
            if (localSize >= remoteSize) {
                // 本地文件已完整，删除后重新下载

                File checkFile = new File(newlocalFileName);
                checkFile.delete();
                localSize = 0L;
            }
        }

        /*
         * 2.进行断点续传，并记录状态
         */

        long hasDoneCount;
        long hasDonePercent = 0L;
        long iCount = 0L;   // 每次循环读取文件流的累计之和
        // Bytes per percent of the remote size, e.g. 250000 bytes gives 2500; files under 100
        // bytes give 1 so the division below cannot be by zero.
        long onePercent = Math.max(remoteSize / 100, 1L);       // 一个百分点的数值
        os = new FileOutputStream(localFile, true);
        // Must come before retrieveFileStream so the server starts sending at the local length,
        // matching the append-mode stream opened above.
        ftpClient.setRestartOffset(localSize);
        InputStream is = ftpClient.retrieveFileStream(remoteFileName);

        byte[] bytes = new byte[1024];
        int c;

        while ((c = is.read(bytes)) != -1) {
            os.write(bytes, 0, c);
            iCount += c;
            // iCount counts only bytes read in this session, so a resumed download reports percent
            // of the remote size received now, not of the total.
            hasDoneCount = iCount / onePercent;
            if (hasDoneCount != hasDonePercent) {
                // 每 5% 通知一次进度
                if (hasDoneCount % 5 == 0) {
                    listener.onDownLoadProgress("文件正在下载", hasDoneCount, null);
                }
                hasDonePercent = hasDoneCount;
            }

        }
        os.flush();
        os.close();
        is.close();

        // Reads the transfer's final reply; it must follow closing the data stream and precede any
        // further command on this connection.
        if (ftpClient.completePendingCommand()) {
            listener.onDownLoadProgress("文件下载成功", 0L, new File(
                    newlocalFileName));
        } else {
            listener.onDownLoadProgress("文件下载失败", 0L, null);
        }
        this.closeConnect();
        listener.onDownLoadProgress("断开连接", 0L, null);
    }

    /**
     * 删除远程文件
     * @param dirPath                --目录
     */
    public void deleteSingleFile(String dirPath, DeleteFileProgressListener listener)
            throws Exception {
        try {
            openConnect();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDeleteProgress("连接失败");
            return;
        }

        // The first 18 characters are taken as the remote directory, so dirPath shorter than 18
        // characters throws StringIndexOutOfBoundsException.
        String url = dirPath.substring(0, 18);
        FTPFile[] files = ftpClient.listFiles(url);
        if (files.length == 0) {
            //文件不存在
            listener.onDeleteProgress("上文件不存在");
            this.closeConnect();
            return;
        }
        if (UploadFileUtils.changeWorkingDirectory(url, ftpClient)) {
            // Strips the directory and its slash so the delete uses a name relative to the
            // directory just entered, e.g. url + "/a.jpg" becomes "a.jpg".
            dirPath = dirPath.replace(url + "/", "");
            if(ftpClient.deleteFile(dirPath)){
                listener.onDeleteProgress("文件删除成功");

            }else{
                listener.onDeleteProgress("文件删除失败");
            }
        } else {
            listener.onDeleteProgress("进入文件夹失败");
        }
        this.closeConnect();

    }

    /**
     * 打开连接
     */
    public void openConnect() throws IOException {
        // 设置控制连接的编码
        ftpClient.setControlEncoding("GBK");
        // 1.连接
        ftpClient.connect(remoteIP, remotePort);
        // 2.当返回码合法时，登陆
        int reply = ftpClient.getReplyCode();
        // login's boolean is ignored; the next getReplyCode returns the login reply, so a rejected
        // login fails the second check and throws.
        if (FTPReply.isPositiveCompletion(reply)) {
            ftpClient.login(remoteUser, remotePasswrod);
        } else {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        // 3.再次判定是否连接成功
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        } else {
            // The first word of the SYST reply, such as "UNIX", selects the listing parser
            // configuration.
            String systemName = ftpClient.getSystemType().split(" ")[0];
            FTPClientConfig conf = new FTPClientConfig(systemName);
            conf.setServerLanguageCode("zh");
            ftpClient.configure(conf);
            // Passive mode makes the client open each data connection, which listFiles, storeFile
            // and retrieveFileStream all need.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        }
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        // 国际化
        ftpClient.setControlEncoding("GBK");

    }

    /**
     * 关闭连接
     */
    public void closeConnect() throws IOException {
        // ftpClient is created in the constructor, so this check only matters if the static field
        // is cleared elsewhere.
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
        }

    }

    /**
     * Lists every entry under pPath, without filtering by type, and turns each name into an HTTP
     * URL for the listener.
     */
    public void getPicFromFtpServer(String pPath, GetAllPicPathProgressListener listener) throws IOException {
        try {
            openConnect();
            listener.onGetAllPicProgress("连接成功",null);
        }catch (IOException e) {
            e.printStackTrace();
            listener.onGetAllPicProgress("连接失败",null);
            return;
        }
        List<String> allImgs = null;;
        try {
            allImgs = new ArrayList<String>();
            FTPFile[] files = ftpClient.listFiles(pPath);
            if (files.length == 0) {
                //文件不存在
                listener.onGetAllPicProgress("上文件不存在",null);
                this.closeConnect();
                return;
            }else{
                for (FTPFile file : files) {
                    // For pPath "/img" and name "a.jpg" this adds Image_URL + "/img/a.jpg", so
                    // pPath must start with a slash.
                    allImgs.add(Const.Image_URL+ pPath +"/"+  file.getName());
                }
            }
        }catch (IOException e) {
            listener.onGetAllPicProgress("获取所有图片路径失败", null);
            e.printStackTrace();
            this.closeConnect();
            return;
        }
        this.closeConnect();
        // The list is delivered only after the connection is closed; every failure path passes
        // null instead.
        listener.onGetAllPicProgress("获取所有图片路径成功",allImgs);
    }
}
