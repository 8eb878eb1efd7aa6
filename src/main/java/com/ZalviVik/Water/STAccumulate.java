package com.ZalviVik.Water;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Flow accumulation: each pixel ends up with the number of upstream pixels that drain into it. It
 * is found by working outward from pixels that receive no inflow, so every pixel is passed on
 * downstream only after all of its inflows are complete.
 */
@STScriptingClass

public class STAccumulate extends STTransformRaster
{
// Constants
private static final STRaster.DATA_TYPE[] Direction_DataTypes={STRaster.DATA_TYPE.UINT8};
private final String ColorRampFileName="BlackToMostlyWhite.js";
// Data members
private byte[][] TheMask=null;
private byte[][] DirectionData=null;
/**
 * Per-pixel state: 0 not yet seen, -1 waiting in an active list, 1 already passed on downstream.
 * AccumulatePixel only queues a neighbour that is still 0, so the same pixel is never queued
 * twice.
 */
private byte[][] PixelStatus=null;
private int WidthPixels,HeightPixels;
private int[][] AccumulationData;
private int NumAccumulated=0;
private STActivePixels ActivePixels,NewActivePixels;

// Settings panels
private class MySettingsPanel extends STControlPanel
	{
	private STInputControl DirectionsControl=null;
	private STOutputControl AccumulationControl=null;

	@Override public void SetSettingsToUI() throws Exception
		{
		DirectionsControl=AddInputControl("Directions:",0);
		AccumulationControl=AddOutputControl("Output:",0);
		// Update
		UpdateBounds();
		}

	@Override public void GetSettingsFromUI() throws Exception
		{
		SetInput(0,DirectionsControl);
		SetOutput(0,AccumulationControl);
		}
	}

/**
 * Growable list of pixels waiting to be passed on; adding a pixel also marks it -1 in PixelStatus.
 */
private class STActivePixels
	{
	int[] Xs=null, Ys=null;
	int NumPixels=0;

	int AddPixel(int x, int y)
		{
		// Initialize?
		if(Xs==null)
			{
			Xs=new int[100];
			Ys=new int[100];
			NumPixels=0;
			}
		// Make space for it?
		if(NumPixels==Xs.length)
			{
			// Doubling keeps the cost of adding pixels amortised constant; the X and Y arrays
			// always grow together so they stay the same length.
			Xs=STArrayUtil.ResizeArray(Xs, Xs.length*2);
			Ys=STArrayUtil.ResizeArray(Ys, Ys.length*2);
			}
		// Add it
		Xs[NumPixels]=x;
		Ys[NumPixels]=y;
		NumPixels++;
		// Mark as active
		PixelStatus[y][x]=-1;
		// Return the index it was added at
		return(NumPixels-1);
		}

	int GetX(int Index)
		{
		return(Xs[Index]);
		}

	int GetY(int Index)
		{
		return(Ys[Index]);
		}
	}

/**
 * Direction codes run clockwise from up-right, meaning the pixel flows to that side: 1 up-right, 2
 * right, 3 down-right, 4 down, 5 down-left, 6 left, 7 up-left, 8 up. A neighbour flows into (x,y)
 * when its code points back, for example the up-left neighbour with code 3. Masked neighbours are
 * ignored.
 */
private boolean NoneFlowingIn(int x, int y)
	{
	boolean NoneFlowingIn=true;
	// Make sure we're not masked out
	if(TheMask!=null && TheMask[y][x]==0) return(false);
	// Loop through each neighbor to see if it's flowing in
	if(y>0)
		{
		if(x>0 && (TheMask==null || TheMask[y-1][x-1]!=0) && DirectionData[y-1][x-1]==STFlowDirection.DIRECTION_DOWN_RIGHT) NoneFlowingIn=false;
		if((TheMask==null || TheMask[y-1][x]!=0) && DirectionData[y-1][x]==STFlowDirection.DIRECTION_DOWN) NoneFlowingIn=false;
		if(x+1<WidthPixels && (TheMask==null || TheMask[y-1][x+1]!=0) && DirectionData[y-1][x+1]==STFlowDirection.DIRECTION_DOWN_LEFT) NoneFlowingIn=false;
		}
	if(x>0 && (TheMask==null || TheMask[y][x-1]!=0) && DirectionData[y][x-1]==STFlowDirection.DIRECTION_RIGHT) NoneFlowingIn=false;
	if(x+1<WidthPixels && (TheMask==null || TheMask[y][x+1]!=0) && DirectionData[y][x+1]==STFlowDirection.DIRECTION_LEFT) NoneFlowingIn=false;
	if(y+1<HeightPixels)
		{
		if(x>0 && (TheMask==null || TheMask[y+1][x-1]!=0) && DirectionData[y+1][x-1]==STFlowDirection.DIRECTION_UP_RIGHT) NoneFlowingIn=false;
		if((TheMask==null || TheMask[y+1][x]!=0) && DirectionData[y+1][x]==STFlowDirection.DIRECTION_UP) NoneFlowingIn=false;
		if(x+1<WidthPixels && (TheMask==null || TheMask[y+1][x+1]!=0) && DirectionData[y+1][x+1]==STFlowDirection.DIRECTION_UP_LEFT) NoneFlowingIn=false;
		}
	// Return the result
	return(NoneFlowingIn);
	}

/**
 * Same neighbour test as NoneFlowingIn, but an inflowing neighbour stops accumulation only while
 * it has not yet been passed on (status not 1).
 */
private boolean FindAccumulatePixel(int x, int y)
	{
	boolean AccumulatePixel=false;
	// Make sure we're not masked out
	if(TheMask!=null && TheMask[y][x]==0) return(AccumulatePixel);
	// Make sure not accumulated already
	if(PixelStatus[y][x]==1) return(AccumulatePixel);
	// Loop through each neighbor to see if it's flowing in, and not already accumulated
	boolean FlowInNotAccumulated=false;
	if(y>0)
		{
		if(x>0 && (TheMask==null || TheMask[y-1][x-1]!=0) && DirectionData[y-1][x-1]==STFlowDirection.DIRECTION_DOWN_RIGHT && PixelStatus[y-1][x-1]!=1) FlowInNotAccumulated=true;
		if((TheMask==null || TheMask[y-1][x]!=0) && DirectionData[y-1][x]==STFlowDirection.DIRECTION_DOWN && PixelStatus[y-1][x]!=1) FlowInNotAccumulated=true;
		if(x+1<WidthPixels && (TheMask==null || TheMask[y-1][x+1]!=0) && DirectionData[y-1][x+1]==STFlowDirection.DIRECTION_DOWN_LEFT && PixelStatus[y-1][x+1]!=1) FlowInNotAccumulated=true;
		}
	if(x>0 && (TheMask==null || TheMask[y][x-1]!=0) && DirectionData[y][x-1]==STFlowDirection.DIRECTION_RIGHT && PixelStatus[y][x-1]!=1) FlowInNotAccumulated=true;
	if(x+1<WidthPixels && (TheMask==null || TheMask[y][x+1]!=0) && DirectionData[y][x+1]==STFlowDirection.DIRECTION_LEFT && PixelStatus[y][x+1]!=1) FlowInNotAccumulated=true;
	if(y+1<HeightPixels)
		{
		if(x>0 && (TheMask==null || TheMask[y+1][x-1]!=0) && DirectionData[y+1][x-1]==STFlowDirection.DIRECTION_UP_RIGHT && PixelStatus[y+1][x-1]!=1) FlowInNotAccumulated=true;
		if((TheMask==null || TheMask[y+1][x]!=0) && DirectionData[y+1][x]==STFlowDirection.DIRECTION_UP && PixelStatus[y+1][x]!=1) FlowInNotAccumulated=true;
		if(x+1<WidthPixels && (TheMask==null || TheMask[y+1][x+1]!=0) && DirectionData[y+1][x+1]==STFlowDirection.DIRECTION_UP_LEFT && PixelStatus[y+1][x+1]!=1) FlowInNotAccumulated=true;
		}
	// Now, finally, determine whether to accumulate?
	if(!FlowInNotAccumulated) AccumulatePixel=true;
	// Return the result
	return(AccumulatePixel);
	}

/**
 * Adds this pixel's count plus one (for the pixel itself) to the pixel it flows to. For example, a
 * pixel holding 2 adds 3 downstream. Edge pixels whose code points off the raster send nothing
 * downstream. Any code outside 1 to 8 sends nothing downstream but the pixel is still
 * marked done.
 */
private void AccumulatePixel(int x, int y)
	{
	// Get the value
	int Value=AccumulationData[y][x];
	// Determine direction
	int Direction=DirectionData[y][x];
	// Act depending on direction
	switch(Direction)
		{
		case STFlowDirection.DIRECTION_UP_RIGHT:
			if(y==0 || x+1>=WidthPixels) break;
			AccumulationData[y-1][x+1]+=Value+1;
			// Only a pixel still at status 0 is queued; one already waiting (-1) or finished (1)
			// keeps its place or is left alone, and only its total grows.
			if(PixelStatus[y-1][x+1]==0) NewActivePixels.AddPixel(x+1,y-1);
			break;
		case STFlowDirection.DIRECTION_RIGHT:
			if(x+1>=WidthPixels) break;
			AccumulationData[y][x+1]+=Value+1;
			if(PixelStatus[y][x+1]==0) NewActivePixels.AddPixel(x+1,y);
			break;
		case STFlowDirection.DIRECTION_DOWN_RIGHT:
			if(y+1>=HeightPixels || x+1>=WidthPixels) break;
			AccumulationData[y+1][x+1]+=Value+1;
			if(PixelStatus[y+1][x+1]==0) NewActivePixels.AddPixel(x+1,y+1);
			break;
		case STFlowDirection.DIRECTION_DOWN:
			if(y+1>=HeightPixels) break;
			AccumulationData[y+1][x]+=Value+1;
			if(PixelStatus[y+1][x]==0) NewActivePixels.AddPixel(x,y+1);
			break;
		case STFlowDirection.DIRECTION_DOWN_LEFT:
			if(y+1>=HeightPixels || x==0) break;
			AccumulationData[y+1][x-1]+=Value+1;
			if(PixelStatus[y+1][x-1]==0) NewActivePixels.AddPixel(x-1,y+1);
			break;
		case STFlowDirection.DIRECTION_LEFT:
			if(x==0) break;
			AccumulationData[y][x-1]+=Value+1;
			if(PixelStatus[y][x-1]==0) NewActivePixels.AddPixel(x-1,y);
			break;
		case STFlowDirection.DIRECTION_UP_LEFT:
			if(y==0 || x==0) break;
			AccumulationData[y-1][x-1]+=Value+1;
			if(PixelStatus[y-1][x-1]==0) NewActivePixels.AddPixel(x-1,y-1);
			break;
		case STFlowDirection.DIRECTION_UP:
			if(y==0) break;
			AccumulationData[y-1][x]+=Value+1;
			if(PixelStatus[y-1][x]==0) NewActivePixels.AddPixel(x,y-1);
			break;
		}
	// Mark it as done
	PixelStatus[y][x]=1;
	NumAccumulated++;
	}

private STRaster FindAccumulation(STRaster TheDirectionRaster) throws Exception
	{
	// Initialize
	STRaster AccumulationRaster=null;
	// Get the directions as a matching type
	TheDirectionRaster=GetMatchingInputRaster(TheDirectionRaster,Direction_DataTypes,true);
	// Start it
	StartProgress("Creating the new accumulation raster","");
	try
		{
		// Determine some properties
		WidthPixels=TheDirectionRaster.GetWidthInPixels();
		HeightPixels=TheDirectionRaster.GetHeightInPixels();
		// Used only as the progress total, compared against NumAccumulated.
		int Length=WidthPixels*HeightPixels;
		// Get the mask
		TheMask=TheDirectionRaster.GetMaskMatrix();
		NumAccumulated=0;
		// Depending on data type
		switch(TheDirectionRaster.GetDataType())
			{
			case UINT8:
				// Get the data as bytes
				DirectionData=TheDirectionRaster.GetMatrixOfBytes();
				// Create the new raster
				AccumulationRaster=new STRaster();
				AccumulationRaster.CopyPropertiesButNotData(TheDirectionRaster);
				AccumulationRaster.SetDataType(STRaster.DATA_TYPE.INT32);
				AccumulationRaster.Allocate();
				// Get the data as ints
				AccumulationData=AccumulationRaster.GetMatrixOfInts();
				// Create status matrix
				PixelStatus=new byte[HeightPixels][];
				for(int y=0;y<HeightPixels;y++)
					{
					PixelStatus[y]=new byte[WidthPixels];
					// This replaces the rows that Allocate created with new zero-filled ones, so
					// AccumulationData no longer shares storage with AccumulationRaster unless
					// GetMatrixOfInts hands back that same array of rows.
					AccumulationData[y]=new int[WidthPixels];
					for(int x=0;x<WidthPixels;x++)
						{
						PixelStatus[y][x]=0;
						AccumulationData[y][x]=0;
						}
					}
				// Directly accumulate all the pixels we can
				NewActivePixels=new STActivePixels();
				// Seed pass: sources with no inflow are passed on at once, and that queues their
				// downstream pixels into NewActivePixels.
				for(int y=0;y<HeightPixels;y++)
					for(int x=0;x<WidthPixels;x++)
						{
						boolean AccumulatePixel=NoneFlowingIn(x,y);
						if(AccumulatePixel) AccumulatePixel(x,y);
						}
				// Initialize loop variables
				boolean Changed=true;
				// The loop stops when a whole round passes nothing on, as happens when pixels left
				// waiting have inflow that never completes, such as in a flow cycle. The count
				// limit is a backstop on top of that.
				for(int LoopCount=0;Changed && LoopCount<10000000;LoopCount++)
					{
					// Let the world know we're still alive
					UpdateProgress(null,0,Length,NumAccumulated);
					// Set flag
					Changed=false;
					// Set active pixels from the last go-around
					ActivePixels=NewActivePixels;
					NewActivePixels=new STActivePixels();
					// Loop through each active pixel
					int NumActivePixels=ActivePixels.NumPixels;
					for(int i=0;i<NumActivePixels;i++)
						{
						// Get the x and y
						int x=ActivePixels.GetX(i);
						int y=ActivePixels.GetY(i);
						// Determine whether or not to accumulate
						boolean AccumulatePixel=FindAccumulatePixel(x,y);
						if(AccumulatePixel)
							{
							AccumulatePixel(x,y);
							Changed=true;
							}
						else NewActivePixels.AddPixel(x,y);
						}
					}
				// Mask the accumulation, if necessary
				if(TheMask!=null) AccumulationRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
				break;
			default:
				throw new Exception("Sorry, unsupported data type");
			}
		}
	catch(Exception e)
		{
		AccumulationRaster=null;
		throw e;
		}
	finally
		{ // End the progress
		EndProgress();
		}
	// Return the accumulation raster
	return(AccumulationRaster);
	}

@Override public STBase.PHASE GetPhase()
	{
	return(STBase.PHASE.BETA);
	}

@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
	// Add the base
	super.AddSettingsPanels(TheDialog);
	// Add mine
	TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}

@Override public int GetNumInputs()
	{
	return(1);
	}

@Override public Class[] GetInputClasses(int Index) throws Exception
	{
	Class[] Result={STLayerRaster.class};
	return(Result);
	}

@Override public int GetNumOutputs()
	{
	return(1);
	}

@Override public Class[] GetOutputClasses(int Index) throws Exception
	{
	Class[] Result=null;
	Result=new Class[]{STLayerRaster.class};
	return(Result);
	}

@Override public String GetDefaultOutputName(int Index) throws Exception
	{
	return("Flow Accumulation");
	}

@Override public void ProcessStart()
	{
	}

@Override public void Process() throws Exception
	{
	// Get the input
	STLayerRaster TheSourceLayer=(STLayerRaster)GetInput(0);
	STRaster TheInput=TheSourceLayer.GetRaster();
	// Get the output layer
	STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);
	// Find the accumulation
	STRaster TheRaster=FindAccumulation(TheInput);
	if(TheRaster!=null)
		{ // Assign it to the output layer
		TheOutputLayer.SetRaster(TheRaster);
		// Remove all existing content
		TheOutputLayer.RemoveAllContent();
		// Add color ramp painter
		STPainterRaster ThePainter=new STPainterRaster();
		STColorRamp TheColorRamp=STColorRamp.GetStandardColorRamp(ColorRampFileName);
		ThePainter.SetColorRamp(TheColorRamp);
		TheOutputLayer.InsertContentAtStart(ThePainter,true);
		}
	}

@Override public void ProcessEnd() throws Exception
	{
	}

@Override public String GetMenuItemText()
	{
	return("6. Find Accumulation...");
	}

@Override public STTransform.TYPE GetTransformType()
    {
    return(STTransform.TYPE.WATER);
    }

public static STRaster FindAccumulationRaster(STRaster DirectionRater) throws Exception
	{
	STAccumulate TheAccumulateProcess=new STAccumulate();
	TheAccumulateProcess.SetProgressDialogEnabled(false); // If giving progress dialog then this can be omitted
	STRaster TheRaster=TheAccumulateProcess.FindAccumulation(DirectionRater);
	return(TheRaster);
	}

/**
 * Despite the parameter name, the raster passed here is treated as a direction raster, just as in
 * the overload above.
 */
public static STRaster FindAccumulationRaster(STRaster ElevationRaster, STProgressDialog TheProgressDialog) throws Exception
	{
	STAccumulate TheProcess=new STAccumulate();
	TheProcess.SetProgressDialog(TheProgressDialog);
	STRaster TheRaster=TheProcess.FindAccumulation(ElevationRaster);
	return(TheRaster);
	}
}
