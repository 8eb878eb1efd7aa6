/*
 * Tracks the water volume held in each cell of one model layer over a run, and records how that
 * water moves. The model drives it through the interface callbacks: SetupForRun allocates and
 * zeroes the grids and per-row arrays, SetupForInputRow clears the per-row accumulators,
 * AddWaterToCurrentGrid applies each water move and tallies it, and FinishedInputRow stores the
 * row totals and an optional raster snapshot at the run's current row index. Water sent to cells
 * outside the watershed mask is counted as lost rather than stored. After a run, Write emits the
 * totals and time series, and AddToScene or SaveToScene put the water grid into a scene with a
 * color ramp painter.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerStack;
import com.ZalviVik.Scene.STScene;

/*
	A Layer represents a grid of values.

	Each value in the grid holds the water in one cell of the model. The layer also keeps
	statistics on the water moving into and out of its cells, per cell and per input row.
*/
public class Layer implements STStreamFlowInterface {

	/**
	 * Kinds of water movement passed to AddWaterToCurrentGrid; only some of them have a case in
	 * UpdateInputsAndOutputStats, and the others change no statistic.
	 */
	public enum MOVE_TYPE {LATERAL_IN, LATERAL_OUT, DOWN_IN, DOWN_OUT, UP_IN, UP_OUT, RETURN_TO_CHANNEL, RETURN_TO_SURFACE, DIVERSION, USE};


	/**
	 * Used by MetersPerDayToMetersCubedPerCycle to turn a daily depth rate into a per-second rate.
	 */
	private static double SecondsPerDay = 86400.0;

	private final String ColorRampFileName = "Red_Yellow_Blue2.js";


	private String Name = "Untitled";
	/**
	 * Water per cell, indexed [y][x]; allocated and zeroed by SetupForRun, so every cell accessor
	 * needs that call first.
	 */
	private double[][] CurrentGrid = (double[][])null;
	private double[][] NextGrid = (double[][])null;

	/**
	 * Optional stack holding one raster snapshot of the water grid per input row; null until
	 * CreateStack is called.
	 */
	private STLayerStack TheStack = null;


	private final STStreamFlow TheModel;

	// inputs and outputs
	private double[][] LateralInputGrid = (double[][])null;
	private double[][] LateralOutputGrid = (double[][])null;
	private double[][] VerticalInputGrid = (double[][])null;
	private double[][] VerticalOutputGrid = (double[][])null;
	private double[][] WaterReturnedToChannelGrid = (double[][])null;
	private double[][] WaterReturnedToSurfaceGrid = (double[][])null;
	/**
	 * Grows whenever AddWaterToCurrentGrid targets a masked-out cell; reset only at the start of a
	 * run.
	 */
	private double WaterLostOutsideWatershed = 0;								// in m^3

	/**
	 * Mask cached at SetupForRun; a zero entry marks a cell outside the watershed.
	 */
	private byte[][] TheWatershedMask = (byte[][])null;

	// time series for each input row
	private double[] TotalWaterPerInputRow = null;
	private double[] TotalWaterLateralInputsPerInputRow = null;
	private double[] TotalWaterLateralOutputsPerInputRow = null;
	private double[] TotalWaterVerticalInputsPerInputRow = null;
	private double[] TotalWaterVerticalOutputsPerInputRow = null;
	private double[] WaterReturnedToChannelPerInputRow = null;
	private double[] WaterReturnedToSurfacePerInputRow = null;

	private double[] DiversionPerInputRow = null;
	private double[] UsePerInputRow = null;


	// water flux stats for one input row
	private double LateralInputsForOneInputRow = 0;			// in m^3
	private double LateralOutputsForOneInputRow = 0;		// in m^3
	private double VerticalInputsForOneInputRow = 0;		// in m^3
	private double VerticalOutputsForOneInputRow = 0;		// in m^3
	private double WaterReturnedToChannelForOneInputRow = 0;// in m^3
	private double WaterReturnedToSurfaceForOneInputRow = 0;// in m^3

	private double DiversionForOneInputRow = 0;
	private double UseForOneInputRow = 0;



	/**
	 * Converts the matrix to a raster through the model, so the matrix must match the model's grid
	 * size, then writes it through the file manager.
	 */
	private void SaveMatrixToFile(String TheFilePath, STStreamFlow TheModel, final double[][] TheMatrix) throws Exception
	{
		STRaster Temp = TheModel.GetRasterWithGrid(TheMatrix);

		STFileManager.SaveToFile(TheFilePath, Temp);
	}


	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		TheWriter.OpenObject("Layer");
		{
			TheWriter.Write("Name", Name);
		}
		TheWriter.CloseObject();
	}


	/**
	 * A missing "Layer" node leaves Name unchanged, and the current Name is the default when the
	 * node has no "Name" entry.
	 */
	public void ReadProperties(final STJSONReaderNode ParentNode) throws Exception
	{
		STJSONReaderNode MyNode = ParentNode.GetChildNode("Layer");
		if (MyNode != null) {

			Name = MyNode.Get("Name", Name);

		}
	}

	@Override
	public void SetupForCycle() throws Exception {}
	@Override
	public void FinishCycle() throws Exception {}


	@Override
	public void SetupForInputRow()
	{
		LateralInputsForOneInputRow = 0;
		LateralOutputsForOneInputRow = 0;
		VerticalInputsForOneInputRow = 0;
		VerticalOutputsForOneInputRow = 0;
		WaterReturnedToChannelForOneInputRow = 0;
		WaterReturnedToSurfaceForOneInputRow = 0;

		DiversionForOneInputRow = 0;
		UseForOneInputRow = 0;
	}

	@Override
	public void FinishedInputRow() throws Exception
	{
		// The per-row arrays are indexed by this value, so it must be below the row count used in
		// SetupForRun.
		int InputRowIndex = TheModel.GetRun().GetCurrentInputRowIndex();

		// capture the water volume in raster cells at the end of the input row
		// cycle
		TotalWaterPerInputRow[InputRowIndex] = GetTotalWaterVolume();

		// capture the stats for the water movements during this cycle
		TotalWaterLateralInputsPerInputRow[InputRowIndex] = LateralInputsForOneInputRow;
		TotalWaterLateralOutputsPerInputRow[InputRowIndex] = LateralOutputsForOneInputRow;
		TotalWaterVerticalInputsPerInputRow[InputRowIndex] = VerticalInputsForOneInputRow;
		TotalWaterVerticalOutputsPerInputRow[InputRowIndex] = VerticalOutputsForOneInputRow;
		WaterReturnedToChannelPerInputRow[InputRowIndex] = WaterReturnedToChannelForOneInputRow;
		WaterReturnedToSurfacePerInputRow[InputRowIndex] = WaterReturnedToSurfaceForOneInputRow;

		DiversionPerInputRow[InputRowIndex] = DiversionForOneInputRow;
		UsePerInputRow[InputRowIndex] = UseForOneInputRow;


		// The stack exists only after CreateStack; each row's raster goes into the slot for that
		// row index.
		if (TheStack != null) {
			STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);
			TheStack.SetRaster(InputRowIndex, TempRaster);
		}

	}

	@Override
	public void SetupForRun() throws Exception
	{
		// allocate space for the model inputs
		CurrentGrid = TheModel.SetupMatrixOfDoubles();
		NextGrid = TheModel.SetupMatrixOfDoubles();

		STGridUtil.FillGrid(CurrentGrid, 0.0);
		STGridUtil.FillGrid(NextGrid, 0.0);

		WaterLostOutsideWatershed = 0;


		TheWatershedMask = TheModel.GetTheWatershedMask();

		int NumInputRows = TheModel.GetRun().GetTotalInputRows();

		// water stats for each cycle
		if (TotalWaterPerInputRow == null || TotalWaterPerInputRow.length != NumInputRows) {
			TotalWaterPerInputRow = new double[NumInputRows];
		}
		if (TotalWaterLateralInputsPerInputRow == null || TotalWaterLateralInputsPerInputRow.length != NumInputRows) {
			TotalWaterLateralInputsPerInputRow = new double[NumInputRows];
		}
		if (TotalWaterLateralOutputsPerInputRow == null || TotalWaterLateralOutputsPerInputRow.length != NumInputRows) {
			TotalWaterLateralOutputsPerInputRow = new double[NumInputRows];
		}
		if (TotalWaterVerticalInputsPerInputRow == null || TotalWaterVerticalInputsPerInputRow.length != NumInputRows) {
			TotalWaterVerticalInputsPerInputRow = new double[NumInputRows];
		}
		if (TotalWaterVerticalOutputsPerInputRow == null || TotalWaterVerticalOutputsPerInputRow.length != NumInputRows) {
			TotalWaterVerticalOutputsPerInputRow = new double[NumInputRows];
		}
		if (WaterReturnedToChannelPerInputRow == null || WaterReturnedToChannelPerInputRow.length != NumInputRows) {
			WaterReturnedToChannelPerInputRow = new double[NumInputRows];
		}
		if (WaterReturnedToSurfacePerInputRow == null || WaterReturnedToSurfacePerInputRow.length != NumInputRows) {
			WaterReturnedToSurfacePerInputRow = new double[NumInputRows];
		}

		if (DiversionPerInputRow == null || DiversionPerInputRow.length != NumInputRows) {
			DiversionPerInputRow = new double[NumInputRows];
		}
		if (UsePerInputRow == null || UsePerInputRow.length != NumInputRows) {
			UsePerInputRow = new double[NumInputRows];
		}


		// water stats for each grid cell
		int WidthInPixels = TheModel.GetWidthInPixels();
		int HeightInPixels = TheModel.GetHeightInPixels();

		LateralInputGrid = new double[HeightInPixels][WidthInPixels];
		LateralOutputGrid = new double[HeightInPixels][WidthInPixels];
		VerticalInputGrid = new double[HeightInPixels][WidthInPixels];
		VerticalOutputGrid = new double[HeightInPixels][WidthInPixels];
		WaterReturnedToChannelGrid = new double[HeightInPixels][WidthInPixels];
		WaterReturnedToSurfaceGrid = new double[HeightInPixels][WidthInPixels];


	}

	@Override
	public void FinishRun()
	{
	}


	public Layer(STStreamFlow NewModel)
	{
		// remember the model for which this layer is a component.
		// It is useful to have a reference back to the model.
		TheModel = NewModel;
	}


	final protected String GetName()
	{
		return Name;
	}


	final protected void SetName(String New)
	{
		Name = New;
	}



	/**
	 * FinalWaterVolume is the masked total of the current grid at the time of the call, written as
	 * a float; the time series come from the arrays filled by FinishedInputRow.
	 */
	public void Write(STJSONWriter TheWriter)  throws Exception
	{
		double FinalWaterVolume = GetTotalWaterVolume();

		TheWriter.Write("Name", Name);
		TheWriter.Write("FinalWaterVolume", (float)FinalWaterVolume);
		TheWriter.Write("WaterLostOutsideWatershed", WaterLostOutsideWatershed);

		// get the run
		STStreamFlowRun TheRun = GetRun();

		TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterPerInputRow", TotalWaterPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterLateralInputsPerInputRow", TotalWaterLateralInputsPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterLateralOutputsPerInputRow", TotalWaterLateralOutputsPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterVerticalInputsPerInputRow", TotalWaterVerticalInputsPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterVerticalOutputsPerInputRow", TotalWaterVerticalOutputsPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterReturnedToChannelPerInputRow", WaterReturnedToChannelPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterReturnedToSurfacePerInputRow", WaterReturnedToSurfacePerInputRow);

		TheRun.WriteTimeSeriesToOutput(TheWriter, "DiversionPerInputRow", DiversionPerInputRow);
		TheRun.WriteTimeSeriesToOutput(TheWriter, "UsePerInputRow", UsePerInputRow);

	}


	public STStreamFlow GetModel()
	{
		return TheModel;
	}


	public STStreamFlowRun GetRun()
	{
		return TheModel.GetRun();
	}


	/**
	 * Reserves one raster slot per input row; call it with the run's row count so
	 * FinishedInputRow's indexes stay in range.
	 */
	public void CreateStack(int NumInputRows) throws Exception
	{
		TheStack = new STLayerStack();
		TheStack.SetName(Name + " Water");
		TheStack.SetNumRasters(NumInputRows);
	}


	/**
	 * Does nothing without a stack; otherwise it swaps any raster painter at position 0 for a new
	 * one using the standard color ramp and puts the stack first in the scene.
	 */
	public void AddToScene(STScene TheScene) throws Exception
	{
		if (TheStack != null) {

			// delete the existing painter
			STPainterRaster Temp = (STPainterRaster)TheStack.GetContent(STPainterRaster.class, 0, false);

			if (Temp != null) {
				TheStack.RemoveContent(Temp, true);
			}

			// add a new painter for this water layer
			STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
			STPainterRaster ThePainter = new STPainterRaster();
			ThePainter.SetColorRamp(TheColorRamp);

			TheStack.InsertContentAtStart(ThePainter, true);

			TheScene.InsertContentAtStart(TheStack);
		}
	}


	/**
	 * Takes a raster of the grid as it stands now, wraps it in a new raster layer with a fresh
	 * color ramp painter, and puts it first in the scene.
	 */
	public void SaveToScene(STScene TheScene, boolean Saturation) throws Exception
	{
		// get the raster from the model
		STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);

		STLayerRaster TheLayer = new STLayerRaster();

		TheLayer.SetName(Name);
		TheLayer.SetRaster(TempRaster);

		STPainterRaster Temp = (STPainterRaster)TheLayer.GetContent(STPainterRaster.class, 0, false);

		if (Temp != null) {
			TheLayer.RemoveContent(Temp, true);
		}


		STPainterRaster ThePainter = new STPainterRaster();

		// set the painter color ramp
		STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
		ThePainter.SetColorRamp(TheColorRamp);

		TheLayer.InsertContentAtStart(ThePainter, true);

		TheScene.InsertContentAtStart(TheLayer);

	}


	/**
	 * Uses the model passed in, not the field, to build the raster from the current grid.
	 */
	public STRaster GetCurrentRaster(STStreamFlow TheModel) throws Exception
	{
		STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);
		return TempRaster;
	}


	/**
	 * The grid is row-major, so y selects the row and x the column.
	 */
	public double GetCurrentGridValue(int x, int y) throws Exception
	{
		return CurrentGrid[y][x];
	}


	/**
	 * Adds only cells whose mask entry is nonzero; the mask is fetched from the model on every
	 * call rather than taken from the cached field.
	 */
	public double GetTotalWaterVolume()
	{
		STStreamFlow TheModel = GetModel();

		byte[][] TheMask = TheModel.GetWatershedMask();

		// add up all the water entries inside the watershed
		double TheTotal = 0;

		for (int y = 0; y < CurrentGrid.length; y++) {

			double[] TheRow = CurrentGrid[y];

			for (int x = 0; x < TheRow.length; x++) {

				if (TheMask[y][x] != 0) {
					TheTotal += CurrentGrid[y][x];
				}
			}
		}

		return TheTotal;
	}


	protected double[] GetTotalWaterPerInputRow()
	{
		return TotalWaterPerInputRow;
	}


	/**
	 * Output kinds subtract the volume because outflows arrive as negative amounts; for example a
	 * lateral move of -2 m^3 adds 2 to both the row total and that cell's output grid, so output
	 * figures are positive.
	 */
	protected void UpdateInputsAndOutputStats(int x, int y, double WaterVolume, MOVE_TYPE Type) throws Exception
	{
		switch (Type) {
			case LATERAL_IN:
				LateralInputsForOneInputRow += WaterVolume;
				LateralInputGrid[y][x] += WaterVolume;
				break;
			case LATERAL_OUT:
				LateralOutputsForOneInputRow -= WaterVolume;
				LateralOutputGrid[y][x] -= WaterVolume;
				break;
			case DOWN_IN:
				VerticalInputsForOneInputRow += WaterVolume;
				VerticalInputGrid[y][x] += WaterVolume;
				break;
			case DOWN_OUT:
				VerticalOutputsForOneInputRow -= WaterVolume;
				VerticalOutputGrid[y][x] -= WaterVolume;
				break;
			case RETURN_TO_CHANNEL:
				WaterReturnedToChannelForOneInputRow -= WaterVolume;
				WaterReturnedToChannelGrid[y][x] -= WaterVolume;
				break;
			case RETURN_TO_SURFACE:
				WaterReturnedToSurfaceForOneInputRow -= WaterVolume;
				WaterReturnedToSurfaceGrid[y][x] -= WaterVolume;
				break;
		}

	}


	/**
	 * Applies a signed volume to one cell; positive adds water, negative removes it.
	 */
	public void AddWaterToCurrentGrid(int x, int y, double WaterVolume, MOVE_TYPE Type) throws Exception
	{
		// don't allow water into cells that are not in the watershed
		if (TheWatershedMask[y][x] == 0) {

			// assume this is out-flow moving out-of-bounds
			WaterLostOutsideWatershed += WaterVolume;

		} else {

			double NewWater = CurrentGrid[y][x] + WaterVolume;


			// A small negative result is treated as rounding and clamped: 0.5 plus -0.5000000001
			// gives -1e-10, which becomes 0, while -1e-8 or lower throws.
			if (NewWater < 0) {
				if (NewWater > -1.0e-9) {	// close to zero, probably a roundoff error

					// set to zero
					NewWater = 0;

				} else {
					throw new Exception("Surface water is negative");
				}
			}

			// this will throw an exception if an invalid value is found
			if (Double.isFinite(NewWater) == false) {
				throw new Exception("non-finite water value");
			}


			// update stats about the inputs and outputs from all cells
			UpdateInputsAndOutputStats(x, y, WaterVolume, Type);


			CurrentGrid[y][x] = NewWater;
		}
	}


	/**
	 * Sets a cell directly, with no mask check and no statistics; only NaN and negative values are
	 * rejected.
	 */
	public void SetCurrentGridValue(int x, int y, double Value) throws Exception
	{
		if (Double.isNaN(Value)) {
			throw new Exception("Sorry, not a number");
		}

		if (Value < 0) {
			throw new Exception("Sorry, the water volume cannot be negative");
		}

		CurrentGrid[y][x] = Value;

	}


	protected double[][] GetCurrentGrid()
	{
		return CurrentGrid;
	}


	/**
	 * Surface and soil kinds share the same grids because each Layer instance is one layer; a type
	 * with no case returns null.
	 */
	protected double[][] GetGrid(STSpatialDataTypes.SPATIAL_DATA_TYPE TheType)
	{
		double[][] Result = (double[][])null;

		switch (TheType) {
			case SURFACE_WATER_LATERAL_INPUTS:
			case SOIL_WATER_LATERAL_INPUTS:
				Result = LateralInputGrid;
				break;
			case SURFACE_WATER_LATERAL_OUTPUTS:
			case SOIL_WATER_LATERAL_OUTPUTS:
				Result = LateralOutputGrid;
				break;
			case SURFACE_WATER_DOWNWARD_INPUTS:
			case SOIL_WATER_DOWNWARD_INPUTS:
				Result = VerticalInputGrid;
				break;
			case SURFACE_WATER_DOWNWARD_OUTPUTS:
			case SOIL_WATER_DOWNWARD_OUTPUTS:
				Result = VerticalOutputGrid;
				break;
			case SURFACE_WATER_RETURNED_TO_CHANNEL:
			case SOIL_WATER_RETURNED_TO_CHANNEL:
				Result = WaterReturnedToChannelGrid;
				break;
			case SOIL_WATER_RETURNED_TO_SURFACE:
			case CHANNEL_WATER_RETURNED_TO_SURFACE:
				Result = WaterReturnedToSurfaceGrid;
				break;
		}

		return Result;
	}


	/**
	 * For example 0.0864 m/day is 1e-6 m/s; with 3600 seconds per cycle that is 0.0036 m, and a
	 * 100 m^2 cell gives 0.36 m^3 per cycle.
	 */
	public double MetersPerDayToMetersCubedPerCycle(double MetersPerDay)
	{
		double MetersCubedPerCycle = 0;

		// A zero rate returns 0 at once, without asking the run for the cycle length.
		if (MetersPerDay != 0) {
			double MetersPerSecond = MetersPerDay / SecondsPerDay;

			STStreamFlowRun TheRun = GetRun();

			double SecondsPerCycle = TheRun.GetSecondsPerCycle();

			double MetersPerCycle = MetersPerSecond * SecondsPerCycle;

			// scale to area of cell
			MetersCubedPerCycle = MetersPerCycle * TheModel.GetCellArea();
		}
		return MetersCubedPerCycle;
	}
}
