/*
 * Holds the default FTP connection settings, the HTTP base URL for served files and the status
 * message texts. FtpUtils copies the host, port, user and password into its fields and puts
 * Image_URL in front of each listed file path. FtpUtils sends its listeners matching literal
 * strings rather than these constants, so editing a message here does not change what they
 * receive.
 */
package com.example.myapplication.ftp;

import com.example.myapplication.utils.ConstantUtils;

public class Const {

        // FTP
        public static final String FTP_HOST_DEFAULT = ConstantUtils.host("203.0.113.10");
        /**
         * openConnect connects to this port together with FTP_HOST_DEFAULT.
         */
        public static final int FTP_HOST_PORT = 1026;
        public static final String FTP_USER_DEFAULT = "ftpadmin";
        public static final String FTP_PASSWORD_DEFAULT = "<FTP_PASSWORD>";

        // 定义外围服务器文件根目录
        public static final String Image_URL = "http://" + ConstantUtils.host("192.168.251.152") + "/file";

        // 状态类型
        public static final String FTP_CONNECT_SUCCESSS = "连接成功";
        public static final String FTP_CONNECT_FAIL = "连接失败";
        public static final String FTP_DISCONNECT_SUCCESS = "断开连接";
        /**
         * Matches the text sent when listFiles returns an empty array for the requested path.
         */
        public static final String FTP_FILE_NOTEXISTS = "上文件不存在";

        public static final String FTP_UPLOAD_SUCCESS = "文件上传成功";
        public static final String FTP_UPLOAD_FAIL = "文件上传失败";
        public static final String FTP_UPLOAD_LOADING = "文件正在上传";

        public static final String FTP_DOWN_LOADING = "文件正在下载";
        public static final String FTP_DOWN_SUCCESS = "文件下载成功";
        public static final String FTP_DOWN_FAIL = "文件下载失败";

        public static final String FTP_DELETEFILE_SUCCESS = "文件删除成功";
        public static final String FTP_DELETEFILE_FAIL = "文件删除失败";
        public static final String FTP_GETALLPICPATH_SUCCESS = "获取所有图片路径成功";
        public static final String FTP_GETALLPICPATH_FAIL = "获取所有图片路径失败";

    }
