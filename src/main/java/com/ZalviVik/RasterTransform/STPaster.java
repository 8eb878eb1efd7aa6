/*
 * Pastes one raster onto another as a transform step with two inputs and no outputs: Process takes
 * the layer at input 0 as the pastee and the layer at input 1 as the receiver, pastes, and stores
 * the resulting raster back on the receiver layer. The first static Paste turns the pastee's
 * top-left reference corner into a receiver pixel position and hands off to the second. The second
 * checks band count, data type and pixel size, optionally pads the receiver so the whole pastee
 * fits, clips the paste rectangle, and then copies, keeps the maximum or blends each sample by
 * data type. PercentOpaque and DoPad are the shared settings; the inner panel, the JSON read/write
 * pair and the property get/set pair all read and write them.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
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
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STSliderControl;

@STScriptingClass
public class STPaster extends STTransformRaster
	{
	/**
	 * Opacity of the pasted samples, 0 to 100 as the slider sets it; 100 copies outright, anything
	 * less blends each sample with the receiver.
	 */
	private double PercentOpaque=100;
	/**
	 * When true the receiver is grown so the whole pastee fits; when false the pastee is clipped
	 * to the receiver's edges.
	 */
	private boolean DoPad=true;
	/**
	 * Settings tab: SetSettingsToUI builds the controls from the current field values, and
	 * GetSettingsFromUI copies them back into the enclosing transform's inputs and fields.
	 */
	private class MySettingsPanel extends STControlPanel
		{
		private STInputControl TheInputControl1=null;
		private STCheckBoxControl ThePadControl=null;
		private STSliderControl TheTransparencyControl=null;
		private STInputControl TheInputControl2=null;

		public void SetSettingsToUI() throws Exception
			{
			// Input control indices 0 and 1 match the input order Process reads: pastee first,
			// receiver second.
			TheInputControl1=AddInputControl("Paste:",0);
			TheInputControl2=AddInputControl("Into:",1);
			ThePadControl=AddCheckBoxControl("Pad",DoPad);
			// The slider works in whole percent, so the cast drops any fraction of a stored value;
			// 0 is fully transparent and 100 fully opaque.
			TheTransparencyControl=AddSliderControl("Transparency:",(int)PercentOpaque,0,100,"Transparent","Opaque",null);
			UpdateBounds();
			}
		public void GetSettingsFromUI() throws Exception
			{
			SetInput(0,TheInputControl1);
			SetInput(1,TheInputControl2);
			DoPad=ThePadControl.GetSelected();
			PercentOpaque=TheTransparencyControl.GetValue();
			}
		}
	/**
	 * Writes the superclass properties first, then this class's two fields inside a child object
	 * named after the class, which ReadProperties looks up by the same name.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPaster");
		TheWriter.Write("PercentOpaque",PercentOpaque);
		TheWriter.Write("DoPad",DoPad);
		TheWriter.CloseObject();
		}
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STPaster");
		// A missing child object leaves both fields at their current values; within it, each
		// current value is passed as the fallback for a missing key.
		if (MyNode!=null)
			{
			PercentOpaque=MyNode.Get("PercentOpaque",PercentOpaque);
			DoPad=MyNode.Get("DoPad",DoPad);
			}
		}
	/**
	 * Only values that differ from the defaults (100 percent, padding on) are added, so an
	 * unchanged paster contributes no entries of its own.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception
		{
		super.GetProperties(TheSettings);
		if (PercentOpaque!=100.0) TheSettings.Add(STPaster.class,"PercentOpaque",PercentOpaque);
		if (!DoPad) TheSettings.Add(STPaster.class,"DoPad",DoPad);
		}
	public void SetProperties(STProperties TheSettings) throws Exception
		{
		super.SetProperties(TheSettings);
		// Current values are passed as the fallbacks, so absent entries leave the fields as they
		// are.
		PercentOpaque=TheSettings.Get(STPaster.class,"PercentOpaque",PercentOpaque);
		DoPad=TheSettings.Get(STPaster.class,"DoPad",DoPad);
		}
	public STBase.PHASE GetPhase()
		{
		return STBase.PHASE.RELEASED;
		}
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
		}
	public String GetMenuItemText()
		{
		return "Paste...";
		}
	/**
	 * Two inputs: 0 is the raster pasted, 1 is the raster receiving it.
	 */
	public int GetNumInputs()
		{
		return 2;
		}
	/**
	 * No outputs; the result replaces the raster on the input 1 layer instead.
	 */
	public int GetNumOutputs()
		{
		return 0;
		}
	/**
	 * Both inputs must be raster layers, as the casts require. DoMax is always false here, so this
	 * path either copies or blends. The raster returned may be a new padded one, which is why it
	 * is stored back onto the receiver layer rather than relying on in-place edits alone.
	 */
	public void Process() throws Exception
		{
		STLayerRaster PasteeLayer=(STLayerRaster)GetInput(0);
		STRaster ThePastee=PasteeLayer.GetRaster();
		STLayerRaster ReceiverLayer=(STLayerRaster)GetInput(1);
		STRaster TheReceiver=ReceiverLayer.GetRaster();
		TheReceiver=Paste(ThePastee,TheReceiver,PercentOpaque,DoPad,false);
		if (TheReceiver!=null)
			{
			ReceiverLayer.SetRaster(TheReceiver);
			}
		}
	public STTransform.TYPE GetTransformType()
		{
		return STTransform.TYPE.GENERAL;
		}
	public STPaster() throws Exception
		{
		SetName("Paste");
		}
	public void SetPercentOpaque(double New)
		{
		PercentOpaque=New;
		}
	public double GetPercentOpaque()
		{
		return PercentOpaque;
		}
	public void SetDoPad(boolean New)
		{
		DoPad=New;
		}
	public boolean GetDoPad()
		{
		return DoPad;
		}
	/**
	 * Returns the source unchanged when pixel type and data type already match the output;
	 * otherwise returns a copy converted to the output's data type. A pixel-type difference alone
	 * also triggers conversion, though only the data type is passed to STDataType.Convert.
	 */
	static public STRaster ConvertSourceIfNeeded(STRaster TheOriginalSource,STRaster TheOutput) throws Exception
		{
		STRaster Temp=TheOriginalSource;
		if (TheOriginalSource.GetPixelType()!=TheOutput.GetPixelType() ||
			TheOriginalSource.GetDataType()!=TheOutput.GetDataType())
			{
			Temp=STDataType.Convert(TheOriginalSource,TheOutput.GetDataType(),false);
			}
		return Temp;
		}
	/**
	 * Positions the pastee by its reference coordinates rather than by pixel offsets: the pastee's
	 * left X and top Y are turned into receiver pixel coordinates, rounded, and passed to the
	 * offset overload. The value returned is the receiver, possibly replaced by a padded copy,
	 * even though it is held in ThePastee.
	 */
	@STScriptingFunction(ReturnName="TheOutput",Parameters="TheInput,TheOutput,PercentOpaque,DoPad,DoMax")
	static public STRaster Paste(STRaster ThePastee,STRaster TheReceiver,double PercentOpaque,boolean DoPad,boolean DoMax) throws Exception
		{
		// Checked here and again in the overload, so a mismatch fails before any coordinate work.
		if (TheReceiver.GetNumBands()!=ThePastee.GetNumBands()) throw new Exception("Sorry, the number of bands in both rasters must match.  Use 'Band Insert' to change the number of bands in one of the rasters");
		if (TheReceiver.GetDataType()!=ThePastee.GetDataType()) throw new Exception("Sorry, the data type of the rasters must match.  Use 'Data Type' to change one of the rasters to match the"+
			"other.");
		TheReceiver.GetBounds();
		STBounds ThePasteeBounds=ThePastee.GetBounds();
		// XMin and YMax are the pastee's top-left corner, the point the offset overload places at
		// DestinLeft, DestinTop.
		double X1=TheReceiver.GetPixelXFromRefX(ThePasteeBounds.GetXMin());
		double Y1=TheReceiver.GetPixelYFromRefY(ThePasteeBounds.GetYMax());
		// The pastee's top-left edge falls on pixel position k - 0.5, so rounding gives pixel k
		ThePastee=Paste(ThePastee,TheReceiver,PercentOpaque,DoPad,DoMax,(int)Math.round(X1),(int)Math.round(Y1));
		return ThePastee;
		}		
	/**
	 * Pastes with the pastee's top-left pixel at DestinLeft, DestinTop in the receiver; either may
	 * be negative. Writes into the receiver's sample matrices in place and returns the receiver,
	 * or the padded copy STPadder produced when DoPad needed more room, so callers must use the
	 * return value. Where both pixels are valid, DoMax keeps the larger sample; otherwise the
	 * pastee sample replaces the receiver's.
	 */
	@STScriptingFunction (ReturnName="TheOutput",Parameters="TheInput,TheOutput,PercentOpaque,DoPad,DoMax,DestinLeft,DestinTop")		
	static public STRaster Paste(STRaster ThePastee,STRaster TheReceiver,double PercentOpaque,boolean DoPad,boolean DoMax,int DestinLeft,int DestinTop) throws Exception
		{
		if (ThePastee.GetNumBands()!=TheReceiver.GetNumBands()) throw new Exception("Sorry, the number of bands in both rasters must match.  Use 'Band Insert' to change the number of bands in one of the rasters");
		if (ThePastee.GetDataType()!=TheReceiver.GetDataType()) throw new Exception("Sorry, the data type of the rasters must match.  Use 'Data Type' to change one of the rasters to match the"+
			"other.");
		// Equal pixel reference sizes mean one pastee pixel maps to exactly one receiver pixel, so
		// the copy loops need no resampling.
		if (ThePastee.GetPixelRefWidth()!=TheReceiver.GetPixelRefWidth() || ThePastee.GetPixelRefHeight()!=TheReceiver.GetPixelRefHeight()) throw new Exception("Sorry, the pixel ref width and height must match in the source and destination images.");
		int Left,Right,Top,Bottom;
		if (DoPad)
			{
			// Each pad amount is how far the pasted area sticks out past that edge of the
			// receiver, clamped at zero. For example, a 20-pixel-wide pastee at DestinLeft -5 on a
			// 10-pixel receiver gives Left 5 and Right -5+20-10 = 5. The same pastee at
			// DestinLeft 3 on an 8-pixel receiver gives Left 0 and Right 3+20-8 = 15.
			Left=-DestinLeft;
			if (Left<0) Left=0;
			Right=(DestinLeft+ThePastee.GetWidthInPixels()-TheReceiver.GetWidthInPixels());
			if (Right<0) Right=0;
			Top=-DestinTop;
			if (Top<0) Top=0;
			Bottom=(DestinTop+ThePastee.GetHeightInPixels()-TheReceiver.GetHeightInPixels());
			if (Bottom<0) Bottom=0;
			// A receiver mask is created before any padding so the copy loops below have a mask to
			// read and update in the pad case.
			if (!TheReceiver.HasMask()) TheReceiver.SetupMask(255);
			if (Left!=0 || Top!=0 || Right!=0 || Bottom!=0)
				{
				TheReceiver=STPadder.Pad(TheReceiver,Left,Top,Right,Bottom,0,0);
				// Padding on the left or top shifts the receiver's origin, so the destination
				// offset moves by the same amount; after this step neither offset is negative.
				DestinLeft=DestinLeft+Left;
				DestinTop=DestinTop+Top;
				}
			}
		int x,y,SourceXIndex,SourceYIndex,DestinXIndex,DestinYIndex;
		// Clip the pastee rows to those that land inside the receiver. For example, DestinTop -3
		// with a 10-row pastee on a 5-row receiver gives StartY 3 and EndY 5+3 = 8, so pastee rows
		// 3 to 7 land on receiver rows 0 to 4. With DoPad on, the receiver already covers the
		// pastee and nothing is clipped.
		int StartY=0;
		if (DestinTop<0) StartY=-DestinTop;
		int EndY=ThePastee.GetHeightInPixels();
		if (DestinTop+EndY>TheReceiver.GetHeightInPixels()) EndY=TheReceiver.GetHeightInPixels()-DestinTop;
		// Columns are clipped the same way, in pixels; sample indices are derived from them below.
		int StartX=0;
		if (DestinLeft<0) StartX=-DestinLeft;
		int EndX=ThePastee.GetWidthInPixels();
		if (DestinLeft+EndX>TheReceiver.GetWidthInPixels()) EndX=TheReceiver.GetWidthInPixels()-DestinLeft;
		byte [][]TheInputBuffer;
		byte [][]ThePasteeBuffer;
		short [][]TheInputBufferShorts;
		short [][]ThePasteeBufferShorts;
		int [][]TheInputBufferInts;
		int [][]ThePasteeBufferInts;
		float [][]TheInputBufferFloats;
		float [][]ThePasteeBufferFloats;
		double [][]TheInputBufferDoubles;
		double [][]ThePasteeBufferDoubles;
		boolean ReceiverPixelMasked;
		int i;
		// UINT16 samples are read as unsigned 0..65535; INT16 samples keep their sign.
		int Mask16=-1;
		// The pastee's sample and mask matrices are read below, so it has to be allocated.
		if (!ThePastee.GetAllocated())
			{
			throw new Exception("Sorry, the receiver raster must be allocated");
			}
		// Pixel types can still differ after the checks above, in which case the pastee is
		// converted to match the receiver; all reads below come from this converted raster.
		STRaster ThPasteeConverted = ConvertSourceIfNeeded(ThePastee,TheReceiver);
		int NumSamples=ThPasteeConverted.GetNumBands();
		// Masks hold one byte per pixel, indexed by pixel column, while the sample matrices hold
		// NumSamples interleaved values per pixel; a mask value of 0 marks an empty pixel.
		byte [][]PasteeMask=ThPasteeConverted.GetMaskMatrix();
		byte [][]ReceiverMask=TheReceiver.GetMaskMatrix();
		switch (ThPasteeConverted.GetDataType())
			{
			case UINT8:
				// Full opacity, or a palette receiver whose index values must not be averaged,
				// takes the copy path; anything else blends.
				if (PercentOpaque==100 || TheReceiver.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
					{
					byte [][]PasteeBuffer=ThPasteeConverted.GetMatrixOfBytes();
					byte [][]ReceiverBuffer=TheReceiver.GetMatrixOfBytes();
					for (y=StartY;y<EndY;y++)
						{
						// Sample indices start at the first unclipped pixel times the band count;
						// with 3 bands and StartX 2, the source index starts at 6 and the
						// destination at (DestinLeft+2)*3.
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						try
							{
							for (x=StartX;x<EndX;x++)
								{
								// The flag is taken once per pixel before the band loop, so after
								// band 0 sets the mask to 255 the remaining bands of that pixel
								// are still copied outright instead of falling into the DoMax
								// comparison.
								ReceiverPixelMasked=false;
								if (ReceiverMask!=null)
									{
									if (ReceiverMask[DestinYIndex][DestinLeft+x]==0) ReceiverPixelMasked=true;
									}
								for (i=0;i<NumSamples;i++)
									{
									// Pastee pixels whose mask is 0 are skipped, but the indices
									// below still advance so later samples stay aligned.
									if (PasteeMask==null || PasteeMask[y][x]!=0)
										{
										// An empty receiver pixel takes the pastee sample whatever
										// DoMax says, and is marked valid in the receiver mask.
										if (ReceiverPixelMasked)
											{
											ReceiverBuffer[DestinYIndex][DestinXIndex]=PasteeBuffer[SourceYIndex][SourceXIndex];
											ReceiverMask[DestinYIndex][DestinLeft+x]=(byte)255;
											}
										else if (DoMax)
											{
											// Masking with 0xff reads the signed Java bytes as 0
											// to 255, so 200 beats 100 instead of reading as -56.
											int Source=PasteeBuffer[SourceYIndex][SourceXIndex]&0xff;
											int Destin=ReceiverBuffer[DestinYIndex][DestinXIndex]&0xff;
											if (Destin<Source) ReceiverBuffer[DestinYIndex][DestinXIndex]=(byte)Source;
											}
										else
											{
											ReceiverBuffer[DestinYIndex][DestinXIndex]=PasteeBuffer[SourceYIndex][SourceXIndex];
											}
										}
									DestinXIndex++;
									SourceXIndex++;
									}
								}
							}
						catch (Exception E)
							{
							i=12;
							}
						}
					}
				else
					{
					// Blend weights: with PercentOpaque 60, Source 200 and Destin 100 give
					// round(120 + 40) = 160. With PercentOpaque in 0..100 the result lies between
					// the two inputs, so the byte cast cannot wrap.
					double Factor1=PercentOpaque/100.0;
					double Factor2=1-Factor1;
					TheInputBuffer=ThPasteeConverted.GetMatrixOfBytes();
					// ThePasteeBuffer here holds the receiver's samples, the destination of the
					// blend; TheInputBuffer holds the pastee's.
					ThePasteeBuffer=TheReceiver.GetMatrixOfBytes();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							for (i=0;i<NumSamples;i++)
								{
								int Source=TheInputBuffer[SourceYIndex][SourceXIndex]&0xff;
								int Destin=ThePasteeBuffer[DestinYIndex][DestinXIndex]&0xff;
								int Sample=(int)Math.round(Source*Factor1+Destin*Factor2);
								ThePasteeBuffer[DestinYIndex][DestinXIndex]=(byte)Sample;
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				break;
			case UINT16:
				// Deliberate fall-through into the INT16 case; Mask16 is the only difference
				// between the two.
				Mask16=0xffff;
			case INT16:
				if (PercentOpaque==100 || TheReceiver.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
					{
					TheInputBufferShorts=ThPasteeConverted.GetMatrixOfShorts();
					ThePasteeBufferShorts=TheReceiver.GetMatrixOfShorts();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							ReceiverPixelMasked=false;
							if (ReceiverMask!=null)
								{
								if (ReceiverMask[DestinYIndex][DestinLeft+x]==0) ReceiverPixelMasked=true;
								}
							for (i=0;i<NumSamples;i++)
								{
								if (PasteeMask==null || PasteeMask[y][x]!=0)
									{
									if (ReceiverPixelMasked)
										{
										ThePasteeBufferShorts[DestinYIndex][DestinXIndex]=TheInputBufferShorts[SourceYIndex][SourceXIndex];
										ReceiverMask[DestinYIndex][DestinLeft+x]=(byte)255;
										}
									else if (DoMax)
										{
										// With Mask16 0xffff a sample with bits 0x8000 compares as
										// 32768; with -1 the same bits compare as -32768.
										if ((ThePasteeBufferShorts[DestinYIndex][DestinXIndex]&Mask16)<(TheInputBufferShorts[SourceYIndex][SourceXIndex]&Mask16))
											{
											ThePasteeBufferShorts[DestinYIndex][DestinXIndex]=TheInputBufferShorts[SourceYIndex][SourceXIndex];
											}
										}
									else ThePasteeBufferShorts[DestinYIndex][DestinXIndex]=TheInputBufferShorts[SourceYIndex][SourceXIndex];
									}
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				else
					{
					double Factor1=PercentOpaque/100.0;
					double Factor2=1-Factor1;
					TheInputBufferShorts=ThPasteeConverted.GetMatrixOfShorts();
					ThePasteeBufferShorts=TheReceiver.GetMatrixOfShorts();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							for (i=0;i<NumSamples;i++)
								{
								// Blending works in int after masking, so for UINT16 a mix of
								// 60000 and 0 at 50 percent gives 30000, which the short cast
								// stores back as the same bit pattern.
								int Source=TheInputBufferShorts[SourceYIndex][SourceXIndex]&Mask16;
								int Destin=ThePasteeBufferShorts[DestinYIndex][DestinXIndex]&Mask16;
								int Sample=(int)Math.round(Source*Factor1+Destin*Factor2);
								ThePasteeBufferShorts[DestinYIndex][DestinXIndex]=(short)Sample;
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				break;
			case INT32:
				if (PercentOpaque==100 || TheReceiver.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
					{
					TheInputBufferInts=ThPasteeConverted.GetMatrixOfInts();
					ThePasteeBufferInts=TheReceiver.GetMatrixOfInts();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							ReceiverPixelMasked=false;
							if (ReceiverMask!=null)
								{
								if (ReceiverMask[DestinYIndex][DestinLeft+x]==0) ReceiverPixelMasked=true;
								}
							for (i=0;i<NumSamples;i++)
								{
								if (PasteeMask==null || PasteeMask[y][x]!=0)
									{
									if (ReceiverPixelMasked)
										{
										ThePasteeBufferInts[DestinYIndex][DestinXIndex]=TheInputBufferInts[SourceYIndex][SourceXIndex];
										ReceiverMask[DestinYIndex][DestinLeft+x]=(byte)255;
										}
									else if (DoMax)
										{
										if (ThePasteeBufferInts[DestinYIndex][DestinXIndex]<TheInputBufferInts[SourceYIndex][SourceXIndex])
											{
											ThePasteeBufferInts[DestinYIndex][DestinXIndex]=TheInputBufferInts[SourceYIndex][SourceXIndex];
											}
										}
									else ThePasteeBufferInts[DestinYIndex][DestinXIndex]=TheInputBufferInts[SourceYIndex][SourceXIndex];
									}
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				else
					{
					double Factor1=PercentOpaque/100.0;
					double Factor2=1-Factor1;
					TheInputBufferInts=ThPasteeConverted.GetMatrixOfInts();
					ThePasteeBufferInts=TheReceiver.GetMatrixOfInts();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							for (i=0;i<NumSamples;i++)
								{
								int Source=TheInputBufferInts[SourceYIndex][SourceXIndex];
								int Destin=ThePasteeBufferInts[DestinYIndex][DestinXIndex];
								// Products are computed in double and rounded back to int.
								int Sample=(int)Math.round(Source*Factor1+Destin*Factor2);
								ThePasteeBufferInts[DestinYIndex][DestinXIndex]=Sample;
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				break;
			case FLOAT32:
				if (PercentOpaque==100 || TheReceiver.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
					{
					TheInputBufferFloats=ThPasteeConverted.GetMatrixOfFloats();
					ThePasteeBufferFloats=TheReceiver.GetMatrixOfFloats();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							ReceiverPixelMasked=false;
							if (ReceiverMask!=null)
								{
								if (ReceiverMask[DestinYIndex][DestinLeft+x]==0) ReceiverPixelMasked=true;
								}
							for (i=0;i<NumSamples;i++)
								{
								if (PasteeMask==null || PasteeMask[y][x]!=0)
									{
									if (ReceiverPixelMasked)
										{
										ThePasteeBufferFloats[DestinYIndex][DestinXIndex]=TheInputBufferFloats[SourceYIndex][SourceXIndex];
										ReceiverMask[DestinYIndex][DestinLeft+x]=(byte)255;
										}
									else if (DoMax)
										{
										if (ThePasteeBufferFloats[DestinYIndex][DestinXIndex]<TheInputBufferFloats[SourceYIndex][SourceXIndex])
											{
											ThePasteeBufferFloats[DestinYIndex][DestinXIndex]=TheInputBufferFloats[SourceYIndex][SourceXIndex];
											}
										}
									else ThePasteeBufferFloats[DestinYIndex][DestinXIndex]=TheInputBufferFloats[SourceYIndex][SourceXIndex];
									}
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				else
					{
					double Factor1=PercentOpaque/100.0;
					double Factor2=1-Factor1;
					TheInputBufferFloats=ThPasteeConverted.GetMatrixOfFloats();
					ThePasteeBufferFloats=TheReceiver.GetMatrixOfFloats();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							for (i=0;i<NumSamples;i++)
								{
								float Source=TheInputBufferFloats[SourceYIndex][SourceXIndex];
								float Destin=ThePasteeBufferFloats[DestinYIndex][DestinXIndex];
								// Float blending is not rounded, only narrowed from double back to
								// float.
								float Sample=(float)(Source*Factor1+Destin*Factor2);
								ThePasteeBufferFloats[DestinYIndex][DestinXIndex]=Sample;
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				break;
			case FLOAT64:
				if (PercentOpaque==100 || TheReceiver.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
					{
					TheInputBufferDoubles=ThPasteeConverted.GetMatrixOfDoubles();
					ThePasteeBufferDoubles=TheReceiver.GetMatrixOfDoubles();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							ReceiverPixelMasked=false;
							if (ReceiverMask!=null)
								{
								if (ReceiverMask[DestinYIndex][DestinLeft+x]==0) ReceiverPixelMasked=true;
								}
							for (i=0;i<NumSamples;i++)
								{
								if (PasteeMask==null || PasteeMask[y][x]!=0)
									{
									if (ReceiverPixelMasked)
										{
										ThePasteeBufferDoubles[DestinYIndex][DestinXIndex]=TheInputBufferDoubles[SourceYIndex][SourceXIndex];
										ReceiverMask[DestinYIndex][DestinLeft+x]=(byte)255;
										}
									else if (DoMax)
										{
										if (ThePasteeBufferDoubles[DestinYIndex][DestinXIndex]<TheInputBufferDoubles[SourceYIndex][SourceXIndex])
											{
											ThePasteeBufferDoubles[DestinYIndex][DestinXIndex]=TheInputBufferDoubles[SourceYIndex][SourceXIndex];
											}
										}
									else
										{
										ThePasteeBufferDoubles[DestinYIndex][DestinXIndex]=TheInputBufferDoubles[SourceYIndex][SourceXIndex];
										}
									}
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				else
					{
					double Factor1=PercentOpaque/100.0;
					double Factor2=1-Factor1;
					TheInputBufferDoubles=ThPasteeConverted.GetMatrixOfDoubles();
					ThePasteeBufferDoubles=TheReceiver.GetMatrixOfDoubles();
					for (y=StartY;y<EndY;y++)
						{
						SourceXIndex=StartX*NumSamples;
						SourceYIndex=y;
						DestinXIndex=(DestinLeft+StartX)*NumSamples;
						DestinYIndex=DestinTop+y;
						for (x=StartX;x<EndX;x++)
							{
							for (i=0;i<NumSamples;i++)
								{
								double Source=TheInputBufferDoubles[SourceYIndex][SourceXIndex];
								double Destin=ThePasteeBufferDoubles[DestinYIndex][DestinXIndex];
								// Doubles are blended without rounding or narrowing.
								double Sample=Source*Factor1+Destin*Factor2;
								ThePasteeBufferDoubles[DestinYIndex][DestinXIndex]=Sample;
								SourceXIndex++;
								DestinXIndex++;
								}
							}
						}
					}
				break;
			// Data types other than the six cases above are rejected.
			default:
				throw new Exception("Unsupported data type for paste");
			}
		return TheReceiver;
		}
	}
