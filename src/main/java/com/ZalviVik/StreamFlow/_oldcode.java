/*
 * Declares an empty public class with no fields or methods.
 */
package com.ZalviVik.StreamFlow;

public class _oldcode
{
}
