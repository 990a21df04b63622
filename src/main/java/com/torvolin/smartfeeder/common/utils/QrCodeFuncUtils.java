/*
 * Builds and recognises QR payloads of the form project~function~data, here for sharing a baby
 * profile. getShareBabyCode writes "p47~shareBaby~" followed by FormatUtils.getNum(8).
 * isShareBabyCode accepts a string only after isP47QrCode has confirmed exactly three parts and
 * the p47 prefix.
 */
package com.torvolin.smartfeeder.common.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;

/**
 * 二维码功能码
 *
 * [project]~[functionCode]~[data]
 *
 */

public class QrCodeFuncUtils {
  public static final String PROJECT_P47 = "p47";
  public static final String DIVIDER = "~";
  /** 功能码 */
  public static final String FUNC_SHARE_BABY = "shareBaby";
  /** 指令正常应有数量 */
  public static final int QR_CODE_SEC_NUMBER = 3;

  /** 获取宝宝共享二维码内容 */
  public static String getShareBabyCode() {
    String nonce = FormatUtils.getNum(8);
    return PROJECT_P47 + DIVIDER + FUNC_SHARE_BABY + DIVIDER + nonce;
  }

  /**非p47编码不作处理*/
  private static boolean isP47QrCode(String code) {
    if (ObjectUtils.isEmpty(code)) {
      return false;
    }
    // split drops trailing empty parts. So "p47~shareBaby~" gives two parts and fails the count
    // check, while "p47~shareBaby~123" gives three.
    String[] sec = code.split(DIVIDER);
    if (ObjectUtils.isEmpty(sec)) {
      return false;
    }
    if (sec.length != QR_CODE_SEC_NUMBER) { //   对该条指令不做操作，数量不正确
      return false;
    }
    return TextUtils.equals(PROJECT_P47, sec[0]);
  }

  public static boolean isShareBabyCode(String code) {
    if (!isP47QrCode(code)) {
      return false;
    }
    // isP47QrCode already guaranteed exactly three parts, so indexes 1 and 2 exist.
    String[] sec = code.split(DIVIDER);
    String func = sec[1];
    String nonce = sec[2];
    return TextUtils.equals(FUNC_SHARE_BABY, func) && ObjectUtils.isNotEmpty(nonce);
  }
}
