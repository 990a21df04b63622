/*
 * Accepts a phone string only if the whole of it matches one of three digit patterns; null or
 * empty input is rejected.
 */
package com.torvolin.smartfeeder.usermanagement.helper;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PhoneNumberValidateHelper {

    public static boolean isValid(String phone) {
        if (TextUtils.isEmpty(phone)) return false;

        //港澳的手机号码有8位，而大陆的有11位，需要另外增加规则
        Pattern patternHK = Pattern.compile("00852\\d{8}");//香港
        // matches() must cover the entire string, so "00852" plus eight digits (13 characters)
        // passes, while a leading "+" or any space fails.
        if (patternHK.matcher(phone).matches()) return true;
        Pattern patternMC = Pattern.compile("00853\\d{8}");//澳门
        if (patternMC.matcher(phone).matches()) return true;
        // Any eleven digits pass, with no check on the leading digits.
        Pattern patternChina = Pattern.compile("\\d{11}");//大陆
        return patternChina.matcher(phone).matches();
    }
}
