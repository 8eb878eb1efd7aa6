/*
 * Computes a per-pixel minimum, maximum, mean or standard deviation across up to ten input
 * rasters. The inputs are first matched to FLOAT64, and empty slots are skipped. A first pass
 * folds the inputs together with STCalculator, and a second pass divides the sum for the mean or
 * builds the standard deviation from squared differences around the mean. The tiled path calls
 * GetOutputTileInfo and then ProcessTile, and the static scripting functions repeat that sequence
 * on a fresh instance with progress turned off.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

public class STPixelStats extends STTransformRaster
{
public enum TYPE
	{
	MIN("Minimum"),
	MAX("Maximum"),
	MEAN("Mean (Average)"),
	STDDEV("Standard Deviation");
	
	private String Name="";
	
	public String toString() {return(Name);}
	
	TYPE(String NewName) {Name=NewName;}
	}//end enum

/**
 * The statistic read by ProcessRasters; it is set by the panel, or directly by FindStat.
 */
private TYPE TheType=TYPE.MEAN;

private class MySettingsPanel extends STProcessPanel
{
private STInputListControl InputControl=null;
private STComboBoxControl TypeControl=null;
private STOutputControl OutputControl=null;

@Override
public void SetSettingsToUI() throws Exception
{
InputControl=AddInputListControl("Input:",0);
TypeControl=AddComboBoxControl("Type:",TYPE.values(),TheType);
OutputControl=AddOutputControl("Output:",0);

UpdateBounds();
}//end SetSettingsToUI()

@Override
public void GetSettingsFromUI() throws Exception
{
SetInput(0,InputControl);
TheType=(TYPE)TypeControl.GetSelectedItem();
SetOutput(0,OutputControl);
}//end GetSettingsFromUI()
}//end class

/**
 * Fills Output with the chosen statistic over the non-null entries of Inputs. NumInputs counts
 * those entries and is the divisor for the mean and the standard deviation.
 */
private void ProcessRasters(STRaster[] Inputs,STRaster Output) throws Exception
{
STRaster TheOutput=null;
int NumInputs=0;

//pre process
STRaster[] TheInputs=GetMatchingInputRasters(Inputs,new STRaster.DATA_TYPE[]{STRaster.DATA_TYPE.FLOAT64},true,true);

//do all but the divide
for(int i=0;i<Inputs.length;i++)
	{
	// The null test is on the original array, and the matched array at the same index supplies the
	// data, so slot positions must line up between the two.
	if (Inputs[i]!=null)
		{
		STRaster TheInput=TheInputs[i];
		
		// The first non-null input seeds the running result, and each later input folds into it.
		if (TheOutput==null)
			{
			TheOutput=TheInput;
			}
		
		else
			{
			switch(TheType)
				{
				case MIN:TheOutput=STCalculator.Min(TheOutput,TheInput);break;
				case MAX:TheOutput=STCalculator.Max(TheOutput,TheInput);break;
				case MEAN:TheOutput=STCalculator.Add(TheOutput, TheInput);break;
				// The standard deviation starts the same way as the mean, by summing all inputs,
				// because its second pass needs the mean.
				case STDDEV:
					{
					TheOutput=STCalculator.Add(TheOutput, TheInput);
					}
				break;
				}//end switch
			}//end else
		
		NumInputs++;
		}//end if
	}//end for
		
//do the second pass
if (TheOutput!=null)
	{
	// MIN and MAX are complete after the first pass, so only the mean and the standard deviation
	// reach these cases.
	switch(TheType)
		{
		// Example: pixel values 2, 4 and 9 sum to 15, and dividing by 3 gives a mean of 5.
		case MEAN:TheOutput=STCalculator.Divide(TheOutput, NumInputs);break;
		case STDDEV:
			{
			// Divides by the count, not by the count minus one. For 2, 4 and 9 with a mean of 5,
			// the squares are 9, 1 and 16, which sum to 26; dividing by 3 gives 8.667, and the
			// square root is about 2.944.
			STRaster MeanRaster=STCalculator.Divide(TheOutput, NumInputs);
			STRaster SumOfSquares=null;
			for(int i=0;i<Inputs.length;i++)
				if (Inputs[i]!=null)
					{
					STRaster TheInput=TheInputs[i];
					// Subtracting the input from the mean reverses the usual sign, but squaring on
					// the next line removes it.
					STRaster Temp=STCalculator.Subtract(MeanRaster, TheInput);
					Temp=STCalculator.Power(Temp, 2.0);
					SumOfSquares=(SumOfSquares==null) ? Temp : STCalculator.Add(SumOfSquares, Temp);
					}
			TheOutput=STCalculator.Divide(SumOfSquares, NumInputs);
			TheOutput=STCalculator.Power(TheOutput, 0.5);
			}
		break;
		}//end switch
	}//end if

//set it to the output
Output.CopyData(TheOutput);
}//end ProcessRasters()

@Override
public STBase.PHASE GetPhase() {return STBase.PHASE.BETA;}

@Override
public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
super.AddSettingsPanels(TheDialog);

// The animation settings tab is added before the statistic's own Settings tab.
AddAnimationSettings(TheDialog);
TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
}//end AddSettingsPanels()

@Override
public String GetMenuItemText() {return "Pixel Statistics...";}

/**
 * There are ten input slots, and any of them may be left empty.
 */
@Override
public int GetNumInputs() {return 10;}

@Override
public int GetNumOutputs() {return 1;}

@Override
public STRaster GetOutputTileInfo(int Column, int Row, STContent[] InputTiles,int Index) throws Exception
{
STRaster TheOutput=new STRaster();

STContent[] TheInputs=GetMatchingInputs(InputTiles,new STRaster.DATA_TYPE[]{STRaster.DATA_TYPE.FLOAT64},true,false);

// The output tile copies the size and georeferencing properties of element 0 of the matched
// inputs, without its data.
TheOutput.CopyPropertiesButNotData(((STRaster)TheInputs[0]));

return TheOutput;
}//end GetOutputTileInfo()

@Override
public STTransform.TYPE GetTransformType() {return STTransform.TYPE.STATISTICS;}
		
@Override
public void ProcessTile(int Cycle,STRaster[] Inputs, STRaster[] Outputs) throws Exception
{
ProcessRasters(Inputs,Outputs[0]);
}//end ProcessTile()

/**
 * Runs the statistic without a dialog: it sets the type directly, gets and allocates the output
 * description the same way the tiled path does, and then runs ProcessRasters.
 */
private static STRaster FindStat(STRaster[] TheInputs,TYPE TheType) throws Exception
{
STPixelStats TheProcess=new STPixelStats();

TheProcess.SetProgressDialogEnabled(false);
TheProcess.TheType=TheType;

// The result is described and allocated as the transform does for its output tile
STRaster Result=TheProcess.GetOutputTileInfo(0,0,TheInputs,0);
Result.Allocate();

TheProcess.ProcessRasters(TheInputs,Result);
return Result;
}//end FindStat()

/**
 * Min, Max, Mean and StdDev are exposed to scripting, and each calls FindStat with its own
 * statistic.
 */
@STScriptingFunction(ReturnName="",Parameters="TheInputs")
public static STRaster Min(STRaster[] TheInputs) throws Exception
{
return FindStat(TheInputs,TYPE.MIN);
}//end Min()

@STScriptingFunction(ReturnName="",Parameters="TheInputs")
public static STRaster Max(STRaster[] TheInputs) throws Exception
{
return FindStat(TheInputs,TYPE.MAX);
}//end Max()

@STScriptingFunction(ReturnName="",Parameters="TheInputs")
public static STRaster Mean(STRaster[] TheInputs) throws Exception
{
return FindStat(TheInputs,TYPE.MEAN);
}//end Mean()

@STScriptingFunction(ReturnName="",Parameters="TheInputs")
public static STRaster StdDev(STRaster[] TheInputs) throws Exception
{
return FindStat(TheInputs,TYPE.STDDEV);
}//end StdDev()
}//end class
