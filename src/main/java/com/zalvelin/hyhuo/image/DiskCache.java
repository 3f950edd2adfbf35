/*
 * Stores thumbnails as JPEG files in a "thumb" folder under the app cache dir. fileOf maps a path
 * to its file; get decodes it and put compresses into it. A hashing failure gives a null file,
 * which get treats as a miss and put as a no-op.
 */
package com.zalvelin.hyhuo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvelin.hyhuo.global.HuoyingApplication;
import com.zalvelin.hyhuo.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 缩略图磁盘缓存：文件名为视频路径的md5，放在应用缓存目录下
 */
public class DiskCache {
    private File cacheDir;

    public DiskCache() {
        // Needs HuoyingApplication.context already set, so the application's onCreate must have
        // run before the first DiskCache is built.
        cacheDir = new File(HuoyingApplication.context.getCacheDir(), "thumb");
        cacheDir.mkdirs();
    }

    public Bitmap get(String path) {
        File file = fileOf(path);
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode, so an unreadable entry also reads
        // as a miss.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void put(String path, Bitmap bitmap) {
        File file = fileOf(path);
        if (file == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100 is lossy and drops any transparency the bitmap had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            // Write errors are only logged; the caller is not told the entry is missing.
            LogUtil.log("DiskCache put失败:" + e);
        }
    }

    private File fileOf(String path) {
        try {
            // Any exception thrown while hashing the path turns into null here.
            return new File(cacheDir, Md5Util.md5(path));
        } catch (Exception e) {
            return null;
        }
    }
}
