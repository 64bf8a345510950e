/*
 * Holds one custom permission name constant, prefixed with the app's package name.
 */
package com.talrozo.foodSafety;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.talrozo.foodSafety.permission.JPUSH_MESSAGE";
  }
}
