package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for JAI's TIFF directory (see TIFFField): the tags of one image of a TIFF file, read
 * with the jai-imageio TIFF reader.
 */
public class TIFFDirectory
{
	private final List<TIFFField> Fields = new ArrayList<TIFFField>();

	public TIFFDirectory(SeekableStream TheStream, int Directory) throws IOException
	{
		// Reopens the stream's file by path, whereas JAI reads from the stream itself.
		try (ImageInputStream Input = ImageIO.createImageInputStream(TheStream.GetFile())) {
			// jai-imageio's own reader: metadata from the JDK's TIFF reader, which ImageIO may list
			// first, comes through its standard tree only, without the extra (e.g. GeoTIFF) tags
			ImageReader TheReader = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi().createReaderInstance();
			try {
				TheReader.setInput(Input);
				com.sun.media.imageio.plugins.tiff.TIFFDirectory TheDirectory =
						com.sun.media.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(TheReader.getImageMetadata(Directory));
				for (com.sun.media.imageio.plugins.tiff.TIFFField Field : TheDirectory.getTIFFFields())
					Fields.add(new TIFFField(Field.getTagNumber(), Field.getType(), Field.getCount(), Field.getData()));
			}
			catch (javax.imageio.metadata.IIOInvalidTreeException e) {
				throw new IOException(e);
			}
			finally {
				TheReader.dispose();
			}
		}
	}

	public int getNumEntries() { return Fields.size(); }

	public TIFFField[] getFields() { return Fields.toArray(new TIFFField[0]); }

	/**
	 * Null when the tag is not there
	 */
	public TIFFField getField(int Tag)
	{
		for (TIFFField Field : Fields) if (Field.getTag() == Tag) return Field;
		return null;
	}

	public boolean isTagPresent(int Tag) { return getField(Tag) != null; }

	public long getFieldAsLong(int Tag) { return getField(Tag).getAsLong(0); }

	public double getFieldAsDouble(int Tag) { return getField(Tag).getAsDouble(0); }
}
