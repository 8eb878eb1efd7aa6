/*
 * Applies a chosen 2D transform (cosine, Hartley, sine or real Fourier) forward or backward to one
 * raster, using the JTransforms classes. The settings panel writes the chosen transform and
 * direction into the fields Which and TheType, and the private Process reads them. Rasters of type
 * FLOAT64 go through the double-precision classes. Every other type goes through the float
 * classes, and any type that is not FLOAT32 is converted to float first. The public Process moves
 * rasters between layers inside a progress bracket. The static DCT helper sets the fields on a
 * fresh instance and calls the private Process directly, with no layers and no progress display.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRemoveMask;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;

import org.jtransforms.dct.DoubleDCT_2D;
import org.jtransforms.dct.FloatDCT_2D;
import org.jtransforms.dht.DoubleDHT_2D;
import org.jtransforms.dht.FloatDHT_2D;
import org.jtransforms.dst.DoubleDST_2D;
import org.jtransforms.dst.FloatDST_2D;
import org.jtransforms.fft.DoubleFFT_2D;
import org.jtransforms.fft.FloatFFT_2D;

public class STDCT extends STTransformRaster
{
/**
 * The transform family to run; toString returns the long name, so that is what the combo box
 * shows.
 */
public enum WHICH
	{
	DCT("Discrete Cosine Transform (DCT)"),
	DHT("Discrete Hartley Transform (DHT)"),
	DST("Discrete Sine Transform (DST)"),
	FFT("Discrete Fourier Transform (FFT)");
	
	String Name="";
	
	WHICH(String NewName) {Name=NewName;}
	
	@Override
	public String toString() {return(Name);}
	}//end enum
/**
 * FORWARD maps to forward or realForward, and BACKWARD maps to inverse or realInverse.
 */
public enum DIRECTION {FORWARD,BACKWARD};


/**
 * The direction read by the private Process; it is set by the settings panel or by SetDirection.
 */
private DIRECTION TheType=DIRECTION.FORWARD;
/**
 * The transform family read by the private Process; it is set by the settings panel or by
 * SetWhich.
 */
private WHICH Which=WHICH.DCT;


private class MySettingsPanel extends STControlPanel
{
private STInputControl TheInputBox=null;
private STOutputControl TheOutputBox=null;
private STComboBoxControl TheTypeComboBox=null;
private STComboBoxControl WhichComboBox=null;

@Override
public void SetSettingsToUI() throws Exception
{
TheInputBox=AddInputControl("Input:",0);
WhichComboBox=AddComboBoxControl("Which:",WHICH.values(),Which);
TheTypeComboBox=AddComboBoxControl("Type:",DIRECTION.values(),TheType);
TheOutputBox=AddOutputControl("Output:",0);

UpdateBounds();
}//end SetSettingsToUI()

@Override
public void GetSettingsFromUI() throws Exception
{
SetInput(0,TheInputBox);
// The casts hold because the combo boxes were filled from WHICH.values() and DIRECTION.values().
Which=(STDCT.WHICH)WhichComboBox.GetSelectedItem();
TheType=(STDCT.DIRECTION)TheTypeComboBox.GetSelectedItem();
SetOutput(0,TheOutputBox);
}//end GetSettingsFromUI()
}//end class

@Override
public STBase.PHASE GetPhase() {return STBase.PHASE.INVESTIGATION;}

@Override
public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
super.AddSettingsPanels(TheDialog);

TheDialog.AddTabPanel("Settings",new STDCT.MySettingsPanel(),true);
}

@Override
public String GetMenuItemText() {return "DCT...";}

@Override
public int GetNumInputs() {return 1;}

@Override
public int GetNumOutputs() {return 1;}

@Override
public String GetDefaultOutputName(int Index) throws Exception {return "DCT";}

/**
 * Works on a clone of the input and removes its mask, with 0 as the second argument, before taking
 * the matrix. It then transforms that matrix in place and returns the clone.
 */
private STRaster Process(STRaster TheInput) throws Exception
{
STRaster TheOutput=null;

if (TheInput.GetDataType()==STRaster.DATA_TYPE.FLOAT64)
{
//make the DCT
TheOutput=(STRaster)TheInput.clone();
if (TheOutput.HasMask())
{
TheOutput=STRemoveMask.Remove(TheOutput,0);
}

// The transforms below write into this array in place, and nothing is copied back into TheOutput
// afterwards.
double[][] TheMatrix=TheOutput.GetMatrixOfDoubles();
int rows=TheMatrix.length;
// Reading row 0 requires at least one row; a matrix with zero rows throws an index exception here.
int columns=TheMatrix[0].length;

switch(Which)
	{
	case DCT:
		{
		// Passing true asks JTransforms to scale the result, so a forward pass followed by a
		// backward pass with the same family gives back the starting values.
		DoubleDCT_2D TheTransform=new DoubleDCT_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.forward(TheMatrix,true);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case DHT:
		{
		DoubleDHT_2D TheTransform=new DoubleDHT_2D(rows,columns);
		switch(TheType)
			{
			// The Hartley forward call in JTransforms takes no scaling flag; only its inverse
			// does.
			case FORWARD:TheTransform.forward(TheMatrix);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case DST:
		{
		DoubleDST_2D TheTransform=new DoubleDST_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.forward(TheMatrix,true);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case FFT:
		{
		DoubleFFT_2D TheTransform=new DoubleFFT_2D(rows,columns);
		switch(TheType)
			{
			// realForward packs the complex spectrum into the same real array, so the output
			// raster keeps the input's size rather than holding real and imaginary pairs.
			case FORWARD:TheTransform.realForward(TheMatrix);break;
			case BACKWARD:TheTransform.realInverse(TheMatrix,true);break;
			}
		}
	break;
	}//end switch
}//end if 64

else
{
// A FLOAT32 raster is used as it is, and any other non-double type becomes float before the
// transform.
if (TheInput.GetDataType()!=STRaster.DATA_TYPE.FLOAT32)
	{
	//all else turns to floats
	TheInput=STDataType.ConvertToFloat(TheInput);
	}

//make the transform
TheOutput=(STRaster)TheInput.clone();
if (TheOutput.HasMask())
{
TheOutput=STRemoveMask.Remove(TheOutput,0);
}
float[][] TheMatrix=TheOutput.GetMatrixOfFloats();
int rows=TheMatrix.length;
int columns=TheMatrix[0].length;

switch(Which)
	{
	case DCT:
		{
		FloatDCT_2D TheTransform=new FloatDCT_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.forward(TheMatrix,true);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case DHT:
		{
		FloatDHT_2D TheTransform=new FloatDHT_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.forward(TheMatrix);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case DST:
		{
		FloatDST_2D TheTransform=new FloatDST_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.forward(TheMatrix,true);break;
			case BACKWARD:TheTransform.inverse(TheMatrix,true);break;
			}
		}
	break;
	
	case FFT:
		{
		FloatFFT_2D TheTransform=new FloatFFT_2D(rows,columns);
		switch(TheType)
			{
			case FORWARD:TheTransform.realForward(TheMatrix);break;
			case BACKWARD:TheTransform.realInverse(TheMatrix,true);break;
			}
		}
	break;
	}//end switch
}//end else


return TheOutput;
}//end Process()

@Override
public void Process() throws Exception
{
// Both casts assume the chosen input and output are raster layers.
STLayerRaster TheInputLayer=(STLayerRaster)GetInput(0);
STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);
STRaster TheInput=TheInputLayer.GetRaster();

// Progress starts before the try, so the finally block ends it whether the transform succeeds or
// throws.
StartProgress("Executing the DCT","");

try
{
STRaster TheOutput=Process(TheInput);

//set the output
TheOutputLayer.SetRaster(TheOutput);
}//end try

catch(Exception e) {throw e;}
finally {EndProgress();}
}//end Process()

@Override
public STTransform.TYPE GetTransformType() {return STTransform.TYPE.CARTOGRAPHY;}

public STDCT() throws Exception {SetName("Discrete Cosine Transform");}

public final void SetDirection(DIRECTION New) {TheType=New;}
public final void SetWhich(STDCT.WHICH New) {Which=New;}

/**
 * Needs no layers or dialog. Each call builds its own instance, so settings are not shared between
 * calls.
 */
public static STRaster DCT(STRaster TheInput,DIRECTION TheType,WHICH Which) throws Exception
{
STDCT TheProcess=new STDCT();
TheProcess.SetDirection(TheType);
TheProcess.SetWhich(Which);

STRaster TheOutput=TheProcess.Process(TheInput);
return TheOutput;
}//end DCT()

}//end class
