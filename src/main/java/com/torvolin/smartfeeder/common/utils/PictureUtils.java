/*
 * Starts image picking, cropping and compression for screens that receive results in
 * onActivityResult. Both picker methods first ask for storage permission and show a no-permission
 * dialog if it is denied. On grant, they open the single-image selector for the given activity
 * under REQUEST_CODE_PICK_IMAGE. cropPortrait hands an existing file to a crop intent whose result
 * returns under REQUEST_CODE_CROP_IMAGE. compressImage runs Luban into the picture cache and
 * reports the output file through OnCompressCompleteListener.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.ims.MultiImageSelector;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public final class PictureUtils {
  /** 头像选择 */
  public static void choosePortraitForActivity(Activity activity) {
    // The permission request uses the application context, while the denial dialog and the
    // selector both use the passed activity.
    AndPermission.with(Utils.getApp())
        .runtime()
        .permission(Permission.Group.STORAGE)
        .onDenied(
            permissions -> DialogUtils.instance.showNoPermissionDialog(activity, ResourceUtils.getString(R.string.noSDCardPermission)))
        .onGranted(
            permissions ->
                MultiImageSelector.create()
                    .showCamera(true)
                    .single() // single mode
                    .start(activity, RequestCodeConstance.REQUEST_CODE_PICK_IMAGE))
        .start();
  }

  /** 选择单张图片，不裁剪 */
  public static void chooseSingeImageForActivity(Activity activity) {
    AndPermission.with(Utils.getApp())
        .runtime()
        .permission(Permission.Group.STORAGE)
        .onDenied(
            permissions ->
                DialogUtils.instance.showNoPermissionDialog(
                    activity, ResourceUtils.getString(R.string.noSDCardPermission)))
        .onGranted(
            permissions ->
                MultiImageSelector.create()
                    .showCamera(false)
                    .single() // single mode
                    .start(activity, RequestCodeConstance.REQUEST_CODE_PICK_IMAGE))
        .start();
  }

  /**
   * 裁剪图片
   *
   * @param path 源图片路径
   */
  public static void cropPortrait(String path, Activity activity) {
    // A null or empty path ends the call without starting anything.
    if (ObjectUtils.isEmpty(path)) {
      return;
    }
    File file = new File(path);
    // A missing file is also ignored, so in both cases the caller receives no crop result.
    if (file.exists()) {
      // The value 800 is passed to IntentUtils unchanged.
      Intent intent = IntentUtils.getCropImageIntent(UriUtils.file2Uri(file), 800);
      // An empty intent from IntentUtils means no crop screen is launched.
      if (ObjectUtils.isNotEmpty(intent)) {
        ActivityUtils.startActivityForResult(activity, intent, RequestCodeConstance.REQUEST_CODE_CROP_IMAGE);
      }
    }
  }

  public static void compressImage(Context context, String path, final OnCompressCompleteListener listener) {
    // The result comes back through the listener callbacks rather than as a return value.
    Luban.with(context)
            .load(path)
            .ignoreBy(70)
            .setTargetDir(CacheFileUtils.getPictureCache())
            .setCompressListener(new OnCompressListener() {
              @Override
              public void onStart() {

              }

              @Override
              public void onSuccess(File file) {
                // A null listener is allowed; the compressed file is then simply dropped.
                if (ObjectUtils.isNotEmpty(listener)) {
                  listener.onSuccess(file);
                }
              }

              @Override
              public void onError(Throwable e) {

              }
            }).launch();
  }

  /**
   * Callback for compressImage; it receives only the successful output file.
   */
  public interface OnCompressCompleteListener {
    void onSuccess(File file);
  }
}
