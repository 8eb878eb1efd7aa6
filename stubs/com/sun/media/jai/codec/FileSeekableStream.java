/*
 * Reads single bytes only, while JAI's class can also seek.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for JAI's file stream (see TIFFField).
 */
public class FileSeekableStream extends SeekableStream
{
	private final File TheFile;
	private final RandomAccessFile TheRandomFile;

	public FileSeekableStream(File NewFile) throws IOException
	{
		TheFile = NewFile;
		TheRandomFile = new RandomAccessFile(NewFile, "r");
	}

	public FileSeekableStream(String Path) throws IOException
	{
		this(new File(Path));
	}

	File GetFile() { return TheFile; }

	public int read() throws IOException { return TheRandomFile.read(); }

	public void close() throws IOException { TheRandomFile.close(); }
}
