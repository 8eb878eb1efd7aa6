/*
 * Subclass with no members of its own; all its behaviour comes from STTransform.
 */
package com.ZalviVik.Base;

public class STTransformPoint extends STTransform
  {
  }
