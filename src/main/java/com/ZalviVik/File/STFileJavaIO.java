/*
 * Reads and writes raster images through javax.imageio, picking the reader or writer from the
 * file's extension, and advertises BMP/WBMP and GIF as its formats. ReadRaster decodes image 0,
 * then calls ReadRasterInfo, which reopens the file to copy width, height, band count and data
 * type into the raster. Only after that does ReadRaster allocate the raster and hand it the
 * decoded image. SaveRasterToFile writes the raster's BufferedImage and, when the raster has
 * bounds, a world file. LoadMetadataFromFile uses the metadata-extractor library to turn every tag
 * into text, keeping any GPS position in the Lat/Lon fields read by the two getters.
 */
package com.ZalviVik.File;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STCoordinateUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.awt.image.BufferedImage;
import java.awt.image.SampleModel;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;

// * com/ZalviVik/File/STFileJavaIO ************************************************************
// *  STFileJavaIO implements an STFile class that uses javax.imageio classes to read/write files.
// **
// *****************************************************************************************************

public class STFileJavaIO extends STFileRaster {

	// ==========================================================================================
	// Class Variables

	// supported file formats
	
	private static STFileFormatter[] TheFileFormats = {
		new STFileFormatter(STFileJavaIO.class, "BitMap File", new String[] {"bmp","wbmp"}, true, true),
		new STFileFormatter(STFileJavaIO.class, "Graphics Interchange Format", "gif", true, true),
	};

	// ==========================================================================================
	// Instance Variables - metadata from most recent read

	private double Lat = 0;
	/**
	 * Both fields stay 0 until LoadMetadataFromFile finds GPS tags, and a later file without them
	 * leaves the earlier values in place.
	 */
	private double Lon = 0;

	// ==========================================================================================
	// STFileJavaIO methods

	public ImageWriteParam GetParams(ImageWriter TheWriter) {
		// A null parameter object makes ImageWriter.write use the writer's default settings; a
		// subclass can override this to supply its own.
		return null;
	}

	public double GetLatitude() {
		return (Lat);
	}
	
	public double GetLongitude() {
		return (Lon);
	}

	// ==========================================================================================
	// STFileRaster methods

	/** GetFileFormats
	 * Return the set of formats this class can read and/or write
	 * @return the complete list of STFileFormatters for this class
	 * @param TheClass STBase class for which formatters are needed - can be null for all formatters
	 */
	
	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
		STFileFormatter[] Result = null;
		// Formatters are returned for a null class (all formatters) or for raster and raster-layer
		// classes; any other class gets null.
		if ((TheClass == null) || (STLayerRaster.class.isAssignableFrom(TheClass))
							   || (STRaster.class.isAssignableFrom(TheClass))) {
			Result = TheFileFormats;
		}
		return (Result);
	}

	/** ReadRasterInfo
	 * Reads file header
	 * @throws Exception
	 */
	@Override
	public void ReadRasterInfo(STRaster TheRaster) throws Exception {

		String TheFilePath = GetPath();

		ImageReader TheReader = null;

		File TheFile = new File(TheFilePath);
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		// The first reader registered for the bare extension is used, so "photo.gif" is read by a
		// GIF reader.
		TheReader = ImageIO.getImageReadersByFormatName(Extension).next();
		if (TheReader != null) {
			FileImageInputStream TheSteam = null;
			try {
				TheSteam = new FileImageInputStream(TheFile);
				TheReader.setInput(TheSteam);
				// Passing true lets the reader scan the whole stream before image 0's size and
				// types are queried.
				TheReader.getNumImages(true);

				int Width = TheReader.getWidth(0);
				int Height = TheReader.getHeight(0);

				Iterator TheIterator = TheReader.getImageTypes(0);
				// The first image type offered for image 0 supplies the sample model from which
				// band count and data type are taken.
				ImageTypeSpecifier TheTypeSpecified = (ImageTypeSpecifier)TheIterator.next();
				
				SampleModel TheSampleModel = TheTypeSpecified.getSampleModel();
				int NumBands = TheSampleModel.getNumBands();
				int DataType = TheSampleModel.getDataType();

				TheRaster.SetWidthInPixels(Width);
				TheRaster.SetHeightInPixels(Height);
				TheRaster.SetNumBands(NumBands);
				// Band counts other than 3 or 4, such as 1, leave the raster's pixel type as it
				// was.
				if (NumBands == 3) TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
				if (NumBands == 4) TheRaster.SetPixelType(STRaster.PIXEL_TYPE.ARGB);
				TheRaster.SetDataType(STRaster.DATA_TYPE.GetDataTypeFromDataBufferType(DataType));
				// Bounds are in pixel units with the height negated, so a 640x480 image gets
				// STBounds(0,0,640,-480) before LoadWorldFile is applied.
				STBounds TheBounds = new STBounds(0,0,Width,-Height);
				TheRaster.SetBounds(TheBounds);

				LoadWorldFile(TheRaster);
			} finally {
				// Cleanup runs in finally, so the reader is disposed and the stream closed even
				// when a query throws.
				if (TheReader != null) {
					TheReader.dispose();
					TheReader = null;
				}
				if (TheSteam != null) TheSteam.close();
			}
		}
	}

	/** ReadRaster
	 * Read the raster from the file
	 * @param TheRaster the raster to be loaded from the file set via SetFilePath
	 * @throws Exception
	 */

	@Override
	public void ReadRaster(STRaster TheRaster) throws Exception {

		String TheFilePath = GetPath();

		ImageReader TheReader = null;
		FileImageInputStream TheSteam = null;

		try {
			StartProgress("Reading file", "Reading file");
	
			File TheFile = new File(TheFilePath);
			if (!TheFile.exists()) throw new Exception("Sorry, cannot find the file '" + TheFilePath + "'");
	
			String Extension = STFileUtil.GetFileExtension(TheFilePath);
			TheReader = ImageIO.getImageReadersByFormatName(Extension).next();
	
			TheSteam = new FileImageInputStream(TheFile);
			TheReader.setInput(TheSteam);
	
			// Forwards the reader's 0 to 100 percent progress to this handler's progress display.
			STReadFileProgressListener MyProgressListener = new STReadFileProgressListener(this, "Read ", "% of the data", 0, 100, 0);
			TheReader.addIIOReadProgressListener(MyProgressListener);
	
			UpdateProgress("Reading the image", 0, 100, 1);
	
			// Only image index 0 is decoded, so a multi-frame GIF yields its first frame.
			BufferedImage TheImage = TheReader.read(0);
			if (TheImage != null) {
				// The header is read first so the raster's size, bands and data type are set
				// before Allocate and TakeRenderedImage run.
				ReadRasterInfo(TheRaster);
				TheRaster.Allocate();
				TheRaster.TakeRenderedImage(TheImage);
				LoadWorldFile(TheRaster);
			}
		} finally {
			EndProgress();
			if (TheReader != null) TheReader.dispose();
			if (TheSteam != null) TheSteam.close();
			// The reader and stream have just been released, so the JVM is asked to reclaim the
			// decoded image buffers.
			System.gc();
		}
	}

	/**
	 * SaveRasterToFile
	 * Saves the raster using the ImageIO writer for the file's extension
	 * @param TheRaster the raster to save
	 * @throws Exception
	 */

	@Override
	public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception {

		String TheFilePath = GetPath();

		ImageWriter TheWriter = null;
		FileImageOutputStream TheOutput = null;

		StartProgress("Saving the to file", "");

		try {
			String Extension = STFileUtil.GetFileExtension(TheFilePath);
			Iterator TheIterator = ImageIO.getImageWritersByFormatName(Extension);
			if (TheIterator == null) throw new Exception("Sorry, this file extension is not support by the FileJavaIO class");
	
			TheWriter = (ImageWriter)TheIterator.next();
	
			File TheFile = new File(TheFilePath);
	
			TheOutput = new FileImageOutputStream(TheFile);
			TheWriter.setOutput(TheOutput);
	
			// The image is wrapped with no thumbnails and no metadata.
			IIOImage TheImage = new IIOImage(TheRaster.GetBufferedImage(false, false), null, null);
	
			ImageWriteParam TheParams = GetParams(TheWriter);
	
			// The write listener is attached only when progress dialogs are enabled both on this
			// handler and app-wide.
			if (GetProgressDialogEnabled() && STApp.GetShowDialogs()) {
				STWriteFileProgressListener MyProgressListener = new STWriteFileProgressListener(this, "Written ", "% of the data", 0, 100, 0);
				TheWriter.addIIOWriteProgressListener(MyProgressListener);
			}
	
			TheWriter.write(null, TheImage, TheParams);
			
			if (TheRaster.GetBounds() != null) {
				// A world file is written only for a raster that has bounds.
				SaveWorldFile(TheRaster);
			}
		} finally {
			EndProgress();
			if (TheWriter != null) TheWriter.dispose();
			if (TheOutput != null) TheOutput.close();
			System.gc();
		}
	}
	
	/**
	 * LoadMetadataFromFile
	 * Load the image metadata tags from the file and record any GPS latitude/longitude
	 * @throws Exception
	 */

	@Override
	public String LoadMetadataFromFile() throws Exception {
		String Result = "";
		String TheFilePath = GetPath();
		File TheFile = new File(TheFilePath);
		try {
			// Every metadata directory the library recognises in the file is read, whatever the
			// image format.
			Metadata metadata = ImageMetadataReader.readMetadata(TheFile);

			for (Directory directory : metadata.getDirectories()) {
			    for (Tag tag : directory.getTags()) {
			        Tag TheTag = tag;
			        String Description = TheTag.getDescription();
			        String DirectoryName = TheTag.getDirectoryName();
			        String TagName = TheTag.getTagName();
			        if (DirectoryName.equals("GPS")) {
				        if (TagName.equals("GPS Latitude")) {
				        	// GPS tag descriptions in degrees, minutes and seconds are converted
				        	// to decimal degrees.
				        	Lat = STCoordinateUtil.GetDDFromDMS(Description);
				        } else
				        if (TagName.equals("GPS Longitude")) {
				        	Lon = STCoordinateUtil.GetDDFromDMS(Description);
				        }
			        }
					if (Result != null) Result += "\n\r";
					// Each tag is added as "[Directory] Tag: Description", for example "[GPS] GPS
					// Latitude: ...".
					Result += "[" + DirectoryName + "] " + TagName + ": " + Description;
			    }
			}
		} catch (Exception e) {
		}
		// When no tag text was gathered, for instance because reading threw, the superclass loader
		// is called.
		if (Result == "") super.LoadMetadataFromFile();
		return(Result);		
	}
	
	// ==========================================================================================
	// STFileJavaIO methods

	/** Constructor
	 */
	public STFileJavaIO() throws Exception {
		// This name identifies the handler among the file handlers.
		SetName("Java File Handler");
	}

}
