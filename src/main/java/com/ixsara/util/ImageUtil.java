/*
 * Supplies shared display options for Universal Image Loader, decodes local image files at a
 * reduced size, and writes bitmaps to files as JPEG.
 */
package com.ixsara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static DisplayImageOptions options;

    public static DisplayImageOptions getImageOptions() {
        // Built on first use and reused afterwards; images are cached both in memory and on disk.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return options;
    }

    /**
     * 按目标宽高缩小采样读取本地图片
     */
    public static Bitmap getLocalImage(File file, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into opts and allocates no pixels.
        opts.inJustDecodeBounds = true;
        decode(file, opts);
        opts.inSampleSize = 1;
        // Doubles the sample size while one more halving still covers both targets. For example,
        // 4000×3000 with a 1000×750 target goes 1, 2, 4 and stops at 4, which decodes to 1000×750.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return decode(file, opts);
    }

    private static Bitmap decode(File file, BitmapFactory.Options opts) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            // An unreadable or missing file yields null instead of an exception, and getLocalImage
            // then returns null as well.
            return null;
        }
    }

    /**
     * 把图片按质量压缩成 JPEG 写入文件
     */
    public static void compressImage(Bitmap bitmap, File file, int quality) {
        // A null bitmap writes nothing and leaves the file untouched.
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
