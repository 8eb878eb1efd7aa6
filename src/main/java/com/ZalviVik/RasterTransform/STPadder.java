/*
 * Pads a raster with borders of Left, Top, Right and Bottom pixels set to a constant, and copies
 * the source samples into the interior. Process takes the raster of input layer 0, runs
 * Process_Pad and stores the result in output layer 0. The static Pad method configures a fresh
 * instance and runs the same routine. Process_Pad also calls Pad on the mask, as a one-band UINT8
 * raster, so the mask border gets MaskValue while the interior mask is kept.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STPadder extends STTransformRaster
{
	/**
	 * Margin widths in pixels, per side; Process_Pad rejects any negative value before allocating.
	 */
	private int 	Left			= 0;
	private int 	Top				= 0;
	private int 	Right			= 0;
	private int 	Bottom			= 0;
	/**
	 * Written to every band of every border sample, cast to the raster's data type by the fill.
	 */
	private double	FillValue		= 0.0;
	/**
	 * Mask byte for border pixels; 255 is the default, so a mask is produced only when this
	 * differs or the input already has one.
	 */
	private double	MaskValue		= 255.0;

	//--- Pad
	private STRaster Process_Pad(STRaster TheInput) throws Exception
	{
		//--- Initialize
		int	SourceWidthInSamples	= TheInput.GetWidthInPixels()*TheInput.GetNumBands();
		int	SourceHeightInPixels	= TheInput.GetHeightInPixels();
		STRaster TheOutput			= null;
		
		// Negative margins would shrink the output and index outside it during the copy, so they
		// are refused here.
		if ((Left < 0) || (Top < 0) || (Right < 0) || (Bottom < 0))
			throw new Exception("Sorry, the cropping bounds are out of the existing raster");

		//--- Create output raster
		TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetWidthInPixels(TheInput.GetWidthInPixels()+Right+Left);
		TheOutput.SetHeightInPixels(TheInput.GetHeightInPixels()+Bottom+Top);
		TheOutput.Allocate();

		//--- Fill the output
		STFiller.Fill(TheOutput,FillValue);

		//--- Branch on data type
		switch (TheInput.GetDataType())
		{
		case UINT8:
		{
			//--- Initialize
			byte[][]	TheInputBytes	= TheInput.GetMatrixOfBytes();
			byte[][]	TheOutputBytes	= TheOutput.GetMatrixOfBytes();
			
			//--- Copy the samples
			for (int y=0 ; y<SourceHeightInPixels ; y++)
			{
				//--- Initialize
				int DestinYIndex = y+Top;
				// The row copy starts after the left border in samples: Left = 2 with 3 bands
				// starts at index 6.
				int DestinXIndex = Left*TheInput.GetNumBands();
				
				//--- Process
				for (int x=0 ; x<SourceWidthInSamples ; x++)
				{
					TheOutputBytes[DestinYIndex][DestinXIndex++] = TheInputBytes[y][x];
				}
			}
			
			break;
		}
		// Both 16-bit types share short storage, so one copy serves both; the copy moves raw
		// values without conversion.
		case UINT16:
		case INT16:
		{
			//--- Initialize
			short[][]	TheInputBytes	= TheInput.GetMatrixOfShorts();
			short[][]	TheOutputBytes	= TheOutput.GetMatrixOfShorts();
			
			//--- Copy the samples
			for (int y=0 ; y<SourceHeightInPixels ; y++)
			{
				//--- Initialize
				int DestinYIndex = y+Top;
				int DestinXIndex = Left*TheInput.GetNumBands();
				
				//--- Process
				for (int x=0 ; x<SourceWidthInSamples ; x++)
				{
					TheOutputBytes[DestinYIndex][DestinXIndex++] = TheInputBytes[y][x];
				}
			}
			
			break;
		}
		case INT32:
		{
			//--- Initialize
			int[][]		TheInputBytes	= TheInput.GetMatrixOfInts();
			int[][]		TheOutputBytes	= TheOutput.GetMatrixOfInts();
			
			//--- Copy the samples
			for (int y=0 ; y<SourceHeightInPixels ; y++)
			{
				//--- Initialize
				int DestinYIndex = y+Top;
				int DestinXIndex = Left*TheInput.GetNumBands();
				
				//--- Process
				for (int x=0 ; x<SourceWidthInSamples ; x++)
				{
					TheOutputBytes[DestinYIndex][DestinXIndex++] = TheInputBytes[y][x];
				}
			}

			break;
		}
		case FLOAT32:
		{
			//--- Initialize
			float[][]	TheInputBytes	= TheInput.GetMatrixOfFloats();
			float[][]  TheOutputBytes   = TheOutput.GetMatrixOfFloats();
			
			//--- Copy the samples
			for (int y=0 ; y<SourceHeightInPixels ; y++)
			{
				//--- Initialize
				int DestinYIndex = y+Top;
				int DestinXIndex = Left*TheInput.GetNumBands();
				
				//--- Process
				for (int x=0 ; x<SourceWidthInSamples ; x++)
				{
					TheOutputBytes[DestinYIndex][DestinXIndex++] = TheInputBytes[y][x];
				}
			}

			break;
		}
		case FLOAT64:
		{
			//--- Initialize
			double[][]	TheInputBytes	= TheInput.GetMatrixOfDoubles();
			double[][]  TheOutputBytes   = TheOutput.GetMatrixOfDoubles();

			//--- Copy the samples
			for (int y=0 ; y<SourceHeightInPixels ; y++)
			{
				//--- Initialize
				int DestinYIndex = y+Top;
				int DestinXIndex = Left*TheInput.GetNumBands();

				//--- Process
				for (int x=0 ; x<SourceWidthInSamples ; x++)
				{
					TheOutputBytes[DestinYIndex][DestinXIndex++] = TheInputBytes[y][x];
				}
			}

			break;
		}
		default:
		{
			throw new Exception("Sorry, unsupported data type");
		}
		}
		
		//--- Create the output mask
		STRaster TheMask = TheInput.GetMaskAsRaster(false);
		// An unmasked input with the default MaskValue needs no output mask, because every pixel
		// would be 255 anyway.
		if ((TheMask != null) || (MaskValue != 255.0))
		{
			//--- Initialize if needed
			if (TheMask == null)
			{
				// For an unmasked input, an all-255 mask the size of the input is built so the
				// border can be marked against valid interior pixels.
				TheMask = new STRaster();
				TheMask.CopyPropertiesButNotData(TheInput);
				TheMask.SetDataType(STRaster.DATA_TYPE.UINT8);
				TheMask.SetNumBands(1);
				TheMask.Allocate();

				STFiller.Fill(TheMask, 255.0);
			}

			//--- Create the padded mask
			TheMask = Pad(TheMask,Left,Top,Right,Bottom,MaskValue,255.0);
			
			//--- Add the mask to the output
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask.GetMatrixOfBytes()));
		}
		
		//--- Initialize the output bounds
		STBounds SourceBounds = TheInput.GetBounds();
		// Only georeferenced inputs get bounds, and the output keeps the input's pixel size.
		if (SourceBounds != null)
		{
			// The origin shifts by the margins in reference units. With Left = 2 and a pixel width
			// of 0.5, XMin moves by 1.0, and the width is the padded pixel count times 0.5.
			double RefDeltaLeft		= Left*TheInput.GetPixelRefWidth();
			double RefDeltaTop		= Top*TheInput.GetPixelRefHeight();
			double RefX				= SourceBounds.GetXMin()-RefDeltaLeft;
			double RefY				= SourceBounds.GetYMax()-RefDeltaTop;
			double RefWidth			= TheOutput.GetWidthInPixels()*TheInput.GetPixelRefWidth();
			double RefHeight		= TheOutput.GetHeightInPixels()*TheInput.GetPixelRefHeight();
			STBounds DestinBounds	= new STBounds(RefX,RefY,RefWidth,RefHeight);
			TheOutput.SetBounds(DestinBounds);
		}

		//--- Return result
		return(TheOutput);
	}

	@Override
	public String GetMenuItemText() 
	{
		return("Pad...");
	}

	@Override
	public int GetNumInputs() 
	{
		return(1);
	}

	@Override
	public int GetNumOutputs() 
	{
		return(1);
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return("Padded");
	}

	@Override
	public void Process() throws Exception
	{
		//--- Initialize
		STLayerRaster TheInputLayer		= (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer	= (STLayerRaster)GetOutput(0);

		STRaster TheRaster = TheInputLayer.GetRaster();
			// The padded raster replaces the input's raster in the output layer; the input layer
			// is not changed.
			TheRaster = Process_Pad(TheRaster);
		TheOutputLayer.SetRaster(TheRaster);
	}

	@Override
	public STBase.PHASE GetPhase() 
	{
		return(STBase.PHASE.RELEASED);
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
	{
		//--- Call ancestor
		super.AddSettingsPanels(TheDialog);

		//--- Add the settings panel
		TheDialog.AddTabPanel("Settings",new STPadderPanel(),true);
	}

	@Override
	public STTransform.TYPE GetTransformType() 
	{
		return(STTransform.TYPE.GENERAL);
	}

	/**
	 * The name set here is the transform's default label; margins start at zero, so an
	 * unconfigured instance only copies the raster.
	 */
	public STPadder() throws Exception 
	{
		super();
		
		SetName("Pad");
	}

	public void SetLeft(int New) 
	{
		Left = New;
	}
	public int GetLeft() 
	{
		return(Left);
	}

	public void SetTop(int New) 
	{
		Top = New;
	}
	public int GetTop() 
	{
		return(Top);
	}

	public void SetRight(int New) 
	{
		Right = New;
	}
	public int GetRight() 
	{
		return(Right);
	}

	public void SetBottom(int New) 
	{
		Bottom = New;
	}
	public int GetBottom() 
	{
		return(Bottom);
	}
		
	public void SetFillValue(double New) 
	{
		FillValue = New;
	}
	public double GetFillValue() 
	{
		return(FillValue);
	}
	
	public void SetMaskValue(double New) 
	{
		MaskValue = New;
	}
	public double GetMaskValue() 
	{
		return(MaskValue);
	}

	/**
	 * Scripting entry point: it runs the same padding as the interactive transform, without
	 * layers, and returns the new raster.
	 */
	@STScriptingFunction(ReturnName = "", Parameters = "TheInput,Left,Top,Right,Bottom,FillValue,MaskValue")
	public static STRaster Pad(STRaster TheInput,int Left,int Top,int Right,int Bottom,double FillValue,double MaskValue) throws Exception
	{
		//--- Create the transform
		STPadder TheProcess = new  STPadder();
		TheProcess.SetLeft(Left);
		TheProcess.SetTop(Top);
		TheProcess.SetRight(Right);
		TheProcess.SetBottom(Bottom);
		TheProcess.SetFillValue(FillValue);
		TheProcess.SetMaskValue(MaskValue);
		
		//--- Process the raster
		STRaster Result = TheProcess.Process_Pad(TheInput);
		
		//--- Return result
		return(Result);
	};
}
