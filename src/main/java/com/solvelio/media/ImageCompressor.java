/*
 * Re-encodes images as JPEG into one fixed file in the external cache. It returns null when the
 * image cannot be decoded or the file cannot be opened. compressFile decodes a file at full size
 * and hands the bitmap to saveBitmapToCache.
 */
package com.solvelio.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    /**
     * Quality is the JPEG quality from 0 to 100. Each call overwrites the same compress.jpg, so a
     * returned File must be used or copied before the next call.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap, int quality) {
        if (bitmap == null) { // 图片无法解码
            return null;
        }
        String outFile = context.getExternalCacheDir() + "/compress.jpg";
        FileOutputStream fos = null;
        Log.e("ImageCompress", "保存图片之前");
        try {
            fos = new FileOutputStream(outFile);
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ImageCompress", "保存图片出错 fos.close();");
            }
            // The file is returned even when close failed.
            return new File(outFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("ImageCompress", "ImageCompress FileNotFoundException");
        }
        return null;
    }

    public static File compressFile(Context context, File file, int quality) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // decode压缩，不会进行内存分配但是却会返回一个图片的宽和高
        BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);

        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        newOpts.inJustDecodeBounds = false;
        newOpts.inDither = false;
        newOpts.inPreferredConfig = null;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;

        // No sample size is set, so the decode is at full resolution; a null bitmap flows on and
        // becomes a null return.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);

        return saveBitmapToCache(context, bitmap, quality);
    }

}
