package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STFindPath
	extends STTransformRaster
	{
	private class		MySettingsPanel
		extends STControlPanel {
		private STInputControl DirectionControl = null;
		private STInputControl DestinationControl = null;
		private STOutputControl PathControl = null;
		//
		//	Put up the dialog box for the settings associated with this process
		//
		public void	SetSettingsToUI() throws Exception {
			DestinationControl = AddInputControl("Destination Point(s):", 1);
			DirectionControl = AddInputControl("Direction Raster:", 0);
			PathControl = AddOutputControl("Output Layer:", 0);
			UpdateBounds();
			}
		//
		//	Read the settings from the dialog box
		//
		public void	GetSettingsFromUI() throws Exception {
			SetInput(1, DestinationControl);
			SetInput(0, DirectionControl);
			SetOutput(0, PathControl);
			}
		}
	/**
	 * Walks from the pixel under (X,Y) along the direction codes in the raster. The walk stops
	 * when the code is 0, 9 or 10, and the visited pixels become one line.
	 */
	private void	FindPath(STRegion TheRegion, STRaster DirectionRaster, double X, double Y) throws Exception
		{
		// At most 10000 pixels can be recorded for one path.
		int		MaxPixels = 10000;
		int[]	xs = new int[MaxPixels];
		int[]	ys = new int[MaxPixels];
		int		NumPoints = 0;
		int		x = STBase.Round(DirectionRaster.GetPixelXFromRefX(X));
		int		y = STBase.Round(DirectionRaster.GetPixelYFromRefY(Y));
		//
		//	Get the first direction
		//
		int		Direction = STBase.Round(DirectionRaster.GetSample(x, y, 0, 0.0));
		//
		//	Continue to follow the directions until the direction is 0, 9 or 10
		//
		while ((Direction != 0) && (Direction != 9) && (Direction != 10) && (NumPoints < MaxPixels))
			{
			//
			//	Save the current pixel
			//
			xs[NumPoints] = x;
			ys[NumPoints] = y;
			NumPoints++;
			//
			//	Get the next pixel to use
			//
			switch (Direction)
				{
				// Codes 1 to 8 step to the eight neighbours. 2 and 6 move in x, 4 and 8 move in y,
				// and the odd codes move diagonally.
				case 1:
					x--;
					y++;
					break;
				case 2:
					x--;
					break;
				case 3:
					x--;
					y--;
					break;
				case 4:
					y--;
					break;
				case 5:
					x++;
					y--;
					break;
				case 6:
					x++;
					break;
				case 7:
					x++;
					y++;
					break;
				case 8:
					y++;
					break;
				}
			//
			//	Get the next direction
			//
			Direction = STBase.Round(DirectionRaster.GetSample(x, y, 0, 0.0));
			}
		//
		//	Create the output
		//
		double[]	Xs = new double[NumPoints];
		double[]	Ys = new double[NumPoints];
		for (int i = 0; i < NumPoints; i++)
			{
			Xs[i] = DirectionRaster.GetRefXFromPixelX(xs[i]);
			Ys[i] = DirectionRaster.GetRefYFromPixelY(ys[i]);
			}
		TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
		TheRegion.SetRegion(new double[][]{Xs, Ys}, NumPoints);
		}
	private void	FindPath(STRaster DirectionRaster, STLayerPoint DestinationLayer, STLayerRegions PathLayer) throws Exception
		{
		int		x = 0;
		int		y = 0;
		int		Count = 0;
		int		Status = 0;
		double	Value = 0.0;
		double	TargetValue = 0.0;
		int		Temp = 0;
		//
		//	Display the progress
		//
		UpdateProgress("Setting up for cost distance", 0, 1, 0);
		try
			{
			//
			//	Get the coordinates
			//
			double[]	Xs = DestinationLayer.GetXs();
			double[]	Ys = DestinationLayer.GetYs();

			//
			//	Create the correct number of regions
			//
			PathLayer.SetNumFeatures(DestinationLayer.GetNumCoordinates());
			//
			//	Loop over all the destinations
			//
			for (int i = 0; i < DestinationLayer.GetNumCoordinates(); i++)
				{
				double	X = Xs[i];
				double	Y = Ys[i];
				STRegion	TheRegion = PathLayer.GetRegion(i);
				//
				//	Find the path for this destination
				//
				FindPath(TheRegion, DirectionRaster, X, Y);
				}
			}
		//
		//	Restore the waiting state
		//
		finally
			{
			EndProgress();
			}
		}
	public void 	AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}
	//
	//	GetNumInputs - Get the number of inputs required - We will have two map structures
	//
	public int	GetNumInputs()
		{
		return 2;
		}
	/**
	 * Index 1 lists null beside the point layer class.
	 */
	public Class[]	GetInputClasses(int Index) throws Exception
		{
		Class[] Result = null;
		//
		//	Determine the result based on the index
		//
		switch (Index)
			{
			case 0:
				Result = new Class[]{STLayerRaster.class};
				break;
			case 1:
				Result = new Class[]{STLayerPoint.class, null};
				break;
			}	
		return Result;
		}
	//
	//	GetNumOutputs - Get the number of outputs - We will have one element
	//
	public int	GetNumOutputs()
		{
		return 1;
		}
	//
	//	GetOutputClasses - Get the class required for each of the outputs
	//
	public Class[]	GetOutputClasses(int Index) throws Exception
		{
		return new Class[]{STLayerRegions.class};
		}
	//
	//	GetDefaultOutputName - The default name
	//
	public String	GetDefaultOutputName(int Index)
		{
		return "Path";
		}
	//
	//	Process - Given the input layers, find the paths to the destination points
	//
	public void		Process() throws Exception
		{
		//
		//	Display the progress
		//
		StartProgress("Computing Cost Distances", "");
		try
			{
			STLayerRaster		DirectionLayer = (STLayerRaster) GetInput(0);
			STLayerPoint		PointLayer = (STLayerPoint) GetInput(1);
			STLayerRegions		PathLayer = (STLayerRegions) GetOutput(0);
			//
			//	Find the paths
			//
			FindPath(DirectionLayer.GetRaster(), PointLayer, PathLayer);
			}
		catch (Exception e)
			{
			throw e;
			}
		//
		//	Restore the waiting state
		//
		finally
			{
			EndProgress();
			}
		}
	public STTransform.TYPE GetTransformType()
		{
		return STTransform.TYPE.OTHER;
		}
	//
	//	GetMenuItemText
	//
	public String	GetMenuItemText()
		{
		return "Find Path...";
		}
	public STFindPath() throws Exception
		{
		// The scripting name differs from the menu text "Find Path...".
		SetName("Cost Distance");
		}
	}
