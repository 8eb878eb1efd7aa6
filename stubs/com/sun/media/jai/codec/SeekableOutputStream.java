package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for JAI's output stream over a random access file (see TIFFField).
 */
public class SeekableOutputStream extends OutputStream
{
	final RandomAccessFile TheFile;

	/**
	 * JAI's stream also offers seek and getFilePointer.
	 */
	public SeekableOutputStream(RandomAccessFile NewFile) { TheFile = NewFile; }

	public void write(int Value) throws IOException { TheFile.write(Value); }

	public void write(byte[] Bytes, int Offset, int Length) throws IOException { TheFile.write(Bytes, Offset, Length); }

	public void close() throws IOException { TheFile.close(); }
}
