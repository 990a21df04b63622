/*
 * Device-level helpers: a stable device id and nonce, Bluetooth prerequisite checks, bringing the
 * app to the front, and showing the keyboard. checkBle() returns one of four status codes from a
 * fixed order of checks. checkBle(callback) turns that code into a permission request or an
 * explanatory dialog, then reports success or fail(code). getNonceId builds on getDeviceId and
 * strips the "A" prefix that getDeviceId adds.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.ficat.easyble.BleManager;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.UUID;

public class SystemUtil {
  private static final String TAG = "SystemUtil";

  /**
   * 获取设备id
   */
  public static String getDeviceId() {
    String id = DeviceUtils.getAndroidID();
    String deviceId;
    // With an Android ID, the result is "A" plus that id in lower case, so "ABC123" becomes
    // "Aabc123".
    if (id != null) {
      deviceId = "A" + id.toLowerCase();
    } else {
      // Without an Android ID, a random UUID is generated once and stored under key_device_id, so
      // later calls return the same value.
      deviceId = MySPUtils.getString(MySPUtils.NAME_SYSTEM, "key_device_id", "");
      if (ObjectUtils.isEmpty(deviceId)) {
        deviceId = UUID.randomUUID().toString().toLowerCase();
        MySPUtils.putString(MySPUtils.NAME_SYSTEM, "key_device_id", deviceId);
      }
      deviceId = "A" + deviceId;
    }
    Log.v(TAG, "getDeviceId  " + deviceId);
    return deviceId;
  }

  /**
   * limit 64
   */
  public static String getNonceId() {
    // Every other letter is lower-cased, so the first "A" is always the added prefix, and removing
    // it yields the raw id.
    String deviceId = getDeviceId().replaceFirst("A", "");
    // The raw id is padded or trimmed to NONCE_LENGTH. With a length of 40, a 36-character UUID
    // gets 4 random characters appended, while a longer id is cut to its first 40.
    int diff = HttpConstance.NONCE_LENGTH - deviceId.length();
    if (diff > 0) {
      String nonce = FormatUtils.getRandomString(diff);
      return deviceId + nonce;
    } else if (diff == 0) {
      return deviceId;
    } else {
      return deviceId.substring(0, HttpConstance.NONCE_LENGTH);
    }
  }

  // 获取是否开启Gps
  public static boolean isLocationOpen() {
    LocationManager locationManager
        = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return false;
    }
    // Only the GPS provider is checked; network location being on does not count.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public static boolean isBlueToothOpen() {
    return BleManager.isBluetoothOn();
  }

  /**
   * Result codes of checkBle(); OK means every check passed.
   */
  public static final int ERROR_BLUE_DISABLE = 1;
  public static final int ERROR_LOCATION_DENIED = 2;
  public static final int ERROR_LOCATION_SERVICE_CLOSED = 3;
  public static final int OK = 4;

  /**
   * Checks run in order: location permission, then Bluetooth power, then the location service on
   * API 24–25 only. The first failure is returned.
   */
  public static int checkBle() {
    if (!AndPermission.hasPermissions(Utils.getApp(), Permission.Group.LOCATION)) {
      return ERROR_LOCATION_DENIED;
    }
    if (!isBlueToothOpen()) {
      return ERROR_BLUE_DISABLE;
    }
    // On other API levels, a closed location service does not affect the result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      if (!isLocationOpen()) {
        return ERROR_LOCATION_SERVICE_CLOSED;
      }
    }
    return OK;
  }

  public static void checkBle(LocationBlueToothCallback callback) {
    int code = checkBle();
    if (code == OK) {
      callback.success();
    } else {
      if (code == ERROR_LOCATION_DENIED) {
        // A missing permission is requested at runtime. On grant, the checks rerun, so a Bluetooth
        // or location-service problem can still be reported.
        AndPermission.with(Utils.getApp())
            .runtime()
            .permission(Permission.Group.LOCATION)
            .onGranted(
                permissions -> {
                  int code2 = checkBle();
                  if (code2 == OK) {
                    callback.success();
                  } else {
                    bluetoothError(code2, callback);
                  }
                })
            .onDenied(
                permissions -> {
                  DialogUtils.instance.showNoPermissionDialog(
                      ActivityUtils.getTopActivity(),
                      ResourceUtils.getString(R.string.location_bluetooth_permission_title),
                      ResourceUtils.getString(R.string.please_open_location_permission));
                  // The code reported here is the original ERROR_LOCATION_DENIED, captured before
                  // the request.
                  callback.fail(code);
                })
            .start();
      } else {
        bluetoothError(code, callback);
      }
    }
  }

  /**
   * Any code other than ERROR_BLUE_DISABLE gets the location-service dialog. In both branches,
   * fail is called after the dialog is shown.
   */
  private static void bluetoothError(int code, LocationBlueToothCallback callback) {
    if (code == ERROR_BLUE_DISABLE) {
      DialogUtils.instance.showTipsDialog(
          ActivityUtils.getTopActivity(),
          ResourceUtils.getString(R.string.bluetooth_not_open_title),
          ResourceUtils.getString(R.string.please_open_bluetooth_service));
      callback.fail(code);
    } else {
      DialogUtils.instance.showTipsDialog(
          ActivityUtils.getTopActivity(),
          ResourceUtils.getString(R.string.location_not_open_title),
          ResourceUtils.getString(R.string.please_open_location));
      callback.fail(code);
    }
  }

  /**
   * Each checkBle(callback) run calls at most one of these two methods.
   */
  public interface LocationBlueToothCallback {
    void success();

    void fail(int code);
  }

  /**
   * 返回APP到前台，而不是onResume
   */
  public static void backAppToFront() {
    // Moves the current top activity's task forward. It returns without effect when there is no
    // activity manager or no tracked top activity.
    ActivityManager activityManager =
        (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
    if (ObjectUtils.isEmpty(activityManager)) {
      return;
    }
    Activity activity = ActivityUtils.getTopActivity();
    if (ObjectUtils.isEmpty(activity)) {
      return;
    }
    activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
  }

  public static void showSoftInputFromWindow(Activity activity, EditText editText) {
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();
    // Focus is taken first, so the always-visible soft input mode has a focused EditText for the
    // keyboard.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }
}
