package com.sun.media.jai.codec;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for JAI's seekable input stream (see TIFFField): here only the file it reads.
 */
public abstract class SeekableStream extends InputStream
{
	/**
	 * JAI's stream has no GetFile; it seeks instead.
	 */
	abstract File GetFile();
}
