package com.ixsara.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtil {

    private static DisplayImageOptions options;

    public static DisplayImageOptions getImageOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return options;
    }
}
