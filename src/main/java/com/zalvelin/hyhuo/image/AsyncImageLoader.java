package com.zalvelin.hyhuo.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalvelin.hyhuo.util.FileUtil;

/**
 * Decodes video thumbnails off the UI thread. Its caches are separate instances from the ones in
 * ThumbnailLoader.
 */
public class AsyncImageLoader {
    private DiskCache fileStorage = new DiskCache();
    private MemoryCache memoryCache = new MemoryCache();

    public void load(ImageView imageView, String path){
        if (imageView != null) {
            // Tagging the view with its latest path, before the decode starts, lets showBitmap
            // drop results for a path the view no longer shows.
            imageView.setTag(path);
        }
        // Argument order matters: decodeThumbnail reads the view at index 0 and the path at index
        // 1.
        new ThumbnailTask().execute(imageView, path);
    }

    private class ThumbnailTask extends AsyncTask {
        private ImageView imageView;
        private String path;

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeThumbnail(params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap decodeThumbnail(Object... params) {
            imageView = (ImageView) params[0];
            path = (String) params[1];
            return FileUtil.getVideoThumbnail(path, 0, 0, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void showBitmap(Bitmap bitmap) {
            // A null thumbnail is neither shown nor cached, so the next display tries again.
            if (bitmap != null) {
                // With no view, the result is only cached.
                if (imageView == null) {
                    fileStorage.put(path, bitmap);
                    memoryCache.put(path, bitmap);
                } else {
                    // only show the result if the view still waits for this path
                    String tag = (String) imageView.getTag();
                    if (path.equals(tag)) {
                        imageView.setImageBitmap(bitmap);
                        // Caching also depends on the tag match, so a result for a reused view is
                        // dropped entirely.
                        fileStorage.put(path, bitmap);
                        memoryCache.put(path, bitmap);
                    }
                }
            }
        }
    }
}
