package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;

/**
 * Interpolates points in a point layer to a raster
 * Currently only supports IDW method 
 */
@STScriptingClass
public class STInterpolateToRaster extends STTransformPoint 
{
	/**
	 * The available interpolation types
	 */
	public enum InterpolationType
	{
		/**
		 * Inverse distance weighting interpolation
		 */
		IDW 
	}
	
	/**
	 * The power value for IDW 
	 */
	private double Power = 2;
	
	/**
	 * The nmaximum distance to include points in the interpolation
	 */
	private double MaxDistance = 0;
	
	/**
	 * The maximum number of points to include in the interpolation 
	 */
	private int MaxNumPoints = 0;

	/**
	 * The pixel width in reference units
	 */
	private double PixelRefWidth = .01;
	
	/**
	 * Column index for the values being used in the interpolation
	 */
	private int AttributeColumnIndex = 0; 
	
	/**
	 * The bounds to use for the layout 
	 */
	private STBounds TheBounds = null; 
	
	/**
	 * Width in pixels of output raster
	 */
	private int WidthInPixels = -1;
	
	/**
	 * Height in pixels of output raster
	 */
	private int HeightInPixels = -1;
	
	/**
	 * The settings panel for this class 
	 */
	private class MySettingsPanel extends STControlPanel 
	{
		private STInputControl TheInputBox = null; 
		private STInputColumnControl AttributeColumnIndexControl = null; 
		private STTextFieldControl ThePowerValueControl = null;
		private STTextFieldControl TheMaxDistanceControl = null; 
		private STTextFieldControl TheMaxNumPointsControl = null; 
		private STTextFieldControl ThePixelRefWidthControl = null;
		private STOutputControl TheOutputBox = null;
		/**
		 * Adds the UI controls for displaying the settings
		 */
		public void SetSettingsToUI() throws Exception
		{
			// Index 0 is the only input slot, since GetNumInputs returns 1.
			TheInputBox = this.AddInputControl("Input:",0); 
			this.ThePowerValueControl = this.AddTextFieldControl("Power Value:", STInterpolateToRaster.this.Power);
			this.TheMaxDistanceControl = this.AddTextFieldControl("Maximum Distance to Include Points:", STInterpolateToRaster.this.MaxDistance);
			this.TheMaxNumPointsControl = this.AddTextFieldControl("Maximum Number of Points:", STInterpolateToRaster.this.MaxNumPoints);
			this.ThePixelRefWidthControl = this.AddTextFieldControl("Pixel Width:", STInterpolateToRaster.this.PixelRefWidth);
			// The column list is tied to TheInputBox, so the input control has to be created
			// before this one.
			this.AttributeColumnIndexControl = this.AddInputColumnControl(TheInputBox, "Value Column:", STInterpolateToRaster.this.AttributeColumnIndex);
			// Index 0 is the only output slot, since GetNumOutputs returns 1.
			this.TheOutputBox = this.AddOutputControl("Output:", 0);
			//Addjust the settings dialog
			this.UpdateBounds();
		}
		
		/**
		 * Updates the settings class with data from the UI
		 */
		public void GetSettingsFromUI() throws Exception 
		{
			this.SetInput(0,TheInputBox);
			STInterpolateToRaster.this.Power = this.ThePowerValueControl.GetDouble();
			STInterpolateToRaster.this.MaxDistance = this.TheMaxDistanceControl.GetDouble();
			STInterpolateToRaster.this.MaxNumPoints = this.TheMaxNumPointsControl.GetInt();
			STInterpolateToRaster.this.PixelRefWidth = this.ThePixelRefWidthControl.GetDouble();
			// The selected list position is stored as a table column index, and Process reads that
			// column.
			STInterpolateToRaster.this.AttributeColumnIndex = this.AttributeColumnIndexControl.GetSelectedIndex();
			this.SetOutput(0, this.TheOutputBox);
		}
	}
	/**
	 * Returns the phase of development for this class
	 */
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.DEVELOPMENT; 
	}
	
	/**
	 * Writes settings for this class to an object 
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		// Parent properties are written first, and this class's values go in their own child
		// object.
		super.WriteProperties(TheWriter);
		// This object name must match the GetChildNode name in ReadProperties. Only MaxDistance,
		// MaxNumPoints and Power are written to it.
		TheWriter.OpenObject("STInterpolateToRaster");
		TheWriter.Write("MaxDistance", this.MaxDistance);
		TheWriter.Write("MaxNumPoints", this.MaxNumPoints);
		TheWriter.Write("Power", this.Power);
		TheWriter.CloseObject();
	}
	
	/**
	 * Gets class settings from saved object 
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		// When the child object is absent, every field keeps its current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STInterpolateToRaster");
		if(MyNode != null)
		{
			// Each current value is the fallback for a missing key.
			this.MaxDistance = MyNode.Get("MaxDistance", this.MaxDistance);
			this.MaxNumPoints = MyNode.Get("MaxNumPoints", this.MaxNumPoints);
			this.Power = MyNode.Get("Power", this.Power);
		}
	}
	
	/**
	 * Gets the settings for this class 
	 */
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		// Default values are left out, so a value is only added when it differs from the value
		// compared against here.
		super.GetProperties(TheSettings);
		//Only add non-default properties because this can lead to a more
		//flexible settings file.
		if(this.MaxDistance != 0)
		{
			TheSettings.Add(STInterpolateToRaster.class, "MaxDistance", this.MaxDistance);
		}
		if(this.MaxNumPoints != 0)
		{
			TheSettings.Add(STInterpolateToRaster.class, "MaxNumPoints", this.MaxNumPoints);
		}
		if(this.Power != 2)
		{
			TheSettings.Add(STInterpolateToRaster.class, "Power", this.Power);
		}
		if(this.PixelRefWidth != .01)
		{
			TheSettings.Add(STInterpolateToRaster.class, "PixelRefWidth", this.PixelRefWidth);
		}
		if(this.AttributeColumnIndex != 0)
		{
			TheSettings.Add(STInterpolateToRaster.class, "AttributeColumnIndex", this.AttributeColumnIndex);
		}
	}
	
	/**
	 * Sets the settings for this class 
	 */
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		// The current field values act as defaults for keys that are not present.
		this.MaxDistance = TheSettings.Get(STInterpolateToRaster.class, "MaxDistance", this.MaxDistance);
		this.MaxNumPoints = TheSettings.Get(STInterpolateToRaster.class, "MaxNumPoints", this.MaxNumPoints);
		this.Power = TheSettings.Get(STInterpolateToRaster.class, "Power", this.Power);
		this.PixelRefWidth = TheSettings.Get(STInterpolateToRaster.class, "PixelRefWidth", this.PixelRefWidth);
		this.AttributeColumnIndex = TheSettings.Get(STInterpolateToRaster.class, "AttributeColumnIndex", this.AttributeColumnIndex);
	}
	
	/**
	 * Adds the settings panels for this settings dialog 
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	/**
	 * Returns the number of inputs for this class
	 */
	public int GetNumInputs()
	{
		return 1; 
	}
	
	/**
	 * Returns an available classes for this input 
	 */
	public Class[] GetInputClasses(int Index) throws Exception
	{
		// Process casts input 0 to STLayerPoint, so only point layers are offered.
		return new Class[] { STLayerPoint.class };
	}
	
	/**
	 * Returns the number of outputs for this class 
	 */
	public int GetNumOutputs()
	{
		return 1;
	}
	
	/**
	 * Returns the possible classes for this output 
	 */
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		// Process casts output 0 to STLayerRaster.
		return new Class[] { STLayerRaster.class };
	}
	
	/**
	 * Returns the default output name for this output layer
	 */
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Interpolated"; 
	}
	
	/**
	 * Processes this layer 
	 */
	public void Process() throws Exception
	{
		//Get the input and the output layers
		STLayerPoint TheInputLayer = (STLayerPoint) this.GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster) this.GetOutput(0);
		// A null TheBounds means the input layer's bounds are used instead.
		STBounds TheRefBounds = this.TheBounds;
		
		//If this is null then we use the bounds of the input layer, otherwise
		//we use the bounds specified by the user
		if(TheRefBounds == null)
		{
			TheRefBounds = TheInputLayer.GetBounds();
		}	
		
		// A value of -1 in either field means the size is derived from PixelRefWidth.
		int Width  = WidthInPixels;
		int Height = HeightInPixels;
		//If width in pixels or height in pixels is -1 then we need to calculate it from 
		//PixelRefWidth. This value comes from the UI. 
		if(Width == -1 || Height == -1)
		{
			// The width is truncated and one pixel is added, e.g. 10 units / 0.5 gives (int)20 + 1
			// = 21 pixels.
			Width = (int) (TheRefBounds.GetWidth() / this.PixelRefWidth) + 1;
			Height = -(int) (TheRefBounds.GetHeight() / this.PixelRefWidth) + 1;
			// The bounds are widened to these whole pixels, so each pixel is PixelRefWidth across
			TheRefBounds = new STBounds(TheRefBounds.GetXMin(), TheRefBounds.GetYMax(), Width * this.PixelRefWidth, -Height * this.PixelRefWidth);
		}
		
		//Call the interpolation process
		STRaster TheRaster = this.IDW(TheInputLayer, this.AttributeColumnIndex, this.Power, this.MaxDistance, TheRefBounds,Width, Height); 
		// IDW returns null when the input layer has no table, and then the output layer is left
		// unchanged.
		if(TheRaster != null)
		{
			//Set the raster as the output for this layer
			TheOutputLayer.SetRaster(TheRaster);
		}
	}
	/**
	 * Returns the menu item text for this class
	 */
	public String GetMenuItemText()
	{
		return "Interpolate to raster..."; 
	}
	
	/**
	 * Creates a new interpolation to raster command 
	 */
	public STInterpolateToRaster() throws Exception
	{
		this.SetName("Interpolate (IDW Only Currently)");
	}
	
	/**
	 * Returns the power setting for the interpolation
	 */
	public double GetPower()
	{
		return Power; 
	}
	
	/**
	 * Sets the power setting for the interpolation
	 */
	public void SetPower(double New)
	{
		Power = New; 
	}
	
	/**
	 * Gets the maximum distance for points to be included in the interpolation. 
	 */
	public double GetMaxDistance()
	{
		return MaxDistance; 
	}
	
	/**
	 * Sets the maximum distance for points to be included in the interpolation 
	 */
	public void SetMaxDistance(double New)
	{
		MaxDistance = New; 
	}
	
	/**
	 * Gets the maximum number of points to include in the calculation 
	 */
	public int GetMaxNumPoints()
	{
		return MaxNumPoints; 
	}
	
	/**
	 * Sets the maximum number of points to include in the calculation 
	 */
	public void SetMaxNumPoints(int New)
	{
		MaxNumPoints = New; 
	}
	
	/**
	 * Gets the pixel reference width (in reference units)
	 */
	public double GetPixelRefWidth()
	{
		return PixelRefWidth;
	}
	
	/**
	 * Sets the pixel geerence width (in reference units)
	 */
	public void SetPixelRefWidth(double NewPixelRefWidth)
	{
		PixelRefWidth = NewPixelRefWidth;
	}
	
	/**
	 * Gets the index of the numeric column to use
	 */
	public int GetAttributeColumnIndex()
	{
		return AttributeColumnIndex;
	}
	
	/**
	 * Sets the index of the numeric column to use
	 */
	public void SetAttributeColumnIndex(int New)
	{
		AttributeColumnIndex = New;
	}
	
	/**
	 * Performs an inverse distance weighting interpolation on a point layer and 
	 * returns the resultant raster
	 * @param TheInput The input point layer for the interpolation
	 * @param AttributeColumnIndex The column index of field that will be used as the value for each input point feature
	 * @param Power The factor for weight calculation
	 * @param MaxDistance The maximum distance to consider for inclusion of points for calculation (in reference units) or 0 to include all points
	 * @param TheRefBounds The bounds for the output raster
	 * @param WidthInPixels The width in pixels for the output raster
	 * @param HeightInPixels The height in pixels for the output raster 
	 * @return The raster that is the output of the interpolation 
	 */
	private STRaster IDW(STLayerPoint TheInput, int AttributeColumnIndex, double Power, double MaxDistance, STBounds TheRefBounds, int WidthInPixels, int HeightInPixels) throws Exception
	{
		//Create the return value
		STRaster TheRaster = null;
		//Start the progress for this operation
		this.StartProgress("Interpolating to raster", "Starting..."); 
		// The finally block ends the progress display even when interpolation throws.
		try
		{
			//Check for null table
			if(TheInput.GetTable() != null)
			{
				//Calculate the pixeel reference width in units
				double PixelRefWidth = TheRefBounds.GetWidth() / WidthInPixels;
				//Get the X and Y reference locations for the top-left coordinate
				double RefX = TheRefBounds.GetXMin();  
				// The raster origin is the top-left corner, so X starts at XMin and Y starts at
				// YMax.
				double RefY = TheRefBounds.GetYMax();  
				
				//Get the input data from the input point layer 
				STTable TheTable = TheInput.GetTable();
				
				//Get the index values for X and Y columns
				int XIndex = TheInput.GetXIndex();
				// The X and Y values are located through the layer's column indices, not through
				// fixed positions.
				int YIndex = TheInput.GetYIndex();
				//Then get references to those columns from the table
				STColumn XColumn = TheTable.GetColumn(XIndex);
				STColumn YColumn = TheTable.GetColumn(YIndex);
				//Get the attribute column
				STColumn AttributeColumn = TheTable.GetColumn(AttributeColumnIndex);
				
				//Get reference to the data for the columns
				double XArray[] = XColumn.GetDoubleArray();
				double YArray[] = YColumn.GetDoubleArray(); 
				// This stays null when there is no attribute column, and each point then counts
				// with a value of 1.
				double AttributeArray[] = null; 
				if(AttributeColumn != null)
				{
					AttributeArray = AttributeColumn.GetDoubleArray();
				}
				
				//First Create a new raster using the appropriate STToRaster function. 
				TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.GRAY, 
												 null, 
												 STRaster.DATA_TYPE.FLOAT64, 
												 TheRefBounds, 
												 WidthInPixels, 
												 HeightInPixels, 
												 -1);
				//Process rows 
				for(int y = 0; y < HeightInPixels; y ++)
				{
					//Provide a progress update
					this.UpdateProgress("Working...", 0, HeightInPixels, y);
					
					//Process a row of raster
					for(int x = 0; x < WidthInPixels; x++)
					{
						//First go from pixel reference to geographic reference
						double PixelRefX = RefX + PixelRefWidth * x; 
						// Rows run top to bottom, so Y falls as y grows. The same step is used on
						// both axes, e.g. RefY 100, step 0.5 and y 4 give 98.
						double PixelRefY = RefY - PixelRefWidth * y;
						
						//This is the running sum of the values
						double Sum = 0;
						//This is the sum of the weights
						double WeightSum = 0;
						//Now we have to iterate through the points and calculate the interpolated value. 
						for(int i = 0; i < XArray.length; i++)
						{
							//The value defaults to 1 (for interpolating the density of points). 
							double Value = 1;
							//The X and Y values for the current point.  
							double X = XArray[i];
							// The X and Y arrays are indexed together, so they must hold the same
							// number of points.
							double Y = YArray[i];
							//If we are supplied with an input attribute column we use its value 
							//versus the default (which was set above). 
							if(AttributeArray != null)
							{
								Value = AttributeArray[i];
							}
							
							//Calculate the distance from the pixel center to the point. 
							double DeltaX = PixelRefX - X; 
							double DeltaY = PixelRefY - Y; 
							// This is the plain Euclidean distance in reference units, measured
							// from the pixel position to the point.
							double Distance = Math.sqrt(DeltaX * DeltaX + DeltaY * DeltaY); 
							
							// A MaxDistance of 0 means no limit, and a point exactly at
							// MaxDistance is included. When no point qualifies, Sum and WeightSum
							// both stay 0 and the pixel value is 0/0, which is NaN.
							if(MaxDistance == 0 || Distance <= MaxDistance)
							{
								//A point at the pixel position gives its own value
								if(Distance == 0)
								{
									Sum = Value;
									WeightSum = 1;
									break;
								}
								//The weight is the inverse of the distance raised to the 
								//user specified power (unnormalized, before dividing by the sum of the weights).
								double Weight = 1 / Math.pow(Distance, Power);
								//Update the weights for our iteration
								WeightSum += Weight;
								//Then update the sum for this iteration 
								Sum += Weight * Value;
							}
						}
						//Then, once the points have been processed, the average value is simply 
						//the sum divided by the weight sum. 
						double PixelValue = Sum / WeightSum; 
						//And we simply update the average value into our output raster
						TheRaster.SetSample(x, y, 0, PixelValue);						
					}
				}
			}
			
		}
		//Rethrow any errors that occur during processing so they are
		//captured by the scripting environment.
		catch(Exception e)
		{
			// The finally block still runs before the exception leaves this method.
			throw e;
		}
		//Always call \ref EndProgress()
		finally
		{
			// This pairs with the StartProgress call at the top of IDW.
			this.EndProgress(); 
		}
		//Return the raster that contains our interpolation results.
		return TheRaster;
	}
}
