package com.torvolin.smartfeeder.common.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.torvolin.smartfeeder.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Random;

/**
 * Conversions between stored and shown values: device MAC and SN, gender, numbers and durations.
 */
public final class FormatUtils {
    /** Gender values kept on the server (ExtraInfosBean.gender). */
    public static final String GENDER_MAN = "1";
    public static final String GENDER_WOMAN = "2";

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    private FormatUtils() {
    }

    /**
     * Device MAC "AA:BB:CC:DD:EE:FF" to the SN the server keeps: "AABBCCDDEEFF" (upper case).
     */
    public static String formatMac(String mac) {
        if (mac == null) {
            return "";
        }
        return mac.replace(":", "").toUpperCase(Locale.US);
    }

    /**
     * SN "AABBCCDDEEFF" back to the MAC "AA:BB:CC:DD:EE:FF". Text of another length is returned
     * unchanged (upper case), so it fails BluetoothAdapter.checkBluetoothAddress.
     */
    public static String formatSnToMac(String sn) {
        if (sn == null) {
            return "";
        }
        String hex = sn.replace(":", "").toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return hex;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }

    /**
     * Shown gender text (R.string.genderMan / genderWoman) to the stored value; other text gives null.
     */
    public static String toGender(String text) {
        if (TextUtils.equals(text, ResourceUtils.getString(R.string.genderMan))) {
            return GENDER_MAN;
        } else if (TextUtils.equals(text, ResourceUtils.getString(R.string.genderWoman))) {
            return GENDER_WOMAN;
        }
        return null;
    }

    /**
     * Stored gender value to its shown text; unknown or empty gives "".
     */
    public static String fromGender(String gender) {
        if (TextUtils.equals(gender, GENDER_MAN)) {
            return ResourceUtils.getString(R.string.genderMan);
        } else if (TextUtils.equals(gender, GENDER_WOMAN)) {
            return ResourceUtils.getString(R.string.genderWoman);
        }
        return "";
    }

    /**
     * The value itself, or "--" when it is empty.
     */
    public static String getDefaultValue(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    /**
     * Seconds as hours and minutes, e.g. 5400 gives "1" + unit_hour + unit_minute_f(30); under an
     * hour only the minutes are shown; 0 (no interval) gives "".
     */
    public static String getHourAndMinute(int seconds) {
        if (seconds == 0) {
            return "";
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(ResourceUtils.getString(R.string.unit_hour));
            if (minutes == 0) {
                return builder.toString();
            }
        }
        builder.append(StringUtils.getString(R.string.unit_minute_f, minutes));
        return builder.toString();
    }

    /**
     * A string of count random decimal digits.
     */
    public static String getNum(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * The number in text rounded half up to the given decimals. Throws NumberFormatException on
     * text that is not a number (callers catch it).
     */
    public static float getPointerFloat(String text, int pointer) {
        return new BigDecimal(text.trim()).setScale(pointer, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * The value rounded half up to the given decimals.
     */
    public static float getPointerFloat(float value, int pointer) {
        return new BigDecimal(Float.toString(value)).setScale(pointer, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * The number in text rounded half up to at most the given decimals, without trailing zeros
     * ("3.50" gives "3.5"). Text that is not a number is returned trimmed.
     */
    public static String getPointerFloatString(String text, int pointer) {
        try {
            BigDecimal value = new BigDecimal(text.trim()).setScale(pointer, RoundingMode.HALF_UP);
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return text.trim();
        }
    }

    /**
     * A string of length random letters and digits.
     */
    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
