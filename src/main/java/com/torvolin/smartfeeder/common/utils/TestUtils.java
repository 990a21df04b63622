/*
 * Opens the single-line input screen, prefilled with the current server host, so it can be
 * changed. Both overloads send the same extras and use request code REQUEST_CODE_SINGLE_INPUT.
 * They differ only in whether the activity or the fragment receives the entered address in
 * onActivityResult.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;

public class TestUtils {
  /**
   *
   * @param activity 当前界面
   */
  public static void gotoSetServerAddress(Activity activity) {
    Intent intent = new Intent(activity, SingleInputActivity.class);
    // The current value of Api.API_HOST is the starting text the user edits.
    intent.putExtra("extra_single_input_cur_text", Api.API_HOST);
    // Title and hint strings are read from resources on each call.
    intent.putExtra("title", ResourceUtils.getString(R.string.modify_server_address));
    intent.putExtra("hint", ResourceUtils.getString(R.string.modify_server_address_hint));
    intent.putExtra("extra_input_type", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    activity.startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT);
  }

  /**
   *
   * @param fragment 当前fragment
   */
  public static void gotoSetServerAddress(Fragment fragment) {
    // The application context is enough to build this intent, because it only names the target
    // class; the fragment then starts it.
    Intent intent = new Intent(Utils.getApp(), SingleInputActivity.class);
    intent.putExtra("extra_single_input_cur_text", Api.API_HOST);
    intent.putExtra("title", ResourceUtils.getString(R.string.modify_server_address));
    intent.putExtra("hint", ResourceUtils.getString(R.string.modify_server_address_hint));
    intent.putExtra("extra_input_type", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    fragment.startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT);
  }
}
