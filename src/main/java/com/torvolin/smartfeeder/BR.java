/*
 * Holds the single data-binding id constant `_all`, fixed at zero.
 */
package com.torvolin.smartfeeder;

public class BR {
  public static final int _all = 0;
}
