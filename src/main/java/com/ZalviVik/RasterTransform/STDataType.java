package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

//This class modifies the data type of a raster.
@STScriptingClass
public class STDataType extends STTransformRaster
{
//Settings.
	//The data type.
	private STRaster.DATA_TYPE TheDataType = STRaster.DATA_TYPE.UINT8;
	//Whether to stretch the result between the raster's min and max.
	private boolean Stretch = false;
//Configuration.
	//Whether to clip the values that overflow the range of the new data type.
	private boolean ClipOverflow = true;

//Classes.
	private class MySettingsPanel extends STControlPanel
	{
		//The UI controls.
		private STComboBoxControl TheDataTypeComboBox = null;
		private STCheckBoxControl TheStretchBox = null;
		private STOutputControl TheOutputBox = null;
		private STInputControl TheInputBox = null;
		
		public void SetSettingsToUI() throws Exception
		{
			//Add the input control.
			TheInputBox = AddInputControl("Input:",0);
			
			//Add the UI.
			TheDataTypeComboBox = AddComboBoxControl("New Data Type:",
				STRaster.DATA_TYPE.values(),GetDataType(),null);	
			// The check box starts from the current setting, so reopening the dialog shows the
			// stored state.
			TheStretchBox = AddCheckBoxControl("Stretch",Stretch);
					
			//Add the output control.
			TheOutputBox = AddOutputControl("Output:",0);
			
			//Update the bounds.
			UpdateBounds();
		}
		
		public void GetSettingsFromUI() throws Exception
		{
			//Set the input.
			SetInput(0,TheInputBox);
			
			//Set the settings.
			SetDataType((STRaster.DATA_TYPE)TheDataTypeComboBox.GetSelectedItem());
			// The UI is read into the settings only here. Changes in the dialog have no effect
			// until this runs.
			Stretch = TheStretchBox.GetSelected();
			
			//Set the output.
			SetOutput(0,TheOutputBox);	
		}
	}
	
//Processing.
	//This is the main data type processing function.
	private STRaster Process_SetDataType(STRaster TheInput,STRaster.DATA_TYPE DataType)
		throws Exception
	{
		//Prepare the output.
		STRaster TheOutput = new STRaster();
		
		//Check that the raster is allocated.
		if (TheInput.GetAllocated() == false)
		{
			// There is no pixel data to convert unless the raster is allocated.
			throw new Exception("Sorry, the raster must be allocated to have it's data type converted."+
				"Otherwise, you can just set the data type as desired.");
		}		
		// Stretching replaces the local TheInput with calculator results, so the conversion below
		// reads the stretched values.
		if (Stretch)
		{
			//Check if it has a palette.
			if (TheInput.GetPalette() != null)
			{
				// Palette values are indices, so rescaling them would point to different colours.
				throw new Exception("Sorry, you cannot stretch a palette raster");
			}
			
			//Get the min and max in raw values.
			STRasterHistogram TheHistogram = TheInput.GetHistogram(null);
			// One min and max is taken across all bands, so every band is scaled by the same
			// amount and the ratios between bands are kept.
			double[] MinMaxes = STRasterHistogram.GetOverallMinMaxes(TheHistogram.GetBandMinMaxes());
			double Min = MinMaxes[0];
			double Max = MinMaxes[1];
			
			//Check the new data type to know how much to scale.
			switch (DataType)
			{
				case UINT8:			
					TheInput = STCalculator.Subtract(TheInput,Min);	
					// The range Min..Max is scaled onto 0..255. With Min=10 and Max=265, the
					// divisor is 1, so 265 maps to 255 and 10 maps to 0.
					TheInput = STCalculator.Divide(TheInput,(Max-Min)/255);
					break;
				case INT16:
					TheInput = STCalculator.Subtract(TheInput,Min-Short.MIN_VALUE*(Max-Min)/65535.0);
					TheInput = STCalculator.Divide(TheInput,(Max-Min)/65535.0);
					break;
				case UINT16:				
					TheInput = STCalculator.Subtract(TheInput,Min);
					// The range Min..Max is scaled onto 0..65535. With Min=0 and Max=131070, the
					// divisor is 2, so 131070 maps to 65535.
					TheInput = STCalculator.Divide(TheInput,(Max-Min)/65535.0);
					break;
				case INT32:
					TheInput = STCalculator.Subtract(TheInput,Min-Integer.MIN_VALUE*(Max-Min)/(Math.pow(2,32)-1));
					TheInput = STCalculator.Divide(TheInput,(Max-Min)/(Math.pow(2,32)-1));
					break;
				case FLOAT32:
				case FLOAT64:
				//Do nothing. Stretching isn't supported.
					break;			
			}
		}
		
		//Start the process.
		switch (DataType)
		{
			case UINT8:			
				// The conversion always builds a new raster. The input is never changed in place.
				TheOutput = Process_ConvertToByte(TheInput);
				break;
			case INT16:
			case UINT16:
				// Both short types share one routine, so the target type is passed to pick the
				// clamp range.
				TheOutput = Process_ConvertToShort(TheInput,DataType);
				break;
			case INT32:
				TheOutput = Process_ConvertToInt(TheInput);
				break;
			case FLOAT32:
				TheOutput = Process_ConvertToFloat(TheInput);
				break;
			case FLOAT64:
				TheOutput = Process_ConvertToDouble(TheInput);
				break;
		}
		
		//Return the result.
		return TheOutput;
	}
	
	//This function returns a 16-bit sample's value: UINT16 samples are held in shorts and read as unsigned.
	private static int Sample(STRaster TheInput,short Value)
	{
		return (TheInput.GetDataType() == STRaster.DATA_TYPE.UINT16) ? (Value&0xFFFF) : Value;
	}
	
	//This function converts the raster to bytes.
	private STRaster Process_ConvertToByte(STRaster TheInput)
		throws Exception
	{
		//Declare a few variables.
		int x,y;
		
		//Prepare the output.
		STRaster TheOutput = new STRaster();
		// The data type is set after the properties are copied and before Allocate, so the matrix
		// is sized for the new type and not the input's type.
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheOutput.Allocate();
		// The matrix getter must match the type set above.
		byte[][] TheOutputMatrix = TheOutput.GetMatrixOfBytes();
		
		//Get the matrix dimensions.
		int HeightInPixels = TheInput.GetHeightInPixels();
		// The loops use the input's dimensions. The output copied its properties from the input,
		// so the two matrices have the same shape.
		int SamplesPerLine = TheInput.GetSamplesPerLine();
		
		//Check the data type.
		switch (TheInput.GetDataType())
		{
			case UINT8:
				{
					//Get the data.
					byte[][] TheData = TheInput.GetMatrixOfBytes();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = TheData[y][x];
						}
					}
				}
				break;
			case INT16:
			case UINT16:
				{
					//Get the data.
					short[][] TheData = TheInput.GetMatrixOfShorts();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								int Temp = Sample(TheInput, TheData[y][x]);
								if (Temp < 0)
								{
									Temp = 0;
								}
								if (Temp > 255)
								{
									Temp = 255;
								}
								// Values were clamped to 0..255 first, so the cast keeps the
								// unsigned bit pattern: 255 is stored as the byte -1 and reads
								// back as 255 through &0xFF.
								TheOutputMatrix[y][x] = (byte)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// Without clipping, the cast keeps only the low 8 bits, so 300
								// becomes 44 and -1 becomes 255 when read as unsigned.
								TheOutputMatrix[y][x] = (byte)TheData[y][x];
							}
						}
					}
				}
				break;
			case INT32:
				{
					//Get the data.
					int[][] TheData = TheInput.GetMatrixOfInts();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								int Temp = TheData[y][x];
								if (Temp < 0)
								{
									Temp = 0;
								}
								if (Temp > 255)
								{
									Temp = 255;
								}
								TheOutputMatrix[y][x] = (byte)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (byte)TheData[y][x];
							}
						}
					}
				}
				break;
			case FLOAT32:
				{
					//Get the data.
					float[][] TheData = TheInput.GetMatrixOfFloats();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								float Temp = TheData[y][x];
								if (Temp < 0)
								{
									Temp = 0;
								}
								if (Temp > 255)
								{
									Temp = 255;
								}
								// Clamping to 0..255 before the cast avoids the low-byte
								// wraparound that the unclipped branch gets.
								TheOutputMatrix[y][x] = (byte)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// A float to byte cast goes through int first, so 300.7 becomes
								// 300 and then 44, while NaN becomes 0.
								TheOutputMatrix[y][x] = (byte)TheData[y][x];
							}
						}
					}
				}
				break;
			case FLOAT64:
				{
					//Get the data.
					double[][] TheData = TheInput.GetMatrixOfDoubles();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								if (Temp < 0)
								{
									Temp = 0;
								}
								if (Temp > 255)
								{
									Temp = 255;
								}
								TheOutputMatrix[y][x] = (byte)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (byte)TheData[y][x];
							}
						}
					}
				}
				break;
		}
		
		//Check for a mask.
		byte[][] TheMask = TheInput.GetMaskMatrix();
		// A raster without a mask gives an output without one.
		if (TheMask != null)
		{
			// The mask is cloned so that the output and the input do not share one mask array.
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		}		
		
		//Return the result.
		return TheOutput;		
	}
	
	//This function converts the raster to shorts.
	private STRaster Process_ConvertToShort(STRaster TheInput,STRaster.DATA_TYPE DataType)
		throws Exception
	{
		//Declare a few variables.
		int x,y;
		
		//Check the data type.
		STRaster TheOutput = null;
		// Only the two 16-bit types are accepted here. Any other type throws before an output is
		// allocated.
		if ((DataType != STRaster.DATA_TYPE.INT16)&&
			(DataType != STRaster.DATA_TYPE.UINT16))
		{
			throw new Exception("Sorry, the DataType for ConvertToShort() must be TYPE_SHORT or TYPE_USHORT");
		}
		
		//Prepare the output.
		TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetDataType(DataType);
		TheOutput.Allocate();
		short[][] TheOutputMatrix = TheOutput.GetMatrixOfShorts();
		
		//Get the matrix dimensions.
		int HeightInPixels = TheInput.GetHeightInPixels();
		int SamplesPerLine = TheInput.GetSamplesPerLine();
		
		//Get the min and max values.
		double MinValue = 0;
		// These bounds default to the UINT16 range and are replaced by -32768..32767 only for
		// INT16.
		double MaxValue = 65535;
		if (DataType == STRaster.DATA_TYPE.INT16)
		{
			MinValue = Short.MIN_VALUE;
			MaxValue = Short.MAX_VALUE;
		}
		
		//Check the data type.
		switch (TheInput.GetDataType())
		{
			case UINT8:
				{
					//Get the data.
					byte[][] TheData = TheInput.GetMatrixOfBytes();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							// The mask reads the byte as unsigned, so -1 becomes 255 and not -1.
							TheOutputMatrix[y][x] = (short)(TheData[y][x]&0xFF);
						}
					}
				}
				break;
			case INT16:
			case UINT16:
				{
					//Get the data.
					short[][] TheData = TheInput.GetMatrixOfShorts();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// UINT16 source shorts are read as unsigned, so an input of 40000
								// arrives here as 40000 before clamping.
								double Temp = Sample(TheInput, TheData[y][x]);
								if (Temp < MinValue)
								{
									Temp = MinValue;
								}
								if (Temp > MaxValue)
								{
									Temp = MaxValue;
								}
								// For UINT16 the upper bound is 65535, which the short cast stores
								// as -1; the bit pattern is the unsigned value.
								TheOutputMatrix[y][x] = (short)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// Without clipping, short to short keeps the bits as they are, so
								// INT16 and UINT16 reinterpret each other's values.
								TheOutputMatrix[y][x] = TheData[y][x];
							}
						}						
					}
				}
				break;
			case INT32:
				{
					//Get the data.
					int[][] TheData = TheInput.GetMatrixOfInts();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								if (Temp < MinValue)
								{
									Temp = MinValue;
								}
								if (Temp > MaxValue)
								{
									Temp = MaxValue;
								}
								TheOutputMatrix[y][x] = (short)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// Without clipping, only the low 16 bits are kept, so 70000
								// becomes 4464.
								TheOutputMatrix[y][x] = (short)TheData[y][x];
							}
						}
					}
				}
				break;
			case FLOAT32:
				{
					//Get the data.
					float[][] TheData = TheInput.GetMatrixOfFloats();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								if (Temp < MinValue)
								{
									Temp = MinValue;
								}
								if (Temp > MaxValue)
								{
									Temp = MaxValue;
								}
								TheOutputMatrix[y][x] = (short)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (short)TheData[y][x];
							}
						}
					}
				}
				break;
			case FLOAT64:
				{
					//Get the data.
					double[][] TheData = TheInput.GetMatrixOfDoubles();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								if (Temp < MinValue)
								{
									Temp = MinValue;
								}
								if (Temp > MaxValue)
								{
									Temp = MaxValue;
								}
								TheOutputMatrix[y][x] = (short)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (short)TheData[y][x];
							}
						}
					}
				}
				break;
		}
		
		//Check for a mask.
		byte[][] TheMask = TheInput.GetMaskMatrix();
		if (TheMask != null)
		{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		}		
		
		//Return the result.
		return TheOutput;		
	}
	
	//This function converts the raster to integers.
	private STRaster Process_ConvertToInt(STRaster TheInput)
		throws Exception
	{
		//Declare a few variables.
		int x,y;
		
		//Prepare the output.
		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
		TheOutput.Allocate();
		int[][] TheOutputMatrix = TheOutput.GetMatrixOfInts();
		
		//Get the matrix dimensions.
		int HeightInPixels = TheInput.GetHeightInPixels();
		int SamplesPerLine = TheInput.GetSamplesPerLine();
		
		//Check the data type.
		switch (TheInput.GetDataType())
		{
			case UINT8:
				{
					//Get the data.
					byte[][] TheData = TheInput.GetMatrixOfBytes();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							// The mask keeps byte samples in 0..255 instead of sign-extending
							// them.
							TheOutputMatrix[y][x] = TheData[y][x]&0xFF;
						}
					}
				}
				break;
			case INT16:
			case UINT16:
				{
					//Get the data.
					short[][] TheData = TheInput.GetMatrixOfShorts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							// UINT16 samples are read as unsigned, so 40000 arrives as 40000.
							TheOutputMatrix[y][x] = Sample(TheInput, TheData[y][x]);
						}
					}
				}
				break;
			case INT32:
				{
					//Get the data.
					int[][] TheData = TheInput.GetMatrixOfInts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = TheData[y][x];
						}
					}
				}
				break;
			case FLOAT32:
				{
					//Get the data.
					float[][] TheData = TheInput.GetMatrixOfFloats();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								float Temp = TheData[y][x];
								if (Temp < Integer.MIN_VALUE)
								{
									Temp = Integer.MIN_VALUE;
								}
								if (Temp > Integer.MAX_VALUE)
								{
									Temp = Integer.MAX_VALUE;
								}
								// Java saturates float to int casts, so the clamp gives the same
								// result, and Integer.MAX_VALUE as a float rounds up to 2^31
								// before the cast.
								TheOutputMatrix[y][x] = (int)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (int)TheData[y][x];
							}
						}
					}
				}
				break;
			case FLOAT64:
				{
					//Get the data.
					double[][] TheData = TheInput.GetMatrixOfDoubles();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								if (Temp < Integer.MIN_VALUE)
								{
									Temp = Integer.MIN_VALUE;
								}
								if (Temp > Integer.MAX_VALUE)
								{
									Temp = Integer.MAX_VALUE;
								}
								TheOutputMatrix[y][x] = (int)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								TheOutputMatrix[y][x] = (int)TheData[y][x];
							}
						}
					}
				}
				break;
		}
		
		//Check for a mask.
		byte[][] TheMask = TheInput.GetMaskMatrix();
		if (TheMask != null)
		{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		}		
		
		//Return the result.
		return TheOutput;		
	}
	
	//This function converts the raster to floats.
	private STRaster Process_ConvertToFloat(STRaster TheInput)
		throws Exception
	{
		//Declare a few variables.
		int x,y;
		
		//Prepare the output.
		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheOutput.Allocate();
		float[][] TheOutputMatrix = TheOutput.GetMatrixOfFloats();
		
		//Get the matrix dimensions.
		int HeightInPixels = TheInput.GetHeightInPixels();
		int SamplesPerLine = TheInput.GetSamplesPerLine();
		
		//Check the data type.
		switch (TheInput.GetDataType())
		{
			case UINT8:
				{
					//Get the data.
					byte[][] TheData = TheInput.GetMatrixOfBytes();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = (float)(TheData[y][x]&0xFF);
						}
					}
				}
				break;
			case INT16:
			case UINT16:
				{
					//Get the data.
					short[][] TheData = TheInput.GetMatrixOfShorts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = Sample(TheInput, TheData[y][x]);
						}
					}
				}
				break;
			case INT32:
				{
					//Get the data.
					int[][] TheData = TheInput.GetMatrixOfInts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = (float)TheData[y][x];
						}
					}
				}
				break;
			case FLOAT32:
				{
					//Get the data.
					float[][] TheData = TheInput.GetMatrixOfFloats();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = TheData[y][x];
						}
					}
				}
				break;
			case FLOAT64:
				{
					//Get the data.
					double[][] TheData = TheInput.GetMatrixOfDoubles();
					
					//Give it to the output.
					if (ClipOverflow)
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								double Temp = TheData[y][x];
								// Doubles beyond the float range would become infinities, so
								// clipping keeps them at the largest finite float. Values that are
								// too small still round toward zero.
								if (Temp < -Float.MAX_VALUE)
								{
									Temp = -Float.MAX_VALUE;
								}
								if (Temp > Float.MAX_VALUE)
								{
									Temp = Float.MAX_VALUE;
								}
								TheOutputMatrix[y][x] = (float)Temp;
							}
						}
					}
					else
					{
						for (y = 0;y < HeightInPixels;y++)
						{
							for (x = 0;x < SamplesPerLine;x++)
							{
								// Without clipping, values too large for a float become positive
								// or negative infinity.
								TheOutputMatrix[y][x] = (float)TheData[y][x];
							}
						}
					}
				}
				break;
		}
		
		//Check for a mask.
		byte[][] TheMask = TheInput.GetMaskMatrix();
		if (TheMask != null)
		{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		}		
		
		//Return the result.
		return TheOutput;		
	}
	
	//This function converts the raster to doubles.
	private STRaster Process_ConvertToDouble(STRaster TheInput)
		throws Exception
	{
		//Declare a few variables.
		int x,y;
		
		//Prepare the output.
		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		TheOutput.Allocate();
		double[][] TheOutputMatrix = TheOutput.GetMatrixOfDoubles();
		
		//Get the matrix dimensions.
		int HeightInPixels = TheInput.GetHeightInPixels();
		int SamplesPerLine = TheInput.GetSamplesPerLine();
		
		//Check the data type.
		switch (TheInput.GetDataType())
		{
			case UINT8:
				{
					//Get the data.
					byte[][] TheData = TheInput.GetMatrixOfBytes();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = (double)(TheData[y][x]&0xFF);
						}
					}
				}
				break;
			case INT16:
			case UINT16:
				{
					//Get the data.
					short[][] TheData = TheInput.GetMatrixOfShorts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = Sample(TheInput, TheData[y][x]);
						}
					}
				}
				break;
			case INT32:
				{
					//Get the data.
					int[][] TheData = TheInput.GetMatrixOfInts();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = (double)TheData[y][x];
						}
					}
				}
				break;
			case FLOAT32:
				{
					//Get the data.
					float[][] TheData = TheInput.GetMatrixOfFloats();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = (double)TheData[y][x];
						}
					}
				}
				break;
			case FLOAT64:
				{
					//Get the data.
					double[][] TheData = TheInput.GetMatrixOfDoubles();
					
					//Give it to the output.
					for (y = 0;y < HeightInPixels;y++)
					{
						for (x = 0;x < SamplesPerLine;x++)
						{
							TheOutputMatrix[y][x] = TheData[y][x];
						}
					}
				}
				break;
		}
		
		//Check for a mask.
		byte[][] TheMask = TheInput.GetMaskMatrix();
		if (TheMask != null)
		{
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
		}		
		
		//Return the result.
		return TheOutput;		
	}
	
//Inherited.
	public void WriteProperties(STJSONWriter TheWriter)
		throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STDataType");
		// ClipOverflow is not written, so it always keeps its initial value of true.
		TheWriter.Write("TheDataType",TheDataType);
		TheWriter.Write("Stretch",Stretch);
		TheWriter.CloseObject();
	}
	public void ReadProperties(STJSONReaderNode ParentNode)
		throws Exception
	{
		super.ReadProperties(ParentNode);	
		// If the node is absent, as in files written without it, both settings keep their current
		// values.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STDataType");
		if (MyNode != null)
		{
			// The current value is passed as the default, so a missing key leaves it unchanged.
			TheDataType = (STRaster.DATA_TYPE)MyNode.Get("TheDataType",TheDataType);
			Stretch = MyNode.Get("Stretch",Stretch);
		}
	}
	public void GetProperties(STProperties TheSettings)
		throws Exception
	{
		super.GetProperties(TheSettings);
		// Only values that differ from the defaults (UINT8 and no stretch) are written.
		// SetProperties falls back to the current values for anything missing.
		if (TheDataType != STRaster.DATA_TYPE.UINT8)
		{
			TheSettings.Add(STDataType.class,"TheDataType",TheDataType);
		}
		if (Stretch)
		{
			TheSettings.Add(STDataType.class,"Stretch",Stretch);
		}
	}
	public void SetProperties(STProperties TheSettings)
		throws Exception
	{
		super.SetProperties(TheSettings);
		// The current setting is passed as the fallback when the key was not stored.
		TheDataType = (STRaster.DATA_TYPE)TheSettings.Get(STDataType.class,"TheDataType",TheDataType);
		Stretch = TheSettings.Get(STDataType.class,"Stretch",Stretch);			
	}	
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.RELEASED;
	}	
	public void AddSettingsPanels(STSettingsDialog TheDialog)
		throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		// The panel is created fresh for each dialog, so its controls are filled again by
		// SetSettingsToUI.
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}	
	public String GetMenuItemText()
	{
		return "Data Type...";
	}
	public int GetNumInputs()
	{
		return 1;
	}
	public int GetNumOutputs()
	{
		return 1;
	}
	public String GetDefaultOutputName(int Index)
		throws Exception
	{
		return "Data Type";
	}	
	public void Process()
		throws Exception
	{
		//Get the input and outputs layers.
		STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
		// The input and output are cast to raster layers, so any other layer type throws a
		// ClassCastException.
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
		
		//Get the rasters.
		STRaster TheInput = TheInputLayer.GetRaster();
		// The output stays null until the conversion succeeds.
		STRaster TheOutput = null;
		
        //Start the progress.
        StartProgress("Converting the data type","");
        try
        {
        	//Do the work.
			TheOutput = Process_SetDataType(TheInput,TheDataType);
			
			//Set the output.
			TheOutputLayer.SetRaster(TheOutput);     		
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged. The finally block still ends the progress on
			// both success and failure.
			throw e;
		}
		finally
		{
	   		EndProgress();			
		}
	}
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.GENERAL;
	}
//Constructor.
	public STDataType()
		throws Exception
	{
		SetName("Data Type");
	}

//Public functions.
	public void SetDataType(STRaster.DATA_TYPE New)
	{
		// No validation is done here. The type is checked only when a conversion runs.
		TheDataType = New;
	}
	public STRaster.DATA_TYPE GetDataType()
	{
		return TheDataType;
	}
	
	public void SetStretch(boolean New)
	{
		Stretch = New;
	}
	public boolean GetStretch()
	{
		return Stretch;
	}
	
//Static functions.
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput,NewDataType,Stretch")
	public static STRaster Convert(STRaster TheInput,STRaster.DATA_TYPE DataType,boolean Stretch)
		throws Exception
	{
		//Create the process.
		STDataType TheProcess = new STDataType();
		// Scripting calls run without a dialog, so no progress window opens.
		TheProcess.SetProgressDialogEnabled(false);
		// Only stretch is passed to the process. ClipOverflow keeps its default, so scripted
		// conversions always clip.
		TheProcess.SetStretch(Stretch);
		
		//Run the process.
		STRaster TheOutput = TheProcess.Process_SetDataType(TheInput,DataType);
		
		//Return the result.
		return TheOutput;
	}
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput,Stretch")
	public static STRaster ConvertToByte(STRaster TheInput,boolean Stretch)
		throws Exception
	{
		//Run the process.
		STRaster TheOutput = Convert(TheInput,STRaster.DATA_TYPE.UINT8,Stretch);
		
		//Return the result.
		return TheOutput;
	}	

	/**
	 * This always converts to the signed 16-bit type. For UINT16, use Convert.
	 */
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput,Stretch")
	public static STRaster ConvertToShort(STRaster TheInput,boolean Stretch)
		throws Exception
	{
		//Run the process.
		STRaster TheOutput = Convert(TheInput,STRaster.DATA_TYPE.INT16,Stretch);
		
		//Return the result.
		return TheOutput;
	}	
	/**
	 * Stretch is fixed to false for the int and float helpers.
	 */
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput")
	public static STRaster ConvertToInt(STRaster TheInput)
		throws Exception
	{
		//Run the process.
		STRaster TheOutput = Convert(TheInput,STRaster.DATA_TYPE.INT32,false);
		
		//Return the result.
		return TheOutput;
	}	
	
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput")
	public static STRaster ConvertToFloat(STRaster TheInput)
		throws Exception
	{
		//Run the process.
		STRaster TheOutput = Convert(TheInput,STRaster.DATA_TYPE.FLOAT32,false);
		
		//Return the result.
		return TheOutput;
	}	
	
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput")
	public static STRaster ConvertToDouble(STRaster TheInput)
		throws Exception
	{
		//Run the process.
		STRaster TheOutput = Convert(TheInput,STRaster.DATA_TYPE.FLOAT64,false);
		
		//Return the result.
		return TheOutput;
	}		
}
