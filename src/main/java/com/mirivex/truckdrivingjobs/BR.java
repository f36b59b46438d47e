/*
 * Integer ids of the data-binding variables, mapped back to their names by DataBinderMapperImpl.
 */
package com.mirivex.truckdrivingjobs;

public class BR {
  public static final int _all = 0;

  public static final int company = 1;

  public static final int handlers = 2;

  public static final int job = 3;
}
