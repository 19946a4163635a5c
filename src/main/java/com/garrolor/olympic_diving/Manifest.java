package com.garrolor.olympic_diving;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated from the manifest. The name is the application id plus ".permission.C2D_MESSAGE", so
   * it changes with the id.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garrolor.olympic_diving.permission.C2D_MESSAGE";
  }
}
