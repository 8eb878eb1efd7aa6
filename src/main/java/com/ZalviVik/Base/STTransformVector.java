/*
 * Subclass with no members of its own, so it behaves exactly like STTransform.
 */
package com.ZalviVik.Base;

public class STTransformVector extends STTransform
  {
  }
