/*
 * SQL Server helpers that render geometry into 8-bit paletted rasters. ExecuteToTileFile runs a
 * query, decodes the WKB in each row's first column with JTS, and paints points as marks and other
 * shapes as an outline-colored area under a fill-colored one. It then saves the raster to
 * FilePath. RenderToRaster paints a single item into a new raster and returns it. Both use
 * NewRaster, and the named color constants serve as indices into ColorPalette; the icon tables map
 * an icon number to those indices.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.InputStreamInStream;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.awt.Color;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class STSQLServer extends STDatabase {

	/**
	 * Each constant is both an index into ColorPalette and a palette entry number, because
	 * NewRaster writes ColorPalette[i] into palette entry i.
	 */
	private static final int TRANSPARENT = 0;
	private static final int RED = 1;
	private static final int GREEN = 2;
	private static final int BLUE = 3;
	private static final int YELLOW = 4;
	private static final int CYAN = 5;
	private static final int MAGENTA = 6;
	private static final int WHITE = 7;
	private static final int BLACK = 8;
	private static final int ORGANGE = 9;
	private static final int BROWN = 10;
	private static final int PINK = 11;

	/**
	 * Writes the geometry as WKT and wraps it in geometry::STGeomFromText with SRID 0. For
	 * example, table Parcels, field Shape, ID field ID, ID 5 and POINT (1 2) give "UPDATE Parcels
	 * SET Shape=geometry::STGeomFromText('POINT (1 2)',0) WHERE ID=5".
	 */
	public String GetUpdateGeometryString(String TableName, String FieldName,String IDFieldName, int ID, Geometry TheInput) throws Exception  {
		WKTWriter TheWriter = new WKTWriter();
		String TheWKT = TheWriter.write(TheInput);
		String Query = "UPDATE " + TableName + " SET " + FieldName + "=geometry::STGeomFromText(" + "'" +  TheWKT + "'" + ",0)" + " WHERE " + IDFieldName + "=" + ID;
		return Query;
	}
	
	/**
	 * Has 12 entries whose order must match the index constants above; entry 0 is black.
	 */
	private static final Color[] ColorPalette = {
		new Color(0,0,0),
		new Color(255,0,0),
		new Color(0,255,0),
		new Color(0,0,255),
		new Color(255,255,0),
		new Color(0,255,255),
		new Color(255,0,255),
		new Color(255,255,255),
		new Color(25,25,25),
		new Color(255,128,0),
		new Color(153,0,102),
		new Color(255,0,255)
	};

	/**
	 * Indexed by icon number and holds 27 entries: nine fill colors repeated three times. Icon 20,
	 * for example, gets ORGANGE, which is (255,128,0).
	 */
	private static int[] IconFillColors = {
		RED,
		ORGANGE,
		YELLOW,
		GREEN,
		CYAN,
		BLUE,
		PINK,
		BROWN,
		BLACK,
		RED,
		ORGANGE,
		YELLOW,
		GREEN,
		CYAN,
		BLUE,
		PINK,
		BROWN,
		BLACK,
		RED,
		ORGANGE,
		YELLOW,
		GREEN,
		CYAN,
		BLUE,
		PINK,
		BROWN,
		BLACK
	};
	
	/**
	 * Parallel to IconFillColors: icons 0 to 17 get a black outline and icons 18 to 26 a white
	 * one.
	 */
	private static int[] IconOutlineColors = {
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		BLACK,
		WHITE,
		WHITE,
		WHITE,
		WHITE,
		WHITE,
		WHITE,
		WHITE,
		WHITE,
		WHITE
	};

	/**
	 * The palette is three rows of 256 bytes for red, green and blue. Components above 127 become
	 * negative when cast to byte but keep their unsigned bit pattern.
	 */
	private static void SetPaletteEntry(byte[][] ThePalette, int Entry, Color TheColor) {
		ThePalette[0][Entry] = (byte) TheColor.getRed();
		ThePalette[1][Entry] = (byte) TheColor.getGreen();
		ThePalette[2][Entry] = (byte) TheColor.getBlue();
	}

	private static STRaster NewRaster(STRaster.DATA_TYPE TheDataType, STRaster.PIXEL_TYPE PixelType, STBounds TheRefBounds, int WidthInPixels, int HeightInPixels)  throws Exception {

		STRaster TheRaster = new STRaster();
		TheRaster.SetBounds(TheRefBounds);
		TheRaster.SetWidthInPixels(WidthInPixels);
		TheRaster.SetHeightInPixels(HeightInPixels);
		TheRaster.SetDataType(TheDataType);
		TheRaster.SetPixelType(PixelType);
		TheRaster.Allocate();
		// Make the palette
		if (PixelType == STRaster.PIXEL_TYPE.PALETTE) {
			byte[][] ThePaletteData = new byte[3][256];
			// Initialize with black
			for (int i = 0; i < 256; i ++) {
				ThePaletteData[0][i] = 0;
				ThePaletteData[1][i] = 0;
				ThePaletteData[2][i] = 0;
			}
			// Now set standard colors, leaving entry 0 black
			for (int i = 1; i < 12; i ++) SetPaletteEntry(ThePaletteData, i, ColorPalette[i]);
			STPalette ThePalette = new STPalette();
			ThePalette.SetData(ThePaletteData);
			TheRaster.SetPalette(ThePalette);
		}
		return TheRaster;
	}

	/**
	 * The query's first column must hold WKB bytes. Colors are set only for IconNumber 0 to 26;
	 * outside that range OutlineColor and FillColor stay null, so every non-point geometry is
	 * skipped by the null checks below.
	 */
	static public void ExecuteToTileFile(STDatabaseConnection TheDatabaseConnection, String Query,int IconNumber,int WidthInPixels, int HeightInPixels, double RefX, double RefY, double RefWidth, double RefHeight, String FilePath) throws Exception {

		double Duration_Overall = 0.0;
		double Duration_RenderToLayer = 0.0;
		double Duration_Paint = 0.0;
		double Duration_Query = 0.0;
		double Duration_Fetch = 0.0;

		Statement TheStatement = null;
		Geometry TheGeometry = null;
		double StartTime = STSystemUtil.GetSeconds();
		double StartTime1 = STSystemUtil.GetSeconds();
		Duration_RenderToLayer = STSystemUtil.GetSeconds() - StartTime;
		StartTime1 = STSystemUtil.GetSeconds();
		STBounds TheBounds = new STBounds(RefX, RefY, RefWidth, RefHeight);
		try {
			// Make a connection
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			// Make the new raster of unsigned bytes
			STRaster TheRaster = NewRaster(STRaster.DATA_TYPE.UINT8, STRaster.PIXEL_TYPE.PALETTE, TheBounds, WidthInPixels, HeightInPixels);
			// Make a new view
			STView TheView = STToRaster.NewView(TheRaster, null, null, true,false);
			// Set the buffer to black
			byte[][] TheByteBuffer = TheRaster.GetMatrixOfBytes();
			// Zero is palette entry 0, black, so every pixel no geometry covers stays black in the
			// saved file.
			for (int y = 0; y < HeightInPixels; y ++) {
				for (int x = 0; x < WidthInPixels; x ++) TheByteBuffer[y][x] = (byte) 0;
			}
			STStyle TheStyle = new STStyle();
			// Colors for outlines and fills
			Color OutlineColor = null;
			Color FillColor = null;
			
			// Set the pen and fill colors
			if (IconNumber >= 0 && IconNumber < IconFillColors.length) {
				int IconOutlineColorIndex = IconOutlineColors[IconNumber];
				if (IconOutlineColorIndex != -1) {
					OutlineColor = ColorPalette[IconOutlineColorIndex];
					TheStyle.SetHasPen(true);
					TheStyle.SetPenColor(OutlineColor);
				}
				else {
					TheStyle.SetHasPen(false);
				}
				TheStyle.SetHasFill(true);
				int IconFillColorIndex = IconFillColors[IconNumber];
				FillColor  = ColorPalette[IconFillColorIndex];
				TheStyle.SetFillColor(FillColor);
			}
			// Set the style in the view
			TheView.SetStyle(TheStyle);

			// Execute the query to get a result set
			TheStatement = TheConnection.createStatement();
			ResultSet TheResultSet;
			TheResultSet = TheStatement.executeQuery(Query);
			Duration_Query = STSystemUtil.GetSeconds() - StartTime1;
			StartTime1 = STSystemUtil.GetSeconds();
			// Step through the result set painting each object
			while (TheResultSet.next()) {
				// Get the inputstream
				InputStream TheStream = TheResultSet.getBinaryStream(1);
				// Get a WKB reader instance
				WKBReader TheReader = new WKBReader();
				// Get a jts inputstream instance
				InputStreamInStream TheInStream = new InputStreamInStream(TheStream);
				// Get back a geometry 
				TheGeometry = TheReader.read(TheInStream);
				// Check for a point
				if (TheGeometry instanceof Point) {
					Point ThePoint = (Point) TheGeometry;
					// Convert to pixels and paint
					if (IconNumber < 9) {
						TheStyle.SetPenWidth(1.0);
						TheStyle.SetHasPen(true);
						TheStyle.SetPenColor(OutlineColor);
						TheView.SetStyle(TheStyle);
						STJTSUtil.PaintPoint(TheView,(Point) TheGeometry,6);
					}
					else {
						// Draw each item
						Coordinate TheCoordinate = ThePoint.getCoordinate();
						double RefX1 = TheCoordinate.x;
						double RefY1 = TheCoordinate.y;
						double x = TheView.GetPixelXFromRefX(RefX1);
						double y = TheView.GetPixelYFromRefY(RefY1);
						TheStyle.SetPenWidth(3.0);
						TheStyle.SetHasPen(true);
						TheStyle.SetPenColor(FillColor);
						TheView.SetStyle(TheStyle);
						TheView.DrawMark(STPolyUtil.MARK_TYPE.CIRCLE,10.0,x,y);
					}
				}
				else {
					// Do the outlines
					if (OutlineColor != null) {
						TheStyle.SetHasPen(false);
						TheStyle.SetHasFill(true);
						TheStyle.SetFillColor(OutlineColor);
						TheView.SetStyle(TheStyle);
						STJTSUtil.Paint(TheView,TheGeometry,0,4);
						TheStyle.SetFillColor(OutlineColor);
					}
					// Now do the areas
					if (FillColor != null) {
						TheStyle.SetHasPen(false);
						TheStyle.SetHasFill(true);
						TheStyle.SetFillColor(FillColor);
						TheView.SetStyle(TheStyle);
						STJTSUtil.Paint(TheView,TheGeometry,0,2);
					}
				}
			}
			Duration_Fetch = STSystemUtil.GetSeconds() - StartTime1;
			// The raster is saved once, after every row has been painted.
			if (TheRaster != null) TheRaster.SaveRasterToFile(FilePath,false);
		}
		finally {
			// Be sure to close any open statements
			if (TheStatement != null) {
				TheStatement.close();
			}
			TheStatement = null;
		}
		Duration_Overall = STSystemUtil.GetSeconds() - StartTime;
	}

	/**
	 * Paints one item into a new raster of the given pixel type and returns it without saving it;
	 * a null style is replaced by a default STStyle.
	 */
	public static STRaster RenderToRaster(STItem TheObject, STRaster.PIXEL_TYPE PixelType, STStyle TheStyle, int WidthInPixels, int HeightInPixels,double RefX, double RefY, double RefWidth, double RefHeight) throws Exception {
		STRaster TheRaster = null;
		STBounds TheBounds = new STBounds(RefX, RefY, RefWidth, RefHeight);
		// Make the new raster
		TheRaster = NewRaster(STRaster.DATA_TYPE.UINT8, PixelType, TheBounds, WidthInPixels, HeightInPixels);
		// Make a new view
		STView TheView = STToRaster.NewView(TheRaster, null, Color.WHITE, true,false);
		byte[][] TheByteMatrix = TheRaster.GetMatrixOfBytes();
		// For now just set the buffer to black
		for (int y = 0; y < HeightInPixels; y ++) {
			// The byte -128 is unsigned 128, and for a PALETTE raster NewRaster leaves that entry
			// black, which matches the comment above.
			for (int x = 0; x < WidthInPixels; x ++) TheByteMatrix[y][x] = -128;
		}
		// Make a default style if one was not passed in
		if (TheStyle == null) TheStyle = new STStyle();
		// Set the style in the view
		TheView.SetStyle(TheStyle);
		// Paint the item
		TheObject.Paint(TheView);
		// Return the new raster
		return TheRaster;
	}	
	
}
