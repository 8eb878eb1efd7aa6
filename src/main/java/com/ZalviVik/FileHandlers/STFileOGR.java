package com.ZalviVik.FileHandlers;

import com.ZalviVik.App.STLibraryLoader;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerOfLayers;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.io.WKTWriter;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.ogr.ogrConstants;
import org.gdal.osr.SpatialReference;

/**
 * A file handler for vector layer formats read and written through the OGR library
 */
public class STFileOGR extends STFileHandler
{
	/**
	 * Each of the file formats supported by this handler
	 */
	private final static STFileOGRFormatter [] TheFileFormats = new STFileOGRFormatter [] {
		new STFileOGRFormatter(STFileOGR.class, "Shapefile", new String[] { "shp" }, true, true, "ESRI Shapefile"),
		new STFileOGRFormatter(STFileOGR.class, "GeoJSON", new String[] { "geojson" }, true, true, "GeoJSON"),
		new STFileOGRFormatter(STFileOGR.class, "GPS Exchange Format", new String[] { "gpx" }, true, true, "GPX"), 
		new STFileOGRFormatter(STFileOGR.class, "ArcInfo Vector Coverage Files (EOO)", new String[] { "e00" }, true, true, "AVCE00"), 
		new STFileOGRFormatter(STFileOGR.class, "AutoCAD Files", new String[] { "dxf" }, true, true, "DXF"),
		new STFileOGRFormatter(STFileOGR.class, "Idrisi Vector", new String[] { "vct" }, true, true, "Idrisi"),
		new STFileOGRFormatter(STFileOGR.class, "Electronic Nautical Charts (S-57) (OGR)", new String[] { "000", "enc" }, true, true, "S57"),		
		new STFileOGRFormatter(STFileOGR.class, "Scalable Vector Graphics", new String[] { "svg" }, true, true, "SVG") 
	};
	
	/**
	 * The file structure (which includes the connection to the file itself)
	 */
	private DataSource TheSource = null;
	
	/**
	 * The number of data layers in the file
	 */
	private int LayerCount = 0;
	
	/**
	 * True if the drivers are initialized
	 */
	private static boolean Initialized = false;

	/**
	 * The initializer class for the OGR libraries
	 */
	public static class Initializer extends STLibraryLoader.Initializer
	{
		@Override
		public void run()
		{							
			// All OGR drivers must be registered before any Open or GetDriverByName call can find
			// one.
			ogr.RegisterAll();		
			
			SetStatus(STLibraryLoader.LOAD_STATUS.SUCCESSFUL); 
		}
	}
	
	/**
	 * Sets up the drivers for this file format
	 * @throws Exception Thrown if there's a problem
	 */
	private void SetupDrivers() throws Exception
	{
		// Once the library load has failed, later calls do not retry it, and Initialized stays
		// false.
		if (STLibraryLoader.GetStatus() != STLibraryLoader.LOAD_STATUS.FAILED)
		{
			if (!Initialized)
			{				
				Initializer TheInitializer = new Initializer();
				
				boolean LoadSuccessful = STLibraryLoader.LoadLibraries(TheInitializer);				
						
				if (LoadSuccessful)
				{
					int DriverCount = ogr.GetDriverCount();

					for (int i = 0; i < DriverCount; i++)
					{
						// Each driver is looked up once, and the handle is not kept.
						ogr.GetDriver(i);
					}
										
					// Initialized is static, so the drivers are set up once for all instances. The
					// check and set are not synchronized.
					Initialized = true;
				}
			}
		}
	}
		
	/**
	 * Opens the file
	 * @throws Exception Thrown if there's a problem opening the file
	 */
	private void OpenFile() throws Exception
	{
		SetupDrivers();
		
		if (Initialized)
		{
			final String TheFilePath = GetPath();
			
			if (TheFilePath != null)
			{
				// Opened read-only. TheSource holds the native handle until CloseFile deletes it.
				TheSource = ogr.Open(TheFilePath);
				
				if (TheSource == null)
				{
					throw new Exception("Sorry, we could not open the file:" + TheFilePath);
				}
				
				LayerCount = TheSource.GetLayerCount();
			}
		}
	}
	
	/**
	 * Closes the file
	 * @throws Exception Thrown if there's a problem
	 */
	private void CloseFile() throws Exception
	{
		if (TheSource != null)
		{
			// Calling delete frees the native data source. The field is cleared so that a second
			// close does nothing.
			TheSource.delete();
			TheSource = null;
		}
	}
	
	/**
	 * Gets the simplified type from the given geometry type (2.5D flag removed, multi-lines and
	 * multi-polygons folded into lines and polygons)
	 * @param TheGeometryType The geometry type (from the OGR file)
	 * @return The type
	 * @throws Exception Thrown if there's an unknown geometry type
	 */
	private int GetTypeFromGeometryType(final int TheGeometryType) throws Exception
	{
		int Result = -1;
		
		switch (TheGeometryType)
		{
			case ogrConstants.wkbUnknown: 
			// Adding the 2.5D flag maps a 3D type onto the same result as its 2D form, so callers
			// only ever see the 2D constants.
			case ogrConstants.wkbUnknown + ogrConstants.wkb25DBit:
			case ogrConstants.wkbNone: 
				Result = ogrConstants.wkbNone;
				break;
		
			case ogrConstants.wkbPoint:	
			case ogrConstants.wkbPoint + ogrConstants.wkb25DBit:
				Result = ogrConstants.wkbPoint;
				break;
				
			case ogrConstants.wkbLineString: 
			case ogrConstants.wkbLineString + ogrConstants.wkb25DBit:
				Result = ogrConstants.wkbLineString;
				break;
				
			case ogrConstants.wkbPolygon:
			case ogrConstants.wkbPolygon + ogrConstants.wkb25DBit:
				Result = ogrConstants.wkbPolygon;
				break;		
			
			// Multi-lines fold into lines and multi-polygons into polygons, so both end up in an
			// STLayerRegions layer. Multi-points keep their own value here.
			case ogrConstants.wkbMultiLineString:						
			case ogrConstants.wkbMultiLineString + ogrConstants.wkb25DBit:						
				Result = ogrConstants.wkbLineString;
				break;		
						
			case ogrConstants.wkbMultiPoint:				
			case ogrConstants.wkbMultiPoint + ogrConstants.wkb25DBit:
				Result = ogrConstants.wkbMultiPoint;
				break;	
				
			case ogrConstants.wkbMultiPolygon:
			case ogrConstants.wkbMultiPolygon + ogrConstants.wkb25DBit:					
				Result = ogrConstants.wkbPolygon;
				break;		
				
			case ogrConstants.wkbGeometryCollection:
			case ogrConstants.wkbGeometryCollection + ogrConstants.wkb25DBit:
				Result = ogrConstants.wkbGeometryCollection;
				break;
			// Any other type, including the measured and curved types, throws rather than
			// returning -1. A layer with such a type stops its whole load.
			default:
				throw new Exception("Sorry, unknown OGR file type");
		}
				
		return Result;
	}
	
	/**
	 * Gets the geometry type (in ST terms) from the given OGR layer
	 * @param TheOGRLayer The OGR layer
	 * @return The type (as an STLayer sub-class)
	 * @throws Exception Thrown if there's a problem
	 */
	private Class GetSTLayerClassFromOGRLayer(final Layer TheOGRLayer) throws Exception
	{		
		Class TheResult = null;
				
		final FeatureDefn TheDef = TheOGRLayer.GetLayerDefn();
		final int TheGeomType = TheDef.GetGeomType();
				
		// This consumes the first feature, so any later read of the layer must call ResetReading
		// first. The readers below all do this.
		Feature TheFeature = TheOGRLayer.GetNextFeature();
		
		// An empty layer gives null even when its declared geometry type is known, so empty layers
		// are skipped on load and fall back to STLayerPoint in GetOutputClasses.
		if (TheFeature != null)
		{
			// The class comes from the layer's declared type, not from the feature's own geometry.
			// Mixed-type layers follow whatever the layer definition reports.
			int GeometryType = GetTypeFromGeometryType(TheGeomType);
			
			switch (GeometryType)
			{
				case ogrConstants.wkbPoint:
					TheResult = STLayerPoint.class;
					break;
				case ogrConstants.wkbLineString:
				case ogrConstants.wkbPolygon:
					TheResult = STLayerRegions.class;		
					break;
				case ogrConstants.wkbMultiPoint:							
					TheResult = STLayerRegions.class;						
					break;
				// Geometry collections and untyped layers map to null, which callers treat as
				// nothing to load.
				default:
					break;
			}
		}
		
		return TheResult;
	}
	
	/**
	 * Reads the data from the open OGR layer and stores it in the given ST layer
	 * @param TheOGRLayer The handle to the layer
	 * @param TheSTLayer The ST layer
	 * @throws Exception Thrown if there's a problem
	 */
	private void LoadLayerFromFile(final Layer TheOGRLayer, final STLayer TheSTLayer) throws Exception
	{
		int NumFeatures = TheOGRLayer.GetFeatureCount();
		
		StartProgress("Reading the file", "");
			
		try
		{
			UpdateProgress("Reading the attributes", 0, 2, 0);
				
			STTable TheTable = new STTable();
				
			// The table is sized from the feature count before any rows are read, so rows are
			// filled by index. This assumes the driver's count matches the number of features the
			// iterator returns.
			TheTable.SetNumRows(NumFeatures);
				
			ReadTableFromOGRLayer(TheOGRLayer, TheTable);
			
			TheSTLayer.SetNumFeatures(NumFeatures);
			TheSTLayer.SetTable(TheTable);
			
			UpdateProgress("Reading the spatial data", 0, 2, 1);
					
			if (TheSTLayer instanceof STLayerPoint)
			{
				STLayerPoint TheLayerPoint = (STLayerPoint)TheSTLayer;
				
				ReadLayerPoints(TheOGRLayer, TheLayerPoint);
			}
			else if (TheSTLayer instanceof STLayerRegions)
			{
				STLayerRegions TheLayerRegions = (STLayerRegions)TheSTLayer;
				
				ReadLayerRegions(TheOGRLayer, TheLayerRegions);
			}
		}
		catch (FileNotFoundException e)
		{
			throw new Exception(e);
		}
		finally
		{
			EndProgress();
		}		
	}
	
	/**
	 * Reads the table data from the given layer
	 * @param TheOGRLayer The handle to the layer in the OGR file
	 * @param TheTable The table
	 * @throws Exception Thrown if there's a problem reading the table
	 */
	private void ReadTableFromOGRLayer(final Layer TheOGRLayer, final STTable TheTable) throws Exception
	{		
		final int NumFeatures = TheOGRLayer.GetFeatureCount();
		
		FeatureDefn TheAttributeDefinition = TheOGRLayer.GetLayerDefn();
		
		int NumFields = TheAttributeDefinition.GetFieldCount();
		
		for (int i = 0; i < NumFields; i++)
		{
			FieldDefn TheFieldDef = TheAttributeDefinition.GetFieldDefn(i);
			
			int FieldType = TheFieldDef.GetFieldType();
			
			int Precision = TheFieldDef.GetPrecision();
			int Width = TheFieldDef.GetWidth();
				
			String TheName = TheFieldDef.GetName();
			
			STColumn.COLUMN_TYPE ColumnType = STColumn.COLUMN_TYPE.UNKNOWN;
				
			switch (FieldType)
			{
				case ogrConstants.OFTBinary:
				case ogrConstants.OFTString: 
				case ogrConstants.OFTStringList:
				case ogrConstants.OFTIntegerList:
				case ogrConstants.OFTRealList:
				case ogrConstants.OFTTime:
					ColumnType = STColumn.COLUMN_TYPE.STRING;
					break;
				case ogrConstants.OFTInteger: 
					ColumnType = STColumn.COLUMN_TYPE.INTEGER;
					break;							
				case ogrConstants.OFTDate:					
				case ogrConstants.OFTDateTime:
					ColumnType = STColumn.COLUMN_TYPE.DATE;
					break;
				case ogrConstants.OFTReal: 
					ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
					break;
				default:
					break;
			}
														
			// An index of -1 appends, so column i of the table matches field i of the layer. The
			// cell loop below depends on that order. Unmapped field types still get a column of
			// type UNKNOWN, which keeps the indexes aligned.
			TheTable.InsertColumn(-1, ColumnType, TheName);
		}
		
		// This rewinds any reading already done on the layer, such as GetSTLayerClassFromOGRLayer
		// taking the first feature.
		TheOGRLayer.ResetReading();
		Feature TheFeature = TheOGRLayer.GetNextFeature();
		
		StartProgress("Reading attributes", "");
		
		try
		{
			int Row = 0;
			String Temp;
			
			while (TheFeature != null)
			{	
				// Progress is updated every 100 rows, for example at rows 0, 100 and 200, which
				// shows as 1, 101 and 201 of the total.
				if ((Row % 100) == 0)
				{
					UpdateProgress("Reading to " + (Row + 1) + " of " + NumFeatures + " rows", 0, NumFeatures, Row);
				}
				
				for (int i = 0; i < NumFields; i++)
				{			
					// Every field is read as text, whatever its type, and the table parses it into
					// the column's type. A cell that fails is left as it was and reading moves on.
					Temp = TheFeature.GetFieldAsString(i);
					
					try
					{
						TheTable.SetCell(Row, i, Temp);
					}
					catch (Exception e)
					{
						int How = 12;
					}
				}		
					
				TheFeature = TheOGRLayer.GetNextFeature();
				
				Row++;
			}
		}
		catch (Exception TheException)
		{
			throw new Exception("Sorry, an error occured reading the attributes. " + TheException.getMessage());
		}
		finally
		{
			EndProgress();
		}
	}

	/**
	 * Reads a layer of points from the given OGR layer
	 * @param TheOGRLayer The handle to the OGR layer
	 * @param TheLayerPoint The layer of points (to save the data to)
	 * @throws Exception Thrown if there's a problem reading the data
	 */
	private void ReadLayerPoints(final Layer TheOGRLayer, final STLayerPoint TheLayerPoint) throws Exception
	{	
		int FeatureCount = TheOGRLayer.GetFeatureCount();
				
		TheLayerPoint.SetNumFeatures(FeatureCount);
		
		TheOGRLayer.ResetReading();
		Feature TheFeature = TheOGRLayer.GetNextFeature();
				
		int Row = 0;
		
		// Row goes up for every feature, including ones with no geometry, so point i always lines
		// up with table row i. A point with no geometry keeps its default coordinates.
		while (TheFeature != null)
		{
			Geometry TheGeometry = TheFeature.GetGeometryRef();
						
			if (TheGeometry != null)
			{
				int Count = TheGeometry.GetGeometryCount();
									
				if (Count != 1)
				{
					int How = 12;
				}
				
				// Only the first point's X and Y are kept. Z is dropped even on 2.5D layers.
				double X = TheGeometry.GetX();
				double Y = TheGeometry.GetY();

				TheLayerPoint.SetPoint(Row, X, Y);											
			}
			
			TheFeature = TheOGRLayer.GetNextFeature();
			
			Row++;
		}
	}
	
	/**
	 * Gets geometry coordinates from the geometry
	 * @param TheGeometry The geometry
	 * @return The coordinates
	 */
	private double[][] GetCoordinatesFromGeometry(final Geometry TheGeometry)
	{
		final int CoordinateDimensions = TheGeometry.GetCoordinateDimension();
		
		final double[][] ThePoints = TheGeometry.GetPoints();
		
		// The result is laid out by dimension, then point: Result[d][j]. For example, 3 points in
		// 2D give a 2 x 3 array, with the X values in row 0 and the Y values in row 1.
		double [][] Result = new double[CoordinateDimensions][ThePoints.length];
		  
		for (int j = 0; j < ThePoints.length; j++)
		{
			Result[0][j] = ThePoints[j][0];
			Result[1][j] = ThePoints[j][1];
			
			if (CoordinateDimensions > 2)
			{
				// Only three dimensions are copied. A fourth dimension, if present, would stay at
				// zero.
				Result[2][j] = ThePoints[j][2];
			}
		}
		
		return Result;
	}
	
	/**
	 * Loads regions from the given layer and saving them to the given STLayerRegion 
	 * @param TheOGRLayer The layer (in an OGR file)
	 * @param TheLayerRegions The layer of regions (in ST)
	 * @throws Exception Thrown if there's a problem
	 */
	private void ReadLayerRegions(final Layer TheOGRLayer, final STLayerRegions TheLayerRegions) throws Exception
	{		
		TheOGRLayer.ResetReading();
		
		final int FeatureCount = TheOGRLayer.GetFeatureCount();
		
		final String LayerName = TheOGRLayer.GetName(); 
		
		TheLayerRegions.SetNumFeatures(FeatureCount);
		
		StartProgress("Reading the spatial data", "");
		
		try
		{			
			// Rewinding again here means the spatial pass starts at the first feature, even after
			// the attribute pass has read the whole layer.
			TheOGRLayer.ResetReading();
			Feature TheFeature = TheOGRLayer.GetNextFeature();
					
			int Row = 0;
						
			while (TheFeature != null)
			{
				if ((Row % 100) == 0)
				{
					UpdateProgress("Reading spatial data row " + (Row + 1) + " of " + FeatureCount, 0, FeatureCount, Row);			
				}			
				
				STRegion.TYPE TheRegionType = STRegion.TYPE.NONE;
				// Regions is indexed [part][ring][dimension][point]. A point is 1 x 1 x dims x 1.
				// A polygon is 1 x rings, and a multi-polygon is elements x rings.
				double[][][][] Regions = null; 
														
				final Geometry TheGeometry = TheFeature.GetGeometryRef();
					
				if (TheGeometry != null)
				{
					// The type is read per feature, so each feature's own geometry decides its
					// shape, not the layer's declared type.
					final int GeometryType = TheGeometry.GetGeometryType();
					final int CoordinateDimensions = TheGeometry.GetCoordinateDimension();
					
					int Count;
					
					// The negative cases are the 2.5D variants of the types below them
					switch (GeometryType)
					{
						// Each negative label is its positive type plus the 2.5D flag in the sign
						// bit, so the 3D forms of a type share that type's branch.
						case ogrConstants.wkbUnknown + ogrConstants.wkb25DBit:
						case ogrConstants.wkbUnknown: 
						case ogrConstants.wkbNone:
							break;
		
						case ogrConstants.wkbPoint + ogrConstants.wkb25DBit:
						case ogrConstants.wkbPoint:							
							
							TheRegionType = STRegion.TYPE.POINTS;
						    						   			
							Regions = new double[1][1][CoordinateDimensions][1];
													
							Regions[0][0][0][0] = TheGeometry.GetX();
							Regions[0][0][1][0] = TheGeometry.GetY();
							
							if (CoordinateDimensions > 2)
							{
								Regions[0][0][2][0] = TheGeometry.GetZ();
							}
							
							break;
								
						case ogrConstants.wkbLineString + ogrConstants.wkb25DBit:
						case ogrConstants.wkbLineString:						
							TheRegionType = STRegion.TYPE.LINESTRINGS;
							
							Regions = new double[1][1][][];
							
							Regions[0][0] = GetCoordinatesFromGeometry(TheGeometry);
							
							break;
							
						case ogrConstants.wkbPolygon + ogrConstants.wkb25DBit:
						case ogrConstants.wkbPolygon:
							TheRegionType = STRegion.TYPE.ELEMENTS;
							
							Count = TheGeometry.GetGeometryCount();
							
							// Ring 0 is the exterior ring of the polygon, and any rings after it
							// are holes, which is the order OGR uses.
							Regions = new double[1][Count][][];

							for (int i = 0; i < Count; i++)
							{
								Geometry TheChildGeometry = TheGeometry.GetGeometryRef(i);
								
								if (TheChildGeometry == null)
								{
									throw new Exception("Sorry, null child geometry");
								}
								
								Regions[0][i] = GetCoordinatesFromGeometry(TheChildGeometry);
							}
							
							break;							
						case ogrConstants.wkbMultiPoint + ogrConstants.wkb25DBit:
						case ogrConstants.wkbMultiPoint:					
							
							TheRegionType = STRegion.TYPE.POINTS;
							
							Count = TheGeometry.GetGeometryCount();
							
							// Each point of a multi-point becomes its own part with one ring of
							// one point. For example, 3 points give a 3 x 1 x dims x 1 array.
							Regions = new double[Count][1][CoordinateDimensions][1];
							
							for (int i = 0; i < Count; i++)
							{
								Geometry TheChildGeometry = TheGeometry.GetGeometryRef(i);
								
								if (TheChildGeometry == null)
								{
									throw new Exception("Sorry, null child geometry");
								}
								
								Regions[i][0][0][0] = TheChildGeometry.GetX();
								Regions[i][0][1][0] = TheChildGeometry.GetY();
								
								if (CoordinateDimensions > 2)
								{
									Regions[i][0][2][0] = TheChildGeometry.GetZ();
								}
							}

							break;		
						case ogrConstants.wkbMultiLineString + ogrConstants.wkb25DBit:
						case ogrConstants.wkbMultiLineString:
							
							TheRegionType = STRegion.TYPE.LINESTRINGS;
							
							Count = TheGeometry.GetGeometryCount();
														
							Regions = new double[Count][1][][];
							
							for (int i = 0; i < Count; i++)
							{
								Geometry TheChildGeometry = TheGeometry.GetGeometryRef(i);
								
								if (TheChildGeometry == null)
								{
									throw new Exception("Sorry, null child geometry");
								}
								
								Regions[i][0] = GetCoordinatesFromGeometry(TheChildGeometry);
							}
							
							break;							
						case ogrConstants.wkbGeometryCollection + ogrConstants.wkb25DBit:
						case ogrConstants.wkbGeometryCollection:

							// Collections leave the type as NONE and Regions as null, and the
							// feature is still given to the region below.
							break;
						case ogrConstants.wkbMultiPolygon + ogrConstants.wkb25DBit:
						case ogrConstants.wkbMultiPolygon:
							
							TheRegionType = STRegion.TYPE.ELEMENTS;
							
							final int ElementCount = TheGeometry.GetGeometryCount();
							
							Regions = new double[ElementCount][][][];
							
							for (int i = 0; i < ElementCount; i++)
							{
								Geometry TheElementGeometry = TheGeometry.GetGeometryRef(i);														
								
								// Unlike the other cases, a null element or ring here is not
								// checked before use.
								final int TheRingCount = TheElementGeometry.GetGeometryCount();
								
								Regions[i] = new double[TheRingCount][][]; 

								for (int j = 0; j < TheRingCount; j++)
								{
									final Geometry TheRing = TheElementGeometry.GetGeometryRef(j);
									
									Regions[i][j] = GetCoordinatesFromGeometry(TheRing);
								}
							}							
							
							break;		
						default:
							throw new Exception("Sorry, unknown OGR file type");
					}
					
					// The region type is set on the whole layer once per feature, so the last
					// feature read decides the type of a mixed layer.
					TheLayerRegions.SetRegionType(TheRegionType);						
					
					STRegion TheRegion = TheLayerRegions.GetRegion(Row);
			        
					TheRegion.SetNumDimensions(CoordinateDimensions);
					TheRegion.SetRegion(Regions);
				}
				else
				{
					int How = 12;
				}
				
				TheFeature = TheOGRLayer.GetNextFeature();
				
				Row++;
			}			
		}
		catch (Exception e)
		{
			// Any failure stops the whole read and is re-thrown with the file path added. Features
			// already read stay in the layer.
			throw new Exception("Sorry, there was a problem reading the spatial data from '" + GetPath() + "' (" + e.getMessage() + ")");
		}
		
		finally
		{
			EndProgress();
		}
	}
	
	/**
	 * Adds settings panels for this file handler to the given settings dialog
	 * @param TheDialog The dialog to add the panels to
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
    public void AddSettingsPanels(final STSettingsDialog TheDialog) throws Exception
    {
    	super.AddSettingsPanels(TheDialog);
    			
		if (GetMode() == STIO.MODE.LOAD)
		{				
		}	 
    }
	
	/**
	 * Gets the classes that can be imported
	 * @param IndexOfFormat Index of the format
	 * @return The classes that can be imported
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public Class[] GetInputClasses(final int IndexOfFormat) throws Exception
	{
		Class[] Result = null;
		
		SetupDrivers();
		
		if (Initialized)
		{
			// Loading can produce any of the three types; LoadFromFile picks between them once the
			// file is open.
			Result = new Class[] { STLayerPoint.class, STLayerRegions.class, STLayerOfLayers.class };
		}
		
		return Result;
	}
	
	/**
	 * Gets the classes that can be exported
	 * @param IndexOfFormat Index of the format
	 * @return The classes that can be exported
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public Class[] GetOutputClasses(final int IndexOfFormat) throws Exception
	{
		Class[] Result = null;		

		SetupDrivers();
		
		if (Initialized)
		{
			try
			{
				// This opens whatever file is at the current path, so the answer depends on
				// GetPath being set. If opening fails, the result stays null.
				OpenFile();
						
				Result = new Class[] { STLayerPoint.class };
				
				Class Temp;
								
				// A file with more than one layer is offered as a layer of layers. Otherwise the
				// class comes from the first layer's geometry.
				if (LayerCount > 1)
				{	
					Result = new Class[] { STLayerOfLayers.class };
				}	
				else if (TheSource != null)
				{
					Layer TheOGRLayer = TheSource.GetLayer(0);
					
					Temp = GetSTLayerClassFromOGRLayer(TheOGRLayer);
					
					if (Temp != null)
					{
						Result = new Class[] { Temp }; 
					}
				}
				
				CloseFile();
			}
			catch (Exception e)
			{	
				// Errors are swallowed here, so a file that cannot be read just gives the result
				// set so far.
				if (TheSource != null)
				{
					CloseFile();
				}
			}			
		}
		
		return Result;
	}
	
	/**
	 * Returns true if this supports a load dialog
	 * @return True if this supports a load dialog
	 */
	@Override
	public boolean HasLoadDialog()
	{
		return true;
	}

	/**
	 * Gets the different file formats supported by this file handler
	 * @param TheClass Only file formats that read/store this class will be returned
	 * @return The file formats supported by this file handler
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public STFileFormatter[] GetFileFormats(final Class TheClass) throws Exception
	{	
		STFileFormatter[] Result = null;
		
		// Only return the formats if the layer is a point, vector or region layer
		
		SetupDrivers();
		
		if (Initialized)
		{			
			// A null class means all formats are returned. Any STLayer subclass also matches,
			// which covers the other two checks.
			if ((TheClass == null) || 
				(STLayerVectors.class.isAssignableFrom(TheClass)) || 
				(STLayerPoint.class.isAssignableFrom(TheClass) || 
				(STLayer.class.isAssignableFrom(TheClass))))
			{
				Result = TheFileFormats;
			}
		}
		
		return Result;
	}
	
	/**
	 * Loads data from the file
	 * @param TheOutput The output from this import action  (that will store the data loaded from the file)
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public void LoadFromFile(final STBase TheOutput) throws Exception
	{
		STLayer TheSTLayer = (STLayer)TheOutput;
	
		OpenFile();
			
		// OpenFile leaves TheSource null when the drivers failed to load or the path is null, so
		// this line expects both to be in place.
		if (TheSource.GetLayerCount() > 1)
		{				
			// With more than one layer, the caller must pass an STLayerOfLayers, or this cast
			// throws.
			STLayerOfLayers TheSTLayerOfLayers = (STLayerOfLayers)TheSTLayer;
				
			int LayerCount = TheSource.GetLayerCount();
		
			for (int i = 0; i < LayerCount; i++)
			{
				Layer TheOGRLayer = TheSource.GetLayer(i);
			
				int GeomType = TheOGRLayer.GetGeomType();
				
				// Each sub-layer gets its class from its own geometry, and layers that map to no
				// class are left out, including empty ones.
				Class LayerClass = GetSTLayerClassFromOGRLayer(TheOGRLayer);				
				
				if (LayerClass != null)
				{
					// Layer classes need a public no-argument constructor to be built here.
					STLayer TempLayer = (STLayer)LayerClass.newInstance();
									
					String Name;
	
					Name = TheOGRLayer.GetName();
					TempLayer.SetName(Name);
					
					if (Name.equals("SOUNDG"))
					{
						int How = 12;
					}		
					
					if (Name.equals("M_QUAL"))
					{
						int How = 12;
					}
					if (Name.equals("BCNLAT"))
					{
						int How = 12;
					}
					
					LoadLayerFromFile(TheOGRLayer, TempLayer);											
				
					TheSTLayerOfLayers.InsertContentAtEnd(TempLayer);				
				}
			}
		}
		else
		{			
			Layer TheOGRLayer = TheSource.GetLayer(0);
						
			TheSTLayer.SetName(TheOGRLayer.GetName());
				
			LoadLayerFromFile(TheOGRLayer, TheSTLayer);
		}
			
		// The reference system is applied to the outer layer only, not to each sub-layer.
		STSRS TheSRS = LoadRefSystemFromFile();
		TheSTLayer.SetRefSystem(TheSRS);
						
		CloseFile();
	}

	/**
	 * Loads headers from the file
	 * @param IgnoreColumnsToInclude 
	 * @return The headers (or null if headers are not relevant to this format)
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public String[] LoadHeadersFromFile(boolean IgnoreColumnsToInclude) throws Exception
	{
		String[] Result = null;
		
		// Nothing here yet
		
		return Result;		
	}
	
	/**
	 * Loads information from the file
	 * @return Information on the file
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public String LoadInformationFromFile() throws Exception
	{
		String Result = "No information available";
		
		// Nothing here yet
		
		return Result;
	}

	/**
	 * Saves the supplied data to a file
	 * @param TheContent The data to save
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public void SaveToFile(final STBase TheContent) throws Exception
	{
		// Need to find the right file format
				
		SetupDrivers();
		
		STLayerVectors TheLayer = (STLayerVectors)TheContent;
		
		int GeometryType = ogrConstants.wkbNone;
		
		if (TheLayer instanceof STLayerPoint)
		{
			GeometryType = ogrConstants.wkbPoint;
		}
		else if (TheLayer instanceof STLayerRegions)
		{
			STLayerRegions TheLayerRegions = (STLayerRegions)TheLayer;
			
			STRegion.TYPE TheType = TheLayerRegions.GetRegionType();
			
			if (TheType == STRegion.TYPE.LINESTRINGS)
			{
				GeometryType = ogrConstants.wkbLineString;
			}
			else if (TheType == STRegion.TYPE.POINTS)
			{
				GeometryType = ogrConstants.wkbMultiPoint;
			}
			else
			{
				GeometryType = ogrConstants.wkbPolygon;
			}
		}
		
		SpatialReference TheSpatialReference = null;		

		String FilePath = GetPath();
		// The file at the path is deleted before the data source is created or opened, so the
		// saved layer replaces it.
		STFileUtil.DeleteFile(FilePath);
		// The path is opened for update first. A driver is looked up by file extension only when
		// that fails, as it does for a file just deleted.
		DataSource OGRDataSource = ogr.Open(FilePath, true);
		
		String Extention = "";
				
		if (OGRDataSource == null)
		{
			Extention = STFileUtil.GetFileExtension(FilePath);
			Extention = Extention.toLowerCase();
		
			int i = 0;
			int j;
			
			// The first format with a matching extension wins. The match is on the lower-case
			// extension, and the extension tables must be lower case too.
			while ((i < TheFileFormats.length) && (OGRDataSource == null))
			{
				final String[] TheExtensions = TheFileFormats[i].GetExtensions();
								
				j = 0;
				
				while ((j < TheExtensions.length) && (OGRDataSource == null))
				{
					if (Extention.equals(TheExtensions[j]))
					{					
						final String DriverName = TheFileFormats[i].GetOGRName();
										
						// If the named driver is not registered, this gives null and the next line
						// throws.
						Driver OGRDriver = ogr.GetDriverByName(DriverName);
												
						OGRDataSource = OGRDriver.CreateDataSource(FilePath);
					}
					
					j++;
				}
				
				i++;
			}
		}
			
		if (OGRDataSource == null)
		{
			throw new Exception("Sorry, we could not find an OGR driver for this extension: " + Extention);
		}
		
		try
		{		
			// The layer is always named "Name" and created with no spatial reference. The
			// reference system is saved as a separate .prj file at the end.
			Layer OGRLayer = OGRDataSource.CreateLayer("Name", TheSpatialReference, GeometryType);
		
			STTable TheTable = TheLayer.GetTable();
		
			int OGRType, Success;
			
			STColumn TheColumn;		
			
			if (TheTable != null)
			{
				int NumColumns = TheTable.GetNumColumns();
				
				String Name;
				
				int FieldCount = 0;
				
				for (int i = 0; i < NumColumns; i++)
				{		
					TheColumn = TheTable.GetColumn(i);
					
					Name = TheColumn.GetHeading();

					// A -1 means the column type has no OGR match, and saving stops at that
					// column.
					OGRType = -1;

					switch (TheColumn.GetType())
					{
						case STRING: 
							OGRType = ogrConstants.OFTString;
							break;
						case DOUBLE:
							OGRType = ogrConstants.OFTReal;
							break;
						case INTEGER:
							OGRType = ogrConstants.OFTInteger;
							break;
						case DATE: 
							OGRType = ogrConstants.OFTDateTime;
							break;
						default:
							break;
					}

					if (OGRType == -1)
					{
						throw new Exception("Sorry, there is no match for the type in attribute column " + i);
					}

					FieldDefn TheFieldDef = new FieldDefn(Name, OGRType);

					Success = OGRLayer.CreateField(TheFieldDef);
					if (Success != ogrConstants.OGRERR_NONE)
					{
						throw new Exception("Sorry, an error occurred");
					}
					
					// The field count should go up by one for each field created. This is read
					// back to check that.
					FeatureDefn TheFeatureDef = OGRLayer.GetLayerDefn();
					
					if (TheFeatureDef.GetFieldCount() != (FieldCount + 1))
					{
						int What = 12;
					}
					
					FieldCount++;

					int How = 12;
				}					
			}
			
			
			STLayer BSLayer = TheLayer;
			double[] Xs = null, Ys = null;
			
			STLayerPoint ThePointLayer = null;
						
			int NumFeatures = BSLayer.GetNumFeatures();

			STLayerRegions RegionLayer = null;
			
			if (TheLayer instanceof STLayerPoint)
			{
				ThePointLayer = (STLayerPoint)TheLayer;
				
				Xs = ThePointLayer.GetXs();
				Ys = ThePointLayer.GetYs();			
			}
			else
			{
				RegionLayer = (STLayerRegions)TheLayer;
			}
						
			String TheWKT = null;
						
			// Feature i is written from point i or region i. Features with no geometry are
			// skipped, so the output can hold fewer features than the layer.
			for (int i = 0; i < NumFeatures; i++)
			{
				Geometry OGRGeometry = null;
				
				TheWKT = null;
				
				// POINT (30 10) - example of WKT for points

				if (Xs != null)
				{
					final double X = Xs[i];
					final double Y = Ys[i];
					
					// Points are written as WKT built by hand, which uses Java's own number
					// format. For example, 30.0 and 10.0 give "POINT (30.0 10.0)".
					TheWKT = "POINT (" + X + " " + Y + ")";
				}
				else if (RegionLayer != null)
				{					
					final STRegion.TYPE TheRegionType = RegionLayer.GetRegionType();						
					final STRegion TheRegion = RegionLayer.GetRegion(i);
					
					final com.vividsolutions.jts.geom.Geometry TheGeometry =
						STJTSUtil.GetGeometry(TheRegion, TheRegionType);
					
					if (TheGeometry != null)
					{				
						WKTWriter TheWriter = new WKTWriter();
						
						try
						{
							// If writing the WKT fails, it stays null and this feature is left out
							// of the file.
							TheWKT = TheWriter.write(TheGeometry);
						}
						catch (Exception e)
						{
							int How = 12;
						}
					}
				}
					
				if (TheWKT != null)
				{
					OGRGeometry = Geometry.CreateFromWkt(TheWKT);
											
					final Feature TheFeature = new Feature(OGRLayer.GetLayerDefn());
					
					// SetGeometryDirectly hands the geometry over to the feature.
					TheFeature.SetGeometryDirectly(OGRGeometry);
						
					if (TheTable != null)
					{
						final int NumColumns = TheTable.GetNumColumns();
								
						String ColumnName;
						
						for (int j = 0; j < NumColumns; j++)
						{
							TheColumn = TheTable.GetColumn(j);						
					
							// Fields are set by the name of field j, which was created above for
							// column j, as the driver may have changed the heading.
							ColumnName = OGRLayer.GetLayerDefn().GetFieldDefn(j).GetName();
							
							switch (TheColumn.GetType())
							{			
								case STRING: 						
									TheFeature.SetField(ColumnName, TheColumn.GetStringCell(i));
					
									break;
								case DOUBLE:	
									final double Value = TheColumn.GetDoubleCell(i);
									
									TheFeature.SetField(ColumnName, Value);	
									break;
								case INTEGER:						
									TheFeature.SetField(ColumnName, TheColumn.GetIntegerCell(i));
									break;
							
								case DATE: 
									GregorianCalendar TheDate = TheColumn.GetDateCell(i);
								
									if (TheDate != null)
									{
										// Calendar months start at 0, OGR months at 1
										TheFeature.SetField(ColumnName, TheDate.get(Calendar.YEAR), TheDate.get(Calendar.MONTH) + 1,
										TheDate.get(Calendar.DAY_OF_MONTH), TheDate.get(Calendar.HOUR_OF_DAY), 
										TheDate.get(Calendar.MINUTE), TheDate.get(Calendar.SECOND), 0);									
									}
																
									break;
								default:
									break;
							}														
						}	
					}
					
					// Features are written in table row order. The return code is not checked.
					OGRLayer.CreateFeature(TheFeature);
				}												
			}			

			STSRS TheSRS = TheLayer.GetRefSystem();
						
			if (TheSRS != null)
			{
				// This calls the STSRS overload, which writes a .prj next to the output file.
				SaveToFile(TheSRS);
			}
		}
		finally
		{	
			if (OGRDataSource != null)
			{
				// Deleting the data source flushes it and closes the file, whether the save
				// succeeded or threw.
				OGRDataSource.delete();
			}
		}
	}
	
	/**
	 * Saves a reference system file
	 * @param TheRefSystem The reference system
	 * @throws Exception Thrown if there's a problem
	 */
	@Override
	public void SaveToFile(final STSRS TheRefSystem) throws Exception
	{
		if (TheRefSystem != null)
		{
			// For example, "a/b.shp" gives "a/b.prj". The .prj file is written for every format,
			// not only Shapefiles.
			String PRJFilePath = STFileUtil.GetFilePathWithoutExtension(GetPath()) + ".prj";
			
			STFilePRJ.Save(TheRefSystem, PRJFilePath);
		}
	}

	/**
	 * Constructor for a file handler for files using the OGR drivers
	 * @throws Exception Thrown if there's a problem
	 */
	public STFileOGR() throws Exception
	{	
		SetName("OGR File Handler");
	}
	
	public static void main(String[] args)
	{
		try
		{
			String FilePath = "C:/ProjectsJava/Data_Test/Shapefiles/afewcities.shp";			
										
			STFileOGR TheFile = new STFileOGR();
			
			TheFile.SetupDrivers();
			
			TheFile.SetPath(FilePath);						
							
			STLayer TheLayer = new STLayerPoint();
							
			TheFile.LoadFromFile(TheLayer);
			
			TheFile.SetPath("C:/Temp/test.js");
			
			TheFile.SaveToFile(TheLayer);
		}
		
		catch (Exception e)
		{
			STReport.Error(e);
		}
				
		System.exit(0);
	}
}
