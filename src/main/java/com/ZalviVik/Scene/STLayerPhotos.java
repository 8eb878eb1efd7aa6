/*
 * Point layer that shows a thumbnail of each JPEG photo at the location read from that photo's
 * metadata. LoadFromFolder scans a folder, resamples each JPEG to a fixed width, reads its
 * latitude and longitude, and writes them into X and Y columns of the layer's table, keeping the
 * thumbnails in ThePhotos in row order. Paint walks the table rows and draws thumbnail i with its
 * top-left corner at row i's pixel position. Only the folder path goes through the JSON
 * properties. LoadFromFolder must run before Paint so that ThePhotos covers every row.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileJavaIO;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;

/*
A layer of a points/table/features
A small image will be displayed at each point
*/
public class STLayerPhotos extends STLayerPoint
{
	
//------------------
// PRIVATES (duplicate in clone)
//------------------
	private String ThePath = null;
	/**
	 * One thumbnail per table row, at the same index as its row. The array is sized to every
	 * folder entry, so slots past the number of loaded JPEGs stay null.
	 */
	private STRaster[] ThePhotos = null;

//------------------
// PROTECTED  (duplicate in clone)
//------------------
	
//------------------
// PUBLICS - static
//------------------
	
//------------------
// PRIVATES - static
//------------------
	private static int THUMBNAIL_WIDTH = 100;

//------------------
// OTHER
//------------------

	
//------------------
// OVERRIDES - STBase
//------------------

	public void WriteProperties(STJSONWriter TheWriter) throws Exception 
	{
		
		// The base layer's properties are written first, then this class's own object, which holds
		// only the folder path.
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STLayerPhotos");
		TheWriter.Write("ThePath",ThePath);
		TheWriter.CloseObject();
	}
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception 
	{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerPhotos");
		// When the STLayerPhotos node is absent, the current path is kept; thumbnails are not
		// rebuilt here.
		if (MyNode != null )
			ThePath = MyNode.Get("ThePath",ThePath);
	}
	
	
//------------------
// OVERRIDES - STLayerVectors
//------------------

	/**
	 * Paint my features (NOT subViews)
	 * @throws Exception
	 */
	public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsSelected) throws Exception
	{
		int i = 0;
		STColumn TheXColumn = null;
		STColumn TheYColumn = null;
		STColumn TheZColumn = null;
		double[] TheXArray = null;
		double[] TheYArray = null;
		double[] TheZArray = null;
		STTable TheTable = null;
		
		TheTable = GetTable();
		
		if ((TheTable != null) && (GetStatus().IsVisible() == true))
		{
			// XIndex and YIndex are inherited column indices, which LoadFromFolder sets through
			// SetXIndex and SetYIndex.
			TheXColumn = TheTable.GetColumn(XIndex);	
			TheYColumn = TheTable.GetColumn(YIndex);	
			if (ZIndex >= 0)
			{
				TheZColumn = TheTable.GetColumn(ZIndex);
			}
			if ((TheXColumn != null) && (TheYColumn != null))
			{
				TheXArray = TheXColumn.GetDoubleArray();
				TheYArray = TheYColumn.GetDoubleArray();
				if (ZIndex >= 0)
					TheZArray = TheZColumn.GetDoubleArray();
				if ((TheXArray != null) && (TheYArray != null))
				{
					STPainterRaster ThePainterRaster = new STPainterRaster();
					
					Graphics2D TheGraphics = TheView.GetGraphics();
					
					int NumFeatures = TheTable.GetNumRows();
					// Row i is drawn with ThePhotos[i], so the photo array must hold a raster for
					// every row.
					for (i=0; i<NumFeatures; i++)
					{
						double RefX =  TheXArray[i];
						double RefY =  TheYArray[i];
						double ViewX =  TheView.GetPixelXFromRefX(RefX);
						double ViewY =  TheView.GetPixelYFromRefY(RefY);
						
						STRaster TheRaster = ThePhotos[i];
						Image DrawingImage = TheRaster.GetDrawingImage(false,0,255,null,255,1.0D,1.0D);

						int Width = DrawingImage.getWidth(null);
						int Height = DrawingImage.getHeight(null);
						// The thumbnail's top-left corner sits on the point's pixel and is drawn
						// at its own pixel size, so it does not scale with the view.
						TheGraphics.drawImage(DrawingImage, (int)ViewX, (int)ViewY, Width, Height, null);
					}
					
				}
			}
		}
	}

//------------------
// PRIVATES
//------------------
	
	
//------------------
// PROTECTED
//------------------
	
//------------------
// PUBLICS
//------------------

	/**
	 * Constructor
	 * @throws Exception
	 */
	public STLayerPhotos() throws Exception 
	{
		SetName("Layer of Photos");		
	}

	/**
	 * Loads all jpegs in a folder
	 * @param Path
	 * @throws Exception
	 */
	public void LoadFromFolder(String Path)throws Exception 
	{
		int i = 0;
		File TheFile = null;
		File[] TheEntries = null;
		STTable TheTable = null;
		int XIndex = 0;
		int YIndex = 0;
		double[] XArray = null;
		double[] YArray = null;
		int FeatureIndex = 0;
		String TheFilePath = null;
		String TheExtention = null;
		double Lat = 0.0;
		double Lon = 0.0;
		
		ThePath = Path;
		
		TheFile = new File(Path);
		// listFiles returns null when the path is not a readable directory; in that case nothing
		// changes apart from ThePath.
		TheEntries = TheFile.listFiles();
		if (TheEntries != null)
		{
			// FeatureIndex counts the JPEGs loaded so far and is the next free slot in ThePhotos,
			// TempX and TempY.
			ThePhotos = new STRaster[TheEntries.length];
			
			double TempX[] = new double[TheEntries.length];
			double TempY[] = new double[TheEntries.length];
			
			for (i=0; i<TheEntries.length; i++)
			{
				if (TheEntries[i].isFile() == true)
				{
					TheFilePath = TheEntries[i].getAbsolutePath();
					TheExtention = STFileUtil.GetFileExtension(TheFilePath);
					// Extensions are compared with equals against lowercase jpg and jpeg; other
					// files and all subfolders are skipped.
					if (TheExtention.equals("jpg") || TheExtention.equals("jpeg"))
					{
						STFileJavaIO TheFileHandler = new STFileJavaIO();
						
						TheFileHandler.SetPath(TheFilePath);
						
						STRaster TheRaster = new STRaster();
						
						TheFileHandler.LoadFromFile(TheRaster);
						
						int CurrentWidthInPixels = TheRaster.GetWidthInPixels();
						int CurrentHeightInPixels = TheRaster.GetHeightInPixels();
						// Example: a 4000 by 3000 photo has aspect 1.333, so its thumbnail is 100
						// pixels wide and (int)(100 / 1.333) = 75 pixels high.
						double Aspect = (double)CurrentWidthInPixels / (double)CurrentHeightInPixels;
						int NewHeightInPixels = (int)(THUMBNAIL_WIDTH / Aspect);
						TheRaster = STSample.Sample(TheRaster, null, THUMBNAIL_WIDTH, NewHeightInPixels, STSample.METHOD.BILINEAR);
						ThePhotos[FeatureIndex] = TheRaster;

						// Latitude and longitude come from the file's metadata and become the
						// point's Y and X.
						TheFileHandler.LoadMetadataFromFile();
						Lat = TheFileHandler.GetLatitude();
						Lon = TheFileHandler.GetLongitude();
						
						STBounds TheBounds = new STBounds(Lon, Lat, TheRaster.GetWidthInPixels()/1000, -TheRaster.GetHeightInPixels()/1000);
						TheRaster.SetBounds(TheBounds);
						
						TempX[FeatureIndex] = Lon;
						TempY[FeatureIndex] = Lat;
						
						++FeatureIndex;
					}
				}
			}
		
			
			TheTable = GetTable();
			if (TheTable == null)
			{
				TheTable = new STTable();
				SetTable(TheTable);
			}
			// The local XIndex and YIndex hide the inherited fields. SetXIndex and SetYIndex below
			// store the new column indices, so GetXs, GetYs and Paint use these columns.
			XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X" );
			YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y" );
			// The table gets exactly one row per loaded JPEG, matching the filled slots of
			// ThePhotos.
			TheTable.SetNumRows(FeatureIndex);
			SetXIndex(XIndex);
			SetYIndex(YIndex);
			XArray = GetXs();
			YArray = GetYs();
			for (i=0; i<FeatureIndex; i++)
			{
				XArray[i] = TempX[i];
				YArray[i] = TempY[i];
			}
			
		}
		
	}
	

	
}
