package com.sun.media.jai.codec;

/**
 * Stand-in for JAI's encoder parameters (see TIFFField).
 */
public interface ImageEncodeParam
{
}
