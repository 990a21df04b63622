/*
 * Opens the scanner screen QRActivity with one shared scan configuration. The two startScan
 * overloads differ only in who receives the result. The fragment variant delivers it to the
 * fragment's onActivityResult and the activity variant to the activity, both under
 * REQUEST_CODE_QR_SCAN.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.bertsir.zbar.QrConfig;

import com.blankj.utilcode.util.Utils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.QRActivity;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;

public class QrCodeUtils {
  /**
   * from fragment
   */
  public static void startScan(Fragment fragment) {
    Intent intent = new Intent();
    intent.setClass(Utils.getApp(), QRActivity.class);
    // A new QrConfig is built on each call and sent as an intent extra under "extra_this_config".
    intent.putExtra("extra_this_config", getQrConfig());
    fragment.startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_QR_SCAN);
  }

  /**
   * from activity
   */
  public static void startScan(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(Utils.getApp(), QRActivity.class);
    intent.putExtra("extra_this_config", getQrConfig());
    activity.startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_QR_SCAN);
  }

  /**
   * 获取配置文件
   */
  private static QrConfig getQrConfig() {
    // Shows the torch and album buttons and tints the corners and scan line with the primary
    // color. It also plays a sound, limits recognition to the center, and hides the zoom control
    // while keeping auto zoom. The numeric type and format values go to the library as given.
    return new QrConfig.Builder()
        .setShowLight(true)
        .setShowAlbum(true)
        .setCornerColor(ResourceUtils.getColor(R.color.colorPrimary))
        .setLineColor(ResourceUtils.getColor(R.color.colorPrimary))
        .setLineSpeed(3000)
        .setScanType(3)
        .setScanViewType(1)
        .setCustombarcodeformat(25)
        .setPlaySound(true)
        .setIsOnlyCenter(true)
        .setShowZoom(false)
        .setAutoZoom(true)
        .create();
  }
}
