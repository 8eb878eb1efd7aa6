/*
 * Turns two rasters of per-pixel X and Y deltas into one raster holding either an angle in radians
 * or a magnitude for each pixel. The settings panel binds input 0 to the X deltas and input 1 to
 * the Y deltas and stores the chosen RESULT. Process reads both raster layers, sends them to the
 * direction or the velocity conversion and puts the new raster on the output layer. Each
 * conversion builds its output from the X raster's properties, data type and mask. It handles only
 * FLOAT32 and FLOAT64 data and throws for anything else.
 */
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

public class STDirections extends STTransformRaster
{
/**
 * Selects which conversion Process runs; the default is the angle.
 */
private enum RESULT {DIRECTION,VELOCITY};
private RESULT Result=RESULT.DIRECTION;

/**
 * The order of the controls matters: Process reads input 0 as the X deltas and input 1 as the Y
 * deltas.
 */
private class MySettingsPanel extends STControlPanel
{
private STComboBoxControl ResultComboBox=null;
private STInputControl XDeltaComboBox=null;
private STInputControl YDeltaComboBox=null;
private STOutputControl TheOutputBox=null;

@Override
public void SetSettingsToUI() throws Exception
{
XDeltaComboBox=AddInputControl("X Deltas:",0);
YDeltaComboBox=AddInputControl("Y Deltas:",1);
ResultComboBox=AddComboBoxControl("Result:",RESULT.values(),Result);
TheOutputBox=AddOutputControl("Output:",0);

UpdateBounds();
}//end SetSettingsToUI()

@Override
public void GetSettingsFromUI() throws Exception
{
SetInput(0,XDeltaComboBox);
SetInput(1,YDeltaComboBox);
Result=(RESULT)ResultComboBox.GetSelectedItem();
SetOutput(0,TheOutputBox);
}//end GetSettingsFromUI()
}//end class

/**
 * Computes atan(X/Y) for each pixel and adds pi where Y is negative, so angles run from just above
 * -pi/2 up to just below 3pi/2. When Y is 0, a positive X gives pi/2, a negative X gives -pi/2,
 * and X equal to 0 gives NaN.
 */
private STRaster Process_ConvertDeltasToDirection(STRaster TheXDeltas,STRaster TheYDeltas) throws Exception
{
//output properties
int WidthInPixels=TheXDeltas.GetWidthInPixels();
// Width comes from the X raster and height from the Y raster. Both matrices are indexed [y][x]
// over these bounds, so both rasters must be at least this large.
int HeightInPixels=TheYDeltas.GetHeightInPixels();

STRaster TheOutput=new STRaster();
TheOutput.CopyPropertiesButNotData(TheXDeltas);
// The data type is set before Allocate so that the allocated storage matches the matrix getter
// used in the switch below.
TheOutput.SetDataType(TheXDeltas.GetDataType());
TheOutput.Allocate();

// The switch follows only the X raster's type. The Y raster is read with the same getter, so it
// must have the same type.
switch(TheXDeltas.GetDataType())
	{
	case FLOAT32:
		{
		float[][] XData=TheXDeltas.GetMatrixOfFloats();
		float[][] YData=TheYDeltas.GetMatrixOfFloats();
		float[][] DirectionData=TheOutput.GetMatrixOfFloats();
		
		for(int y=0;y<HeightInPixels;y++)
			{
			int Index=y*WidthInPixels;
			for(int x=0;x<WidthInPixels;x++)
				{
				float XDelta=XData[y][x];
				float YDelta=YData[y][x];
				
				//convert to radians
				float Direction=(float)Math.atan(XDelta/YDelta);
				
				//shift by half a turn for negative Y deltas
				if (YDelta<0)Direction=(float)(Direction+Math.PI);
				
				// Worked cases: X=1 and Y=1 give atan(1)=0.785; X=1 and Y=-1 give
				// atan(-1)+pi=2.356; X=-1 and Y=-1 give atan(1)+pi=3.927.
				DirectionData[y][x]=Direction;
				
				Index++;
				}//end for x
			}//end for y
		}//end case FLOAT32
	break;
	case FLOAT64:
		{
		double[][] XData=TheXDeltas.GetMatrixOfDoubles();
		double[][] YData=TheYDeltas.GetMatrixOfDoubles();
		double[][] DirectoinData=TheOutput.GetMatrixOfDoubles();
		
		for(int y=0;y<HeightInPixels;y++)
			{
			int Index=y*WidthInPixels;
			for(int x=0;x<WidthInPixels;x++)
				{
				double XDelta=XData[y][x];
				double YDelta=YData[y][x];
				
				//convert to radians
				double Direction=Math.atan(XDelta/YDelta);
				
				//shift by half a turn for negative Y deltas
				if (YDelta<0)Direction=Direction+Math.PI;
				
				DirectoinData[y][x]=Direction;
				
				Index++;
				}//end for x
			}//end for y
		}//end case FLOAT64
	break;
	
	// Any data type other than FLOAT32 or FLOAT64 ends the conversion with this exception.
	default: throw new Exception("Sorry, only doubles are supported for direction");
	}//end switch
	
//make sure output mask is cloned map
byte[][] TheMask=TheXDeltas.GetMaskMatrix();
// Only the X raster's mask is carried over, and the output gets its own copy through
// STArrayUtil.Clone. A mask on the Y raster is ignored.
if (TheMask!=null)
	{
	TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
	}

return TheOutput;
}//end ConvertDeltasToDirection()

/**
 * Computes the length of the (X, Y) vector for each pixel. For example, X=3 and Y=-4 give
 * sqrt(9+16)=5. The result is never negative, and it has the same size, type and mask rules as the
 * direction conversion.
 */
private STRaster Process_ConvertDeltasToVelocity(STRaster TheXDeltas,STRaster TheYDeltas) throws Exception
{
//output properties
int WidthInPixels=TheXDeltas.GetWidthInPixels();
int HeightInPixels=TheYDeltas.GetHeightInPixels();

STRaster TheOutput=new STRaster();
TheOutput.CopyPropertiesButNotData(TheXDeltas);
TheOutput.SetDataType(TheXDeltas.GetDataType());
TheOutput.Allocate();

switch(TheXDeltas.GetDataType())
	{
	case FLOAT32:
		{
		float[][] XData=TheXDeltas.GetMatrixOfFloats();
		float[][] YData=TheYDeltas.GetMatrixOfFloats();
		float[][] VelocityData=TheOutput.GetMatrixOfFloats();
		
		for(int y=0;y<HeightInPixels;y++)
			{
			for(int x=0;x<WidthInPixels;x++)
				{
				float XDelta=XData[y][x];
				float YDelta=YData[y][x];
				
				//convert to parallelogram diagonal
				float Velocity=(float)Math.sqrt(XDelta*XDelta+YDelta*YDelta);
				
				VelocityData[y][x]=Velocity;
				}//end for x
			}//end for y
		}//end case FLOAT32
	break;
	case FLOAT64:
		{
		double[][] XData=TheXDeltas.GetMatrixOfDoubles();
		double[][] YData=TheYDeltas.GetMatrixOfDoubles();
		double[][] VelocityData=TheOutput.GetMatrixOfDoubles();
		
		for(int y=0;y<HeightInPixels;y++)
			{
			for(int x=0;x<WidthInPixels;x++)
				{
				double XDelta=XData[y][x];
				double YDelta=YData[y][x];
				
				//convert to parallelogram diagonal
				double Velocity=Math.sqrt(XDelta*XDelta+YDelta*YDelta);
				
				VelocityData[y][x]=Velocity;
				}//end for x
			}//end for y
		}//end case FLOAT64
	break;
	
	default: throw new Exception("Sorry, only doubles are supported for direction");
	}//end switch
	
//make sure output mask is cloned map
byte[][] TheMask=TheXDeltas.GetMaskMatrix();
if (TheMask!=null)
	{
	TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
	}

return TheOutput;
}//end ConvertDeltasToVelocity()

@Override
public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
super.AddSettingsPanels(TheDialog);

TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
}

@Override
public String GetMenuItemText() {return "Find Direction from X Y Vectors...";}

@Override
public int GetNumInputs() {return 2;}

@Override
public int GetNumOutputs() {return 1;}

@Override
public String GetDefaultOutputName(int Index) throws Exception {return "Directions";}

@Override
public void Process() throws Exception
{
STLayerRaster TheInputLayerX=(STLayerRaster)GetInput(0);
STLayerRaster TheInputLayerY=(STLayerRaster)GetInput(1);
STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);

STRaster XDeltas=TheInputLayerX.GetRaster();
STRaster YDeltas=TheInputLayerY.GetRaster();

STRaster TheOutput=null;

StartProgress("Computing Directions","");

try
{
// If Result matched neither case, TheOutput would stay null; both enum values are covered here.
switch(Result)
	{
	case DIRECTION:TheOutput=Process_ConvertDeltasToDirection(XDeltas,YDeltas);break;
	case VELOCITY:TheOutput=Process_ConvertDeltasToVelocity(XDeltas,YDeltas);break;
	}//end switch

TheOutputLayer.SetRaster(TheOutput);
}//end try
catch(Exception e) {throw e;}
finally {EndProgress();}
}//end Process()

@Override
public STTransform.TYPE GetTransformType() {return STTransform.TYPE.OTHER;}

public STDirections() throws Exception {SetName("Directions");}

}//end class
