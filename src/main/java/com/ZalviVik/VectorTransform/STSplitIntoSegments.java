/*
 * Breaks each polyline of a region layer into shorter line features and writes them, with the
 * source row's attributes, to a new region layer. Process checks that the input is a region layer
 * and, by TheType, runs either the one-feature-per-segment split or the fixed-length split. Both
 * build the output table with SetupOutputTable and write each piece through AddFeature.
 * SetupDistances fills the length totals and upstream distances that the split methods and
 * AddFeature read, so it runs first whenever those values are needed. The settings panel reads and
 * writes Distance and TheType.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

@STScriptingClass
public class STSplitIntoSegments extends STTransformVector {

	/**
	 * Split modes offered in the settings combo box; toString returns Name, the text meant for
	 * display.
	 */
	public enum TYPE {
		INDIVIDUAL_SEGMENTS("Individual Segments"),
		SPECIFIED_LENGTH("Specified Length");

		public String Name = null;

		public String toString() {return Name;}

		TYPE(String NewName) {
			Name = NewName;
		}
	}

	/**
	 * Settings tab that builds its controls from the current field values and, when read back,
	 * stores the chosen input, mode, Distance and output into this transform's fields.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STComboBoxControl TheTypeComboBox = null;
		private STOutputControl TheOutputBox = null;
		private STInputControl TheInputBox = null;
		private STTextFieldControl DistanceControl = null;

		/**
		 * Set local values to the settings
		 */
		public void SetSettingsToUI() throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			// Seeded with TheType so the box opens on the current mode.
			TheTypeComboBox = AddComboBoxControl("Type:", STSplitIntoSegments.TYPE.values(), TheType);
			DistanceControl = AddTextFieldControl("Segment distance for equal length:", Distance);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
		}

		/**
		 * Save the settings to the local values
		 */
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			TheType = (STSplitIntoSegments.TYPE) TheTypeComboBox.GetSelectedItem();
			// Distance is only read by the fixed-length split, where it sets the piece length and
			// divides the total length to size the coordinate buffer.
			Distance = DistanceControl.GetDouble();
			SetOutput(0, TheOutputBox);
		}
	}

	/**
	 * Target piece length for SPECIFIED_LENGTH, in the layer's coordinate units, since lengths are
	 * straight-line distances between coordinates.
	 */
	private double Distance = 1;
	private TYPE TheType = TYPE.INDIVIDUAL_SEGMENTS;
	/**
	 * When true, SetupOutputTable adds the SegLen, ReachDst and TotalDst columns and AddFeature
	 * fills them.
	 */
	private boolean IncludeDistances = false;
	/**
	 * Indexed by input region; the summed length of the chain of reaches upstream of each region,
	 * filled by SetupDistances.
	 */
	private double[] DrainageDistances = null;
	private double[] FeatureLengths = null;
	/**
	 * Vertex count and length over the whole layer, reset and summed by SetupDistances; the
	 * fixed-length split sizes its coordinate buffer from them.
	 */
	private int TotalCoordinates = 0;
	private double TotalLength = 0.0;
	/**
	 * Column indices returned by InsertColumn; they stay -1 unless the distance columns were
	 * added.
	 */
	private int SegmentLengthIndex = -1;
	private int ReachDistanceIndex = -1;
	private int TotalDistanceIndex = -1;

	/**
	 * Counts the two-point segments the individual split will write: a line of n vertices gives
	 * n-1, and an area with no line or a single vertex gives none. Only the first point list of
	 * each area is read, matching the split. For example, lines of 4 and 1 vertices give 3.
	 */
	private int GetNumOutputFeatures(STLayerRegions TheInputLayer) throws Exception {
		STRegions InputRegions = TheInputLayer.GetRegions();
		int MaxInputRegions = InputRegions.GetMaxRegions();
		int NumOutputFeatures = 0;
		for (int InputRegionIndex = 0; InputRegionIndex < MaxInputRegions; InputRegionIndex++) {
			STRegion InputRegion = InputRegions.GetRegion(InputRegionIndex);
			if (InputRegion != null) {
				int MaxInputAreas = InputRegion.GetNumAreas();
				for (int InputAreaIndex = 0; InputAreaIndex < MaxInputAreas; InputAreaIndex++) {
					STArea InputArea = InputRegion.GetArea(InputAreaIndex);
					double[][] TheCoordinates = InputArea.GetPointsInPoly(0);
					// Make sure we have at least one segment here
					if ((TheCoordinates != null) && (TheCoordinates[0].length > 1))
						NumOutputFeatures += TheCoordinates[0].length - 1;
				}
			}
		}
		return NumOutputFeatures;
	}

	/**
	 * Sums straight-line distances between consecutive vertices, with row 0 holding x values and
	 * row 1 y values. For (0,0),(3,4),(3,10) it returns 5 + 6 = 11; a single vertex returns 0.
	 */
	private double GetReachLength(double[][] TheCoordinates) {
		double Length = 0;
		for (int i = 0; i < TheCoordinates[0].length - 1; i++) {
			double X1 = TheCoordinates[0][i];
			double Y1 = TheCoordinates[1][i];
			double X2 = TheCoordinates[0][i + 1];
			double Y2 = TheCoordinates[1][i + 1];
			 Length += Math.sqrt(Math.pow(X2 - X1, 2) + Math.pow(Y2 - Y1, 2));
		}
		return Length;
	}

	/**
	 * Computes per-region line lengths, layer totals and each region's upstream distance. A
	 * region's start point comes from the first of its areas with a line, its end point from the
	 * last such area, and the lengths of all its areas are summed into FeatureLengths.
	 */
	private void SetupDistances(STLayerRegions TheInputLayer) throws Exception {
		STRegions InputRegions = TheInputLayer.GetRegions();
		int MaxInputRegions = InputRegions.GetMaxRegions();
		double[] StartXs = new double[MaxInputRegions]; 
		double[] StartYs = new double[MaxInputRegions]; 
		double[] EndXs = new double[MaxInputRegions]; 
		double[] EndYs = new double[MaxInputRegions];
		FeatureLengths = new double[MaxInputRegions];
		TotalCoordinates = 0;
		TotalLength = 0;

		for (int InputRegionIndex = 0; InputRegionIndex < MaxInputRegions; InputRegionIndex++) {
			STRegion InputRegion = InputRegions.GetRegion(InputRegionIndex);
			FeatureLengths[InputRegionIndex] = 0.0;
			if (InputRegion != null) {
				int MaxInputAreas = InputRegion.GetNumAreas();
				// We should only have one line here
				for (int InputAreaIndex = 0; InputAreaIndex < MaxInputAreas; InputAreaIndex++) {
					STArea InputArea = InputRegion.GetArea(InputAreaIndex);
					double[][] TheCoordinates = InputArea.GetPointsInPoly(0);
					if ((TheCoordinates != null) && (TheCoordinates[0].length > 1)) {
						// Save the starting and ending points
						if (FeatureLengths[InputRegionIndex] == 0.0) {
							StartXs[InputRegionIndex] = TheCoordinates[0][0];
							StartYs[InputRegionIndex] = TheCoordinates[1][0];
						}
						EndXs[InputRegionIndex] = TheCoordinates[0][TheCoordinates[0].length - 1];
						EndYs[InputRegionIndex] = TheCoordinates[1][TheCoordinates[0].length - 1];
						double Length = GetReachLength(TheCoordinates);
						FeatureLengths[InputRegionIndex] += Length;
						TotalLength += Length;
					}
					// Counted even for a single-vertex line, so the total covers every vertex
					// read.
					if (TheCoordinates != null) TotalCoordinates += TheCoordinates[0].length;
				}
			}
		}

		// Find the ordering of the layer
		int[] PreviousReaches = new int[MaxInputRegions];
		// Links each region to a region whose end point equals its start point exactly; the ==
		// comparison means a tiny gap breaks the link. If several regions end there, the highest
		// index wins because later matches overwrite earlier ones, and -1 means no upstream reach.
		for (int i = 0; i < MaxInputRegions; i++) {
			STRegion InputRegion = InputRegions.GetRegion(i);
			if (InputRegion != null) {
				PreviousReaches[i] = -1;
				for (int j = 0; j < MaxInputRegions; j++) {
					STRegion InputRegion2 = InputRegions.GetRegion(j);
					if ((i != j) && (InputRegion2 != null) && (StartXs[i] == EndXs[j]) && (StartYs[i] == EndYs[j]))
						PreviousReaches[i] = j;
				}
			}
		}

		// Find the drainage distance of the reach
		DrainageDistances = new double[MaxInputRegions];
		for (int i = 0; i < MaxInputRegions; i++) {
			STRegion InputRegion = InputRegions.GetRegion(i);
			DrainageDistances[i] = 0;
			if (InputRegion != null) {
				// Accumulate the distances
				int PreviousReach = PreviousReaches[i];
				int Count = 0;
				// Walks upstream through PreviousReaches, adding each reach's full length. For
				// example, if C starts where B ends and B starts where A ends, with A 10 long and
				// B 4 long, C gets 14, B gets 10 and A gets 0.
				while (PreviousReach != -1) {
					DrainageDistances[i] += FeatureLengths[PreviousReach];
					PreviousReach = PreviousReaches[PreviousReach];
				    // Just in case we have a circular layout
				    Count++;
				    // A cycle, such as two reaches each ending at the other's start, would never
				    // reach -1, so the walk stops with an exception after a million steps.
				    if (Count == 1000000)
				    	throw new Exception("Sorry, found a loop in the stream network");
				}
			}
		}
	}

	/**
	 * Gives the output the input's columns, creating a table if the output has none, and, when
	 * distances are wanted, adds three double columns whose indices AddFeature writes to.
	 */
	private void SetupOutputTable(STLayerRegions TheInputLayer, STLayerRegions TheOutputLayer) throws Exception {
		// Setup the table
		STTable TheInputTable = TheInputLayer.GetTable();
		STTable TheOutputTable = TheOutputLayer.GetTable();
		if (TheOutputTable == null)
			TheOutputTable = new STTable();
		// Column positions match the input, so AddFeature can copy a source row cell by cell by
		// index.
		TheOutputTable.CopyColumnStructure(TheInputTable);

		// Now add columns for the distance
		if (IncludeDistances) {
			SegmentLengthIndex = TheOutputTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "SegLen");
			ReachDistanceIndex = TheOutputTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "ReachDst");
			TotalDistanceIndex = TheOutputTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "TotalDst");
		}

		TheOutputLayer.SetTable(TheOutputTable);
	}

	/**
	 * Writes one output feature at OutputFeatureIndex, which must already exist in the output
	 * layer, and returns its length, or 0 when distances are off.
	 */
	private double AddFeature(double[][] TheCoordinates, int NumCoordinates, double ReachDistance, double DrainageDistance, STLayerRegions TheOutputLayer, int OutputFeatureIndex, String[] TheAttributes) throws Exception {
		double SegmentLength = 0.0;
		STRegions OutputRegions = TheOutputLayer.GetRegions();
		STTable TheOutputTable = TheOutputLayer.GetTable();
		// A fresh array of exactly NumCoordinates points, so a caller can reuse a larger shared
		// buffer without later pieces changing this one.
		double[][] TempCoordinates = new double[2][NumCoordinates];

		// Set the new reach and coordinates 
		for (int i = 0; i < NumCoordinates; i++) {
			TempCoordinates[0][i] = TheCoordinates[0][i];
			TempCoordinates[1][i] = TheCoordinates[1][i];
		}
		
		// Calculate the segment length
		if (IncludeDistances) {
			for (int i = 0; i < NumCoordinates - 1; i++)
				SegmentLength += STGeometryUtil.FindSegmentLength(TempCoordinates[0][i], TempCoordinates[1][i], TempCoordinates[0][i+1], TempCoordinates[1][i+1]);
		}
		
		// Add the feature
		STRegion TheRegion = OutputRegions.GetRegion(OutputFeatureIndex);
		TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
		TheRegion.SetRegion(TempCoordinates);

		// Setup the fields
		for (int i = 0; i < TheAttributes.length; i++)
			TheOutputTable.SetCell(OutputFeatureIndex, i, TheAttributes[i]);
		// TotalDst adds the upstream chain length to the distance along this reach, giving the
		// distance from the top of the chain to the start of the piece.
		if (IncludeDistances) {
			TheOutputTable.SetCell(OutputFeatureIndex, SegmentLengthIndex, Double.valueOf(SegmentLength));
			TheOutputTable.SetCell(OutputFeatureIndex, ReachDistanceIndex, Double.valueOf(ReachDistance));
			TheOutputTable.SetCell(OutputFeatureIndex, TotalDistanceIndex, Double.valueOf(DrainageDistance + ReachDistance));
		}
		return SegmentLength;
	}

	/**
	 * Writes one two-point feature per consecutive vertex pair, in input order. Output rows are
	 * allocated up front using the count from GetNumOutputFeatures, which equals the number of
	 * AddFeature calls made here.
	 */
	private void SplitLayerIntoSegments(STLayerRegions TheInputLayer, STLayerRegions TheOutputLayer) throws Exception {
		// Find any distances if need be
		if (IncludeDistances) SetupDistances(TheInputLayer);

		// Get an overall count
		STRegions InputRegions = TheInputLayer.GetRegions();
		int MaxInputRegions = InputRegions.GetMaxRegions();

		// Setup the inputs
		STTable TheInputTable = TheInputLayer.GetTable();
		SetupOutputTable(TheInputLayer, TheOutputLayer);

		// Setup the outputs
		int NumOutputFeatures = GetNumOutputFeatures(TheInputLayer);
		TheOutputLayer.SetNumFeatures(NumOutputFeatures);
		
		// Loop on each feature and split it into individual segments
		double DrainageDistance = 0;
		int OutputFeatureIndex = 0;
		for (int InputRegionIndex = 0; InputRegionIndex < MaxInputRegions; InputRegionIndex++) {
			// Update the interface
			UpdateProgress("Splitting feature " + InputRegionIndex + " of " + MaxInputRegions + " features", 0, MaxInputRegions, InputRegionIndex);

			// Get the current region
			STRegion InputRegion = InputRegions.GetRegion(InputRegionIndex);

			// Get the drainage distance
			if (IncludeDistances) DrainageDistance = DrainageDistances[InputRegionIndex];

			if (InputRegion != null) {
				// Get the attributes for this input feature
				String[] TheAttributes = TheInputTable.GetRow(InputRegionIndex);

				int MaxInputAreas = InputRegion.GetNumAreas();
				// We should just have a single line here
				for (int InputAreaIndex = 0; InputAreaIndex < MaxInputAreas; InputAreaIndex++) {
					STArea InputArea = InputRegion.GetArea(InputAreaIndex);
					double[][] TheCoordinates = InputArea.GetPointsInPoly(0);

					// Make sure we actually have a segment here
					if ((TheCoordinates != null) && (TheCoordinates[0].length > 1)) {
						// Restarts at 0 for each area and grows by each segment's length, so on a
						// line whose segments are 2 and 3 long, a third segment gets ReachDst 5.
						double ReachDistance = 0;

						// Split each segment into separate features
						for (int CoordinateIndex = 0; CoordinateIndex < TheCoordinates[0].length - 1; CoordinateIndex++) {
							double[][] ThePoints = new double[2][2];

							// Setup the points of the new line						
							double X1 = TheCoordinates[0][CoordinateIndex];
							double Y1 = TheCoordinates[1][CoordinateIndex];
							double X2 = TheCoordinates[0][CoordinateIndex + 1];
							double Y2 = TheCoordinates[1][CoordinateIndex + 1];
							ThePoints[0][0] = X1;
							ThePoints[1][0] = Y1;
							ThePoints[0][1] = X2;
							ThePoints[1][1] = Y2;

							// Add the segment and increase the current count
							double SegmentLength = AddFeature(ThePoints, 2, ReachDistance, DrainageDistance, TheOutputLayer, OutputFeatureIndex, TheAttributes);
							OutputFeatureIndex++;
							ReachDistance += SegmentLength;
						}
					}
				}
			}
		}
	}

	/**
	 * Cuts each line into pieces of length Distance, measured along the line, with a shorter last
	 * piece for the remainder. Rows are inserted one at a time instead of being allocated up
	 * front, since the piece count is only known as the walk runs.
	 */
	private void SplitLayerIntoEqualLengthSegments(STLayerRegions TheInputLayer, STLayerRegions TheOutputLayer) throws Exception {
		// Find the distances
		SetupDistances(TheInputLayer);
				
		// Get an overall count
		STRegions InputRegions = TheInputLayer.GetRegions();
		int MaxInputRegions = InputRegions.GetMaxRegions();

		// Setup the output table and inputs
		SetupOutputTable(TheInputLayer, TheOutputLayer);

		// Setup the inputs
		STTable TheInputTable = TheInputLayer.GetTable();

		// Setup some necessary arrays
		int MaxCoordinates = TotalCoordinates + (int) (TotalLength / Distance);
		double[][] NewCoordinates = new double[2][MaxCoordinates]; 

		// Loop on each feature and split it into individual segments
		int OutputFeatureIndex = 0;
		for (int InputRegionIndex = 0; InputRegionIndex < MaxInputRegions; InputRegionIndex++) {
			STRegion InputRegion = InputRegions.GetRegion(InputRegionIndex);
			// Get the drainage distance
			double DrainageDistance = DrainageDistances[InputRegionIndex];

			if (InputRegion != null) {
				// Get the attributes for this input feature
				String[] TheAttributes = TheInputTable.GetRow(InputRegionIndex);

				int MaxInputAreas = InputRegion.GetNumAreas();
				// We should just have one line here
				for (int InputAreaIndex = 0; InputAreaIndex < MaxInputAreas; InputAreaIndex++) {
					STArea InputArea = InputRegion.GetArea(InputAreaIndex);
					double[][] TheCoordinates = InputArea.GetPointsInPoly(0);

					// Make sure we actually have a segment here
					if ((TheCoordinates != null) && (TheCoordinates[0].length > 1)) {					
						int CoordinateIndex = 0;
						double ReachDistance = 0;
						double FeatureLength = 0;
						int NumExistingCoordinates = TheCoordinates[0].length;

						// Setup the first coordinate
						double CurrentX = TheCoordinates[0][CoordinateIndex];
						double CurrentY = TheCoordinates[1][CoordinateIndex];
						CoordinateIndex++;
						int NumNewCoordinates = 0;
						NewCoordinates[0][NumNewCoordinates] = CurrentX;
						NewCoordinates[1][NumNewCoordinates] = CurrentY;
						NumNewCoordinates++;
						
						// CurrentX/Y is the walker's position and FeatureLength is the length
						// already in the open piece. When the next vertex would overshoot
						// Distance, a cut point is placed toward it and CoordinateIndex is not
						// advanced, so the same vertex is tested again from the cut. With Distance
						// 1 and a line from (0,0) to (2.5,0), cuts fall at (1,0) and (2,0), then
						// the leftover piece runs (2,0) to (2.5,0).
						while (CoordinateIndex < NumExistingCoordinates) {
							// Find the distance to the next coordinate
							double NextX = TheCoordinates[0][CoordinateIndex];
							double NextY = TheCoordinates[1][CoordinateIndex];
							double DistanceToEndOfSegment = STGeometryUtil.FindSegmentLength(CurrentX, CurrentY, NextX, NextY);

							// A vertex reached within Distance, or exactly at it, joins the open
							// piece instead of causing a cut.
							if (DistanceToEndOfSegment + FeatureLength > Distance) {
								// Walk along the segment adding the new coordinates
								double FactorX = (NextX - CurrentX) / DistanceToEndOfSegment;
								double FactorY = (NextY - CurrentY) / DistanceToEndOfSegment;

								// Calculate the new x and y
								CurrentX += FactorX * (Distance - FeatureLength);
								CurrentY += FactorY * (Distance - FeatureLength);

								// Set the new coordinate
								NewCoordinates[0][NumNewCoordinates] = CurrentX;
								NewCoordinates[1][NumNewCoordinates] = CurrentY;
								NumNewCoordinates++;

								// Add the feature
								TheOutputLayer.InsertRow(OutputFeatureIndex);
								double SegmentLength = AddFeature(NewCoordinates, NumNewCoordinates, ReachDistance, DrainageDistance, TheOutputLayer, OutputFeatureIndex, TheAttributes);
								OutputFeatureIndex++;

								// Restart things
								NumNewCoordinates = 0;
								NewCoordinates[0][NumNewCoordinates] = CurrentX;
								NewCoordinates[1][NumNewCoordinates] = CurrentY;
								NumNewCoordinates++;
								FeatureLength = 0;
								ReachDistance += SegmentLength;
							}
							else {
								// Save the new coordinates
								NewCoordinates[0][NumNewCoordinates] = NextX;
								NewCoordinates[1][NumNewCoordinates] = NextY;
								NumNewCoordinates++;
								FeatureLength += STGeometryUtil.FindSegmentLength(CurrentX, CurrentY, NextX, NextY);

								// Move onto the next point
								CurrentX = NextX;
								CurrentY = NextY;
								CoordinateIndex++;
							}
						}

						// Add the remaining coordinates as a last feature
						if (NumNewCoordinates > 1) {
							// Add the feature
							TheOutputLayer.InsertRow(OutputFeatureIndex);
							// Closes the open piece with the vertices left after the last cut, or
							// with the whole line when it is shorter than Distance.
							AddFeature(NewCoordinates, NumNewCoordinates, ReachDistance, DrainageDistance, TheOutputLayer, OutputFeatureIndex, TheAttributes);
							OutputFeatureIndex++;
						}
					}
				}
			}
		}

	}

	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	/**
	 * Adds the Settings tab after the panels the base class provides.
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	public int GetNumInputs() {return 1;}

	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[]{STLayerRegions.class};
	}

	public int GetNumOutputs() {return 1;}

	public Class[] GetOutputClasses(int Index) throws Exception {
		return new Class[]{STLayerRegions.class};
	}

	public String GetDefaultOutputName(int Index) throws Exception {
		return "Split Into Segments";
	}

	/**
	 * Only region layers are split; any other vector layer raises an exception naming its class.
	 * The output is cast to a region layer as well.
	 */
	public void Process() throws Exception {
		// Change the input and output into regions
		STLayerVectors TheInputLayer = (STLayerVectors) GetInput(0);
		STLayerVectors TheOutputLayer = (STLayerVectors) GetOutput(0);
		if (TheInputLayer instanceof STLayerRegions) {
			StartProgress("Splitting the Layer into Segements", "Splitting the Layer into Segements");
			try {
				switch (TheType) {
				case INDIVIDUAL_SEGMENTS:
					SplitLayerIntoSegments((STLayerRegions) TheInputLayer, (STLayerRegions) TheOutputLayer); 
					break;
				case SPECIFIED_LENGTH:
					SplitLayerIntoEqualLengthSegments((STLayerRegions) TheInputLayer, (STLayerRegions) TheOutputLayer); 
					break;
				}
			}
			finally {
				// Sits in finally so progress ends even when a split throws, such as on a looped
				// network.
				EndProgress();
			}
			return;
		}
		throw new Exception("Sorry, " + TheInputLayer.GetClassName() + " is not supported for splitting into segments.");
	}

	/**
	 * Function assigns the menu item text to be used by the user interface to interact with this class
	 */
	public String GetMenuItemText() {
		return "Split into Segments...";
	}
}
