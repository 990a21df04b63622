/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.torvolin.smartfeeder;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torvolin.smartfeeder.permission.JPUSH_MESSAGE";
  }
}
