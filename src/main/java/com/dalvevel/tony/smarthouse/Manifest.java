/*
 * Exposes one custom permission name as a string constant for code use.
 */
package com.dalvevel.tony.smarthouse;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.dalvevel.zg.anba.permission.MIPUSH_RECEIVE";
  }
}
