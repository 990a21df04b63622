/*
 * Manages image files in a picture folder under the app's external cache directory. The crop and
 * compress targets use fixed file names and are reused, being created empty on first request. The
 * default portrait file is rewritten from a drawable on each call.
 */
package com.torvolin.smartfeeder.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;

public final class CacheFileUtils {
    public static final String FILE_NAME_COMPRESS = "compress.jpg";
    public static final String FILE_NAME_CROP = "crop.jpg";
    public static final String FILE_NAME_DEFAULT_USER_PORTRIAT = "defaultUserPortrait.jpg";
    public static final String PICTURE_PATH = File.separator + "picture";

    /**
     * Creates the folder with mkdir on first use, which does not create missing parents. The path
     * is returned whether or not creation succeeded.
     */
    public static String getPictureCache() {
        File externalCacheDir = Utils.getApp().getExternalCacheDir();
        File file = new File(externalCacheDir, PICTURE_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null when the crop file neither exists nor can be created.
     */
    public static String getPortraitCropPath() {
        File file = getSingleFile(FILE_NAME_CROP);
        if (ObjectUtils.isNotEmpty(file)) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getPortraitCompressPath() {
        File file = getSingleFile(FILE_NAME_COMPRESS);
        if (ObjectUtils.isNotEmpty(file)) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 获取单一的本地文件
     *
     * @param fileName fileName
     */
    private static File getSingleFile(String fileName) {
        // An existing file is returned as it is, keeping its old content. A missing file is
        // created empty, and if creation fails or throws IOException the result is null.
        File file = new File(getPictureCache(), fileName);
        if (!file.exists()) {
            boolean newFile = false;
            try {
                newFile = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!newFile) {
                return null;
            }
        }
        return file;
    }

    /**
     * 返回默认的用户头像文件
     */
    public static File getUserDefaultPortraitFile(@DrawableRes int drawableRes) {
        // Decodes the drawable and saves it as JPEG on each call, overwriting the previous
        // content, so the file reflects the resource last passed in.
        File file = new File(getPictureCache(), FILE_NAME_DEFAULT_USER_PORTRIAT);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Resources resources = Utils.getApp().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableRes);
        ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG);
        return file;
    }

}
