/*
 * Computes, for each output pixel and band, one statistic chosen by Type (mean, minimum, maximum
 * or standard deviation) over a rectangular neighborhood of input samples. The neighborhood is
 * centered on the input position that the output pixel maps to. CopyByMethod, an override of the
 * sample base class, reads the raster matrices for the input's data type and gathers each
 * neighborhood with coordinates clamped to the raster edges and masked-out pixels skipped. It
 * writes the result into output matrices of that same data type. The settings panel, the property
 * methods and SetType all write the Type and neighborhood-size fields that CopyByMethod reads when
 * it runs.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STPixelNeighborhoodStats extends STSample
{
	//*******************************************************************************************
	public enum TYPE {MEAN,MIN,MAX,STDDEV};
	/**
	 * Statistic that CopyByMethod computes; it stays MEAN unless SetType, the settings panel or
	 * ReadProperties changes it.
	 */
	private TYPE Type=TYPE.MEAN;
	/**
	 * Neighborhood size in input pixels; the default 5 by 5 gathers up to 25 samples per band for
	 * each output pixel.
	 */
	private int NieghborhoodWidthInPixels=5;
	private int NieghborhoodHeightInPixels=5;
	//*******************************************************************************************
	private class MySettingsPanel extends STControlPanel
	{
		//*******************************************************************************************
		private STComboBoxControl TheTypeComboBox=null;
		/**
		 * These controls stay null until SetSettingsToUI creates them, so GetSettingsFromUI
		 * depends on SetSettingsToUI having run first.
		 */
		private STInputControl TheInputBox=null;
		private STOutputControl TheOutputBox=null;
		private STTextFieldControl NieghborhoodWidthInPixelsTextField=null;
		private STTextFieldControl NieghborhoodHeightInPixelsTextField=null;
		//*******************************************************************************************
		public MySettingsPanel() {}
		//*******************************************************************************************
		@Override public void SetSettingsToUI() throws Exception
		{
			// Controls are added in display order, and each returned control is kept so that
			// GetSettingsFromUI can read it back.
			TheInputBox=AddInputControl("Input:",0);	
			TheTypeComboBox=AddComboBoxControl("Type:",TYPE.values(),Type);
			NieghborhoodWidthInPixelsTextField=AddTextFieldControl("Nieghborhood Width:",NieghborhoodWidthInPixels,"pixels");
			NieghborhoodHeightInPixelsTextField=AddTextFieldControl("Nieghborhood Height:",NieghborhoodHeightInPixels,"pixels");
			TheOutputBox=AddOutputControl("Output:",0);
			UpdateBounds();
		}
		//*******************************************************************************************
		@Override public void GetSettingsFromUI() throws Exception
		{
			// Assigns straight to the enclosing transform's fields, so the next CopyByMethod call
			// uses the values entered here.
			SetInput(0,TheInputBox);
			Type=(TYPE)TheTypeComboBox.GetSelectedItem();
			NieghborhoodWidthInPixels=NieghborhoodWidthInPixelsTextField.GetInt();
			NieghborhoodHeightInPixels=NieghborhoodHeightInPixelsTextField.GetInt();
			SetOutput(0,TheOutputBox);
		}
		//*******************************************************************************************
	}
//*******************************************************************************************
	public STPixelNeighborhoodStats() throws Exception
	{
	}
	//**************************************************************************************
	@Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		// Parent properties are written first, then Type inside an object named after this class;
		// ReadProperties looks for a child with the same name.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPixelNeighborhoodStats");
		TheWriter.Write("Type",Type);
		TheWriter.CloseObject();
	}
	//**************************************************************************************
	@Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STPixelNeighborhoodStats");
		if (MyNode!=null)
		{
			// The current Type is passed as the fallback, so a missing entry keeps the existing
			// value, and a missing child object leaves Type unchanged as well.
			Type=(TYPE)MyNode.Get("Type",Type);
		}
	}
	//**************************************************************************************
	@Override public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		// Type is registered with this class as its key.
		TheSettings.Add(STPixelNeighborhoodStats.class,"Type",Type);								
	}
	//**************************************************************************************
	@Override public void SetProperties(STProperties TheSettings) throws Exception
	{
		// Delegates entirely to the parent; no field of this class is changed here.
		super.SetProperties(TheSettings);
	}
	//*******************************************************************************************
	public void SetType(TYPE New)
	{
		// The value takes effect on the next CopyByMethod call; it must be non-null, because
		// CopyByMethod switches on Type and a switch on null throws NullPointerException.
		Type=New;
	}
	//**************************************************************************************
	@Override public STBase.PHASE GetPhase() 
	{
		return(STBase.PHASE.BETA);
	}
	//*******************************************************************************************
	@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);		
		// The panel is an inner instance tied to this transform, so its edits land on this
		// object's fields.
		TheDialog.AddTabPanel("Statistics",new STPixelNeighborhoodStats.MySettingsPanel(),true);
	}
	//*******************************************************************************************
	@Override public String GetMenuItemText()
	{
		return("Pixel Neighborhood Statistics...");
	}
	//*******************************************************************************************
	@Override public int GetNumOutputs() 
	{
		return(1);
	}
	//*******************************************************************************************
	@Override public String GetDefaultOutputName(int Index) throws Exception
	{
		// Returns the same name for every index, since there is one output.
		return("Statistic");
	}
	//*******************************************************************************************
	@Override public STTransform.TYPE GetTransformType()
	{
		return(STTransform.TYPE.STATISTICS);
	}
	//*******************************************************************************************
	@Override protected void CopyByMethod(STRaster TheInput,STRaster TheOutput) throws Exception
	{
		// These mapping values come from the sample base class: output column x reads input column
		// (int)(x*RateX+InputStartX), and the result is written at column x+OutputStartX and row
		// y+OutputStartY.
		double InputStartX=GetInputStartX();
		double InputStartY=GetInputStartY();
		int OutputStartX=GetOutputStartX();
		int OutputStartY=GetOutputStartY();
		int OutputEndX=GetOutputEndX();
		int OutputEndY=GetOutputEndY();
		double RateX=GetRateX();
		double RateY=GetRateY();
		
		// Integer halving centers the window: a width of 5 gives a half of 2 and covers InputX-2
		// through InputX+2, while an even width of 4 also gives 2 and covers InputX-2 through
		// InputX+1.
		int HalfMatrixWidth=NieghborhoodWidthInPixels/2;
		int HalfMatrixHeight=NieghborhoodHeightInPixels/2;
		int MatrixWidth=NieghborhoodWidthInPixels;
		int MatrixHeight=NieghborhoodHeightInPixels;
		
		byte[][] TheInputMask=TheInput.GetMaskMatrix();
		// An output mask is set up only when the input carries one; where TheOutputMask is null,
		// the per-pixel mask write further down is skipped.
		if (TheInputMask!=null) TheOutput.SetupMask(0);
		byte[][] TheOutputMask=TheOutput.GetMaskMatrix();
		// EndProgress sits in the finally block, so this progress is closed even if a read or
		// write throws.
		StartProgress("Applying the Matrix","");
		try
		{
			// Samples are interleaved by band within each row: band b of the pixel in column c
			// sits at index c*NumBands+b.
			int NumBands=TheInput.GetNumBands();
			int InputWidthInPixels=TheInput.GetWidthInPixels();
			int InputHeightInPixels=TheInput.GetHeightInPixels();
			TheInput.GetSamplesPerLine();
			TheOutput.GetWidthInPixels();
			int OutputHeightInPixels=TheOutput.GetHeightInPixels();
			TheOutput.GetSamplesPerLine();
		
			// Only the pair that matches the input data type is filled; the others stay null and
			// are not read, because each later access is inside a switch on that same data type.
			byte[][] TheInputBufferOfBytes=null,TheOutputBufferOfBytes=null;
			short[][] TheInputBufferOfShorts=null,TheOutputBufferOfShorts=null;
			int[][] TheInputBufferOfInts=null,TheOutputBufferOfInts=null;
			float[][] TheInputBufferOfFloats=null,TheOutputBufferOfFloats=null;
			double[][] TheInputBufferOfDoubles=null,TheOutputBufferOfDoubles=null;
			// UINT16 reads each short as unsigned; INT16 keeps its sign.
			int ShortMask=(TheInput.GetDataType()==STRaster.DATA_TYPE.UINT16)?0xffff:-1;

			// The output matrix is fetched with the input's data type, so the output raster must
			// hold that same type.
			switch(TheInput.GetDataType())
			{
				case UINT8 :
				{
					TheInputBufferOfBytes=TheInput.GetMatrixOfBytes();
					TheOutputBufferOfBytes=TheOutput.GetMatrixOfBytes();
					break;
				}
				case UINT16:
				case INT16 :
				{
					TheInputBufferOfShorts=TheInput.GetMatrixOfShorts();
					TheOutputBufferOfShorts=TheOutput.GetMatrixOfShorts();
					break;
				}
				case INT32 :
				{
					TheInputBufferOfInts=TheInput.GetMatrixOfInts();
					TheOutputBufferOfInts=TheOutput.GetMatrixOfInts();
					break;
				}
				case FLOAT32 :
				{
					TheInputBufferOfFloats=TheInput.GetMatrixOfFloats();
					TheOutputBufferOfFloats=TheOutput.GetMatrixOfFloats();
					break;
				}
				case FLOAT64 :
				{
					TheInputBufferOfDoubles=TheInput.GetMatrixOfDoubles();
					TheOutputBufferOfDoubles=TheOutput.GetMatrixOfDoubles();
					break;
				}
			}

			// Scratch holder for one sample converted to double, reused across all loops.
			double Temp=0;
			// Output rows run from 0 through OutputEndY inclusive, and progress is reported once
			// per row.
			for (int y=0;y<=OutputEndY;y++)
			{
				UpdateProgress("",0,OutputHeightInPixels,y);

				for (int x=0;x<=OutputEndX;x++)
				{
					// With RateX 2.0 and InputStartX 10.0, output column 3 maps to input column
					// 16; the cast truncates, so 16.9 would also give 16.
					int InputX=(int)((x)*RateX+InputStartX);
					int InputY=(int)((y)*RateY+InputStartY);
					
					// Top-left corner of the window; it can be negative near the edges and is
					// clamped for each sample below.
					int StartInputX=InputX-HalfMatrixWidth;
					int StartInputY=InputY-HalfMatrixHeight;
	
					for (int Band=0;Band<NumBands;Band++)
					{
						// With 3 bands, OutputStartX 0 and x equal to 4, band 1 is written at
						// index 13.
						int OutputIndex=(x+OutputStartX)*NumBands+Band;
						double Value=0;
					
						// MIN and MAX start from the center pixel's value
						int InputIndex=InputX*NumBands+Band;
						// MIN and MAX are seeded from the center sample so that the comparisons
						// start from a real value; a masked-out center gives an infinite seed instead.
						// MEAN and STDDEV start from 0 and accumulate.
						if (Type==TYPE.MAX || Type==TYPE.MIN)
						{
							switch(TheInput.GetDataType())
							{
								case UINT8 :
								{
									// Masking with 0xff reads the signed Java byte as unsigned, so
									// a stored -1 becomes 255.
									Value=(int)(TheInputBufferOfBytes[InputY][InputIndex])&0xff;
									break;
								}
								case UINT16:
								case INT16 :
								{
									// ShortMask reads a UINT16 sample as unsigned and keeps an INT16
									// sample signed.
									Value=TheInputBufferOfShorts[InputY][InputIndex]&ShortMask;
									break;
								}
								case INT32 :
								{
									Value=TheInputBufferOfInts[InputY][InputIndex];
									break;
								}
								case FLOAT32 :
								{
									Value=TheInputBufferOfFloats[InputY][InputIndex];
									break;
								}
								case FLOAT64 :
								{
									Value=TheInputBufferOfDoubles[InputY][InputIndex];
									break;
								}
							}
						}
					
						// With an infinite seed, the first unmasked sample always replaces it; if
						// the whole neighborhood is masked, the infinite value goes on to the
						// output conversion.
						if ((Type==TYPE.MAX || Type==TYPE.MIN) && TheInputMask!=null && TheInputMask[InputY][InputX]==0)
							Value=(Type==TYPE.MAX)?Double.NEGATIVE_INFINITY:Double.POSITIVE_INFINITY;
						int MatrixY;
						// Counts unmasked window positions, including repeats that come from edge
						// clamping; it is the divisor for MEAN and STDDEV and decides the output
						// mask value.
						int NumSamples=0;
						for (MatrixY=0;MatrixY<MatrixHeight;MatrixY++)
						{
							int UsedInputY=StartInputY+MatrixY;
							// Rows above or below the raster reuse the nearest edge row instead of
							// shrinking the window.
							if (UsedInputY<0) UsedInputY=0;
							if (UsedInputY>=InputHeightInPixels) UsedInputY=InputHeightInPixels-1;
							for (int MatrixX=0;MatrixX<MatrixWidth;MatrixX++)
							{
								int UsedInputX=StartInputX+MatrixX;
								// With InputX 0 and width 5, columns -2 through 2 become
								// 0,0,0,1,2, so column 0 is counted three times in sums and in
								// NumSamples.
								if (UsedInputX<0) UsedInputX=0;
								if (UsedInputX>=InputWidthInPixels) UsedInputX=InputWidthInPixels-1;

								int SamplePixelIndex=UsedInputX*NumBands;
								// The mask holds one byte per pixel, so it is indexed by column
								// rather than by the band-interleaved sample index.
								int InputMaskIndex=UsedInputX;
						
								if (TheInputMask==null || TheInputMask[UsedInputY][InputMaskIndex]!=0)
								{	
									NumSamples++;
									int SampleSampleIndex=SamplePixelIndex+Band;

									// An exception while reading one sample is caught and the loop
									// moves on; NumSamples has already been counted for that
									// position.
									try
									{
										switch(TheInput.GetDataType())
										{
											case UINT8 :
											{
												// MAX and MIN compare each sample against the
												// running Value, while MEAN and STDDEV both sum
												// here; STDDEV later uses this sum, divided, as its
												// mean.
												switch(Type)
												{
													case MAX :
														Temp=TheInputBufferOfBytes[UsedInputY][SampleSampleIndex]&0xff;
														if (Temp>Value) Value=Temp;
														break;
													case MIN :
														Temp=TheInputBufferOfBytes[UsedInputY][SampleSampleIndex]&0xff;
														if (Temp<Value) Value=Temp;
														break;
													case STDDEV :
													case MEAN :
														Value+=(TheInputBufferOfBytes[UsedInputY][SampleSampleIndex]&0xff);
														break;
												}
												break;
											}
											case UINT16:
											case INT16 :
											{
												switch(Type)
												{
													case MAX :
														Temp=TheInputBufferOfShorts[UsedInputY][SampleSampleIndex]&ShortMask;
														if (Temp>Value) Value=Temp;
														break;
													case MIN :
														Temp=TheInputBufferOfShorts[UsedInputY][SampleSampleIndex]&ShortMask;
														if (Temp<Value) Value=Temp;
														break;
													case STDDEV :
													case MEAN :
														Value+=(TheInputBufferOfShorts[UsedInputY][SampleSampleIndex]&ShortMask);
														break;
												}
												break;
											}
											case INT32 :
											{
												switch(Type)
												{
													case MAX :
														Temp=TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
														if (Temp>Value) Value=Temp;
														break;
													case MIN :
														Temp=TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
														if (Temp<Value) Value=Temp;
														break;
													case STDDEV :
													case MEAN :
														Value+=TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
														break;
												}
												break;
											}
											case FLOAT32 :
											{
												switch(Type)
												{
													case MAX :
														Temp=TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
														if (Temp>Value) Value=Temp;
														break;
													case MIN :
														Temp=TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
														if (Temp<Value) Value=Temp;
														break;
													case STDDEV :
													case MEAN :
														Value+=TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
														break;
												}
												break;
											}
											case FLOAT64 :
											{
												switch(Type)
												{
													case MAX :
														Temp=TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
														if (Temp>Value) Value=Temp;
														break;
													case MIN :
														Temp=TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
														if (Temp<Value) Value=Temp;
														break;
													case STDDEV :
													case MEAN :
														Value+=TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
														break;
												}
												break;
											}
										}
									}
									catch(Exception e)
									{
										int xc=12;
									}
								}
							}
						}

						switch(Type)
						{
							case STDDEV :
							case MEAN :
							{
								// When every position is masked, NumSamples is 0 and this division
								// gives NaN.
								Value/=NumSamples;
								break;
							}
						}
						
						if (Type==TYPE.STDDEV)
						{
							// Value now holds the mean; this second pass revisits the same
							// clamped, unmasked positions and sums the squared deviations from it.
							double Mean=Value;
							Value=0;
							for (MatrixY=0;MatrixY<MatrixHeight;MatrixY++)
							{
								int UsedInputY=StartInputY+MatrixY;
								if (UsedInputY<0) UsedInputY=0;
								if (UsedInputY>=InputHeightInPixels) UsedInputY=InputHeightInPixels-1;
								for (int MatrixX=0;MatrixX<MatrixWidth;MatrixX++)
								{
									int UsedInputX=StartInputX+MatrixX;
									if (UsedInputX<0) UsedInputX=0;
									if (UsedInputX>=InputWidthInPixels) UsedInputX=InputWidthInPixels-1;

									int SamplePixelIndex=UsedInputX*NumBands;
									int InputMaskIndex=UsedInputX;
						
									if (TheInputMask==null || TheInputMask[UsedInputY][InputMaskIndex]!=0)
									{	
										int SampleSampleIndex=SamplePixelIndex+Band;

										try
										{
											switch(TheInput.GetDataType())
											{
												case UINT8 :
												{
													switch(Type)
													{
														case STDDEV :
															Temp=TheInputBufferOfBytes[UsedInputY][SampleSampleIndex]&0xff;
															Temp-=Mean;
															Value+=(Temp*Temp);
															break;
													}
													break;
												}
												case UINT16:
												case INT16 :
												{
													switch(Type)
													{
														case STDDEV :
															Temp=TheInputBufferOfShorts[UsedInputY][SampleSampleIndex]&ShortMask;
															Temp-=Mean;
															Value+=(Temp*Temp);
															break;
													}
													break;
												}
												case INT32 :
												{
													switch(Type)
													{
														case STDDEV :
															Temp=TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
															Temp-=Mean;
															Value+=(Temp*Temp);
															break;
													}
													break;
												}
												case FLOAT32 :
												{
													switch(Type)
													{
														case STDDEV :
															Temp=TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
															Temp-=Mean;
															Value+=(Temp*Temp);
															break;
													}
													break;
												}
												case FLOAT64 :
												{
													switch(Type)
													{
														case STDDEV :
															Temp=TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
															Temp-=Mean;
															Value+=(Temp*Temp);
															break;
													}
													break;
												}
											}
										}
										catch(Exception e)
										{
											int xc=12;
										}
									}
								}
							}
						}
						
						switch(Type)
						{
							case STDDEV :
							{
								// The sum is divided by NumSamples, not NumSamples-1; for samples
								// 2,4,4,4,5,5,7,9 the mean is 5, the squared deviations sum to 32,
								// 32/8 is 4 and the result is 2.
								Value=Math.sqrt(Value/NumSamples);
								break;
							}
						}
					
						switch(TheInput.GetDataType())
						{
							case UINT8 :
							{
								// Only UINT8 results are clamped, so an infinite seed ends up as 0
								// or 255; the cast then truncates, so a mean of 127.8 is stored as
								// 127, and NaN becomes 0.
								if (Value<0) Value=0;
								if (Value>255) Value=255;
								TheOutputBufferOfBytes[y+OutputStartY][OutputIndex]=(byte)Value;
								break;
							}
							case UINT16:
							case INT16 :
							{
								// The double is narrowed through int to short, so a UINT16 result
								// of 40000 is stored as the bit pattern that ShortMask reads back
								// as 40000.
								TheOutputBufferOfShorts[y+OutputStartY][OutputIndex]=(short)Value;
								break;
							}
							case INT32 :
							{
								// The double-to-int cast truncates toward zero, saturates at the
								// int range and turns NaN into 0.
								TheOutputBufferOfInts[y+OutputStartY][OutputIndex]=(int)Value;
								break;
							}
							case FLOAT32 :
							{
								TheOutputBufferOfFloats[y+OutputStartY][OutputIndex]=(float)Value;
								break;
							}
							case FLOAT64 :
							{
								TheOutputBufferOfDoubles[y+OutputStartY][OutputIndex]=(double)Value;
								break;
							}
						}
				
						if (TheOutputMask!=null)
						{
							// A written pixel is marked as valid in the output mask unless its
							// input neighborhood was fully masked.
							TheOutputMask[y+OutputStartY][x+OutputStartX]=(byte)(NumSamples==0?0:255);
						}
		
						OutputIndex++;
					}
				}
			}
		}
		finally
		{
			EndProgress();
		}
	}
}
