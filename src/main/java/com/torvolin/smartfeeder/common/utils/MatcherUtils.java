package com.torvolin.smartfeeder.common.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls numbers out of free text.
 */
public final class MatcherUtils {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private MatcherUtils() {
    }

    /**
     * Every run of digits in the text, in order, e.g. "39周2天" gives [39, 2]. Empty or null text
     * gives an empty list.
     */
    public static ArrayList<Long> getNumbersInString(String text) {
        ArrayList<Long> numbers = new ArrayList<>();
        if (text == null) {
            return numbers;
        }
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            try {
                numbers.add(Long.parseLong(matcher.group()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return numbers;
    }
}
