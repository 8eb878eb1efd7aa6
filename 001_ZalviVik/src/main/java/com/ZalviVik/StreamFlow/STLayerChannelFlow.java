/*
 * Models water in a stream channel as a chain of short straight segments, each joining a
 * downstream and an upstream raster cell, built from the stream layer's edges. SetupForRun
 * rebuilds the segments and a cell-to-segment index grid keyed by each segment's upstream cell, so
 * looking up a segment's downstream cell in that grid finds the next segment down. It then seeds
 * every segment with a Manning depth scaled from the observed pour-point discharge.
 * FlowSurfaceWaterToChannel and ReturnSoilWaterToChannel pull water from the surface and soil
 * layers into segments, and FlowChannelWater passes water down the chain. Water reaching segment 0
 * or the gage segment is totalled between SetupForInputRow and FinishedInputRow into per-row
 * discharge series, while CalcSlopes reads shared cell fields that its callers must set first.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRange;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import com.ZalviVik.Vector.STRegions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

public 	class		STLayerChannelFlow	extends		Layer
{
	/**
	 * Standard ramp that GetLayer loads the first time it needs one; the loaded ramp is then
	 * cached in TheColorRamp.
	 */
	private		final		String				ColorRampFileName			=	"Red_Yellow_Blue2.js";
	/**
	 * Manning roughness of the channel bed, used both for the initial depth in SetupForRun and for
	 * segment-to-segment flow; the settings panel and ReadProperties can replace it.
	 */
	private			double				ManningNForChannel	=	.02;
	/**
	 * Coefficient a and exponent b of the width rule Width = a * Acc ^ b in GetChannelWidth; the
	 * panel button can fill them from the model's fit.
	 */
	private			double				WidthFactor_a			=	.4058;
	private			double				WidthFactor_b			=	0.1711;
	/**
	 * Filled by SetupChannelSegments; only the first NumChannelSegments entries are used, and
	 * index 0 is the one AddWaterToChannelSegment treats as the pour point and the flow loops
	 * skip.
	 */
	private			ChannelSegment[]	TheChannelSegments	=	null;
	private			int					NumChannelSegments	=	0;
	/**
	 * Largest segment slope found during setup, used to scale grey levels in DrawSegments.
	 */
	private			double				MaxSlope				=	0.0;
	/**
	 * Same shape as the model grid and indexed [y][x]; each cell holds the index of the segment
	 * whose upstream end lies in it, or -1. Null means the network has not been built, which
	 * SetupForRun forces before each rebuild.
	 */
	private			int[][]				TheCannelIndexGrid	=	null;
	private			STColorRamp			TheColorRamp			=	null;
	
	/**
	 * Cell size in reference units, cached by Initialize along with the elevation grid.
	 */
	private			double				PixelRefWidth;
	/**
	 * Approximate diagonal step, PixelRefWidth * 1.414; for a 30-unit cell it is 42.42.
	 */
	private			double				PixelDiagonalWidth;
	private			double[][]			TheElevationGrid		=	null;

	/**
	 * Per input row, the gage segment's inflow divided by the row's seconds, filled by
	 * FinishedInputRow.
	 */
	private			double[]			ModeledDischargesCMS;
	/**
	 * Volume added to the gage segment during the current input row; SetupForInputRow zeroes it.
	 */
	private			double				ModeledChannelWaterFlowPerInputRowAtGage;
	/**
	 * Index of the segment whose downstream cell is the gage cell, or -1 when no segment matches.
	 */
	private			int					ObservedDischargeSegmentIndex			=	-1;

	/**
	 * Per input row, the volume reaching segment 0 divided by the row's seconds.
	 */
	private			double[]			PourPointWaterCMS;

	/**
	 * Volume added to segment 0 during the current input row; segment 0 keeps none of this added
	 * water itself.
	 */
	private			double				ModeledChannelWaterFlowPerInputRowAtPourPoint;
	
	/**
	 * Working end cells of the segment being processed; FlowSurfaceWaterToChannel and
	 * ReturnSoilWaterToChannel set them before calling CalcSlopes, which reads them instead of
	 * taking parameters.
	 */
	private			int					UpStreamCellX;
	private			int					UpStreamCellY;
	private			int					DownStreamCellX;
	private			int					DownStreamCellY;
	
	/**
	 * Outputs of CalcSlopes: rise from the channel cell to its right and left neighbour over the
	 * step distance, at each end of the segment.
	 */
	private			double				UpStream_RightSlope;
	private			double				UpStream_LeftSlope;
	private			double				DownStream_RightSlope;
	private			double				DownStream_LeftSlope;

	
	/**
	 * Settings tab for channel roughness, width coefficients, the pour point and the gage point.
	 * SetSettingsToUI creates the controls, so it must run before GetSettingsFromUI, which reads
	 * them back into this layer and the model.
	 */
	private	class		ChannelSettingPanel		extends		STControlPanel
	{
	private		STTextFieldControl		ManningNForChannelControl	=	null;
	private		STTextFieldControl		WidthFactor_a_Control		=	null;
	private		STTextFieldControl		WidthFactor_b_Control		=	null;
	private		STComboBoxControl		PourPointIndexControl		=	null;
	private		STComboBoxControl		ObservedDischargeIndexControl		=	null;

	public void SetSettingsToUI()	throws Exception
		{
		Initialize();
		
		STStreamFlowRun		TheRun	=	GetRun();
		STStreamFlow	TheModel		=	TheRun.GetModel();

		ManningNForChannelControl	=	AddTextFieldControl("Manning N:",ManningNForChannel);
		WidthFactor_a_Control		=	AddTextFieldControl("Width Factor a:",WidthFactor_a);
		WidthFactor_b_Control		=	AddTextFieldControl("Width Factor b:",WidthFactor_b);

		// Input 1 of the run is cast to a point layer; each of its features becomes one choice in
		// both combo boxes, in feature order.
		STLayerPoint	PourPointLayer	=	(STLayerPoint)TheRun.GetInput(1);
		String[]	Headings	=	new String[PourPointLayer.GetNumFeatures()];
		STTable		TheTable		=	PourPointLayer.GetTable();
		for( int i = 0; i < Headings.length; i++ )
			{
			// Each heading joins all cells of the feature's table row with commas, so a row
			// {"12","5.5"} becomes "12, 5.5".
			String	TheHeading	=	"";
			String[]	TheRow	=	TheTable.GetRow(i);
			for( int j = 0; j < TheRow.length; j++ )
				{
				if( j != 0 )
					TheHeading	+=	", ";
				TheHeading	+=	TheRow[j];
				}
			Headings[i]	=	TheHeading;
			}

		// Both combo boxes share the same headings, so a selected position matches a feature index
		// of the point layer.
		PourPointIndexControl	=
				AddComboBoxControl("Pour Point: ",Headings,TheModel.GetPourPointIndex());
		
		// A stored gage index past the end of the list falls back to the first point, keeping the
		// initial selection inside the list.
		int		Temp	=	TheModel.GetObservedDischargeIndex();
		if( Temp >= Headings.length ) Temp	=	0;
		ObservedDischargeIndexControl	=
				AddComboBoxControl("Gage Station Point: ",Headings,Temp);

		STButtonControl			ComputeMinimumAccumulationButton	=
				AddButtonControl("Compute Minimum Accumulation from Attributes");
		
		// The button only fills the a and b text fields; the layer's width fields change later,
		// when GetSettingsFromUI reads them.
		ComputeMinimumAccumulationButton.AddActionListener
				(
				new		STActionListener()
					{
					public void ActionPerformed(ActionEvent evt) throws Exception
						{
						// Result[0] is taken as the coefficient a and Result[1] as the exponent b.
						double[]	Result	=	TheModel.FindCoefficientsForChannelDimensions("Width");
						double		a		=	Result[0];
						double		b		=	Result[1];

						WidthFactor_a_Control.SetText(Double.toString(a));
						WidthFactor_b_Control.SetText(Double.toString(b));
						}
					}
				);

		UpdateBounds();
		}

	public void GetSettingsFromUI()	throws Exception
		{
		Initialize();
		
		STStreamFlowRun	TheRun		=	GetRun();
		STStreamFlow	TheModel	=	TheRun.GetModel();

		// These controls are created in SetSettingsToUI and are null until it has run.
		ManningNForChannel		=	ManningNForChannelControl.GetDouble();
		WidthFactor_a			=	WidthFactor_a_Control.GetDouble();
		WidthFactor_b			=	WidthFactor_b_Control.GetDouble();

		// Selected positions are stored on the model, which SetupChannelSegments later asks for
		// the gage cell.
		TheModel.SetPourPointIndex( PourPointIndexControl.GetSelectedIndex());
		TheModel.SetObservedDischargeIndex( ObservedDischargeIndexControl.GetSelectedIndex());
		}
	}

	/***********************************************************************************************************/
	/***********************************************************************************************************/
	/***********************************************************************************************************/

	private	class		ChannelSegment
	{
	/**
	 * End cells as grid x and y; the upstream cell keys the segment in the index grid and the
	 * downstream cell leads to the next segment.
	 */
	int						UpStreamCellX;
	int						UpStreamCellY;
	int						DownStreamCellX;
	int						DownStreamCellY;
	/**
	 * Rise per horizontal distance from the downstream end to the upstream end; positive when the
	 * channel runs downhill.
	 */
	double					Slope			=	0.0;
	/**
	 * Three-dimensional length between the two coordinates, including the elevation difference.
	 */
	double					Length			=	0.0;
	double					Width			=	0.0;
	/**
	 * Accumulation at the upstream cell, compared against the soil layer's minimum and used to
	 * scale the initial flow.
	 */
	double					Accumulation	=	0.0;
	/**
	 * Cubic meters currently held by the segment.
	 */
	double					WaterVolume		=	0.0;
	}
	
	/***********************************************************************************************************/
	/***********************************************************************************************************/
	/***********************************************************************************************************/

	private double GetChannelWidth( double Accumulation )
		{
		//	WidthInMeters = a * Acc ^ b

		double		ChannelWidth	=	WidthFactor_a * Math.pow( Accumulation, WidthFactor_b );
		// With the default a = .4058 and b = .1711, an accumulation of 1000 gives .4058 * 3.261,
		// about 1.32 meters; an accumulation of 0 gives a width of 0.
		return ChannelWidth;
		}

	/**
	 * Computes the four side slopes for the segment described by the shared cell fields. Each
	 * branch picks the two neighbours perpendicular to the step from the upstream to the
	 * downstream cell. Both end cells need a neighbour on every side, since the branches read at
	 * offsets of one in x or y. A positive slope means the neighbour stands higher than the
	 * channel cell; for a 30-unit cell with a neighbour 3 higher, the slope is 0.1.
	 */
	private void CalcSlopes() throws	Exception
		{
		Initialize();
		
		//	Slopes from the cells to the right and to the left of the flow direction,
		//	at both the upstream and the downstream end of the current segment.
		
		double			UpStreamCellZ		=	TheElevationGrid[UpStreamCellY][UpStreamCellX];
		double			DownStreamCellZ		=	TheElevationGrid[DownStreamCellY][DownStreamCellX];
		
		// Straight steps keep the cell width as the distance; the four diagonal branches switch to
		// PixelDiagonalWidth because their side neighbours lie a diagonal away.
		double			SlopeDistance		=	PixelRefWidth;
		double			UpStreamRightZ		=	0; 
		double			DownStreamRightZ	=	0; 
		double			UpStreamLeftZ		=	0; 
		double			DownStreamLeftZ		=	0;
		
		if( DownStreamCellY > UpStreamCellY )	//	North to South
			{
			if( DownStreamCellX < UpStreamCellX )	//	East to West
				{
				SlopeDistance		=	PixelDiagonalWidth;
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX - 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX - 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX + 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX + 1];
				}
			
			else if( DownStreamCellX > UpStreamCellX )	//	West to East
				{
				SlopeDistance		=	PixelDiagonalWidth;
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX - 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX - 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX + 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX + 1];
				}
			
			else	//	Direct South
				{
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY][UpStreamCellX - 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY][DownStreamCellX - 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY][UpStreamCellX + 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY][DownStreamCellX + 1];
				}
			}
		
		else if( DownStreamCellY < UpStreamCellY )	//	South to North
			{
			if( DownStreamCellX < UpStreamCellX )	//	East to West
				{
				SlopeDistance		=	PixelDiagonalWidth;
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX + 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX + 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX - 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX - 1];
				}
			
			else if( DownStreamCellX > UpStreamCellX )	//	West to East
				{
				SlopeDistance		=	PixelDiagonalWidth;
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX + 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX + 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX - 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX - 1];
				}
			
			else	//	Direct North
				{
				UpStreamRightZ		=	TheElevationGrid[UpStreamCellY][UpStreamCellX + 1];
				DownStreamRightZ	=	TheElevationGrid[DownStreamCellY][DownStreamCellX + 1];
				UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY][UpStreamCellX - 1];
				DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY][DownStreamCellX - 1];
				}
			}
		
		else if( DownStreamCellX < UpStreamCellX )	//	Direct West
			{
			UpStreamRightZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX];
			DownStreamRightZ	=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX];
			UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX];
			DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX];
			}
		
		else if( DownStreamCellX > UpStreamCellX )	//	Direct East
			{
			UpStreamRightZ		=	TheElevationGrid[UpStreamCellY + 1][UpStreamCellX];
			DownStreamRightZ	=	TheElevationGrid[DownStreamCellY + 1][DownStreamCellX];
			UpStreamLeftZ		=	TheElevationGrid[UpStreamCellY - 1][UpStreamCellX];
			DownStreamLeftZ		=	TheElevationGrid[DownStreamCellY - 1][DownStreamCellX];
			}
		
		UpStream_RightSlope		=	(UpStreamRightZ - UpStreamCellZ) / SlopeDistance;
		UpStream_LeftSlope		=	(UpStreamLeftZ - UpStreamCellZ) / SlopeDistance;
		DownStream_RightSlope	=	(DownStreamRightZ - DownStreamCellZ) / SlopeDistance;
		DownStream_LeftSlope	=	(DownStreamLeftZ - DownStreamCellZ) / SlopeDistance;
		}

	/**
	 * Called once per stream feature by SetupChannelSegments; segments are created in the order
	 * these edge indexes come back.
	 */
	private int[] GetReachEdgeIndexes( STLayerRegions TheStreamLayer, int RegionIndex ) throws Exception 
		{
		STRegion		TheRegion	=	TheStreamLayer.GetRegion(RegionIndex);

		//	Only the edges of poly 0 in area 0 are used.
		//	Do not handle regions with more than 1 reach - that is complicated.
		TheRegion.GetNumAreas();
		STRegionArea	TheArea		=	TheRegion.GetArea(0);
		TheArea.GetNumPolys();
		int[]			TheEdgeIndexes	=	TheArea.GetEdgeIndexes(0);
		return TheEdgeIndexes;
		}
	
	/**
	 * Loads the elevation grid and cell size from the model only while TheElevationGrid is null;
	 * only this method assigns it, so later calls reuse the first values.
	 */
	private void Initialize() throws Exception
		{
		if( TheElevationGrid == null )
			{
			STStreamFlow	TheModel	=	GetModel();

			TheElevationGrid		=	TheModel.GetElevationGrid();
			PixelRefWidth			=	TheModel.GetPixelRefWidth();
			// 1.414 approximates the square root of two.
			PixelDiagonalWidth		=	PixelRefWidth * 1.414;
			}
		}
	
	/**
	 * Builds the segment array and the index grid. Every pair of consecutive coordinates in each
	 * reach's edges becomes one segment, and the build also records MaxSlope and picks the gage
	 * segment. It throws when two segments would start in the same cell, so each grid cell points
	 * at no more than one segment.
	 */
	private void SetupChannelSegments() throws	Exception
		{
		// Skipped while the grid exists; SetupForRun nulls it to force a rebuild.
		if( TheCannelIndexGrid == null )
			{
			Initialize();
			
			STStreamFlowRun	TheRun		=	GetRun();
			STStreamFlow	TheModel	=	TheRun.GetModel();
			
			MaxSlope		=	0.0;

			STLayerRegions		TheStreamLayer				=	TheModel.GetStreamLayer();
			int					ObservedDischargeCellX		=	TheModel.GetObservedDischargeCellX();
			int					ObservedDischargeCellY		=	TheModel.GetObservedDischargeCellY();
			int					HeightInPixels				=	TheModel.GetHeightInPixels();
			int					WidthInPixels				=	TheModel.GetWidthInPixels();
			STRegions			TheRegions					=	TheStreamLayer.GetRegions();
			STEdges				TheEdges					=	TheRegions.GetEdges();
			int					NumFeatures					=	TheStreamLayer.GetNumFeatures();
			STTable				TheTable					=	TheStreamLayer.GetTable();
			
			int					MaxEdges					=	TheEdges.GetMaxEdges();
			int					NumCoordinates				=	0;
			
			// An edge of k coordinates yields k - 1 segments, so the total coordinate count leaves
			// room for the segments built from each edge once.
			for( int j = 0; j < MaxEdges; j++ )
				{
				NumCoordinates	+=	TheEdges.GetNumCoordinatesInEdge(j);
				}

			TheChannelSegments	=	new ChannelSegment[NumCoordinates];

			//	Setup the channel index grid.
			TheCannelIndexGrid	=	new int[HeightInPixels][WidthInPixels];
			// -1 marks cells where no segment starts; the flow and lookup methods stop on it.
			STGridUtil.FillGrid( TheCannelIndexGrid, -1 );

			int[][]			AccumulationGrid			=	TheModel.GetAccumulationGrid();

			//	This has a STRegion for each original stream reach.
			//	Compute the channel segments for each stream reach.
			NumChannelSegments	=	0;
			for( int RegionIndex = 0; RegionIndex < NumFeatures; RegionIndex++ )
				{
				TheTable.GetLongCell( RegionIndex, 0 );
				TheTable.GetLongCell( RegionIndex, 1 );
				TheTable.GetLongCell( RegionIndex, 2 );
				
				int[]			TheEdgeIndexes				=	GetReachEdgeIndexes(TheStreamLayer,RegionIndex);
				
				//	Each edge is in the correct direction.  Do not reverse.
			
				//	Make a new channel segment for each pair of consecutive coordinates in each edge.
				for( int IndexToEdgeIndexInPoly = 0; IndexToEdgeIndexInPoly < TheEdgeIndexes.length; IndexToEdgeIndexInPoly++ )
					{
					int				EdgeIndex			=	TheEdgeIndexes[IndexToEdgeIndexInPoly];

					double[][]		TheCoordinates	=	TheEdges.GetCoordinatesInEdge( EdgeIndex );

					double[]		Xs				=	TheCoordinates[0];
					double[]		Ys				=	TheCoordinates[1];
						
					for( int CoordinateIndex = 0; CoordinateIndex < Xs.length - 1; CoordinateIndex++ )
						{
						// Edges are stored downstream first, so index i is the downstream end and
						// i + 1 the upstream end.
						double		DownStreamRefX		=	Xs[CoordinateIndex];
						double		DownStreamRefY		=	Ys[CoordinateIndex];
						double		UpStreamRefX		=	Xs[CoordinateIndex + 1];
						double		UpStreamRefY		=	Ys[CoordinateIndex + 1];
						
						ChannelSegment		TheChannelSegment	=	new ChannelSegment();

						// Reference coordinates are converted to pixel positions and rounded to
						// the nearest cell.
						TheChannelSegment.DownStreamCellX	=	STBase.Round(TheModel.GetPixelXFromRefX(DownStreamRefX));
						TheChannelSegment.DownStreamCellY	=	STBase.Round(TheModel.GetPixelYFromRefY(DownStreamRefY));
					
						TheChannelSegment.UpStreamCellX		=	STBase.Round(TheModel.GetPixelXFromRefX(UpStreamRefX));
						TheChannelSegment.UpStreamCellY		=	STBase.Round(TheModel.GetPixelYFromRefY(UpStreamRefY));

						//	Use the accumulation value in the upstream pixel of the segment.
						TheChannelSegment.Accumulation		=
								AccumulationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];

						double		StartRefZ		=	TheElevationGrid[TheChannelSegment.DownStreamCellY][TheChannelSegment.DownStreamCellX];
						double		EndRefZ			=	TheElevationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
							
						double		DX	=	UpStreamRefX - DownStreamRefX;
						double		DY	=	UpStreamRefY - DownStreamRefY;
						double		DZ	=	EndRefZ - StartRefZ;
						
						// DZ is upstream minus downstream elevation, so a downhill channel has a
						// positive slope; with DX 30, DY 0 and elevations 101 and 100, the length
						// is about 30.017 and the slope 1/30, about 0.033.
						TheChannelSegment.Length	=	Math.sqrt(DX * DX  + DY * DY + DZ * DZ );
						
						double		HorizontalLength	=	Math.sqrt(DX * DX  + DY * DY );
						
						TheChannelSegment.Slope	=	DZ / HorizontalLength;
						
						if( TheChannelSegment.Slope == 0 )
							{
							int		iiii	=	12;	
							}
						
						if( TheChannelSegment.Slope > MaxSlope ) MaxSlope	=	TheChannelSegment.Slope;
						
						// Width uses the mean accumulation of both end cells, while the
						// Accumulation field keeps only the upstream value; accumulations of 800
						// and 1200 give the width for 1000.
						double		StartAccumulation	=	AccumulationGrid[TheChannelSegment.DownStreamCellY][TheChannelSegment.DownStreamCellX];
						double		EndAccumulation		=	AccumulationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
						
						double		MeanAccumulation	=	(StartAccumulation + EndAccumulation) / 2.0;
						
						TheChannelSegment.Width	=	GetChannelWidth(MeanAccumulation);
						
						TheChannelSegments[NumChannelSegments]	=	TheChannelSegment;

						//	Sometimes there is more than one channel segment ending at the downstream cell.
						//	Pick the segment with the biggest accumulation.
						if(		ObservedDischargeCellX == TheChannelSegment.DownStreamCellX &&
								ObservedDischargeCellY == TheChannelSegment.DownStreamCellY )
							{
							// SetupForRun resets the index to -1 before each rebuild. When
							// several segments end in the gage cell, the one with the largest
							// upstream accumulation wins.
							if( ObservedDischargeSegmentIndex == -1 )
								{
								ObservedDischargeSegmentIndex		=	NumChannelSegments;
								}
							
							else if( TheChannelSegments[ObservedDischargeSegmentIndex].Accumulation < TheChannelSegment.Accumulation )
								{
								ObservedDischargeSegmentIndex		=	NumChannelSegments;
								}						
							}

						// Each segment is keyed by its upstream cell, so a second segment starting
						// in the same cell would make the downstream lookup ambiguous; the build
						// stops instead.
						if(TheCannelIndexGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX] != -1 )
							throw new Exception("Sorry, cell already taken");
						TheCannelIndexGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX]	=	NumChannelSegments;
						NumChannelSegments++;
						}
					}
				}
			}
		}
	
	/**
	 * Adds water to a segment and tallies it for the discharge series. Inflow to the gage segment
	 * goes into the gage total, and water reaching segment 0 goes into the pour-point total
	 * instead of its volume. If the gage segment is segment 0, the same amount lands in both
	 * totals. Any other segment's volume grows and must stay non-negative.
	 */
	private void AddWaterToChannelSegment( ChannelSegment	TheChannelSegment, double TotalWaterMoving ) throws Exception
		{
		if( Double.isNaN(TotalWaterMoving) ) throw new Exception("Sorry, not a number");
				
		// ObservedDischargeSegmentIndex is -1 when no segment ends at the gage cell, and then
		// nothing is counted here.
		if( ObservedDischargeSegmentIndex != -1 && TheChannelSegments[ObservedDischargeSegmentIndex] == TheChannelSegment )
			ModeledChannelWaterFlowPerInputRowAtGage	+=	TotalWaterMoving;
		
		if( TheChannelSegments[0] == TheChannelSegment )
			ModeledChannelWaterFlowPerInputRowAtPourPoint	+=	TotalWaterMoving;
		
		else
			{
			TheChannelSegment.WaterVolume	+=	TotalWaterMoving;
			if( TheChannelSegment.WaterVolume < 0.0 )
				throw new Exception("Sorry, cannot have negative water in a channel segment");
			}
		}
	
	/***********************************************************************************************************/
	/***********************************************************************************************************/
	/***********************************************************************************************************/

	public			STLayerChannelFlow( STStreamFlow	NewModel )
		{
		// Names the layer "Channel", the same label used for its settings tab.
		super(NewModel);
		SetName("Channel");
		}

	/**
	 * Saves the three tunable parameters in a nested object after the base class properties;
	 * ReadProperties reads the same names back.
	 */
	public	void	WriteProperties( STJSONWriter	TheWriter ) throws Exception
		{
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STLayerChannelFlow");
		TheWriter.Write("ManningNForChannel",ManningNForChannel);
		TheWriter.Write("WidthFactor_a",WidthFactor_a);
		TheWriter.Write("WidthFactor_b",WidthFactor_b);
		TheWriter.CloseObject();
		}

	 /**
	  * A missing node or key leaves the current value, since each Get passes the current value as
	  * its default.
	  */
	 public	void	ReadProperties( STJSONReaderNode ParentNode ) throws		Exception
		{
		super.ReadProperties( ParentNode );
		 
		 STJSONReaderNode		MyNode	=	ParentNode.GetChildNode("STLayerChannelFlow");
		 if( MyNode != null )
			{
			ManningNForChannel	=	MyNode.Get("ManningNForChannel",ManningNForChannel);
			WidthFactor_a		=	MyNode.Get("WidthFactor_a",WidthFactor_a);
			WidthFactor_b		=	MyNode.Get("WidthFactor_b",WidthFactor_b);
			}
		}

	public	void	AddSettingsPanels( STSettingsDialog	TheDialog ) throws Exception
		{
		TheDialog.AddTabPanel("Channel",new ChannelSettingPanel(),false);
		}
	
	/**
	 * Rebuilds the network and seeds each segment with water. The first observed discharge,
	 * converted from cubic feet to cubic meters per second (100 cfs becomes 2.83 cms), is segment
	 * 0's flow. Every other segment gets that flow per unit of segment 0's accumulation, times its
	 * own accumulation. With no observed series, the flow is 0.
	 */
	public	void	SetupForRun() throws Exception
		{
		// Nulling the grid is what makes SetupChannelSegments rebuild rather than reuse the
		// previous network.
		TheCannelIndexGrid			=	null;
		ObservedDischargeSegmentIndex	=	-1;
		
		super.SetupForRun();

		SetupChannelSegments();

		double			PourPointFlowRateCMS	=	0.0;
		STStreamFlowRun	TheRun					=	GetRun();
		double[]		ObservedDischargesCFS	=	TheRun.GetObservedDischargesCFS();
		if( ObservedDischargesCFS != null )
			PourPointFlowRateCMS	=	ObservedDischargesCFS[0] * 0.0283168;
			
		double			FlowRateCMSPerAccumulation		=	0.0;
		
		//	Segment 0 gets the observed flow rate; the flow rate of every other segment
		//	is scaled from it by accumulation.
		for( int SegmentIndex = 0; SegmentIndex < NumChannelSegments; SegmentIndex++ )
			{		
			ChannelSegment		SourceChannelSegment	=	TheChannelSegments[SegmentIndex];
			
			// Volume left from a previous run is cleared before the new depth is applied.
			SourceChannelSegment.WaterVolume		=	0.0;
			
			double		SegmentFlowRateCMS				=	PourPointFlowRateCMS;
				
			if( SegmentIndex == 0 )
				{
				// Segment 0 sets the ratio: with 2.83 cms and an accumulation of 10000, each unit
				// of accumulation carries 0.000283 cms, so a segment with accumulation 2500 gets
				// 0.708 cms.
				FlowRateCMSPerAccumulation	=	PourPointFlowRateCMS / SourceChannelSegment.Accumulation;
				}
			
			else
				{
				SegmentFlowRateCMS	=	FlowRateCMSPerAccumulation * SourceChannelSegment.Accumulation;
				}
			
			//	Q = 1/n  A R 2/3 S1/2
			//		Q  flow in cubic meters per second  
			//		n  Manning's roughness coefficient  
			//		A  cross-sectional area (m2)  
			//		R  hydraulic radius (m)  
			//		S  slope  
			//	With A = w * d and R = d this gives d = (Q * n / (w * S1/2)) ^ 3/5.
			
			double		Temp					=	SegmentFlowRateCMS *
												ManningNForChannel / (SourceChannelSegment.Width * Math.sqrt(SourceChannelSegment.Slope ));
			
			// Example: Q 0.708, n 0.02, width 1.5 and slope 0.01 give Temp 0.0944 and a depth of
			// 0.0944^0.6, about 0.243 m; over a 30 m segment the volume is about 10.9 cubic
			// meters.
			double		DepthOfFlow				=	Math.pow(Temp,.6);

			SourceChannelSegment.WaterVolume		=	DepthOfFlow * SourceChannelSegment.Width * SourceChannelSegment.Length;
			}
		
		// One slot per input row for the two discharge series, written by FinishedInputRow.
		int		TotalInputRows	=	TheRun.GetTotalInputRows();
		ModeledDischargesCMS					=	new double[TotalInputRows];
		PourPointWaterCMS						=	new double[TotalInputRows];
		}
	
	public	void	SetupForInputRow()
		{
		super.SetupForInputRow();

		// These totals start each row at zero; AddWaterToChannelSegment adds to them while the row
		// runs.
		ModeledChannelWaterFlowPerInputRowAtPourPoint	=	0.0;
		ModeledChannelWaterFlowPerInputRowAtGage		=	0.0;
		}
	
	/**
	 * Turns the row's accumulated volumes into average rates; 36000 cubic meters over a
	 * 3600-second row is 10 cms. The row index must fall inside the arrays sized in SetupForRun.
	 */
	public	void	FinishedInputRow() throws Exception
		{
		super.FinishedInputRow();

		STStreamFlowRun		TheRun						=	GetRun();
		int					CurrentInputRowIndex		=	TheRun.GetCurrentInputRowIndex();
		int					SecondsPerInputRow			=	TheRun.GetSecondsPerInputRow();
		
		ModeledDischargesCMS[CurrentInputRowIndex]		=	ModeledChannelWaterFlowPerInputRowAtGage		/ SecondsPerInputRow;
		PourPointWaterCMS[CurrentInputRowIndex]			=	ModeledChannelWaterFlowPerInputRowAtPourPoint	/ SecondsPerInputRow;
		}
	
	/**
	 * Adds this layer's run output: the channel roughness, a fixed initial volume of 0, and both
	 * discharge series through the run's time-series writer.
	 */
	public	void	Write( STJSONWriter	TheWriter ) throws Exception
		{
		super.Write(TheWriter);
		
		STStreamFlowRun	TheRun	=	GetRun();
		
		TheWriter.Write("ManningNForChannel",ManningNForChannel);
		TheWriter.Write("InitialTotalWaterVolume",(float)0);
		TheRun.WriteTimeSeriesToOutput(TheWriter,"ModeledDischargesCMS",ModeledDischargesCMS);
		TheRun.WriteTimeSeriesToOutput(TheWriter,"PourPointWaterCMS",PourPointWaterCMS);
		}

	
	/***********************************************************************************************************/
	/***********************************************************************************************************/
	/***********************************************************************************************************/
	//	Given a source channel segment and a destination channel segment compute how much water will flow from the source to the destination.
			
	private double	CalcChannelFlowForASegmentInMetersCubedPerCycle(	ChannelSegment		SourceSegment, ChannelSegment		DestinSegment )
																			throws 			Exception
		{
		// Spreads the source volume over the mean width and mean length of the two segments to get
		// a depth, then applies Manning's equation with the source slope. Example: 10.9 cubic
		// meters over a width of 1.6 and a length of 30 gives depth 0.227. With slope 0.01 and n
		// 0.02, the velocity is about 1.86 m/s and the flow 0.68 cubic meters per second, or 40.7
		// per 60-second cycle, which the cap cuts to the 10.9 available. An empty source returns
		// 0.
		double			FlowRateInMetersCubedPerCycle	=	0.0;
	
		double			AvailableWater		=	SourceSegment.WaterVolume;
		if( AvailableWater > 0 )
			{
			STStreamFlow	TheModel	=	GetModel();
			
			//	Use the average channel width and length.
			double			ChannelWidth		=	(SourceSegment.Width + DestinSegment.Width) / 2;
			double			Distance			=	(SourceSegment.Length  + DestinSegment.Length) / 2;
			
			double			DepthOfFlow		=	AvailableWater / (ChannelWidth * Distance);
			
			//		Q = 1/n  A R 2/3 S1/2
			//			Q  flow in cubic meters per second  
			//			n  Manning's roughness coefficient  
			//			A  cross-sectional area (m2)  
			//			R  hydraulic radius (m)  
			//			S  slope  
			//	Assume a wide channel so the hydraulic radius R equals the depth of flow.
			
			double			CrossSectionalArea				=	ChannelWidth * DepthOfFlow;
			
			double			Slope	=	SourceSegment.Slope;
			// The slope check runs only when there is water to move; a flat or uphill segment
			// holding water throws.
			if( SourceSegment.Slope <= 0.0 )
				throw new Exception("Sorry, the channel segments must have a positive non-zero slope");
			
			double			FlowRateInMetersCubedPerSecond	=	0.0;
			
			double			VelocityInMetersPerSecond	=
								Math.pow( DepthOfFlow, 2.0/3.0 ) * Math.sqrt(Slope) / ManningNForChannel;

			FlowRateInMetersCubedPerSecond	=	VelocityInMetersPerSecond * CrossSectionalArea;
			FlowRateInMetersCubedPerCycle		=	FlowRateInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
								
			//	Conservative water movement limit.  Not real hydrology.
			if(	FlowRateInMetersCubedPerCycle > AvailableWater )
				{
				// TimesOver counts calls cut down to the available water; TotalTimes, below,
				// counts every call that had water.
				TimesOver++;
				FlowRateInMetersCubedPerCycle	=	AvailableWater;
				}

			TotalTimes++;
			}			
		
		return FlowRateInMetersCubedPerCycle;
		}
	
	/***********************************************************************************************************/
	
	private double	CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(	STLayerSurface	TheSurfaceLayer,
																		ChannelSegment	TheChannelSegment, double ManningNForSurface,
																		int CellX, int CellY, double Slope )
																			throws 			Exception
		{
		// Takes surface water from the cell at CellX, CellY into the segment only when the side
		// slope is positive. The cell's value spread over one cell area gives a depth, and
		// Manning's velocity uses the surface roughness passed in. For a 30-unit cell holding 9,
		// the depth is 0.01; with slope 0.1 and n 0.1 the velocity is about 0.147 m/s.
		double			VolumeMovingInMetersCubedPerCycle	=	0.0;
	
		if( Slope > 0.0 )
			{
			STStreamFlow	TheModel		=	GetModel();
		
			double			AvailableWater	=	TheSurfaceLayer.GetCurrentGridValue(CellX,CellY);

			if( AvailableWater > 0 )
				{
				//	Manning's velocity with the water depth spread over the whole cell.
				double		DepthOfFlow	=	AvailableWater / (PixelRefWidth * PixelRefWidth );

				double		VelocityInMetersPerSecond	=
									Math.pow( DepthOfFlow, 2.0/3.0 ) * Math.sqrt(Slope) / ManningNForSurface;
	
				//	Water enters across half the length of the segment.
				double	CrossSectionalArea			=	DepthOfFlow * TheChannelSegment.Length / 2.0;	
				double	VolumeMovingInMetersCubedPerSecond			=
															VelocityInMetersPerSecond * CrossSectionalArea;
				VolumeMovingInMetersCubedPerCycle		=	VolumeMovingInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
									
				//	Conservative water movement limit.  Not real hydrology.
				if(	VolumeMovingInMetersCubedPerCycle > AvailableWater / 4.0 )
					{
					TimesOver++;
					VolumeMovingInMetersCubedPerCycle	=	AvailableWater / 4.0;
					}
				}
			}
		
		return VolumeMovingInMetersCubedPerCycle;
		}
	
	/***********************************************************************************************************/
	
	private double	CalcChannelFlowIntoSurfaceInMetersCubedPerCycle(	STLayerSurface	TheSurfaceLayer,
																		ChannelSegment		TheChannelSegment, double ManningNForSurface,
																		int CellX, int CellY )
																			throws 			Exception
		{
		// Computes channel overflow onto the surface cell. The slope is the drop from the mean bed
		// elevation of the segment's end cells to the surface water elevation, over the segment
		// length. The depth spreads the segment's volume over one cell area, and the result is
		// capped at the segment's whole volume. Returns 0 when the segment is empty or the water
		// surface is at or above the bed.
		double			AvailableWater		=	TheChannelSegment.WaterVolume;

		double			VolumeMovingInMetersCubedPerCycle	=	0;
	
		if( AvailableWater > 0.0 )
			{
			STRaster		TheElevationRaster	=	GetModel().GetElevationRaster();
			double[][]		ElevationGrid		=	TheElevationRaster.GetMatrixOfDoubles();

			GetModel().GetPixelRefWidth();
			
			//	Is there a slope from the channel into the surface water?
			double			ElevationAtStartOfSegment	=	ElevationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
			double			ElevationAtEndOfSegment		=	ElevationGrid[TheChannelSegment.DownStreamCellY][TheChannelSegment.DownStreamCellX];
			double			AverageChannelElevation		=	(ElevationAtStartOfSegment + ElevationAtEndOfSegment) / 2.0;
			double			SurfaceWaterElevation		=	TheSurfaceLayer.GetWaterElevation(CellX,CellY);
			double			ChangeInElevation			=	AverageChannelElevation - SurfaceWaterElevation;
			
			if( ChangeInElevation > 0.0 )
				{
				//	Water is moving from the channel into the surface flow.  
				//	Limit the water flow out to the water available.
				double			Slope		=	ChangeInElevation / TheChannelSegment.Length;
				
				double			DepthOfFlow	=	AvailableWater / (PixelRefWidth * PixelRefWidth );
	
				double			VelocityInMetersPerSecond	=
									Math.pow( DepthOfFlow, 2.0/3.0 ) * Math.sqrt(Slope) / ManningNForSurface;
				
				//	Water leaves across half the length of the segment.
				double	CrossSectionalArea			=	DepthOfFlow * TheChannelSegment.Length / 2.0;	
				double	VolumeMovingInMetersCubedPerSecond			=	VelocityInMetersPerSecond * CrossSectionalArea;
				STStreamFlow	TheModel	=	GetModel();
				VolumeMovingInMetersCubedPerCycle				=	VolumeMovingInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
				
				if( VolumeMovingInMetersCubedPerCycle > AvailableWater )
					VolumeMovingInMetersCubedPerCycle	=	AvailableWater;
				}
			}
		
		return VolumeMovingInMetersCubedPerCycle;
		}
	/***********************************************************************************************************/
	
	private double	CalcSoilFlowInMetersCubedPerCycle(	double KInMetersPerDay, ChannelSegment		TheChannelSegment,
														double SoilLayerThickness, double Slope)
																			throws 			Exception
		{
		//	Velocity = SoilLayerThickness * K * Slope, with K in meters per day.
		//	The water flows across half the length of the segment through the thickness of the soil layer.
		
		STStreamFlow	TheModel	=	GetModel();
		
		// Velocity in meters per day is thickness times K times slope, divided by 86400 for
		// seconds, through a face half the segment long and one layer thick. Example: thickness 1,
		// K 0.5, slope 0.1, length 30 and a 3600-second cycle give 0.05 m per day, 8.68e-6 cubic
		// meters per second and about 0.031 per cycle. A negative product throws.
		double			DepthOfFlow	=	SoilLayerThickness;
		double			VolumeMovingInMetersCubedPerSecond	=	0.0;

		double			VelocityInMetersPerDay				=	DepthOfFlow * KInMetersPerDay * Slope;
		double			VelocityInMetersPerSecond			=	VelocityInMetersPerDay / (60 * 60 * 24);

		VolumeMovingInMetersCubedPerSecond					=	VelocityInMetersPerSecond * TheChannelSegment.Length / 2.0 * DepthOfFlow;
		double	VolumeMovingInMetersCubedPerCycle				=	VolumeMovingInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
		
		if( VolumeMovingInMetersCubedPerCycle < 0.0 )
			throw new Exception("Negaviate volume");
		
		return VolumeMovingInMetersCubedPerCycle;
		}
	
	/***********************************************************************************************************/
	//	Moving Water, Flow
	
	public			int				TotalTimes			=	0;
	/**
	 * TimesOver is raised by the channel and surface calculations whenever their cap applies;
	 * TotalTimes counts channel flow calls that had water.
	 */
	public			int				TimesOver			=	0;
	
	/**
	 * Segment 0's volume seeded in SetupForRun is excluded, in line with the flow loops, which
	 * never drain it.
	 */
	public	double	GetTotalWaterVolume()
		{
		double			TheTotal	=	0;
		
		//	Start at 1, no water returns to segment 0.
		for( int	SegmentIndex	=	1; SegmentIndex < NumChannelSegments; SegmentIndex++ )
			{
			ChannelSegment		SourceChannelSegment	=	TheChannelSegments[SegmentIndex];
			TheTotal		+=	SourceChannelSegment.WaterVolume;
			}

		return TheTotal;
		}
	
	/**
	 * Moves water one step down the chain for each segment from index 1 whose two end cells are
	 * both outside lakes. The next segment is the one starting in the source's downstream cell; a
	 * source with none keeps its water. Segments run in index order, so water passed to a
	 * higher-index segment can move again in the same pass. Stats are booked on each segment's
	 * upstream cell, the cell that keys it in the grid.
	 */
	public	void	FlowChannelWater( STStreamFlow NewModel ) throws Exception
		{
		STLayerSurface		TheSurfaceLayer	=	NewModel.GetSurfaceLayer();
		
		//	Start at 1, no water returns to segment 0.
		for( int	SegmentIndex	=	1; SegmentIndex < NumChannelSegments; SegmentIndex++ )
			{
			ChannelSegment		SourceChannelSegment	=	TheChannelSegments[SegmentIndex];

			int					SourceUpStreamCellX		=	SourceChannelSegment.UpStreamCellX;
			int					SourceUpStreamCellY		=	SourceChannelSegment.UpStreamCellY;
			int					SourceDownStreamCellX	=	SourceChannelSegment.DownStreamCellX;
			int					SourceDownStreamCellY	=	SourceChannelSegment.DownStreamCellY;

			//	Ignore any segments that are in lake cells.
			if(	TheSurfaceLayer.GetLakeIndex(SourceUpStreamCellX,SourceUpStreamCellY) == -1 &&
				TheSurfaceLayer.GetLakeIndex(SourceDownStreamCellX,SourceDownStreamCellY) == -1	)
				{

				//	Find the segment that connects to this one.
				int			DownStreamChannelSegmentIndex		=	TheCannelIndexGrid[SourceChannelSegment.DownStreamCellY]
																		[SourceChannelSegment.DownStreamCellX];
				
				if( DownStreamChannelSegmentIndex != -1 )	//	No segment downstream.
					{				
					ChannelSegment	DestinChannelSegment	=	TheChannelSegments[DownStreamChannelSegmentIndex];
				
					double			WaterMoving	=	CalcChannelFlowForASegmentInMetersCubedPerCycle(SourceChannelSegment,DestinChannelSegment);
					if( WaterMoving > 0.0 )
						{	
						if( Double.isNaN(WaterMoving) ) throw new Exception("Sorry, not a number");
						// This check backs up the cap inside the flow calculation.
						if( WaterMoving > SourceChannelSegment.WaterVolume )
							throw new Exception("Sorry, cannot move more water than is available");
						
						UpdateInputsAndOutputStats(	SourceChannelSegment.UpStreamCellX, SourceChannelSegment.UpStreamCellY,
																	-WaterMoving, MOVE_TYPE.LATERAL_OUT );
						SourceChannelSegment.WaterVolume	-=	WaterMoving;
						
						UpdateInputsAndOutputStats(	DestinChannelSegment.UpStreamCellX, DestinChannelSegment.UpStreamCellY,
																	WaterMoving, MOVE_TYPE.LATERAL_IN );
						AddWaterToChannelSegment(DestinChannelSegment,WaterMoving);
						}
					}
				}
			}
		}
	
	/**
	 * For every non-lake segment from index 1, drains surface water from both end cells into the
	 * segment. The shared cell fields are set first because CalcSlopes reads them, and each end
	 * uses the Manning's n of its own cover type. A cell that is the downstream end of one segment
	 * and the upstream end of the next is drained by both, each seeing the grid value left at its
	 * turn.
	 */
	public	void	FlowSurfaceWaterToChannel( STStreamFlow NewModel, STLayerSurface	TheSurfaceLayer ) throws	Exception
		{
		STStreamFlow	TheModel		=	GetModel();
		STLayerCover	TheCoverLayer	=	TheModel.GetCoverLayer();

		for( int	SegmentIndex	=	1; SegmentIndex < NumChannelSegments; SegmentIndex++ )
			{
			ChannelSegment			TheChannelSegment	=	TheChannelSegments[SegmentIndex];

			UpStreamCellX			=	TheChannelSegment.UpStreamCellX;
			UpStreamCellY			=	TheChannelSegment.UpStreamCellY;
			DownStreamCellX			=	TheChannelSegment.DownStreamCellX;
			DownStreamCellY			=	TheChannelSegment.DownStreamCellY;

			//	Ignore any segments that are in lake cells.
			if(	TheSurfaceLayer.GetLakeIndex(UpStreamCellX,UpStreamCellY) == -1 &&
				TheSurfaceLayer.GetLakeIndex(DownStreamCellX,DownStreamCellY) == -1	)
				{
				STCoverType		UpStreamCoverType		=	TheCoverLayer.GetCoverType( UpStreamCellX, UpStreamCellY );
				STCoverType		DownStreamCoverType		=	TheCoverLayer.GetCoverType( DownStreamCellX, DownStreamCellY );
				double			UpManningNForSurface	=	UpStreamCoverType.GetManningsN();
				double			DownManningNForSurface	=	DownStreamCoverType.GetManningsN();

				CalcSlopes();
				
				double		UpStream_RightVolume		=	
								CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(	TheSurfaceLayer, TheChannelSegment, UpManningNForSurface,
																					UpStreamCellX, UpStreamCellY, UpStream_RightSlope );
				
				double		UpStream_LeftVolume		=	
								CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(	TheSurfaceLayer, TheChannelSegment, UpManningNForSurface,
																					UpStreamCellX, UpStreamCellY, UpStream_LeftSlope );

				double		DownStream_RightVolume		=	
								CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(	TheSurfaceLayer, TheChannelSegment, DownManningNForSurface,
																					DownStreamCellX, DownStreamCellY, DownStream_RightSlope );
				
				double		DownStream_LeftVolume		=	
								CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(	TheSurfaceLayer, TheChannelSegment, DownManningNForSurface,
																					DownStreamCellX, DownStreamCellY, DownStream_LeftSlope );

				double		UpStreamVolume			=	UpStream_RightVolume + UpStream_LeftVolume;
				double		DownStreamVolume		=	DownStream_RightVolume + DownStream_LeftVolume;
				// Zero totals skip the grid and channel updates, leaving cells with no water or no
				// uphill neighbour untouched.
				if( UpStreamVolume != 0 )
					{
					TheSurfaceLayer.AddWaterToCurrentGrid( UpStreamCellX, UpStreamCellY,
																-UpStreamVolume, MOVE_TYPE.RETURN_TO_CHANNEL );
					AddWaterToChannelSegment(TheChannelSegment,UpStreamVolume);
					}

				if( DownStreamVolume != 0 )
					{
					TheSurfaceLayer.AddWaterToCurrentGrid( DownStreamCellX, DownStreamCellY,
																-DownStreamVolume, MOVE_TYPE.RETURN_TO_CHANNEL );
					AddWaterToChannelSegment(TheChannelSegment,DownStreamVolume);
					}
				}				
			}
		}

	/***********************************************************************************************************/

	public	void	ReturnSoilWaterToChannel( STLayerSoil TheSoilLayer )	throws		Exception
		{
		// Moves soil water into segments from index 1 whose upstream accumulation reaches the soil
		// layer's minimum. Each end cell gives a right and a left amount, each capped at a quarter
		// of that cell's current soil water, so one end gives at most half per segment. The cell
		// totals are taken off the soil grid and added to the segment; this loop does not check
		// for lake cells.
		STStreamFlow	TheModel							=	GetModel();
		
		double			SoilLayerThickness					=	TheSoilLayer.GetThickness();

		//	Do not let soil move to a channel segment that doesnot have a high enough accumulation.
		int				SoilLayerAccumulationMin			=	TheSoilLayer.GetMinAccumulationForChannel();
	
		for( int	SegmentIndex	=	1; SegmentIndex < NumChannelSegments; SegmentIndex++ )
			{
			ChannelSegment		TheChannelSegment	=	TheChannelSegments[SegmentIndex];

			if( SegmentIndex == 495 )
				{
				int		i	=	12;
				}

			if( TheChannelSegment.Accumulation >= SoilLayerAccumulationMin )
				{
				UpStreamCellX			=	TheChannelSegment.UpStreamCellX;
				UpStreamCellY			=	TheChannelSegment.UpStreamCellY;
				DownStreamCellX			=	TheChannelSegment.DownStreamCellX;
				DownStreamCellY			=	TheChannelSegment.DownStreamCellY;
			
				//	Get the source soil water.
				double			UpStream_WaterAvailable		=	TheSoilLayer.GetCurrentGridValue( UpStreamCellX, UpStreamCellY );
				double			DownStream_WaterAvailable	=	TheSoilLayer.GetCurrentGridValue( DownStreamCellX, DownStreamCellY );
				// Slopes and K values are computed only when at least one end holds soil water.
				if( DownStream_WaterAvailable > 0.0 || UpStream_WaterAvailable > 0.0 )
					{
					CalcSlopes();
					
					double			UpStreamKInMetersPerDay		=
														TheSoilLayer.GetKInMetersPerDay( TheModel, UpStreamCellX, UpStreamCellY );
					double			DownStreamKInMetersPerDay	=
														TheSoilLayer.GetKInMetersPerDay( TheModel, DownStreamCellX, DownStreamCellY );
						
					double			UpStream_RightWaterMoving			=	0.0;
					double			UpStream_LeftWaterMoving			=	0.0;
					double			DownStream_RightWaterMoving			=	0.0;
					double			DownStream_LeftWaterMoving			=	0.0;
						
					if( UpStream_RightSlope > 0.0 )
						UpStream_RightWaterMoving	=
											CalcSoilFlowInMetersCubedPerCycle( UpStreamKInMetersPerDay, TheChannelSegment,
																				SoilLayerThickness, UpStream_RightSlope ) / 4.0;
					
					if( UpStream_LeftSlope  > 0.0 )
						UpStream_LeftWaterMoving	=
											CalcSoilFlowInMetersCubedPerCycle( UpStreamKInMetersPerDay, TheChannelSegment,
																					SoilLayerThickness, UpStream_LeftSlope ) / 4.0;
					
					if( DownStream_RightSlope > 0.0 )
						DownStream_RightWaterMoving	=
											CalcSoilFlowInMetersCubedPerCycle( DownStreamKInMetersPerDay, TheChannelSegment,
																				SoilLayerThickness, DownStream_RightSlope ) / 4.0;
					
					if( DownStream_LeftSlope  > 0.0 )	
						DownStream_LeftWaterMoving	=
											CalcSoilFlowInMetersCubedPerCycle( DownStreamKInMetersPerDay, TheChannelSegment,
																				SoilLayerThickness, DownStream_LeftSlope ) / 4.0;

						
					UpStream_RightWaterMoving		=	UpStreamKInMetersPerDay;		//	Ignore the slope.
					UpStream_LeftWaterMoving		=	UpStreamKInMetersPerDay;		//	Ignore the slope.
					DownStream_RightWaterMoving		=	DownStreamKInMetersPerDay;		//	Ignore the slope.
					DownStream_LeftWaterMoving		=	DownStreamKInMetersPerDay;		//	Ignore the slope.
						
					//	Conservative water movement limit.  Not real hydrology.
					if( UpStream_RightWaterMoving > UpStream_WaterAvailable / 4.0 )
						UpStream_RightWaterMoving	=	UpStream_WaterAvailable / 4.0;

					if( UpStream_LeftWaterMoving  > UpStream_WaterAvailable / 4.0 )
						UpStream_LeftWaterMoving	=	UpStream_WaterAvailable / 4.0;

					if( DownStream_RightWaterMoving > DownStream_WaterAvailable / 4.0 )
						DownStream_RightWaterMoving	=	DownStream_WaterAvailable / 4.0;

					if( DownStream_LeftWaterMoving  > DownStream_WaterAvailable / 4.0 )	
						DownStream_LeftWaterMoving	=	DownStream_WaterAvailable / 4.0;
						
					double		UpStream_WaterMovingFromCell		=
										UpStream_RightWaterMoving + UpStream_LeftWaterMoving;
					
					double		DownStream_WaterMovingFromCell		=
										DownStream_RightWaterMoving + DownStream_LeftWaterMoving;

					if( UpStream_WaterAvailable > 0 || DownStream_WaterMovingFromCell > 0 )
						{
						if( UpStream_WaterAvailable < 0 ||
												DownStream_WaterMovingFromCell < 0 )
							throw new Exception("Sorry, water flowing into channel cannot be negative");
						
						//	Move soil water to the channel by decrementing it from the cell.
						TheSoilLayer.AddWaterToCurrentGrid(	UpStreamCellX, UpStreamCellY,
														-UpStream_WaterMovingFromCell, MOVE_TYPE.RETURN_TO_CHANNEL );

						//	Move soil water to the channel by decrementing it from the cell.
						TheSoilLayer.AddWaterToCurrentGrid(	DownStreamCellX, DownStreamCellY,
												-DownStream_WaterMovingFromCell, MOVE_TYPE.RETURN_TO_CHANNEL );
								
						//	Send the moved soil water to the channel by adding it to the channel.
						AddWaterToChannelSegment(TheChannelSegment,UpStream_WaterMovingFromCell);
								
						//	Send the moved soil water to the channel by adding it to the channel.
						AddWaterToChannelSegment(TheChannelSegment,DownStream_WaterMovingFromCell);
						}
					}				
				}
			}
		}
	
	/***********************************************************************************************************/
	
	public	void	WriteChannelToResults( String MapFolderPath, String FileName ) throws Exception
		{
		// Writes each segment's end cells, converted back to reference coordinates at raster pixel
		// positions, and its volume into a temporary JSON file. That file then goes through
		// ConvertJSFileToVariable under the name ChannelSegments to produce the target file. A
		// segment whose conversion throws keeps zeros in its slots.
		STStreamFlow			TheModel	=	GetModel();
		STRaster			TheElevationRaster	=	TheModel.GetElevationRaster();
		
		// Parallel arrays, one slot per segment index.
		double[]		DownStreamRefXs			=	new double[NumChannelSegments];
		double[]		DownStreamRefYs			=	new double[NumChannelSegments];
		double[]		UpStreamRefXs			=	new double[NumChannelSegments];
		double[]		UpStreamRefYs			=	new double[NumChannelSegments];
		double[]		WaterVolume				=	new double[NumChannelSegments];

		for( int	i = 0; i < NumChannelSegments; i++ )
			{
			try
				{
				DownStreamRefXs[i]		=	TheElevationRaster.GetRefXFromPixelX(TheChannelSegments[i].DownStreamCellX);
				DownStreamRefYs[i]		=	TheElevationRaster.GetRefYFromPixelY(TheChannelSegments[i].DownStreamCellY);

				UpStreamRefXs[i]		=	TheElevationRaster.GetRefXFromPixelX(TheChannelSegments[i].UpStreamCellX);
				UpStreamRefYs[i]		=	TheElevationRaster.GetRefYFromPixelY(TheChannelSegments[i].UpStreamCellY);

				WaterVolume[i]			=	TheChannelSegments[i].WaterVolume;
				}
			catch( Exception e )
				{
				int		i2	=	12;
				}
			}
		
		String				TempFilePath	=	MapFolderPath + "\\Temp.js";
		STJSONWriter	TheWriter			=	new STJSONWriter();
		TheWriter.Open(TempFilePath);
		TheWriter.OpenObject();
		TheWriter.Write("DownStreamRefXs",DownStreamRefXs);
		TheWriter.Write("DownStreamRefYs",DownStreamRefYs);
		TheWriter.Write("UpStreamRefXs",UpStreamRefXs);
		TheWriter.Write("UpStreamRefYs",UpStreamRefYs);
		TheWriter.Write("WaterVolume",WaterVolume);
		TheWriter.CloseObject();
		TheWriter.Close();
		STStreamFlowRun.ConvertJSFileToVariable( TempFilePath, MapFolderPath + "\\" + FileName, "ChannelSegments" );
		}
	
	/**
	 * Saves the painted vector layer from GetLayer to a temporary file, then converts it into the
	 * target file under the name ChannelSegments. The folder path is joined to the file names with
	 * no separator added, so it must already end with one.
	 */
	public	void	WriteChannelToJSONFile( String MapFolderPath, String FileName ) throws Exception
		{
		STLayerRegions				TheLayer		=	GetLayer();

		String				TempFilePath	=	MapFolderPath + "Temp.js";
		STFileUtil.DeleteFile(TempFilePath);
		STFileManager.SaveToFile( TempFilePath, TheLayer );
		STStreamFlowRun.ConvertJSFileToVariable( TempFilePath, MapFolderPath + "" + FileName, "ChannelSegments" );
		}
	
	/**
	 * Draws each segment as a two-pixel grey line between its end cells in view pixels. The grey
	 * level is full white for the plain channel, volume over the largest volume, or slope over
	 * MaxSlope, clamped to 0..255; a volume of 5 with a largest of 20 gives 64. Segments are drawn
	 * from the last index down, so lower indexes end up on top.
	 */
	public	void			DrawSegments( STView	TheView, Graphics2D	TheGraphics,
											STSpatialDataTypes.SPATIAL_DATA_TYPE	TheType ) throws Exception
		{
		Initialize();
		
		int					MinColor			=	0;
		int					MaxColor			=	255;

		STStreamFlow			TheModel				=	GetModel();
		STRaster			TheElevationRaster		=	TheModel.GetElevationRaster();

		double				MaxWater				=	0.0;
		for( int i = 0; i < NumChannelSegments; i++ )
			{
			ChannelSegment		TheSegment	=	TheChannelSegments[i];
			if( TheSegment.WaterVolume > MaxWater ) MaxWater	=	TheSegment.WaterVolume;
			}

		int					Index				=	0;
		
		//	Size needs to by scaled.
		TheGraphics.setStroke(new  BasicStroke( 2.0f ));
		for( int i = NumChannelSegments - 1; i >= 0; i-- )
			{
			ChannelSegment		TheSegment	=	TheChannelSegments[i];
			
			int			CellX1			=	TheSegment.DownStreamCellX;
			int			CellY1			=	TheSegment.DownStreamCellY;
			
			int			CellX2			=	TheSegment.UpStreamCellX;
			int			CellY2			=	TheSegment.UpStreamCellY;
			
			// Cell indexes go to reference coordinates through the elevation raster and then to
			// view pixels.
			double		RefX1			=	TheElevationRaster.GetRefXFromPixelX( CellX1 );
			double		RefY1			=	TheElevationRaster.GetRefYFromPixelY( CellY1 );
			
			double		RefX2			=	TheElevationRaster.GetRefXFromPixelX( CellX2 );
			double		RefY2			=	TheElevationRaster.GetRefYFromPixelY( CellY2 );
				
			RefX1			=	TheView.GetPixelXFromRefX(RefX1);
			RefY1			=	TheView.GetPixelYFromRefY(RefY1);
			
			RefX2			=	TheView.GetPixelXFromRefX(RefX2);
			RefY2			=	TheView.GetPixelYFromRefY(RefY2);
			
			switch( TheType )
				{
				case	CHANNEL:
					Index		=	255;
					break;
					
				case	CHANNEL_WATER_VOLUME:
					double		Water	=	TheSegment.WaterVolume;
					Index		=	STBase.Round(Water / MaxWater * 255);
					break;

				case	CHANNEL_SLOPE:
					Index		=	STBase.Round(TheSegment.Slope / MaxSlope * 255);
					break;
				}
			
			if( Index > MaxColor ) Index	=	MaxColor;
			if( Index < MinColor ) Index	=	MinColor;
			
			Color		TheColor	=	new Color(Index,Index,Index);
			
			TheGraphics.setColor(TheColor);
			int			IntRefX1	=	STBase.Round(RefX1);
			int			IntRefY1	=	STBase.Round(RefY1);
			int			IntRefX2	=	STBase.Round(RefX2);
			int			IntRefY2	=	STBase.Round(RefY2);
			
			TheGraphics.drawLine(IntRefX1,IntRefY1,IntRefX2,IntRefY2);
			}
		}

	/**
	 * Walks downstream from the segment starting in the given cell, collecting each volume until a
	 * downstream cell has no segment starting there. A cell holding segment 7, whose downstream
	 * cell holds segment 3, whose downstream cell holds -1, yields {volume of 7, volume of 3}.
	 * Returns null when no segment starts in the given cell.
	 */
	public	double[]	GetChannelSegmentsDataFromCell(	int	CellX, int CellY,
												STSpatialDataTypes.SPATIAL_DATA_TYPE	TheType )
																					throws Exception
		{
		Initialize();
		
		//	Return the water volumes of the channel segments.
		//	Start with the cell and work down.

		int			SegmentIndex				=	TheCannelIndexGrid[CellY][CellX];

		double[]	TheValues					=	new double[NumChannelSegments];
		int			NumValues					=	0;
		
		while( SegmentIndex >= 0	)
			{
			ChannelSegment	TheSegment			=	TheChannelSegments[SegmentIndex];
			
			TheValues[NumValues]				=	TheSegment.WaterVolume;
			NumValues++;

			CellX			=	TheSegment.DownStreamCellX;
			CellY			=	TheSegment.DownStreamCellY;
			
			SegmentIndex		=	TheCannelIndexGrid[CellY][CellX];
			}
		
		double[]	Result		=	null;
		if( NumValues > 0 )
			{
			Result		=	new double[NumValues];
			for( int	i = 0; i < NumValues; i++ )
				Result[i]	=	TheValues[i];
			}
		
		return Result;
		}
	
	/**
	 * Zero grid with the elevation grid's [rows][columns] shape.
	 */
	public	double[][]	GetEmptyGrid() throws Exception
		{
		Initialize();
		
		double[][]	TheGrid		=	new double[TheElevationGrid.length][TheElevationGrid[0].length];
		return TheGrid;
		}
	
	/**
	 * Marks with 1 the downstream cell of each segment, so a reach's top cell stays 0 unless
	 * another segment ends there; a segment whose cell lies outside the grid is skipped.
	 */
	public	double[][]	GetChannelGrid() throws Exception
		{
		Initialize();
		
		//	Grid 0 for land.
		//	1 for channel cells.
		double[][]	TheGrid		=	new double[TheElevationGrid.length][TheElevationGrid[0].length];
	
		for( int	i = 0; i < NumChannelSegments; i++ )
			{
			try
				{
				TheGrid[TheChannelSegments[i].DownStreamCellY][TheChannelSegments[i].DownStreamCellX]	=	1;
				}
			catch( Exception e )
				{
				int		i2	=	12;
				}
			}
		
		return TheGrid;
		}
	
	/**
	 * Where several segments end in one cell, the highest index writes last and its slope stays.
	 */
	public	double[][]	GetSlopeGrid() throws Exception
		{
		Initialize();
		
		//	Grid 0 for land.
		//	Slope of the segment for channel cells.
		double[][]	TheGrid		=	new double[TheElevationGrid.length][TheElevationGrid[0].length];
	
		for( int	i = 0; i < NumChannelSegments; i++ )
			{
			TheGrid[TheChannelSegments[i].DownStreamCellY][TheChannelSegments[i].DownStreamCellX]	=
																			TheChannelSegments[i].Slope;
			}
		
		return TheGrid;
		}
	
	/**
	 * Each segment's volume is added at its upstream cell, the cell that keys it in the index
	 * grid.
	 */
	public	double[][]	GetChannelWaterVolumeGrid() throws Exception
		{
		Initialize();
		
		//	Grid 0 for land.
		//	WaterVolume in MetersCubed of water for channel cells.
		double[][]	TheGrid		=	new double[TheElevationGrid.length][TheElevationGrid[0].length];
	
		//	Segment 0 also adds its water to its downstream cell.
		ChannelSegment		TheSegment	=	TheChannelSegments[0];
		
		int			CellX			=	TheSegment.DownStreamCellX;
		int			CellY			=	TheSegment.DownStreamCellY;
		
		TheGrid[CellY][CellX]	+=	TheSegment.WaterVolume;
		
		for( int	i = 0; i < NumChannelSegments; i++	)
			{
			TheSegment			=	TheChannelSegments[i];
			
			CellX				=	TheSegment.UpStreamCellX;
			CellY				=	TheSegment.UpStreamCellY;
			
			TheGrid[CellY][CellX]	+=	TheSegment.WaterVolume;				
			}
	
		return TheGrid;
		}
	
	
	/**
	 * Writes the 0 and 1 grid from GetChannelGrid as a raster file through the model, coloured
	 * with the given ramp.
	 */
	public	void	WriteChannelToImage( String FolderPath, String FileName, STColorRamp TheColorRamp ) throws Exception
		{
		STStreamFlow				TheModel			=	GetModel();
		STRaster				TheElevationRaster	=	TheModel.GetElevationRaster();

		STRaster				TheRaster	=	new STRaster();
		TheRaster.CopyPropertiesButNotData( TheElevationRaster );
		TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		TheRaster.Allocate();

		double[][]		TheGrid				=	GetChannelGrid();

		TheModel.WriteGridToRasterFile( TheGrid, FolderPath, FileName, TheColorRamp );	
		}
	
	/**
	 * Builds a new vector layer with one two-point line per segment, from upstream cell to
	 * downstream cell, and the segment's volume in the WaterVolume column. A range painter colours
	 * the lines and sizes them from 1 to 5 by that column's minimum and maximum. When the column
	 * gives no range, the painter keeps its own limits.
	 */
	public	STLayerRegions	GetLayer() throws Exception
		{
		//	Make a vector layer with one line string and its water volume for each channel segment.

		STLayerRegions				TheLayer		=	new STLayerRegions();
		STTable				TheTable		=	new STTable();
		TheLayer.SetTable(TheTable);
		
		int					WaterColumnIndex		=	TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"WaterVolume");

		STStreamFlow				TheModel				=	GetModel();
		STRaster				TheElevationRaster		=	TheModel.GetElevationRaster();

		for( int i = 0; i < NumChannelSegments; i++ )
			{
			ChannelSegment		TheSegment	=	TheChannelSegments[i];
			
			int			CellX1			=	TheSegment.UpStreamCellX;
			int			CellY1			=	TheSegment.UpStreamCellY;
			
			int			CellX2			=	TheSegment.DownStreamCellX;
			int			CellY2			=	TheSegment.DownStreamCellY;
			
			double		RefXs[]			=	new double[2];
			double		RefYs[]			=	new double[2];
			
			RefXs[0]		=	TheElevationRaster.GetRefXFromPixelX( CellX1 );
			RefYs[0]		=	TheElevationRaster.GetRefYFromPixelY( CellY1 );
			
			RefXs[1]		=	TheElevationRaster.GetRefXFromPixelX( CellX2 );
			RefYs[1]		=	TheElevationRaster.GetRefYFromPixelY( CellY2 );
			
			int			Index		=	TheLayer.InsertRow(-1);
			
			STRegion		TheRegion	=	TheLayer.GetRegion(Index);
			
			TheRegion.SetType( STRegion.TYPE.LINESTRINGS );
			
			TheRegion.SetRegion( new double[][]{RefXs,RefYs}, 2 );
			
			TheTable.SetCell(Index, WaterColumnIndex, TheSegment.WaterVolume);
			}

		STColumn		TheColumn			=	TheTable.GetColumn(0);
		double[]		MinMax				=	TheColumn.GetMinMax();
		
		if( TheColorRamp == null )
			TheColorRamp			=	STColorRamp.GetStandardColorRamp(ColorRampFileName);
    
    	STPainterRange			ThePainter		=	new STPainterRange();
    	ThePainter.SetColorRamp( TheColorRamp );
    	ThePainter.SetSizeMin(1);
    	ThePainter.SetSizeMax(5);
    	
    	if( MinMax != null )
    		{
        	ThePainter.SetMinValue(MinMax[0]);
        	ThePainter.SetMaxValue(MinMax[1]);
    		}
    	
    	ThePainter.SetValueColumnIndex(0);
    
    	// Existing content is cleared so the painter is the layer's only content.
    	TheLayer.RemoveAllContent();
    	
    	TheLayer.InsertContentAtEnd( ThePainter );

    	return TheLayer;
		}

	public	void	SaveToScene( STScene	TheScene, boolean Saturation )	throws		Exception
		{
		STLayerRegions	TheLayer		=	GetLayer();
		TheScene.InsertContentAtStart(TheLayer);
		}

	public	void		SetManningNForChannel( double	New )		{	ManningNForChannel	=	New;			}
	public	double		GetManningNForChannel()					{		return ManningNForChannel;			}

	public	double[]	GetModeledDischargesCMS()				{		return ModeledDischargesCMS;			}
	
	public	double[]	GetPourPointWaterCMS()					{		return PourPointWaterCMS;						}
	
	/**
	 * Returns the segment whose upstream end is in the cell, or -1; throws if SetupChannelSegments
	 * has not built the grid.
	 */
	public	int			GetSegmentIndexThatFlowsOutOfCell( int CellX, int CellY )
																throws Exception
		{
		int		SegmentIndex				=	-1;
		
		if( TheCannelIndexGrid == null )
			throw new Exception("Sorry, the stream network has not been created yet");
		
		SegmentIndex		=	TheCannelIndexGrid[CellY][CellX];

		return SegmentIndex;
		}

	/**
	 * Gives {x, y} of the segment's downstream cell, the cell to look up next when following the
	 * chain.
	 */
	public	int[]			GetSegmentDownStreamCell( int SegmentIndex ) throws Exception
		{
		int[]			Result	=	null;
		
		if( TheCannelIndexGrid == null )
			throw new Exception("Sorry, the stream network has not been created yet");
		
		ChannelSegment		TheSegment	=	TheChannelSegments[SegmentIndex];

		Result		=	new int[]{ TheSegment.DownStreamCellX, TheSegment.DownStreamCellY };

		return Result;
		}
	
	/**
	 * Index-based entry for other layers; it goes through the same gage, pour-point and
	 * non-negative rules as the internal overload.
	 */
	public		void		AddWaterToChannelSegment(	int	ChannelSegmentIndex,
															double	TotalWaterMoving ) throws	Exception
		{
		// The water goes to the segment at the given index.
		AddWaterToChannelSegment( TheChannelSegments[ChannelSegmentIndex], TotalWaterMoving );
		}
	
	/**
	 * Returns -1 for a cell where no segment starts, 1 for the plain channel type, or the volume
	 * or slope of the segment starting there; other types also give -1. The index grid must
	 * already exist, so call it after SetupForRun.
	 */
	public		double		GetChannelProperty(	int	CellX, int CellY,
												STSpatialDataTypes.SPATIAL_DATA_TYPE	TheType )
			{
			double					Result			=	-1;
			int						ChannelSegmentIndex						=	TheCannelIndexGrid[CellY][CellX];

			if( ChannelSegmentIndex >= 0 )
				{
				ChannelSegment		TheChannelSegment	=	TheChannelSegments[ChannelSegmentIndex];

				switch( TheType )
					{
					case	CHANNEL:
						Result		=	1;
						break;
						
					case	CHANNEL_WATER_VOLUME:
						Result		=	TheChannelSegment.WaterVolume;
						break;

					case	CHANNEL_SLOPE:
						Result		=	TheChannelSegment.Slope;
						break;

					default:
						break;
						}
				}
			
			return Result;
			}
	}
