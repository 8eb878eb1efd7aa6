package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Stand-in for JAI's image encoder (see TIFFField).
 */
public interface ImageEncoder
{
	/**
	 * Only encode(RenderedImage) is here; JAI's encoder also has getParam, setParam and
	 * getOutputStream.
	 */
	void encode(RenderedImage TheImage) throws IOException;
}
