package com.ZalviVik.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an attribute to mark methods that allow us to extend our classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface STExtensionFunction
{
  /**
   * Each method marked with this annotation keeps it at run time, so it can be found by
   * reflection.
   */
  public String ReturnName();
  public String Parameters();
  public String Default();
}
