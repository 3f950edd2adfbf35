/*
 * Builds one shared set of image display options once, when the class loads, for list images
 * passed to ImageLoader.
 */
package com.zalvelin.hyhuo.global;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvelin.hyhuo.R;

/**
 * 图片加载配置：加载中、地址为空、加载失败都显示默认图
 */
public class ImageLoaderOptions {
    /**
     * With memory and disk caching on, a row shown again reuses the cached image instead of
     * fetching it again.
     */
    public static DisplayImageOptions list_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_mrbj)
            .showImageForEmptyUri(R.drawable.img_mrbj)
            .showImageOnFail(R.drawable.img_mrbj)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
