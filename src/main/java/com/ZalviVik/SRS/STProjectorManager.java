/*
 * Moves spatial content from one reference system to another in three stages. The source projector
 * takes coordinates to geographic, ShiftDatum moves them between the source or destination EPSG
 * datum and WGS 84, and the destination projector takes them into the target projection. Process
 * and Project dispatch on the content type: region and point layers are rewritten coordinate by
 * coordinate, with optional deletion and clipping against a geographic bounds shape, while rasters
 * are resampled by walking output pixels and inverse-projecting each one. Projectors, the bounds
 * layer and cached inverse projectors are built lazily by Initialize and the getters, and setters
 * that change them call Reset so they are rebuilt. Static helpers wrap one-off projections and
 * assemble a merged table of projection method names from several catalogs.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.EPSG.STEPSG_Method;
import com.ZalviVik.EPSG.STEPSG_Method_Defs;
import com.ZalviVik.EPSG.STEPSG_Parameter;
import com.ZalviVik.EPSG.STEPSG_Parameter_Defs;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerGraticules;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STEPSGUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.VectorTransform.STOverlayLayers;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.io.File;

@STScriptingClass
public class STProjectorManager extends STProcess
{
	// INPUT AND OUTPUT ATTRIBUTES
	private STSRS SourceSRS = null;
	/**
	 * Source and destination reference systems. A null one gets no projector from GetProjector, so
	 * that projection stage leaves coordinates unchanged, and ShiftDatum skips its half for that
	 * side.
	 */
	private STSRS DestinSRS = null;
	
	// LOCAL ATTRIBUTES
	private STProjector SourceProjector = null;
	/**
	 * Projectors come either from Initialize, built from the SRS pair, or from SetSourceProjector
	 * and SetDestinProjector. Initialize replaces neither while it is non-null, and SetSource and
	 * SetDestin null them so the next Initialize builds one for the new SRS.
	 */
	private STProjector DestinProjector = null;
	
	/**
	 * When true, region geometries are cut to the projection bounds and projected rasters are
	 * masked to the painted bounds shape. Either this flag or DeleteFeaturesOutsideBounds makes
	 * Initialize compute TheGeographicBoundsLayer.
	 */
	private boolean ClipCoordinatesToBounds = true;
	/**
	 * When true, region and point features whose geometry is null or does not intersect the
	 * geographic bounds are removed. A raster whose projected extent does not overlap the
	 * projected bounds is allocated but gets no pixels sampled.
	 */
	private boolean DeleteFeaturesOutsideBounds = true;
	
	/**
	 * Chooses rounded nearest-pixel lookup instead of STSample bilinear interpolation, in both
	 * raster directions. Changing it needs no Reset because no cached state depends on it.
	 */
	private boolean RasterSamplingWithNearestNeighbor = false;
	
	// USED TO STORE PROJECTION BOUNDS
	private STProjectionBoundsFinder TheBoundsFinder = null;
	/**
	 * Geographic bounds shape taken from TheBoundsFinder; the delete and clip steps read it as
	 * geometry 0. It stays null when there is no destination projector or both bound flags are
	 * off, and that null disables those steps.
	 */
	private STLayerRegions TheGeographicBoundsLayer = null;
	
	// CACHED PROJECTORS FOR TO AND FROM GEOGRAPHIC
	private STProjector ToGeographicProjector = null;
	/**
	 * Cached inverse projectors for raster resampling. ToGeographicProjector treats the
	 * destination SRS as its source, and FromGeographicProjector treats the source SRS as its
	 * destination. Reset drops both.
	 */
	private STProjector FromGeographicProjector = null;
	
	////////////////////////////////////////////////////////////////////////////
	// OBJECT
	////////////////////////////////////////////////////////////////////////////

	private void Reset()
	{
		// Drops derived state so the next Initialize or getter rebuilds it from the current
		// settings. TheBoundsFinder itself is kept, so the factor settings chosen when it was
		// first created persist.
		TheGeographicBoundsLayer = null;
		
		ToGeographicProjector = null;
		FromGeographicProjector = null;
	}
	
	// RETURNS TRUE IF THE SOURCE AND DESTIN DATUMS MATCH EACH OTHER
	private boolean DatumsMatch() throws Exception
	{
		// True when both SRS are null, or when both are present and their GCS objects are both
		// null or equal. One SRS present with the other null gives false, and that makes
		// ProjectLayerRegions run ShiftDatum.
		boolean Result = false;
		
		if ((DestinSRS == null) && (SourceSRS == null))
		{
			Result = true;
		}
		else if ((DestinSRS != null) && (SourceSRS != null))
		{
			if ((DestinSRS.GetGCS() == null) && (SourceSRS.GetGCS() == null))
			{
				Result = true;
			}
			else if (DestinSRS.GetGCS().equals(SourceSRS.GetGCS()))
			{
				Result = true;
			}
		}
		
		return Result;
	}
	
	// ENSURES THAT WE HAVE A SOURCE AND DESTINATION PROJECTOR
	private void Initialize() throws Exception
	{
		// GET THE SOURCE PROJECTOR
		if (SourceProjector == null)
		{
			// A null SRS, or one without a projection method name, gives a null projector, and
			// every later stage skips it. The projector starts with its own progress dialog
			// disabled; SetProgressDialogEnabled on the manager later forwards its setting.
			SourceProjector = GetProjector(SourceSRS);
			if (SourceProjector != null)
			{
				SourceProjector.SetSource(SourceSRS);
				SourceProjector.SetProgressDialog(GetProgressDialog());
				SourceProjector.SetProgressDialogEnabled(false);
			}
		}
		
		// GET THE DESTINATION PROJECTOR
		if (DestinProjector == null)
		{
			// Mirror of the source setup: the destination projector receives DestinSRS as its
			// destination rather than its source.
			DestinProjector = GetProjector(DestinSRS);
			if (DestinProjector != null)
			{
				DestinProjector.SetDestin(DestinSRS);
				DestinProjector.SetProgressDialog(GetProgressDialog());
				DestinProjector.SetProgressDialogEnabled(false);
			}
		}
		
		// ACQUIRE BOUNDS
		if (DestinProjector != null)
		{
			// TheBoundsFinder is created only once DestinProjector exists, because its
			// configuration reads the projector's destination projection system.
			GetProjectionBoundsFinder();
			
			// IF CLIPPING OR DELETING FEATURES, GET THE PROJECTION BOUNDS
			if ((ClipCoordinatesToBounds == true) || (DeleteFeaturesOutsideBounds == true))
			{
				// Processes the bounds finder against the destination projector and keeps its
				// folded geographic bounds. This runs again on every Initialize call while either
				// flag is set, including each call to the public array projection methods.
				TheBoundsFinder.Process(DestinProjector);
				TheGeographicBoundsLayer = TheBoundsFinder.GetFoldedGeographicBounds();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// DATUM HELPER
	////////////////////////////////////////////////////////////////////////////
	
	// SHIFTS GEOGRAPHIC COORDINATES BETWEEN WGS84 AND THE SOURCE / DESTIN DATUMS
	// USING A GDAL PROJECTOR FOR EACH NON-WGS84 EPSG DATUM
	private void ShiftDatum(double[] Xs, double[] Ys) throws Exception
	{
		// Source half. For a non-WGS 84 EPSG datum, a projector built from just that EPSG code
		// takes the coordinates to geographic, moving them off the source datum. The one EPSG code
		// singled out below gets only a printed message and no shift. Any other non-EPSG datum
		// that is not the WGS 84 constant throws.
		if (SourceSRS != null)
		{
			STGCS TheSourceGCS = SourceSRS.GetGCS();
			// Identity comparison with the STGCS.WGS_84 constant, so only that instance skips the
			// shift; any other GCS object goes on to the EPSG test.
			if (TheSourceGCS != STGCS.WGS_84)
			{
				if (TheSourceGCS instanceof STGCS_EPSG)
				{
					STGCS_EPSG TheSourceGCSEPSG = (STGCS_EPSG) TheSourceGCS;
					int EPSGCode = TheSourceGCSEPSG.GetEPSGCode();
					
					if (EPSGCode == 4956)
					{
						System.out.print("Sorry, there is a problem converting NAD 83 HARN to WGS84.  A null transform will be used.");
					}
					else
					{
						STSRS SourceDatum = new STSRS();
						SourceDatum.SetEPSGCode(EPSGCode);
						
						STProjectorGDAL TheProjector = new STProjectorGDAL();
						TheProjector.SetSource(SourceDatum);
						TheProjector.ProjectToGeographic(Xs, Ys);
					}
				}
				else
				{
					throw new Exception("Sorry, we cannot perform a datum shift on a non-EPSG datum");
				}
			}
		}
		
		// Destination half, run after the source half on the same arrays. A projector whose
		// destination is the EPSG datum maps the coordinates from geographic onto that datum. Both
		// halves can apply in one call.
		if (DestinSRS != null)
		{
			STGCS TheDestinGCS = DestinSRS.GetGCS();
			if (TheDestinGCS != STGCS.WGS_84)
			{
				if (TheDestinGCS instanceof STGCS_EPSG)
				{
					STGCS_EPSG TheDestinGCSEPSG = (STGCS_EPSG) TheDestinGCS;
					int EPSGCode = TheDestinGCSEPSG.GetEPSGCode();
					
					if (EPSGCode == 4956)
					{
						System.out.print("Sorry, there is a problem converting NAD 83 HARN to WGS84.  A null transform will be used.");
					}
					else
					{
						STSRS DestinDatum = new STSRS();
						DestinDatum.SetEPSGCode(EPSGCode);
						
						STProjectorGDAL TheProjector = new STProjectorGDAL();
						TheProjector.SetDestin(DestinDatum);
						TheProjector.ProjectFromGeographic(Xs, Ys);
					}
				}
				else
				{
					throw new Exception("Sorry, we cannot perform a datum shift on a non-EPSG datum");
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// ARRAY PROJECT
	////////////////////////////////////////////////////////////////////////////

	// 3 STEPS (PROJECT TO GEOGRAPHIC, SHIFT DATUM, PROJECT FROM GEOGRAPHIC)
	private void ProjectArrays(double[] TheXArray, double[] TheYArray) throws Exception
	{
		// MAKE SURE PROJECTORS ARE SETUP HOWEVER COULD BE NULL STILL
		Initialize();
		
		// PROJECT TO GEOGRAPHIC WGS84
		ProjectToGeographic(TheXArray, TheYArray);
		
		// SHIFT THE DATUM
		ShiftDatum(TheXArray, TheYArray);
		
		// PROJECT FROM GEOGRAPHIC TO THE DESTINATION
		ProjectFromGeographic(TheXArray, TheYArray);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// BOUNDS ZONE
	////////////////////////////////////////////////////////////////////////////
	
	// PROJECTS THE BOUNDS TO GEOGRAPHIC
	public final void ProjectToGeographic(STBounds TheBounds) throws Exception
	{
		// Only the top-left (XMin, YMax) and bottom-right (XMax, YMin) corners are projected, and
		// the result is built from those two points alone. No datum shift is applied on this path.
		double[] Xs = new double[2];
		double[] Ys = new double[2];
		
		Xs[0] = TheBounds.GetXMin();
		Ys[0] = TheBounds.GetYMax();
		Xs[1] = TheBounds.GetXMax();
		Ys[1] = TheBounds.GetYMin();
		
		ProjectToGeographic(Xs, Ys);
		
		TheBounds.PositionXMin(Xs[0]);
		TheBounds.PositionYMax(Ys[0]);
		TheBounds.SetXMax(Xs[1]);
		TheBounds.SetYMin(Ys[1]);
	}
	
	// PROJECT THE BOUNDS FROM GEOGRAPHIC
	public final void ProjectFromGeographic(STBounds TheBounds) throws Exception
	{
		// Same two-corner scheme as ProjectToGeographic(STBounds). Here ShiftDatum runs before the
		// destination projection, so this direction is the one that carries the datum change.
		double[] Xs = new double[2];
		double[] Ys = new double[2];
		
		Xs[0] = TheBounds.GetXMin();
		Ys[0] = TheBounds.GetYMax();
		Xs[1] = TheBounds.GetXMax();
		Ys[1] = TheBounds.GetYMin();
		
		// ShiftDatum will handle any null datums
		ShiftDatum(Xs, Ys);
		
		ProjectFromGeographic(Xs, Ys);
		
		TheBounds.PositionXMin(Xs[0]);
		TheBounds.PositionYMax(Ys[0]);
		TheBounds.SetXMax(Xs[1]);
		TheBounds.SetYMin(Ys[1]);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// LAYER POINT ZONE
	////////////////////////////////////////////////////////////////////////////
	
	private void ProjectLayerPoint(STLayerPoint TheLayerPoint) throws Exception
	{
		// The arrays returned by GetXs and GetYs are passed through the three stages. Feature
		// deletion sits between the datum shift and the destination projection, so the intersect
		// test runs before coordinates leave geographic space. Initialize runs inside the array
		// ProjectToGeographic call, which sets TheGeographicBoundsLayer before it is checked
		// below.
		double[] TheXArray = TheLayerPoint.GetXs();
		double[] TheYArray = TheLayerPoint.GetYs();
		
		// PROJECT TO GEOGRAPHIC WGS84
		ProjectToGeographic(TheXArray, TheYArray);
		
		// SHIFT THE DATUM
		ShiftDatum(TheXArray, TheYArray);
		
		// DELETE FEATURES
		if ((DeleteFeaturesOutsideBounds == true) && (TheGeographicBoundsLayer != null))
		{
			// Index advances only when a feature is kept, because DeleteRow moves the following
			// rows down into the current index. With rows 0 to 3 and row 1 outside, row 1 is
			// deleted, and the old row 2 is then tested at index 1.
			Geometry TheBounds = TheGeographicBoundsLayer.GetGeometry(0);
			int Index = 0;
			while (Index < TheLayerPoint.GetNumFeatures())
			{
				Geometry TheGeometry = TheLayerPoint.GetGeometry(Index);
				{
					try
					{
						if ((TheGeometry == null) || (TheGeometry.intersects(TheBounds) == false))
						{
							TheLayerPoint.DeleteRow(Index);
						}
						else
						{
							Index++;
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
			}
		}
		
		// PROJECT FROM GEOGRAPHIC TO THE DESTINATION
		ProjectFromGeographic(TheXArray, TheYArray);
		TheLayerPoint.DataChanged();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// LAYER REGIONS ZONE
	////////////////////////////////////////////////////////////////////////////
	
	private void ProjectLayerRegions(STLayerRegions TheLayerRegions) throws Exception
	{
		// Initialize must run first so the projectors and TheGeographicBoundsLayer exist before
		// the stages below test them. Each stage re-reads coordinates from the layer rather than
		// reusing arrays, because deletion and clipping change the number of coordinates between
		// stages.
		Initialize();
		
		StartProgress("Projecting geometries", "Projecting each geometry");
		try
		{
			double[] Zs = null;
			// The dimension count is read once before any rewrite. When it is 3, a third array is
			// supplied so Z values are read and copied back alongside the projected X and Y; only
			// X and Y are projected.
			int NumDimensions = TheLayerRegions.GetRegions().GetNumDimensions();
			
			if (SourceProjector != null)
			{
				UpdateProgress("Projecting coordinates to geographic", 0, 1, 0);
				
				// THE SOURCE PROJECTOR NEEDS TO TAKE EVERYTHING TO WGS84
				int NumPoints = TheLayerRegions.GetNumCoordinates();
				double[] Xs = new double[NumPoints];
				double[] Ys = new double[NumPoints];
				double[][] TheCoordinates = new double[][]{Xs, Ys};
				
				if (NumDimensions == 3)
				{
					TheCoordinates = new double[][]{Xs, Ys, new double[NumPoints]};
				}
				
				// Fills the flat arrays with the coordinates of the whole layer, sized by
				// GetNumCoordinates. After projection the same array set is copied back, so the
				// coordinate order must match what GetCoordinates produced.
				TheLayerRegions.GetCoordinates(TheCoordinates);
				
				// PROJECT TO GEOGRAPHIC WGS84
				ProjectToGeographic(Xs, Ys);

				// MAKE SURE TO BUILD THE WHOLE ARRAY OF POINTS
				TheLayerRegions.GetRegions().SetNumDimensions(NumDimensions);				
				TheCoordinates[0] = Xs;
				TheCoordinates[1] = Ys;
				TheLayerRegions.CopyCoordinates(TheCoordinates);
			}
			
			// DELETE FEATURES OUTSIDE BOUNDS
			// MUST DO UNDER ONE SRS
			// MUST DO BEFORE CLIPPING COORDINATES TO BOUNDS
			if ((DeleteFeaturesOutsideBounds == true) && (TheGeographicBoundsLayer != null))
			{
				// Runs while coordinates are geographic, before the datum shift and destination
				// projection, so they are compared with the geographic bounds shape. The same
				// index-advance rule as the point layer applies: a deleted row is replaced at the
				// same index. Progress is updated every 100 features.
				Geometry TheBounds = TheGeographicBoundsLayer.GetGeometry(0);
				int Index = 0;
				while (Index < TheLayerRegions.GetNumFeatures())
				{
					if ((Index % 100) == 0) UpdateProgress("Deleing features outside bounds", 0, TheLayerRegions.GetNumFeatures(), Index);
					Geometry TheGeometry = TheLayerRegions.GetGeometry(Index);
					{					
						try
						{
							if ((TheGeometry == null) || (TheGeometry.intersects(TheBounds) == false))
							{
								
								TheLayerRegions.DeleteRow(Index);
							}
							else
							{
								Index++;
							}
						}
						catch (Exception e)
						{
							throw e;
						}
						
					}
				}
			}

			// CLIP COORDINATES TO BOUNDS
			// MUST DO UNDER ONE SRS
			if ((ClipCoordinatesToBounds == true) && (TheGeographicBoundsLayer != null))
			{				
				// Each geometry that intersects the bounds is replaced by its overlay intersection
				// with them. Geometries that do not intersect are left as they are, so with
				// deletion off they remain unclipped. Progress is reported every 100 features.
				Geometry TheBounds = TheGeographicBoundsLayer.GetGeometry(0);
				for (int i = 0; i < TheLayerRegions.GetNumFeatures(); i++)
				{
					if ((i % 100) == 0) UpdateProgress("Clipping features that intersect with geography bounds", 0, TheLayerRegions.GetNumFeatures(), i);
					Geometry TheGeometry = TheLayerRegions.GetGeometry(i);
					{
						STBounds TheGeometryBounds = STJTSUtil.GetBounds(TheGeometry);
						if (TheGeometryBounds.GetYMin() < -20)
						{
							int yy = 12;
						}

						
						if ((TheGeometry != null) && (TheGeometry.intersects(TheBounds) == true))
						{
							TheGeometry = STOverlayLayers.Operate(TheGeometry, TheBounds, STOverlayLayers.OVERLAY_OPERATION.INTERSECTION);
							TheLayerRegions.SetGeometry(i, TheGeometry);
						}
					}
				}
			}
			
			// SHIFT DATUM IF NECESSARY
			if (DatumsMatch() == false)
			{
				// Runs only when DatumsMatch is false. When both SRS are null or their GCS objects
				// are equal, the coordinates go straight from geographic to the destination
				// projection.
				UpdateProgress("Applying a datum shift", 0, 1, 0);
				
				int NumPoints = TheLayerRegions.GetNumCoordinates();
				double[] Xs = new double[NumPoints];
				double[] Ys = new double[NumPoints];
				double[][] TheCoordinates = new double[][]{Xs, Ys};
				
				if (NumDimensions == 3)
				{
					TheCoordinates = new double[][]{Xs, Ys, new double[NumPoints]};
				}
				
				TheLayerRegions.GetCoordinates(TheCoordinates);
				
				// SHIFT THE DATUM
				ShiftDatum(Xs, Ys);

				// STORE ARRAYS BACK
				TheCoordinates[0] = Xs;
				TheCoordinates[1] = Ys;
				TheLayerRegions.CopyCoordinates(TheCoordinates);
			}
			
			// PROJECT TO NEW SRS
			if (DestinProjector != null)
			{
				// Final stage: takes the geographic coordinates into the destination SRS. With a
				// null DestinProjector the layer is left in geographic coordinates after any datum
				// shift.
				UpdateProgress("Projecting to new spatial reference", 0, 1, 0);
				
				int NumPoints = TheLayerRegions.GetNumCoordinates();
				double[] Xs = new double[NumPoints];
				double[] Ys = new double[NumPoints];
				double[][] TheCoordinates = new double[][]{Xs, Ys};
				
				if (NumDimensions == 3)
				{
					TheCoordinates = new double[][]{Xs, Ys, new double[NumPoints]};
				}
				
				TheLayerRegions.GetCoordinates(TheCoordinates);
				
				// PROJECT FROM GEOGRAPHIC WGS84
				ProjectFromGeographic(Xs, Ys);
				
				// STORE ARRAYS BACK
				TheCoordinates[0] = Xs;
				TheCoordinates[1] = Ys;
				TheLayerRegions.CopyCoordinates(TheCoordinates);
			}
		}
		finally
		{
			// Closing progress in finally keeps StartProgress and EndProgress paired even when a
			// stage throws.
			EndProgress();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// SCENE ZONE
	////////////////////////////////////////////////////////////////////////////
	
	private void ProjectScene(STScene TheScene) throws Exception
	{
		if (TheScene != null)
		{
			// Layers are projected one at a time through Project, which also sets each layer's
			// reference system. Afterwards every view zooms to its item extent and the scene
			// repaints its views, so the displays follow the new coordinates.
			StartProgress("Projecting the Scene", "");
			
			try
			{
				STLayer TheLayer = (STLayer) TheScene.GetFirstContent(STLayer.class, false);
				if (TheLayer != null)
				{
					int Count = 0;
					int NumLayers = TheScene.GetNumContent(STLayer.class, false);
					while (TheLayer != null)
					{
						// Count is zero-based, so the message shows Count + 1; for three layers it
						// reads 1 of 3, 2 of 3, then 3 of 3.
						UpdateProgress("Projecting " + (Count + 1) + " of " + NumLayers + " layers", 0, NumLayers, Count);
						Project(TheLayer);
						Count++;
						TheLayer = (STLayer) TheScene.GetNextContent(TheLayer, STLayer.class, false);
					}
				}
				
				STView TheView = (STView) TheScene.GetFirstContent(STView.class, false);
				if (TheView != null)
				{
					while (TheView != null)
					{
						TheView.ZoomToItemExtent();						
						TheView = (STView) TheScene.GetNextContent(TheView, STView.class, false);
					}
				}				
				TheScene.RepaintViews();				
			}
			finally
			{
				EndProgress();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// RASTERS
	////////////////////////////////////////////////////////////////////////////
	
	private STBounds GetProjectedBoundsOfRaster(STRaster TheInput, boolean UnprojectFlag, boolean TestFlag) throws Exception
	{
		// Estimates the extent of a raster after projection by projecting a sample grid instead of
		// every pixel. With UnprojectFlag false, the grid goes through
		// DestinProjector.ProjectFromGeographic directly and the input is taken as geographic.
		// With it true, the grid goes through the manager's ProjectToGeographic and the input is
		// taken to be in the source SRS.
		STBounds TheOutputBounds = new STBounds();
		STBounds TheInputBounds = null;
		if (TheInput != null) TheInputBounds = TheInput.GetBounds();
	
		// SAMPLE A GRID OF ABOUT ONE POINT PER TEN PIXELS RATHER THAN EVERY PIXEL
		int NumColumns = STBase.Ceil((double) TheInput.GetWidthInPixels() / 10);
		int NumRows = STBase.Ceil((double) TheInput.GetHeightInPixels() / 10);
		
		double RefLeft = TheInputBounds.GetXMin();
		double RefTop = TheInputBounds.GetYMax();
		double RefColumnWidth = TheInputBounds.GetWidth() / NumColumns;
		double RefRowHeight = TheInputBounds.GetHeight() / NumRows;
	
		// ADD PIXELS TO THE COUNTS SO THAT WE ALWAYS GET THE LAST ROW / COLUMN
		NumRows++;
		NumColumns++;
		double[] GridXs = new double[NumRows * NumColumns];
		double[] GridYs = new double[NumRows * NumColumns];
		
		// ******************************************************************
		// CONVERT EACH GRID POINT TO REFERENCE COORDINATES
		// ******************************************************************
		for (int Row = 0; Row < NumRows; Row++)
		{
			for (int Column = 0; Column < NumColumns; Column++)
			{
				// Points are stored row-major at Row * NumColumns + Column; in the 4-column
				// example, row 1 column 2 lands at index 6.
				GridXs[Row * NumColumns + Column] = RefLeft + (RefColumnWidth * Column);
				GridYs[Row * NumColumns + Column] = RefTop + (RefRowHeight * Row);
			}
		}
	
		// ******************************************************************
		// NOW PROJECT THE GRID
		// ******************************************************************
		if (UnprojectFlag == false)
		{
			// A null DestinProjector leaves the grid unprojected, so the returned box spans the
			// input grid as it is.
			if (DestinProjector != null)
			{
				DestinProjector.ProjectFromGeographic(GridXs, GridYs);
			}
		}
		else
		{
			ProjectToGeographic(GridXs, GridYs);
		}
		
		// ******************************************************************
		// PULL OUT THE MAX AND MIN OF THE PROJECTED GRID
		// ******************************************************************
		double MinX = GridXs[0], MaxX = GridXs[0], MinY = GridYs[0], MaxY = GridYs[0];
		// Min and max start from point 0 and scan the remaining points, so the result is the
		// axis-aligned box of all projected grid points.
		for (int i = 1; i < GridXs.length; i++)
		{
			if (MinX < -100000000)
			{
				int xx = 12;
			}
			
			if (GridXs[i] < MinX) MinX = GridXs[i];
			if (GridXs[i] > MaxX) MaxX = GridXs[i];
			if (GridYs[i] < MinY) MinY = GridYs[i];
			if (GridYs[i] > MaxY) MaxY = GridYs[i];
		}
		
		// YMax receives the largest Y and YMin the smallest, following the same top-left then
		// bottom-right write order as the bounds methods above.
		TheOutputBounds.PositionXMin(MinX);
		TheOutputBounds.PositionYMax(MaxY);
		TheOutputBounds.SetXMax(MaxX);
		TheOutputBounds.SetYMin(MinY);
		
		GridXs = null;
		GridYs = null;
		
		return TheOutputBounds;
	}

	private STProjector GetToGeographicProjector() throws Exception
	{
		// Built once and cached until Reset. It projects destination-SRS coordinates back to
		// geographic, which is the inverse lookup ProjectFromGeographicNoMask needs for each
		// output pixel.
		if (ToGeographicProjector == null)
		{
			ToGeographicProjector = GetProjector(DestinSRS);
			ToGeographicProjector.SetSource(DestinSRS);
			ToGeographicProjector.SetProgressDialogEnabled(false);
		}
		return ToGeographicProjector;
	}
	
	private STProjector GetFromGeographicProjector() throws Exception
	{
		// Cached the same way. It maps geographic coordinates into the source SRS, which
		// ProjectToGeographicNoMask uses to find the input pixel behind each geographic output
		// pixel.
		if (FromGeographicProjector == null)
		{
			FromGeographicProjector = GetProjector(SourceSRS);
			FromGeographicProjector.SetDestin(SourceSRS);
			FromGeographicProjector.SetProgressDialogEnabled(false);
		}
		return FromGeographicProjector;
	}
	
	private STRaster ProjectFromGeographicNoMask(STRaster TheInput) throws Exception
	{
		// Resamples a geographic raster into the destination SRS by walking output pixels. Each
		// pixel centre is mapped back to geographic with the cached inverse projector, and the
		// input is sampled there, so each output pixel is written at most once. Output bounds come
		// from the sampled grid and are optionally trimmed to the projected bounds of the
		// projection.
		STRaster TheOutput = null;
		STBounds TheInputBounds = null;
		STBounds TheOutputBounds = null;
		
		if (TheInput != null) TheInputBounds = TheInput.GetBounds();
		if (TheInputBounds != null)
		{
			try
			{
				StartProgress("Projecting", "");
	
				// ******************************************************************
				// FIND THE BOUNDS OF THE PROJECTED RASTER
				// ******************************************************************
				TheOutputBounds = GetProjectedBoundsOfRaster(TheInput, false, true);
	
				// ******************************************************************
				// PAINT CLIPPING AREA (OUTPUT WORLD) ACROSS THE OUTPUT PIXELS
				// ******************************************************************
				STRaster TheBinaryRaster = null;
				STLayerRegions TheProjectedLayer = null;
				boolean OutputIsNull = false;
				if ((ClipCoordinatesToBounds == true) || (DeleteFeaturesOutsideBounds == true))
				{
					// GET BOUNDS
					TheProjectedLayer = TheBoundsFinder.GetProjectedLayer();					
					STStyle TheStyle = new STStyle(false, null, true, new Color(255, 255, 255), false, 12.0, false);
					TheProjectedLayer.SetStyle(TheStyle);
					
					// DELETE ENTIRE RASTER IF ENTIRELY OUTSIDE BOUNDS
					STBounds TheProjectedBounds = TheProjectedLayer.GetBounds();
					// A raster whose projected box misses the projected bounds box is flagged. Its
					// output is still allocated with the trimmed bounds, but no pixel is sampled.
					// The output box is then clipped even when only clipping is enabled.
					if ((DeleteFeaturesOutsideBounds == true) && (TheProjectedBounds.Overlaps(TheOutputBounds) == false))
					{
						OutputIsNull = true;
					}
	
					// CLIP TO THE BOUNDS
					TheOutputBounds.ClipTo(TheProjectedBounds);
				}
							
				// ******************************************************************
				// SETUP THE OUTPUT RASTER AND PAINT THE BINARY OBJECT
				// ******************************************************************
				TheOutput = SetupOutputRaster(TheInput, TheInputBounds, TheOutputBounds);
	
				int WidthInPixels = TheOutput.GetWidthInPixels();
				int HeightInPixels = TheOutput.GetHeightInPixels();			
	
				// ******************************************************************
				// PAINT THE PIXELS ALONG THE BOUND
				// ******************************************************************
				if (OutputIsNull == false)
				{
					if (ClipCoordinatesToBounds == true)
					{
						// The mask has the output's width, height and bounds, so mask index [y][x]
						// refers to output pixel (x, y). Without clipping the mask stays null and
						// every output pixel is sampled.
						TheBinaryRaster = STToRaster.Paint(TheProjectedLayer, TheOutputBounds, WidthInPixels, HeightInPixels, STRaster.PIXEL_TYPE.GRAY, null, false);
					}
				}
	
				if (OutputIsNull == false)
				{
					// ******************************************************************
					// GET THE CORRECT PROJECTOR
					// ******************************************************************
					byte[][] TheBinaryMatrix = null;
					// This local shadows the field; GetToGeographicProjector fills the cached
					// field on first use and returns it.
					STProjector ToGeographicProjector = GetToGeographicProjector();
					
					// ******************************************************************
					// NOW PROJECT
					// ******************************************************************
					if (RasterSamplingWithNearestNeighbor == true)
					{
						// ******************************************************************
						// PROJECT USING NEAREST NEIGHBOR
						// ******************************************************************
						if (TheBinaryRaster != null) TheBinaryMatrix = TheBinaryRaster.GetMatrixOfBytes();
						int OutputWidthInPixels = TheOutput.GetWidthInPixels();
						int OutputHeightInPixels = TheOutput.GetHeightInPixels();
						for (int y = 0; y < OutputHeightInPixels; y++)
						{
							if ((y % 100) == 0) UpdateProgress("Projecting", 0, OutputHeightInPixels, y);
							for (int x = 0; x < OutputWidthInPixels; x++)
							{
								// The output pixel centre, mapped back through the inverse
								// projector, gives input reference coordinates. Rounding their
								// pixel position picks the nearest input pixel. A null value from
								// GetPixelByPixelCoordinates leaves the output pixel unset.
								if ((TheBinaryMatrix == null) || (TheBinaryMatrix[y][x] != 0))
								{
									// ******************************************************************
									// GET THE PIXEL CENTER IN REFERENCE
									// ******************************************************************
									double OutputRefX = TheOutput.GetRefXFromPixelX(x);
									double OutputRefY = TheOutput.GetRefYFromPixelY(y);
									
									// ******************************************************************
									// PROJECT BACK TO THE INPUT REFERENCE
									// ******************************************************************
									double[] Result = ToGeographicProjector.ProjectToGeographic(OutputRefX, OutputRefY);
									double InputRefX = Result[0];
									double InputRefY = Result[1];
									
									// ******************************************************************
									// CONVERT TO THE PIXEL
									// ******************************************************************
									int InputPixelX = STBase.Round(TheInput.GetPixelXFromRefX(InputRefX));
									int InputPixelY = STBase.Round(TheInput.GetPixelYFromRefY(InputRefY));
									
									// ******************************************************************
									// GET THE VALUE
									// ******************************************************************
									double[] Values = TheInput.GetPixelByPixelCoordinates(InputPixelX, InputPixelY);
									// SET THE PIXEL
									if (Values != null)TheOutput.SetPixel(x, y, Values);
								}
							}
						}
					}
					else
					{
						// ******************************************************************
						// PROJECT USING BILINEAR
						// ******************************************************************
						STSample TheSampler = new STSample();
						// BilinearSetup binds the sampler to the input and output before the loop.
						// For each pixel the Y line is set up first; X is set up only if Y did not
						// flag the coordinate invalid, and the sample is written to (x, y) only
						// when neither step flagged it.
						if (TheBinaryRaster != null) TheBinaryMatrix = TheBinaryRaster.GetMatrixOfBytes();
						TheSampler.BilinearSetup(TheInput, TheOutput);
	
						int OutputWidthInPixels = TheOutput.GetWidthInPixels();
						int OutputHeightInPixels = TheOutput.GetHeightInPixels();
						for (int y = 0; y < OutputHeightInPixels; y++)
						{
							if ((y % 100) == 0) UpdateProgress("Projecting", 0, OutputHeightInPixels, y);
							for (int x = 0; x < OutputWidthInPixels; x++)
							{
								if ((TheBinaryMatrix == null) || (TheBinaryMatrix[y][x] != 0))
								{
									// ******************************************************************
									// GET THE PIXEL CENTER IN REFERENCE
									// ******************************************************************
									double OutputRefX = TheOutput.GetRefXFromPixelX(x);
									double OutputRefY = TheOutput.GetRefYFromPixelY(y);
									
									// ******************************************************************
									// PROJECT BACK TO THE INPUT REFERENCE
									// ******************************************************************
									double[] X2s = new double[]{OutputRefX};
									double[] Y2s = new double[]{OutputRefY};
									ToGeographicProjector.ProjectToGeographic(X2s, Y2s);
									double InputRefX = X2s[0];
									double InputRefY = Y2s[0];
	
									// ******************************************************************
									// CONVERT TO THE PIXEL
									// ******************************************************************
									double InputPixelX = TheInput.GetPixelXFromRefX(InputRefX);
									double InputPixelY = TheInput.GetPixelYFromRefY(InputRefY);
									
					
									// **************************************
									// SETUP THE Y LINE
									// **************************************
									TheSampler.Bilinear_SetupY(InputPixelY);
									
									if (TheSampler.GetCoordinateInvalid() == false)
									{
										// **************************************
										// SETUP THE X PIXEL
										// **************************************
										TheSampler.Bilinear_SetupX(InputPixelX);
										
										if (TheSampler.GetCoordinateInvalid() == false)
										{
											// **************************************
											// SAMPLE
											// **************************************
											TheSampler.Bilinear_SamplePixel(x, y);
										}
									}
								}	
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				EndProgress();
			}
	
			// Returned even when OutputIsNull; in that case it holds the allocated but unsampled
			// raster.
			return TheOutput;
		} 
		else
		{
			// A null input, or one without bounds, is rejected here rather than being returned
			// unchanged.
			throw new Exception("Sorry, the raster does not have a defined bounds");
		}
	}
	
	private STRaster SetupOutputRaster(STRaster TheInput, STBounds TheInputBounds, STBounds TheOutputBounds) throws Exception
	{
		// Across, the output keeps the input's pixel count while its pixels stretch with the
		// change in extent. Take an input 1000 pixels across 10 units with output bounds 20 units
		// wide: XFactor = 0.5, PixelRefWidth = 0.01 / 0.5 = 0.02, and WidthInPixels = round(20 /
		// 0.02) = 1000.
		STRaster TheOutput = null;
		
		// ******************************************************************
		// COMPUTE ACCURATE PIXEL SIZE FOR OUTPUT
		// ******************************************************************
		double XFactor = TheInputBounds.GetWidth() / TheOutputBounds.GetWidth();
		double YFactor = TheInputBounds.GetHeight() / TheOutputBounds.GetHeight();

		double PixelRefWidth = TheInputBounds.GetWidth() / TheInput.GetWidthInPixels();
		double PixelRefHeight = TheInputBounds.GetHeight() / TheInput.GetHeightInPixels();
		PixelRefWidth /= XFactor;
		PixelRefHeight /= YFactor;
	
		// ******************************************************************
		// SETUP OUTPUT
		// ******************************************************************
		TheOutput = new STRaster();
		// Properties are copied from the input without its data. The size is then replaced and
		// storage allocated before the bounds and mask are set.
		TheOutput.CopyPropertiesButNotData(TheInput);
		
		int WidthInPixels = STBase.Round(TheOutputBounds.GetWidth() / PixelRefWidth);
		int HeightInPixels = STBase.Round(TheOutputBounds.GetHeight() / -PixelRefWidth);
		TheOutput.SetWidthInPixels(WidthInPixels);
		TheOutput.SetHeightInPixels(HeightInPixels);
		TheOutput.Allocate();					

		TheOutput.SetBounds(TheOutputBounds);
		TheOutput.SetupMask(0);
		return TheOutput;
	}
	
	private STRaster ProjectToGeographicNoMask(STRaster TheInput) throws Exception
	{
		// Mirror of ProjectFromGeographicNoMask for a source-SRS raster going to geographic.
		// Bounds come from the sampled grid sent through the source projector. Each geographic
		// output pixel centre is mapped into the source SRS with the cached
		// FromGeographicProjector. No bounds mask is built here, so TheBinaryMatrix stays null and
		// every output pixel is visited.
		STRaster TheOutput = null;
		STBounds TheInputBounds = null;
		STBounds TheOutputBounds = null;
		
		if (TheInput != null) TheInputBounds = TheInput.GetBounds();
		if (TheInputBounds != null)
		{
			try
			{
				StartProgress("Projecting", "");
	
				// ******************************************************************
				// FIND THE BOUNDS OF THE PROJECTED RASTER
				// ******************************************************************
				TheOutputBounds = GetProjectedBoundsOfRaster(TheInput, true, false);
							
				// ******************************************************************
				// SETUP THE OUTPUT RASTER
				// ******************************************************************
				TheOutput = SetupOutputRaster(TheInput, TheInputBounds, TheOutputBounds);
	
				int OutputWidthInPixels = TheOutput.GetWidthInPixels();
				int OutputHeightInPixels = TheOutput.GetHeightInPixels();
				int InputWidthInPixels = TheInput.GetWidthInPixels();
				int InputHeightInPixels = TheInput.GetHeightInPixels();
				
				// ******************************************************************
				// GET THE CORRECT PROJECTOR
				// ******************************************************************
				byte[][] TheBinaryMatrix = null;
				STProjector FromGeographicProjector = GetFromGeographicProjector();
												
				// ******************************************************************
				// NOW PROJECT
				// ******************************************************************
				if (RasterSamplingWithNearestNeighbor == true)
				{
					// ******************************************************************
					// NEAREST NEIGHBOR
					// ******************************************************************
					for (int y = 0; y < OutputHeightInPixels; y++)
					{
						if ((y % 100) == 0) UpdateProgress("Projecting", 0, OutputHeightInPixels, y);
						for (int x = 0; x < OutputWidthInPixels; x++)
						{
							if ((TheBinaryMatrix == null) || (TheBinaryMatrix[y][x] != 0))
							{
								// ******************************************************************
								// GET THE PIXEL CENTER IN REFERENCE
								// ******************************************************************
								double OutputRefX = TheOutput.GetRefXFromPixelX(x);
								double OutputRefY = TheOutput.GetRefYFromPixelY(y);
								
								// ******************************************************************
								// PROJECT BACK TO THE INPUT REFERENCE
								// ******************************************************************
								double[] Result = FromGeographicProjector.ProjectFromGeographic(OutputRefX, OutputRefY);
								double InputRefX = Result[0];
								double InputRefY = Result[1];

								// ******************************************************************
								// CONVERT TO THE PIXEL
								// ******************************************************************
								int InputPixelX = STBase.Round(TheInput.GetPixelXFromRefX(InputRefX));
								int InputPixelY = STBase.Round(TheInput.GetPixelYFromRefY(InputRefY));
								
								// MAKE SURE WE ARE WITHIN BOUNDS
								if ((InputPixelX >= 0) && (InputPixelX < InputWidthInPixels) && 
										(InputPixelY >= 0) && (InputPixelY < InputHeightInPixels))
								{
									// ******************************************************************
									// GET THE VALUE
									// ******************************************************************
									double[] Values = TheInput.GetPixelByPixelCoordinates(InputPixelX, InputPixelY);
									// SET THE PIXEL
									if (Values != null)TheOutput.SetPixel(x, y, Values);
								}
							}	
						}
					}
				}
				else
				{
					// ******************************************************************
					// BILINEAR
					// ******************************************************************
					STSample TheSampler = new STSample();
					// Same bilinear sequence as the other direction: the Y line is set up, then X,
					// and the pixel is sampled only when neither step flagged the coordinate
					// invalid.
					TheSampler.BilinearSetup(TheInput, TheOutput);

					for (int y = 0; y < OutputHeightInPixels; y++)
					{
						if ((y % 100) == 0) UpdateProgress("Projecting", 0, OutputHeightInPixels, y);
						for (int x = 0; x < OutputWidthInPixels; x++)
						{
							if ((TheBinaryMatrix == null) || (TheBinaryMatrix[y][x] != 0))
							{
								// ******************************************************************
								// GET THE PIXEL CENTER IN REFERENCE
								// ******************************************************************
								double OutputRefX = TheOutput.GetRefXFromPixelX(x);
								double OutputRefY = TheOutput.GetRefYFromPixelY(y);
								
								// ******************************************************************
								// PROJECT BACK TO THE INPUT REFERENCE
								// ******************************************************************
								double[] X2s = new double[]{OutputRefX};
								double[] Y2s = new double[]{OutputRefY};
								FromGeographicProjector.ProjectFromGeographic(X2s, Y2s);
								double InputRefX = X2s[0];
								double InputRefY = Y2s[0];
	
								// ******************************************************************
								// CONVERT TO THE PIXEL
								// ******************************************************************
								double InputPixelX = TheInput.GetPixelXFromRefX(InputRefX);
								double InputPixelY = TheInput.GetPixelYFromRefY(InputRefY);
								
				
								// **************************************
								// SETUP THE Y LINE
								// **************************************
								TheSampler.Bilinear_SetupY(InputPixelY);
								
								if (TheSampler.GetCoordinateInvalid() == false)
								{
									// **************************************
									// SETUP THE X PIXEL
									// **************************************
									TheSampler.Bilinear_SetupX(InputPixelX);
									
									if (TheSampler.GetCoordinateInvalid() == false)
									{
										// **************************************
										// SAMPLE
										// **************************************
										TheSampler.Bilinear_SamplePixel(x, y);
									}
								}	
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				EndProgress();
			}
	
			return TheOutput;
		} 
		else
		{
			throw new Exception("Sorry, the raster does not have a defined bounds");
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// STProcess STUPH
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		// Adds the manager's own settings tab after the base class panels.
		super.AddSettingsPanels(TheDialog);	
		TheDialog.AddTabPanel("Settings", new STProjectorManagerPanel(), true);		
	}
	
	@Override
	public void SetProgressDialog(STProgressDialog New)
	{
		// Forwards the dialog to the two main projectors. The cached inverse raster projectors are
		// not updated and keep their progress dialogs disabled.
		super.SetProgressDialog(New);		
		if (DestinProjector != null) DestinProjector.SetProgressDialog(New);		
		if (SourceProjector != null) SourceProjector.SetProgressDialog(New);
	}
	
	@Override
	public final void SetProgressDialogEnabled(boolean New)
	{
		super.SetProgressDialogEnabled(New);
		if (DestinProjector != null) DestinProjector.SetProgressDialogEnabled(New);
		if (SourceProjector != null) SourceProjector.SetProgressDialogEnabled(New);
	}
	
	@Override
	public boolean GetInPlace()
	{
		// In place: the input content itself is rewritten, which matches the single
		// STContentBounded input and the absence of outputs declared below.
		return true;
	}
	
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		return new Class[] {STContentBounded.class};
	}
	
	@Override
	public int GetNumInputs()
	{
		return 1;
	}
	
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return null;
	}
	
	@Override
	public int GetNumOutputs()
	{
		return 0;
	}

	@Override
	public void Process() throws Exception
	{
		// Two cases. When neither the manager nor the content has a reference system, no source is
		// known, so the destination SRS is only assigned. Otherwise the content's own SRS becomes
		// the source if none was set, and Project rewrites the coordinates.
		STContent TheContent = GetInput(0);
		if ((TheContent != null) && (TheContent instanceof STContentBounded))
		{
			STContentBounded TheContentBounded = (STContentBounded) TheContent;
			
			if ((GetSource() == null) && (TheContentBounded.GetRefSystem() == null))
			{
				if (TheContentBounded instanceof STScene)
				{
					STScene TheScene = (STScene) TheContentBounded;
					// Each layer is locked while its SRS is set and unlocked in finally, so an
					// exception does not leave it locked. The scene then gets the SRS and the
					// bounds finder, which may still be null if no earlier call created it.
					STLayer TheLayer = (STLayer) TheScene.LockFirstContent(1, false, STLayer.class, false);
					while (TheLayer != null)
					{
						try
						{
							TheLayer.SetRefSystem(DestinSRS);
						}
						finally
						{ 
							TheLayer.Unlock(false);
						}
						
						TheLayer = (STLayer) TheScene.LockNextContent(TheLayer, 0, false, STLayer.class, false);
					}
					
					TheScene.SetRefSystem(DestinSRS);
					TheScene.SetProjectionBounds(TheBoundsFinder);
				}
				else
				{
					TheContentBounded.SetRefSystem(DestinSRS);
				}
			}
			else
			{
				if (GetSource() == null) SetSource(TheContentBounded.GetRefSystem());
				Project(TheContentBounded);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// SPECIFIC ROUTINES TO EXPOSE SOME OF THE UNDERLYING MACHINE
	////////////////////////////////////////////////////////////////////////////

	public final void ProjectToGeographic(double[] TheXArray, double[] TheYArray) throws Exception
	{
		// Initialize runs on every call so the projectors exist. With a null SourceProjector the
		// arrays are returned unchanged, as if already geographic.
		Initialize();
		if (SourceProjector != null)
		{
			SourceProjector.ProjectToGeographic(TheXArray, TheYArray);
		}
	}

	public void ProjectFromGeographic(double[] TheXArray, double[] TheYArray) throws Exception
	{
		// Same on the destination side: a null DestinProjector leaves the geographic coordinates
		// as they are.
		Initialize();
		if (DestinProjector != null)
		{
			DestinProjector.ProjectFromGeographic(TheXArray, TheYArray);
		}
	}
	
	public final void SetDeleteFeaturesOutsideBounds(boolean New)
	{
		// Reset comes before the flag change so the bounds layer is recomputed under the new
		// setting on the next Initialize.
		Reset();
		DeleteFeaturesOutsideBounds = New;
	}
	
	public final boolean GetDeleteFeaturesOutsideBounds()
	{
		return DeleteFeaturesOutsideBounds;
	}
	
	public final void SetRasterSamplingWithNearestNeighbor(boolean New)
	{
		RasterSamplingWithNearestNeighbor = New;
	}
	
	public final boolean GetRasterSamplingWithNearestNeighbor()
	{
		return RasterSamplingWithNearestNeighbor;
	}
	
	public final void SetClipToBounds(boolean New)
	{
		// Same Reset rule as SetDeleteFeaturesOutsideBounds, since this flag also decides whether
		// Initialize computes the bounds layer.
		Reset();
		ClipCoordinatesToBounds = New;
	}
	
	public final boolean GetClipToBounds()
	{
		return ClipCoordinatesToBounds;
	}

	public final STProjectionBoundsFinder GetProjectionBoundsFinder() throws Exception
	{
		// Created once. The factor settings below are applied only if DestinProjector already
		// exists at that moment and its destination projection system is of the class tested
		// there.
		if (TheBoundsFinder == null)
		{
			TheBoundsFinder = new STProjectionBoundsFinder();
			if (DestinProjector != null)
			{
				// This local shadows the field and is read from the projector. The two can differ
				// when the projector was installed with SetDestinProjector.
				STSRS DestinSRS = DestinProjector.GetDestin();
				if (DestinSRS.GetProjectionSystem() instanceof STGoogleMercator)
				{
					TheBoundsFinder.SetAreaFactors(false, 0, 2);
					TheBoundsFinder.SetDistanceFactors(false, 0, 2);
					TheBoundsFinder.SetConformalFactors(false, 0);
				}
			}
		}
		return TheBoundsFinder;
	}
	
	public final void SetSource(STSRS New)
	{
		// Nulling SourceProjector forces Initialize to build a projector for the new SRS; Reset
		// clears the cached inverse projectors for the same reason.
		Reset();
		SourceSRS = New;
		SourceProjector = null;
	}
		
	public final STSRS GetSource()
	{
		return SourceSRS;
	}
	
	public final void SetDestin(STSRS New)
	{
		Reset();
		DestinSRS = New;
		DestinProjector = null;
	}
	
	public final STSRS GetDestin()
	{
		return DestinSRS;
	}
	
	public final void SetSourceProjector(STProjector NewSourceProjector)
	{
		// Installs a ready projector but leaves SourceSRS unchanged, so GetSource, DatumsMatch and
		// ShiftDatum still use the SRS set earlier. The projector takes the manager's progress
		// dialog and its enabled state.
		Reset();
		SourceProjector = NewSourceProjector;
		if (SourceProjector != null)
		{
			SourceProjector.SetProgressDialog(GetProgressDialog());
			SourceProjector.SetProgressDialogEnabled(GetProgressDialogEnabled());
		}
	}

	public final STProjector GetSourceProjector()
	{
		return SourceProjector;
	}
	
	public final void SetDestinProjector(STProjector NewDestinProjector)
	{
		Reset();
		// Same as SetSourceProjector for the destination side; DestinSRS keeps its value.
		DestinProjector = NewDestinProjector;
		if (DestinProjector != null)
		{
			DestinProjector.SetProgressDialog(GetProgressDialog());
			DestinProjector.SetProgressDialogEnabled(GetProgressDialogEnabled());
		}		
	}

	public final STProjector GetDestinProjector()
	{
		return DestinProjector;
	}
	
	/**
	 * The sampling leaves an output pixel masked wherever it draws on a masked input pixel, so the
	 * masked area follows the projection.
	 */
	public STRaster ProjectFromGeographic(STRaster TheInput) throws Exception
	{
		// Returns the input object itself when there is no destination projector, so callers can
		// compare the result with the input to see whether a new raster was made.
		STRaster TheOutput = TheInput;
		Initialize();
		if (DestinProjector != null)
		{
			TheOutput = ProjectFromGeographicNoMask(TheInput);
		}
		return TheOutput;
	}
	
	public STRaster ProjectToGeographic(STRaster TheRaster) throws Exception
	{
		// Returns the input object itself when there is no source projector, treating the raster
		// as already geographic.
		STRaster TheOutput = TheRaster;
		Initialize();
		if (SourceProjector != null)
		{
			TheOutput = ProjectToGeographicNoMask(TheRaster);
		}
		return TheOutput;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// GENERAL PUBLICS
	////////////////////////////////////////////////////////////////////////////

	public final void Project(STContent TheContent) throws Exception
	{
		// Null content, or content that is not STContentBounded, is ignored. Each branch rewrites
		// the content, then the shared tail assigns DestinSRS.clone(), or null when DestinSRS is
		// null, as the content's reference system.
		if ((TheContent != null) && (TheContent instanceof STContentBounded))
		{
			STContentBounded TheContentBounded = (STContentBounded) TheContent;
			
			if (TheContentBounded instanceof STLayerRaster)
			{
				STLayerRaster TheLayerRaster = (STLayerRaster) TheContentBounded;
				// Raster layers go through both raster stages, each returning its input unchanged
				// when its projector is absent; unlike the vector paths, this branch never calls
				// ShiftDatum. The raster gets the SRS here, and the layer gets it in the shared
				// tail.
				STRaster TheRaster = TheLayerRaster.GetRaster();
				TheRaster = ProjectToGeographic(TheRaster);
				TheRaster = ProjectFromGeographic(TheRaster);
				
				STSRS TheOutput = null;
				if (DestinSRS != null) TheOutput = (STSRS) DestinSRS.clone();
				TheRaster.SetRefSystem(TheOutput);
				
				TheLayerRaster.SetRaster(TheRaster);
			}
			else if (TheContentBounded instanceof STLayerRegions)
			{
				STLayerRegions TheLayerRegions = (STLayerRegions) TheContentBounded;
				ProjectLayerRegions(TheLayerRegions);
			}
			else if (TheContentBounded instanceof STLayerPoint)
			{
				STLayerPoint TheLayer = (STLayerPoint) TheContentBounded;
				ProjectLayerPoint(TheLayer);
			}
			else if (TheContentBounded instanceof STScene)
			{
				STScene TheScene = (STScene) TheContentBounded;
				ProjectScene(TheScene);
				// After the layers are done, the scene receives the bounds finder, which
				// Initialize created during the layer projections if a destination projector
				// exists.
				TheScene.SetProjectionBounds(TheBoundsFinder);
			}
			else if (TheContentBounded instanceof STRaster)
			{
				STRaster TheInput = (STRaster) TheContentBounded;
				STRaster TheOutput = ProjectToGeographic(TheInput);
				TheOutput = ProjectFromGeographic(TheOutput);				
				// When a new raster was produced, the input is freed and then filled from the output,
				// so the caller's object now holds the projected raster.
				if (TheOutput != TheInput)
				{
					TheInput.Deallocate();
					TheInput.Copy(TheOutput);
				}
			}
			else if (TheContentBounded instanceof STLayerGraticules)
			{
				// GRATICULES ONLY RECEIVE THE NEW REFERENCE SYSTEM
			}
			else
			{
				// Content types not listed above are rejected before any reference system is
				// assigned.
				throw new Exception("Sorry, unsupported type of content for projecting");
			}			

			STSRS TheOutput = null;
			if (DestinSRS != null) TheOutput = (STSRS) DestinSRS.clone();
			TheContentBounded.SetRefSystem(TheOutput);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// SCRIPTING LANGUAGE INTERFACE
	////////////////////////////////////////////////////////////////////////////
	
	// FOR CONVENIENCE
	@STScriptingFunction(ReturnName = "", Parameters = "TheContent,TheDestinRefSystem")
	public static void ProjectTo(STContentBounded TheContent, STSRS TheDestin) throws Exception
	{
		// Uses the content's current SRS as the source. A new manager is made for each call, so no
		// projector or bounds state carries over between calls.
		STSRS TheInput = TheContent.GetRefSystem();
		Project(TheContent, TheInput, TheDestin);
		STSRS TheOutput = TheContent.GetRefSystem();
	}
	
	@STScriptingFunction(ReturnName = "", Parameters = "TheContent,TheSourceRefSystem,TheDestinRefSystem")
	public static void Project(STContentBounded TheContent, STSRS TheSource, STSRS TheDestin) throws Exception
	{
		// Each call gets a fresh manager with the default flags: clipping and deletion on, and
		// bilinear sampling. Process then applies its content-type rules.
		STProjectorManager TheManager = new STProjectorManager();
		TheManager.SetSource(TheSource);
		TheManager.SetDestin(TheDestin);
		
		TheManager.SetInput(0, TheContent);
		TheManager.Process();
	}
	
	@STScriptingFunction(ReturnName = "", Parameters = "RefX,RefY,TheSourceRefSystem,TheDestinRefSystem")
	public static double[] ProjectCoordinate(double RefX, double RefY, STSRS TheSource, STSRS TheDestin) throws Exception
	{
		return Project(RefX, RefY, TheSource, TheDestin);
	}
	
	public static double[] Project(double RefX, double RefY, STSRS TheSource, STSRS TheDestin) throws Exception
	{
		// The point is wrapped in one-element arrays, projected through the array overload and
		// returned as {x, y}.
		double[] TempX = new double[]{RefX};
		double[] TempY = new double[]{RefY};
		Project(TempX, TempY, TheSource, TheDestin);
		
		return new double[]{TempX[0], TempY[0]};
	}
	
	@STScriptingFunction(ReturnName = "", Parameters = "RefXs,RefYs,TheSourceRefSystem,TheDestinRefSystem")
	public static void Project(double[] RefX, double[] RefY, STSRS TheSource, STSRS TheDestin) throws Exception
	{
		// ProjectArrays runs Initialize, projection to geographic, ShiftDatum and projection to
		// the destination, in that order. Initialize still computes the bounds layer under the
		// default flags, but bare arrays are never deleted or clipped.
		STProjectorManager TheManager = new STProjectorManager();
		TheManager.SetSource(TheSource);
		TheManager.SetDestin(TheDestin);
		
		TheManager.ProjectArrays(RefX, RefY);
	}

	@STScriptingFunction(ReturnName = "", Parameters = "TheGeometry,TheSourceRefSystem,TheDestinRefSystem")
	public static void Project(Geometry TheGeometry, STSRS TheSource, STSRS TheDestin) throws Exception
	{	
		// Only x and y of the coordinates returned by getCoordinates are rewritten.
		// geometryChanged then tells JTS the coordinates changed, so cached data such as the
		// envelope is recomputed.
		STProjectorManager TheManager = new STProjectorManager();
		TheManager.SetSource(TheSource);
		TheManager.SetDestin(TheDestin);

		Coordinate[] TheCoordinates = null;
		TheCoordinates = TheGeometry.getCoordinates();
		TheManager.ProjectCoordinates(TheCoordinates, null);

		TheGeometry.geometryChanged();		
	}

	public final void ProjectCoordinates(Coordinate[] Coordinates, STBounds TheBounds ) throws Exception
	{
		// COMPUTE COORDINATES
		double MinX = 0, MaxX = 0, MinY = 0, MaxY = 0;
		// TheBounds is optional: without it every coordinate counts as inside. With it, X is
		// tested inclusively and Y exclusively against the box. Z values are neither read nor
		// written; only x and y are projected.
		int NumInside = 0;
		if (TheBounds != null)
		{
			MinX = TheBounds.GetXMin();
			MaxY = TheBounds.GetYMax();
			MaxX = TheBounds.GetXMax();
			MinY = TheBounds.GetYMin();
		}
		else
		{
			NumInside = Coordinates.length;
		}

		double[] TheXArray = new double[Coordinates.length];
		double[] TheYArray = new double[Coordinates.length];
		
		for (int j = 0; j < Coordinates.length; j++)
		{
			double X = Coordinates[j].x;
			double Y = Coordinates[j].y;
			if ((TheBounds != null) && (X >= MinX) && (X <= MaxX) && (Y > MinY) && (Y < MaxY)) NumInside++;
			TheXArray[j] = X;
			TheYArray[j] = Y;							
		}
		
		// PROJECT 
		ProjectArrays(TheXArray, TheYArray);
		
		// STORE BACK IN COORDINATES
		for (int j = 0; j < Coordinates.length; j++)
		{
			Coordinates[j].x = TheXArray[j];
			Coordinates[j].y = TheYArray[j];
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// STATICS
	////////////////////////////////////////////////////////////////////////////

	// GETS THE CORRECT PROJECTOR
	public static STProjector GetProjector(STSRS TheRefSystem) throws Exception
	{
		// A null SRS, a missing projection system or PCS values, or an empty method name returns
		// null. Initialize and the projection methods treat a null projector as having no
		// projection stage.
		STProjector TheProjector = null;
		
		if (TheRefSystem != null)
		{
			String TheMethod = null;
			STProjectionSystem TheProjectionSystem = TheRefSystem.GetProjectionSystem();
			STPCSValues TheValues = null;
			if (TheProjectionSystem != null) TheValues = TheProjectionSystem.GetPCSValues();
			if (TheValues != null)
			{
				TheMethod = TheValues.GetProjectionMethodName();
			}
			
			// GET THE CORRECT PROJECTOR
			if ((TheMethod != null) && (TheMethod.equals("") == false))
			{
				STProjectionParameter[] TheParameters = TheValues.GetParameters();
				// Candidates are tried in order, STProjectorGDAL then STProjectorWebMercator. Each
				// returns -1 from GetProjectionMethodIndex when it does not accept the method and
				// parameters. If neither accepts, an exception naming the SRS is thrown.
				int ProjectionMethodIndex = -1;
					
				if (ProjectionMethodIndex == -1)
				{
					TheProjector = new STProjectorGDAL();
					ProjectionMethodIndex = TheProjector.GetProjectionMethodIndex(TheMethod, TheParameters);
				}
				if (ProjectionMethodIndex == -1)
				{
					TheProjector = new STProjectorWebMercator();
					ProjectionMethodIndex = TheProjector.GetProjectionMethodIndex(TheMethod, TheParameters);
				}
				
				if (ProjectionMethodIndex == -1)
				{
					TheProjector = null;
				}
					
				if (TheProjector == null)
				{
					throw new Exception("Sorry could not find a projector for " + TheRefSystem.toString());
				}			
			}
		}
		
		return TheProjector;
	}
	
	/**
	 * Ordinals index STMethodName.TheVariants, which has five slots, one per constant. They also
	 * set the column order of the saved table: EPSG, PRJ, GeoTools, GDAL, Proj4.
	 */
	private enum VARIANT
	{
		EPSG, PRJ, GEOTOOLS, GDAL, PROJ4
	}
	
	private static int AddMethods(STMethodName[] AllProjectionMethods, int NumProjectionMethods, VARIANT Variant, STProjector TheProjector) throws Exception
	{
		// Merges one projector's method names into the shared table and returns the new count. An
		// unseen name is appended as a new entry keyed by that name; a known name gains this
		// variant. The table has a fixed capacity, so appending past its end throws.
		String[] TheProjectorMethods = TheProjector.GetProjectionMethods();
		for (int i = 0; i < TheProjectorMethods.length; i++)
		{
			String Temp = TheProjectorMethods[i];
			STProjectionParameter[] TheParameters = TheProjector.GetProjectionParameters(i);
			
			int Index = FindName(Temp, AllProjectionMethods, NumProjectionMethods);
			if (Index == -1)
			{
				// APPEND
				AllProjectionMethods[NumProjectionMethods] = new STMethodName();
				AllProjectionMethods[NumProjectionMethods].CompareName = Temp;
				AllProjectionMethods[NumProjectionMethods].AddVariant(Variant, TheProjectorMethods[i], TheParameters);

				NumProjectionMethods++;
			}
			else
			{
				AllProjectionMethods[Index].AddVariant(Variant, TheProjectorMethods[i], TheParameters);
			}
		}
		return NumProjectionMethods;
	}
	
	private static int AddPRJMethods(STMethodName[] AllProjectionMethods, int NumProjectionMethods, VARIANT Variant, File TheFolder) throws Exception
	{
		// Walks the folder tree depth first and loads each file as a PRJ definition. Its method
		// name is merged with the same append-or-add rule as AddMethods. Files whose PCS values
		// give no method name are passed over.
		File[] TheFolders = TheFolder.listFiles();
		for (int i = 0; i < TheFolders.length; i++)
		{
			if (TheFolders[i].isDirectory() == true)
			{
				NumProjectionMethods = AddPRJMethods(AllProjectionMethods, NumProjectionMethods, Variant, TheFolders[i]);						
			}
			else
			{
				STSRS TheSRS = new STSRS();
				String TheFilePath = TheFolders[i].getAbsolutePath();
				STFilePRJ.Load(TheFilePath, TheSRS);
				
				STProjectionSystem TheProjectionSystem = TheSRS.GetProjectionSystem();
				STPCSValues TheValues = TheProjectionSystem.GetPCSValues();
				String MethodName = TheValues.GetProjectionMethodName();
				
				if (MethodName != null)
				{
					String Temp = MethodName;
					STProjectionParameter[] TheParameters = TheValues.GetParameters();
					
					int Index = FindName(MethodName, AllProjectionMethods, NumProjectionMethods);
					if (Index == -1)
					{
						// APPEND
						AllProjectionMethods[NumProjectionMethods] = new STMethodName();
						AllProjectionMethods[NumProjectionMethods].CompareName = Temp;
						AllProjectionMethods[NumProjectionMethods].CompareName = Temp;
						AllProjectionMethods[NumProjectionMethods].AddVariant(Variant, MethodName, TheParameters);

						NumProjectionMethods++;
					}
					else
					{
						AllProjectionMethods[Index].AddVariant(Variant, MethodName, TheParameters);
					}
				}
				else
				{
					int xx = 12;
				}
			}
		}
		
		return NumProjectionMethods;
	}
	
	private static class STMethodName
	{
		/**
		 * One table row. CompareName is the key used by FindName and the sort, and TheVariants
		 * holds one entry per VARIANT ordinal.
		 */
		String CompareName = "";
		STMethodVariant[] TheVariants = new STMethodVariant[5];
		int NumVariants = 0;
		
		public void AddVariant(VARIANT Variant, String MethodName, STProjectionParameter[] TheParameters)
		{
			// Adding the same variant again overwrites its slot while NumVariants still
			// increments, so the count reflects calls rather than filled slots. Matches records
			// whether the variant's own name equals the key exactly.
			int Index = Variant.ordinal();
			TheVariants[Index] = new STMethodVariant();
			TheVariants[Index].MethodName = MethodName;
			TheVariants[Index].TheParameters = TheParameters;
			
			if (CompareName.equals(MethodName) == true)
			{
				TheVariants[Index].Matches = true;
			}
			
			NumVariants++;
		}
	}
	
	private static class STMethodVariant
	{
		/**
		 * Name and parameters that one catalog uses for a method; Matches is set by AddVariant.
		 */
		String MethodName = "";
		boolean Matches = false;
		STProjectionParameter[] TheParameters = null;
	}
	
	private static int FindName(String MethodName, STMethodName[] AllProjectionMethods, int NumProjectionMethods)
	{
		// Linear scan over the first NumProjectionMethods entries using case-sensitive equals. It
		// keeps the last match and returns -1 when nothing matches.
		int Index = -1;
		for (int i = 0; i < NumProjectionMethods; i++)
		{
			if (AllProjectionMethods[i].CompareName.equals(MethodName) == true)
			{
				Index = i;
			}
		}
		return Index;
	}
	
	private static STMethodName[] GetProjectionMethods()
	{
		// COMBINE PROJECTION METHODS FROM EPSG, GEOTOOLS AND PRJ FILES
		STMethodName[] AllProjectionMethods = new STMethodName[1000];
	
		// Builds a table of up to 1000 methods: EPSG methods first, then the Geotools projector's
		// methods and the PRJ files merged by name, then a sort by CompareName. Any exception is
		// reported through STReport, and the partly filled table is returned; slots past the
		// filled count stay null.
		try
		{
			// START WITH THE EPSG
			int NumProjectionMethods = 0;
			
			int NumEPSGMethods = STEPSG_Method_Defs.GetNumElements();
			for (int i = 0; i < NumEPSGMethods; i++)
			{
				STEPSG_Method TheMethod = STEPSG_Method_Defs.GetElementFromIndex(i);
				String MethodName = TheMethod.GetName();
				
				// Methods whose names contain either excluded phrase are left out. EPSG entries
				// are appended without FindName, so they are never merged with one another.
				if ((MethodName.contains("polynomial") == false) && (MethodName.contains("degree representation conversion") == false) )
				{
					int[] ParameterIndexes = TheMethod.GetParameterIndexes();
					
					STProjectionParameter[] TheParameters = new STProjectionParameter[ParameterIndexes.length];
					for (int j = 0; j < ParameterIndexes.length; j++)
					{
						// Each EPSG parameter keeps its original name and gets a parameter type
						// that STEPSGUtil looks up from that name.
						STEPSG_Parameter TheEPSGParameter = STEPSG_Parameter_Defs.GetElementFromIndex(ParameterIndexes[j]);
						TheParameters[j] = new STProjectionParameter();
						
						// GET THE NAME
						String Temp2 = TheEPSGParameter.GetName();
						TheParameters[j].SetOriginalName(Temp2);
						TheParameters[j].SetParameterType(STEPSGUtil.GetProjectionParameterFromName(Temp2));							
					}
					
					AllProjectionMethods[NumProjectionMethods] = new STMethodName();
					AllProjectionMethods[NumProjectionMethods].CompareName = MethodName;
					AllProjectionMethods[NumProjectionMethods].AddVariant(VARIANT.EPSG, MethodName, TheParameters);
					NumProjectionMethods++;
					
	
					// COLLECT PARAMETER NAMES FOR THIS METHOD
					int[] ParamIndexes = TheMethod.GetParameterIndexes();
					String[] ParamNames = new String[ParamIndexes.length];
					for (int j = 0; j < ParamIndexes.length; j++)
						{
							STEPSG_Parameter TheParameter = STEPSG_Parameter_Defs.GetElementFromIndex(ParamIndexes[j]);
							ParamNames[j] = TheParameter.GetName();
						}
				}
			}
			
			STProjectorGeotools TheProjectorGeotools = new STProjectorGeotools();
			NumProjectionMethods = AddMethods(AllProjectionMethods, NumProjectionMethods, VARIANT.GEOTOOLS, TheProjectorGeotools);
	
			// PRJ definitions are read from a fixed folder on disk.
			String PRJFolderPath = "C:/ProjectsJava/Coordinate Systems/Projected Coordinate Systems/";
			File TheFolder = new File(PRJFolderPath);
			NumProjectionMethods = AddPRJMethods(AllProjectionMethods, NumProjectionMethods, VARIANT.PRJ, TheFolder);
	
			// SORT BY NAME
			boolean Changed = true;
			// Bubble sort: passes repeat until one pass makes no swap. String.compareTo orders by
			// UTF-16 code units, so upper-case names sort before lower-case ones.
			while (Changed == true)
			{
				Changed = false;
				for (int i = 0; i < NumProjectionMethods - 1; i++)
				{
					if (AllProjectionMethods[i].CompareName.compareTo(AllProjectionMethods[i + 1].CompareName) > 0)
					{
						STMethodName Temp2 = AllProjectionMethods[i];
						AllProjectionMethods[i] = AllProjectionMethods[i + 1];
						AllProjectionMethods[i + 1] = Temp2;
						Changed = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		
		return AllProjectionMethods;
	}	

	private static void SaveProjectionMethods(STMethodName[] AllProjectionMethods) throws Exception
	{
		// Writes a tab-separated table to a fixed text file. It starts with a header, then gives
		// each method one line with its key and each variant's name in VARIANT order. Parameter
		// lines follow: line k lists the k-th parameter type name of each variant. The loop ends
		// after the first line on which no variant had a k-th parameter, so each method ends with
		// a line of tabs only. Lines is sized at ten lines per method.
		int NumProjectionMethods = AllProjectionMethods.length;
		String[] Lines = new String[NumProjectionMethods * 10];
		int LineIndex = 0;
		Lines[LineIndex] = "Name\tEPSG\tPRJ\tGeoTools\tGDAL\tProj4";
		LineIndex++;
		
		for (int i = 0; i < NumProjectionMethods; i++)
		{
			STMethodName TheMethod = AllProjectionMethods[i];
			String Line = TheMethod.CompareName + "\t";
			for (int j = 0; j < 5; j++)
			{
				if (TheMethod.TheVariants[j] != null) Line += TheMethod.TheVariants[j].MethodName;
				Line += "\t";
			}
			Lines[LineIndex] = Line;
			LineIndex++;
			
			boolean HaveParameter = true;
			int ParameterIndex = 0;
			while (HaveParameter == true)
			{
				HaveParameter = false;
				Line = "\t";
				for (int j = 0; j < 5; j++)
				{
					if (TheMethod.TheVariants[j] != null)
					{
						STProjectionParameter[] TheParameters = TheMethod.TheVariants[j].TheParameters;
						if ((TheParameters != null) && (ParameterIndex < TheParameters.length))
						{
							try
							{
								// If the parameter type lookup throws, for example on a null type,
								// that cell is left empty and does not count as a parameter being
								// present.
								if (TheParameters[ParameterIndex] != null)
								{
									Line += TheParameters[ParameterIndex].GetParameterType().GetName();
									HaveParameter = true;
								}
							}
							catch (Exception e)
							{
								int xx = 12;
							}
						}
					}
					Line += "\t";
				}
				ParameterIndex++;
				
				Lines[LineIndex] = Line;
				LineIndex++;
			}
		}

		String[] FinalLines = new String[LineIndex];
		for (int i = 0; i < LineIndex; i++)
		{
			FinalLines[i] = Lines[i];
		}
		STFileText.SaveLines("C:/Temp/ProjectionMethods.txt", FinalLines);
	}

	private static void DumpPRJMethods(STMethodName[] AllProjectionMethods) throws Exception
	{
		// Writes one line per method that has a PRJ variant, shaped like a Java string-array
		// initialiser. Each line holds the PRJ method name followed by each parameter type name,
		// skipping parameters without a type. For method M with types A and B, the line is two
		// tabs then new String[]{"M","A","B"}, with a trailing comma.
		int NumProjectionMethods = AllProjectionMethods.length;
		String[] Lines = new String[NumProjectionMethods];
		int LineIndex = 0;
		int PRJIndex = VARIANT.PRJ.ordinal();
		
		for (int i = 0; i < NumProjectionMethods; i++)
		{
			STMethodName TheMethod = AllProjectionMethods[i];
			if (TheMethod != null)
			{
				STMethodVariant TheVariant = TheMethod.TheVariants[PRJIndex];
				if (TheVariant != null)
				{
					String Line = "\t\tnew String[]{\"" + TheVariant.MethodName;
					
					STProjectionParameter[] TheParameters = TheVariant.TheParameters;
					if (TheParameters != null)
					{
						for (int ParameterIndex = 0; ParameterIndex < TheParameters.length; ParameterIndex++)
						{
							STProjectionParameter TheParameter = TheParameters[ParameterIndex];
							if ((TheParameter != null) && (TheParameter.GetParameterType() != null))
							{
								Line += "\",\"";
								Line += TheParameter.GetParameterType().GetName();
							}
						}
					}
					
					Line += "\"},";
					Lines[LineIndex] = Line;
					LineIndex++;
				}
			}
		}
		
		STFileText.SaveLines("C:/Temp/PRJMethodParameters.txt", Lines);
	}
	
	private static String[][] Testy = new String[][]{{"1", "2"}};
	
	public static void main(String[] args)
	{
		try
		{
			// TEST DATUM SHIFT
			double[] Xs = new double[10];
			double[] Ys = new double[10];
			for (int i = 0; i < 10; i++)
			{
				Xs[i] = -120 + i;
				Ys[i] = 40;
			}
			
			STProjectorManager TheManager = new STProjectorManager();
			STSRS SourceSRS = new STSRS();
			SourceSRS.SetGCS(STGCS.NAD27);
			TheManager.SetSource(SourceSRS);
			TheManager.ShiftDatum(Xs, Ys);
			
			TheManager = new STProjectorManager();
			STSRS DestinSRS = new STSRS();
			DestinSRS.SetGCS(STGCS.NAD27);
			TheManager.SetDestin(DestinSRS);
			TheManager.ShiftDatum(Xs, Ys);
			
			int xx = 12;
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
				
		// System.exit ends the JVM even if a library left non-daemon threads running.
		System.exit(0);
	}
}
