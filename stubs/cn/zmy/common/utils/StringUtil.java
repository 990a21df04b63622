package cn.zmy.common.utils;

/**
 * Stand-in for cn.zmy.common's StringUtil: the length of a text, 0 for null.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
