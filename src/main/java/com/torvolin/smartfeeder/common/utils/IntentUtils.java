package com.torvolin.smartfeeder.common.utils;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Intents to other apps.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * A square crop of the image at uri, size x size pixels, written as JPEG to
     * CacheFileUtils.getPortraitCropPath(). Null when no crop path exists or no app can crop.
     */
    public static Intent getCropImageIntent(Uri uri, int size) {
        String cropPath = CacheFileUtils.getPortraitCropPath();
        if (uri == null || cropPath == null) {
            return null;
        }
        Uri output = UriUtils.file2Uri(new File(cropPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The grants cover the data uri and, through the clip, the output uri.
        ClipData clip = ClipData.newRawUri("output", output);
        clip.addItem(new ClipData.Item(uri));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
