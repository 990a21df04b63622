/*
 * An empty class with only a public no-argument constructor.
 */
package com.torvolin.smartfeeder;

public class DataBindingInfo {

  public DataBindingInfo() {
  }
}
