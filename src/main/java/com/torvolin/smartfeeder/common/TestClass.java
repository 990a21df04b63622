/*
 * Prints the default time zone's raw UTC offset, converted from milliseconds to seconds.
 */
package com.torvolin.smartfeeder.common;

import java.util.TimeZone;

public class TestClass {

  public static void main(String[] args) {
    //秒
    int offset = TimeZone.getDefault().getRawOffset();
    System.out.println((offset / 1000) + "  o");
  }
}
