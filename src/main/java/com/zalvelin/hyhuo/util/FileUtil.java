/*
 * Handles files under the external storage root. The constructor makes sure the aHYshipin folder
 * exists there, dirExists and openDir take paths relative to that root, and fileExists takes a
 * full path. deleteRecursively removes a tree depth first, and static helpers format byte counts
 * and extract video thumbnails.
 */
package com.zalvelin.hyhuo.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
    private int bufferSize = 1024 * 4;

    /**
     * The trailing slash lets relative names be appended directly.
     */
    private String rootPath = Environment.getExternalStorageDirectory() + "/";

    public FileUtil() {
        openDir("aHYshipin");
    }

    public String getAppDir() {
        return rootPath + "aHYshipin" + "/";
    }

    public File openDir(String path) {
        File file = new File(rootPath + path);
        // mkdir creates only the last path level, and the File is returned whether or not creation
        // succeeded.
        if (!this.dirExists(path)) {
            file.mkdir();
        }
        return file;
    }

    public boolean dirExists(String path) {
        File file = new File(rootPath + path);
        return file.exists();
    }

    public boolean fileExists(String path) {
        // Null, empty and one-character paths count as missing without touching the file system.
        if (path == null || "".equals(path) || path.length() < 2) {
            return false;
        } else {
            File file = new File(path);
            return file.exists();
        }
    }


    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory. The
     * method returns 成功 whenever the node existed, whatever the individual deletes return, and
     * 文件不存在！ when it did not.
     */
    public String deleteRecursively(File node) {
        String result = "成功";
        if (node.exists()) {
            if (node.isFile()) {
                node.delete();
            } else if (node.isDirectory()) {
                File[] file = node.listFiles();
                for (int i = 0; i < file.length; i++) {
                    deleteRecursively(file[i]);
                }
            }
            // For a plain file this second delete does nothing. For a directory it runs after its
            // contents are gone.
            node.delete();
        } else {
            result = "文件不存在！";
        }
        return result;
    }

    /**
     * Picks the unit by 1024 steps. "#.00" always prints two decimals, so 1536 gives "1.50K" and 5
     * gives "5.00B".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static boolean isWithinRange(long size) {
        // True for any size not below minus 2^30, so every non-negative size passes.
        return size >= -1073741824;
    }

    public static String formatFileSize(String filePath) {
        DecimalFormat df = new DecimalFormat();
        String strFileSize = "0B";
        File file = new File(filePath);
        long fileS = file.length();
        // A length of 0, which is also what File.length reports for a missing file, keeps "0B".
        // The default DecimalFormat keeps up to three fraction digits, so 1536 bytes print "1.5K".
        if (fileS != 0) {
            if (fileS < 1024) {
                strFileSize = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                strFileSize = df.format((double) fileS / 1024) + "K";
            } else if (fileS < 1073741824) {
                strFileSize = df.format((double) fileS / 1048576) + "M";
            } else {
                strFileSize = df.format((double) fileS / 1073741824) + "G";
            }
        }
        return strFileSize;
    }

    /**
     * Takes a frame of the given kind from ThumbnailUtils, then passes it through extractThumbnail
     * at its own width and height, recycling the input. The result is null when no frame is
     * decoded.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        LogUtil.log("videoPath =" + videoPath);
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            LogUtil.log("LocalDemoAdapter****************w" + w);
            LogUtil.log("LocalDemoAdapter*************h" + h);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

}
