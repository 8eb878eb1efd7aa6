package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STPalettizer extends STTransformRaster 
{
	///
	/// Settings
	///
	private class MySettingsPanel extends STControlPanel 
	{
		/// The controls
		private STOutputControl TheOutputBox = null;
		private STInputControl TheInputBox = null;

		/// 
		/// Initialize the settings panel
		//
		@Override
		public void SetSettingsToUI() throws Exception
		{
			/// Add the controls
			TheInputBox = AddInputControl("Input:", 0);
			TheOutputBox = AddOutputControl("Output:", 0);
			
    		/// Update the layout
    		UpdateBounds();
		}

		///
		/// Get the controls for the parameters 
		//
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			/// Get the controls
			SetInput(0, TheInputBox);
			SetOutput(0, TheOutputBox);
		}
	}

	///
	/// Gets the palette (3 bits red, 3 bits green, 2 bits blue).
	///
	public byte[][] GetPalette()
	{
		// Three rows for red, green and blue, each holding 256 entries, because 8*8*4 = 256
		// combinations fill a byte index exactly.
		byte[][] ThePalette = new byte[3][256];
		int Index = 0;
		
		/// Loop over the red, green, and blue
		for (int Red = 0; Red < 8; Red++)
		{
			for (int Green = 0; Green < 8; Green++)
			{
				for (int Blue = 0; Blue < 4; Blue++)
				{
					// Each level is shifted into the high bits, so entries hold the lower bound of
					// their bucket. Red 7 gives 224, not 255.
					ThePalette[0][Index] = (byte)(Red << 5);
					ThePalette[1][Index] = (byte)(Green << 5);
					// Blue has only 2 bits, so it is shifted by 6 and takes the values 0, 64, 128
					// or 192.
					ThePalette[2][Index] = (byte)(Blue << 6);
					Index++;
				}
			}
		}
		
		return(ThePalette);
	}

	///
	/// Convert the input to a palette.
	///
	private STRaster Process_ConvertToPalette(STRaster TheInput) throws Exception 
	{
		STRaster TheOutput = null;
		byte[][] ThePalette = GetPalette();
		
		/// Convert to byte
		if (TheInput.GetDataType() != STRaster.DATA_TYPE.UINT8)
		{
			// The masks and shifts below assume 8-bit samples, so other data types are converted
			// first.
			TheInput = STDataType.ConvertToByte(TheInput, false);
		}
			
		/// Get the width and height of the image
		int WidthInPixels = TheInput.GetWidthInPixels();
		int HeightInPixels = TheInput.GetHeightInPixels();

		/// Allocate the output raster
		TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		// The output is a single band of palette indices, and the colours come from the palette
		// attached below.
		TheOutput.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheOutput.Allocate();

		/// Get the data 
		byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();
		byte[][] TheInputBuffer = TheInput.GetMatrixOfBytes();
		
		/// Main Loop
		int InputIndex = 0; 
		int OutputIndex = 0;
		int PaletteIndex = 0;
		for (int y = 0; y < HeightInPixels; y++)
		{
			/// Do each pixel
			for (int x = 0; x < WidthInPixels; x++)
			{
				try
				{
					// The & 0xFF turns Java's signed byte into 0..255 before masking.
					int Red = (int)TheInputBuffer[y][x * 3] & 0xFF;
					int Green = (int)TheInputBuffer[y][x * 3 + 1] & 0xFF;
					int Blue = (int)TheInputBuffer[y][x * 3 + 2] & 0xFF;
					// The index keeps the top 3 bits of red, the top 3 of green and the top 2 of
					// blue, laid out the same way as GetPalette's loops, so entry i is Red*32 +
					// Green*4 + Blue. For example, red 0xFF, green 0x80 and blue 0x40 give 224 +
					// 16 + 1 = 241, whose palette entry is (224, 128, 64).
					PaletteIndex = (Red & 0xE0) + ((Green & 0xE0) >> 3) + (Blue >> 6);
					TheOutputBuffer[y][x] = (byte)PaletteIndex;
				}
				catch (Exception e)
				{
					throw(e);
				}
			}
		}

		/// Save the palette to the output
		TheOutput.SetPalette(new STPalette(ThePalette));
		
		/// Save the mask
		if (TheInput.HasMask())
		{
			// The mask is cloned so that the output does not share the input's mask array.
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheInput.GetMaskMatrix()));
		}

		return (TheOutput);
	}

	///
	/// Get the phase of this transform.
	///
	public STBase.PHASE GetPhase()
	{
		return(STBase.PHASE.RELEASED);
	}

	///
	/// Allow the transform to add settings to the dialog 
	///
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		/// Add to the prefs panel
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	///
	/// Set the menu item text
	///
	public String GetMenuItemText()
	{
		return(("Convert to palette..."));
	}

	///
	/// Get the number of inputs.
	///
	public int GetNumInputs()
	{
		return(1);
	}
	
	///
	/// Get the number of outputs.
	///
	public int GetNumOutputs()
	{
		return(1);
	}

	///
	/// Get the default name for the output.
	///
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return("Palette");
	}
		
	///
	/// Run the conversion
	///
	public void Process() throws Exception
	{
		/// Get the input/output layer
		STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
		STRaster TheInput = TheInputLayer.GetRaster();
		STRaster TheOutput = null;
		
		/// Make sure the input has three channels
		if (TheInput.GetNumBands() != 3)
		{
			throw(new Exception("Sorry, we can only convert 3-band rasters to palette rasters.  Use 'Copy Bands to New Raster' to convert the raster to an RGB raster."));
		}
		
		/// Start a progress bar
		StartProgress("Converting to a palette raster", "");

		/// Process the data
		try
		{
			// The raster is set on the output layer only if the conversion finishes. The finally
			// block always ends the progress bar, even when an exception is rethrown.
			TheOutput = Process_ConvertToPalette(TheInput);
		
			/// Set the output in the output layer
			TheOutputLayer.SetRaster(TheOutput);
		}
		catch (Exception e)
		{
			throw(e);
		}
		finally
		{
			/// Shut-down the progress
			EndProgress();
		}
	}

	///
	/// What type of transform is this.
	///
	public STTransform.TYPE GetTransformType()
	{
		return(STTransform.TYPE.GENERAL);
	}

	///
	/// The default constructor
	///
	public STPalettizer() throws Exception
	{	
		/// Set the default name
		SetName("Palette");
	}


	///
	/// Convert a raster to a palette raster.
	///
	@STScriptingFunction(ReturnName="", Parameters="InputFile,OutputPath")
	public static STRaster ConvertToPalette(STRaster TheInput) throws Exception 
	{
		/// Run the conversion
		STPalettizer TheProcess = new STPalettizer();
		// This static entry point for scripting builds a throwaway instance and skips the layer,
		// band-count and progress handling done in Process.
		return(TheProcess.Process_ConvertToPalette(TheInput));		
	}
}
