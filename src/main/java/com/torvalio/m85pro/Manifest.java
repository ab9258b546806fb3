package com.torvalio.m85pro;

/** GENERATED FILE - DO NOT EDIT. @generated */
public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE=
        "com.torvalio.m85pro.permission.C2D_MESSAGE";
  }
}
