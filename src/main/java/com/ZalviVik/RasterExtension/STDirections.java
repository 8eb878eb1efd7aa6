package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Combines an X-delta raster and a Y-delta raster into one raster, holding either an angle or a
 * magnitude per pixel.
 */
public class STDirections
	extends STTransformRaster
	{
	private enum					RESULT
		{DIRECTION, VELOCITY};
	private	RESULT					Result = RESULT.DIRECTION;
	private class		MySettingsPanel
		extends STControlPanel {
		private STComboBoxControl ResultComboBox = null;						// Control for choosing direction or velocity as the result
		private STInputControl XDeltaComboBox = null;						// Control for choosing which raster to use as input for X Deltas
		private STInputControl YDeltaComboBox = null;						// Control for choosing which raster to use as input for Y Deltas
		private STOutputControl TheOutputBox = null;							// Control for naming the output
		//
		//	Put up the dialog box for the settings associated with this process
		//
		public void	SetSettingsToUI() throws Exception {
			XDeltaComboBox = AddInputControl("X Deltas:", 0);
			YDeltaComboBox = AddInputControl("Y Deltas:", 1);
			ResultComboBox = AddComboBoxControl("Result:", RESULT.values(), Result);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
			}
		//
		//	Read the settings from the dialog box
		//
		public void	GetSettingsFromUI() throws Exception {
			SetInput(0, XDeltaComboBox);
			SetInput(1, YDeltaComboBox);
			Result = (RESULT) ResultComboBox.GetSelectedItem();
			SetOutput(0, TheOutputBox);
			}
		}
	//
	//	Process_ConvertDeltasToDirection - Convert a raster of deltas to a raster of directions
	//
	private STRaster		Process_ConvertDeltasToDirection(STRaster TheXDeltas, STRaster TheYDeltas) throws Exception
		{
		//
		//	Get the dimensions of the output
		//
		int		WidthInPixels = TheXDeltas.GetWidthInPixels();
		// Width is taken from the X raster and height from the Y raster. Both inputs are indexed
		// with the same [y][x], so they must be the same size.
		int		HeightInPixels = TheYDeltas.GetHeightInPixels();
		//
		//	Create the output
		//
		STRaster		TheOutput = new STRaster();
		// The output takes its properties and data type from the X raster. The Y raster must have
		// that same data type.
		TheOutput.CopyPropertiesButNotData(TheXDeltas);
		TheOutput.SetDataType(TheXDeltas.GetDataType());
		TheOutput.Allocate();
		//
		//	Switch based on the type passed
		//
		switch (TheXDeltas.GetDataType())
			{
			case FLOAT32:
				float[][]		XData = TheXDeltas.GetMatrixOfFloats();
				float[][]		YData = TheYDeltas.GetMatrixOfFloats();
				float[][]		DirectionData = TheOutput.GetMatrixOfFloats();
				//
				//	Loop over all the pixels
				//
				for (int y = 0; y < HeightInPixels; y++)
					{
					int			Index = y * WidthInPixels;
					for (int x = 0; x < WidthInPixels; x++)
						{
						float	XDelta = XData[y][x];
						float	YDelta = YData[y][x];
						float	Direction;
						//
						//	Get the direction based on deltas
						//
						Direction = (float) Math.atan2(XDelta, YDelta);
						//
						//	Save it
						//
						DirectionData[y][x] = Direction;
						Index++;
						}
					}
				break;
			case FLOAT64:
				double[][]		XData2 = TheXDeltas.GetMatrixOfDoubles();
				double[][]		YData2 = TheYDeltas.GetMatrixOfDoubles();
				double[][]		DirectionData2 = TheOutput.GetMatrixOfDoubles();
				//
				//	Loop over all the pixels
				//
				for (int y = 0; y < HeightInPixels; y++)
					{
					int			Index = y * WidthInPixels;
					for (int x = 0; x < WidthInPixels; x++)
						{
						double	XDelta = XData2[y][x];
						double	YDelta = YData2[y][x];
						double	Direction;
						//
						//	Get the direction based on deltas
						//
						Direction = Math.atan2(XDelta, YDelta);
						//
						//	Save it
						//
						DirectionData2[y][x] = Direction;
						Index++;
						}
					}
				break;
			default:
				// Only FLOAT32 and FLOAT64 inputs are handled. Any other type stops with an
				// exception.
				throw new Exception("Sorry, only doubles are supported for direction");
			}
		//
		//	Copy over the mask
		//
		byte[][]		TheMask = TheXDeltas.GetMaskMatrix();
		if (TheMask != null)
			{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
			}
		//
		//	Return the result
		//
		return TheOutput;
		}
	//
	//	Process_ConvertDeltasToVelocity - Convert a raster of deltas to a raster of velocity
	//
	private STRaster		Process_ConvertDeltasToVelocity(STRaster TheXDeltas, STRaster TheYDeltas) throws Exception
		{
		//
		//	Get the dimensions of the output
		//
		int		WidthInPixels = TheXDeltas.GetWidthInPixels();
		int		HeightInPixels = TheYDeltas.GetHeightInPixels();
		//
		//	Create the output
		//
		STRaster		TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheXDeltas);
		TheOutput.SetDataType(TheXDeltas.GetDataType());
		TheOutput.Allocate();
		//
		//	Switch based on the type passed
		//
		switch (TheXDeltas.GetDataType())
			{
			case FLOAT32:
				float[][]		XData = TheXDeltas.GetMatrixOfFloats();
				float[][]		YData = TheYDeltas.GetMatrixOfFloats();
				float[][]		VelocityData = TheOutput.GetMatrixOfFloats();
				//
				//	Loop over all the pixels
				//
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						float	XDelta = XData[y][x];
						float	YDelta = YData[y][x];
						float	Velocity;
						//
						//	Get the velocity based on deltas
						//
						Velocity = (float) Math.sqrt(XDelta * XDelta + YDelta * YDelta);
						//
						//	Save it
						//
						VelocityData[y][x] = Velocity;
						}
					}
				break;
			case FLOAT64:
				double[][]		XData2 = TheXDeltas.GetMatrixOfDoubles();
				double[][]		YData2 = TheYDeltas.GetMatrixOfDoubles();
				double[][]		VelocityData2 = TheOutput.GetMatrixOfDoubles();
				//
				//	Loop over all the pixels
				//
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						double	XDelta = XData2[y][x];
						double	YDelta = YData2[y][x];
						double	Velocity;
						//
						//	Get the velocity based on deltas
						//
						Velocity = Math.sqrt(XDelta * XDelta + YDelta * YDelta);
						//
						//	Save it
						//
						VelocityData2[y][x] = Velocity;
						}
					}
				break;
			default:
				throw new Exception("Sorry, only doubles are supported for direction");
			}
		//
		//	Copy over the mask
		//
		byte[][]		TheMask = TheXDeltas.GetMaskMatrix();
		if (TheMask != null)
			{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
			}
		//
		//	Return the result
		//
		return TheOutput;
		}
	//
	//	AddSettingsPanel - Add my settings panel
	//
	public void 	AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}
	//
	//	GetMenuItemText
	//
	public String	GetMenuItemText()
		{
		return "Find Direction from X Y Vectors...";
		}
	//
	//	GetNumInputs - Get the number of inputs required - This process requires two elements
	//
	public int	GetNumInputs()
		{
		return 2;
		}
	//
	//	GetNumOutputs - Get the number of outputs - This process provides one element
	//
	public int	GetNumOutputs()
		{
		return 1;
		}
	//
	//	GetDefaultOutputName - Return the default name
	//
	public String		GetDefaultOutputName(int Index) throws Exception
		{
		return "Directions";
		}
	//
	//	Process - Compute directions or velocities from the X and Y deltas
	//
	public void		Process() throws Exception
		{
		//
		//	Get the input and output associated with this component
		//
		STLayerRaster		TheInputLayerX = (STLayerRaster) GetInput(0);
		STLayerRaster		TheInputLayerY = (STLayerRaster) GetInput(1);
		STLayerRaster		TheOutputLayer = (STLayerRaster) GetOutput(0);
		STRaster			XDeltas = TheInputLayerX.GetRaster();
		STRaster			YDeltas = TheInputLayerY.GetRaster();
		STRaster			TheOutput = null;
		StartProgress("Computing Directions", "");
		try
			{
			//
			//	Execute the appropriate function
			//
			switch (Result)
				{
				case DIRECTION:
					TheOutput = Process_ConvertDeltasToDirection(XDeltas, YDeltas);
					break;
				case VELOCITY:
					TheOutput = Process_ConvertDeltasToVelocity(XDeltas, YDeltas);
					break;
				}
			//
			//	Save the output
			//
			TheOutputLayer.SetRaster(TheOutput);
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			EndProgress();
			}
		}
	//
	//	GetTransformType - Indicates the type of transform
	//
	public STTransform.TYPE		GetTransformType()
		{
		return STTransform.TYPE.OTHER;
		}
	//
	//	STDirections - Constructor
	//
	public STDirections() throws Exception
		{
		SetName("Directions");
		}
	}
