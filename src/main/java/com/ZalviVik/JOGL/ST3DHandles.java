/*
 * Implemented by objects that render their handles into an STView3D at a given handle size.
 */
package com.ZalviVik.JOGL;

public interface ST3DHandles
{
    public int Render3DHandles(STView3D TheView, int HandleSize);
}
