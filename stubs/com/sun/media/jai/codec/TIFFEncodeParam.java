/*
 * Holds compression, extra tags and extra images, by default no compression and neither kind of
 * extra.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

/**
 * Stand-in for JAI's TIFF encoder parameters (see TIFFField): the compression, extra tags and
 * extra images that follow the main one.
 */
public class TIFFEncodeParam implements ImageEncodeParam
{
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_GROUP3_1D = 2;
	public static final int COMPRESSION_GROUP3_2D = 3;
	public static final int COMPRESSION_GROUP4 = 4;
	public static final int COMPRESSION_LZW = 5;
	public static final int COMPRESSION_JPEG_BROKEN = 6;
	public static final int COMPRESSION_JPEG_TTN2 = 7;
	public static final int COMPRESSION_PACKBITS = 32773;
	public static final int COMPRESSION_DEFLATE = 32946;

	int Compression = COMPRESSION_NONE;
	TIFFField[] ExtraFields = null;
	Iterator ExtraImages = null;

	public void setCompression(int New) { Compression = New; }

	public int getCompression() { return Compression; }

	public void setExtraFields(TIFFField[] New) { ExtraFields = New; }

	public TIFFField[] getExtraFields() { return ExtraFields; }

	public void setExtraImages(Iterator New) { ExtraImages = New; }
}
