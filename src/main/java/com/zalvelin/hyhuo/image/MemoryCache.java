/*
 * Holds decoded bitmaps in an in-memory LRU cache keyed by path. Size is counted in bytes and
 * capped at an eighth of the heap limit, and the least recently used entries are evicted once that
 * is exceeded.
 */
package com.zalvelin.hyhuo.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
    private LruCache<String, Bitmap> lruCache;

    public MemoryCache() {
        // The budget is in bytes to match sizeOf, so a 256 MB heap limit allows 32 MB of bitmaps.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Row bytes times height gives the pixel memory of one bitmap.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String path){
        return lruCache.get(path);
    }

    public void put(String path, Bitmap bitmap){
        lruCache.put(path,bitmap);
    }
}
