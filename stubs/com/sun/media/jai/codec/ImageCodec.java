/*
 * Builds a TIFF encoder that writes through jai-imageio's TIFF writer. It maps the compression
 * code to a writer name and adds the extra tags to the default image metadata.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFTag;

/**
 * Stand-in for JAI's codec factory (see TIFFField): a TIFF encoder that writes with the
 * jai-imageio TIFF writer, adding the extra tags of the TIFFEncodeParam.
 */
public class ImageCodec
{
	public static ImageEncoder createImageEncoder(String Name, final OutputStream TheStream, final ImageEncodeParam TheParam)
	{
		// JAI's factory also makes BMP, PNG, JPEG and PNM encoders, but here any name other than
		// tiff throws IllegalArgumentException.
		if (!Name.equalsIgnoreCase("tiff")) throw new IllegalArgumentException("Sorry, only TIFF encoding is available");
		return new ImageEncoder() {
			public void encode(RenderedImage TheImage) throws IOException
			{
				TIFFEncodeParam Param = TheParam instanceof TIFFEncodeParam ? (TIFFEncodeParam)TheParam : new TIFFEncodeParam();
				// jai-imageio's own writer: the JDK's TIFF writer, which ImageIO may list first, takes
				// the metadata below as foreign and drops the extra (e.g. GeoTIFF) tags
				ImageWriter TheWriter = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi().createWriterInstance();
				ImageOutputStream Output = TheStream instanceof SeekableOutputStream
						? new FileImageOutputStream(((SeekableOutputStream)TheStream).TheFile) : ImageIO.createImageOutputStream(TheStream);
				try {
					TheWriter.setOutput(Output);
					ImageWriteParam WriteParam = TheWriter.getDefaultWriteParam();
					String CompressionName = CompressionName(Param.Compression);
					if (CompressionName != null) {
						WriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
						WriteParam.setCompressionType(CompressionName);
					}
					TheWriter.prepareWriteSequence(null);
					TheWriter.writeToSequence(new IIOImage(TheImage, null, Metadata(TheWriter, TheImage, WriteParam, Param.ExtraFields)), WriteParam);
					if (Param.ExtraImages != null) {
						for (Iterator Images = Param.ExtraImages; Images.hasNext();) {
							RenderedImage Extra = (RenderedImage)Images.next();
							TheWriter.writeToSequence(new IIOImage(Extra, null, null), WriteParam);
						}
					}
					TheWriter.endWriteSequence();
				}
				finally {
					TheWriter.dispose();
					Output.flush();
				}
			}
		};
	}

	private static String CompressionName(int Compression)
	{
		switch (Compression) {
			case TIFFEncodeParam.COMPRESSION_PACKBITS: return "PackBits";
			case TIFFEncodeParam.COMPRESSION_DEFLATE: return "Deflate";
			case TIFFEncodeParam.COMPRESSION_LZW: return "LZW";
			case TIFFEncodeParam.COMPRESSION_JPEG_TTN2: return "JPEG";
			default: return null;
		}
	}

	// The image metadata with the extra fields added
	private static IIOMetadata Metadata(ImageWriter TheWriter, RenderedImage TheImage, ImageWriteParam WriteParam, TIFFField[] Fields) throws IOException
	{
		IIOMetadata Result = TheWriter.getDefaultImageMetadata(new ImageTypeSpecifier(TheImage), WriteParam);
		if (Fields != null) {
			com.sun.media.imageio.plugins.tiff.TIFFDirectory TheDirectory;
			try {
				TheDirectory = com.sun.media.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(Result);
			}
			catch (javax.imageio.metadata.IIOInvalidTreeException e) {
				throw new IOException(e);
			}
			for (TIFFField Field : Fields) {
				TIFFTag TheTag = BaselineTIFFTagSet.getInstance().getTag(Field.getTag());
				if (TheTag == null) TheTag = new TIFFTag("Tag" + Field.getTag(), Field.getTag(), 1 << Field.getType());
				TheDirectory.addTIFFField(new com.sun.media.imageio.plugins.tiff.TIFFField(TheTag, Field.getType(), Count(Field), Data(Field)));
			}
			Result = TheDirectory.getAsMetadata();
		}
		return Result;
	}

	private static int Count(TIFFField Field)
	{
		return Field.getType() == TIFFField.TIFF_ASCII ? Array.getLength(Field.getData()) : Math.min(Field.getCount(), Array.getLength(Field.getData()));
	}

	// The values in the array type that the TIFF writer takes for the field's type
	private static Object Data(TIFFField Field)
	{
		Object Data = Field.getData();
		int Length = Count(Field);
		switch (Field.getType()) {
			case TIFFField.TIFF_SHORT: {
				char[] Result = new char[Length];
				for (int i = 0; i < Length; i++) Result[i] = (char)Field.getAsInt(i);
				return Result;
			}
			case TIFFField.TIFF_LONG: {
				long[] Result = new long[Length];
				for (int i = 0; i < Length; i++) Result[i] = Field.getAsLong(i);
				return Result;
			}
			case TIFFField.TIFF_DOUBLE: {
				double[] Result = new double[Length];
				for (int i = 0; i < Length; i++) Result[i] = Field.getAsDouble(i);
				return Result;
			}
			case TIFFField.TIFF_ASCII: {
				String[] Result = new String[Length];
				for (int i = 0; i < Length; i++) Result[i] = Field.getAsString(i).replace("\0", "");
				return Result;
			}
			default:
				return Data;
		}
	}
}
