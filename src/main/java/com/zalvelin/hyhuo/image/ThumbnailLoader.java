package com.zalvelin.hyhuo.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvelin.hyhuo.R;

public class ThumbnailLoader {
    private MemoryCache memoryCache = new MemoryCache();
    private DiskCache diskCache = new DiskCache();
    private AsyncImageLoader asyncLoader = new AsyncImageLoader();
    private Bitmap bitmap = null;

    /**
     * A path counts as missing only when the disk cache has no bitmap for it; the memory cache is
     * not checked.
     */
    public boolean isMissing(String path) {
        return diskCache.get(path) == null;
    }

    public void display(ImageView imageView, String path) {
        // With no view, only the disk cache is checked, and a miss starts a load that just fills
        // the caches.
        if (imageView == null) {
            bitmap = diskCache.get(path);
            if (bitmap == null) {
                asyncLoader.load(imageView, path);
            }
        } else {
            // The placeholder stays up until a cached or loaded bitmap replaces it. The tag names
            // the path the view now shows, so a pending load for an earlier path is dropped.
            imageView.setImageResource(R.drawable.img_mrbj);
            imageView.setTag(path);
            bitmap = memoryCache.get(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = diskCache.get(path);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // Disk hits are copied into memory so the next display skips the disk.
                    memoryCache.put(path, bitmap);
                } else {
                    asyncLoader.load(imageView, path);
                }
            }
        }
    }
}
