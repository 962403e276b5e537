/*
 * Exposes a single permission name string as a constant through the nested permission class.
 */
package com.rentavio.tusalon;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.parse.starter.permission.C2D_MESSAGE";
  }

}
