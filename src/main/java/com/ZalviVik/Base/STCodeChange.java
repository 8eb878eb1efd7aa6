package com.ZalviVik.Base;

import java.util.Date;

/**
 * A stuct used to hold information about a code change
 */
public class STCodeChange {
  /**
   * A plain data holder with public fields; Date stays null until it is set.
   */
  public String Description = "";
  public double Version = 1;
  public Date Date = null;
}
