/*
 * Spreads every interior value of a 32-bit float raster over its 3x3 neighbourhood by a tunable
 * diffusion proportion, adding the shares into an output raster. As a raster transform it has one
 * input and one output, and its settings are edited on a dialog tab. ProcessTile runs Flow once
 * per tile, and the static Flow builds a fresh output and runs a default instance on it.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STFlow extends STTransformRaster {
	/**
	 * Settings tab: SetSettingsToUI builds the input, diffusion text field and output controls
	 * from the current values, and GetSettingsFromUI copies them back, parsing the diffusion as a
	 * double.
	 */
	@SuppressWarnings("serial")
	private class MySettingsPanel extends STControlPanel {
		
		private STTextFieldControl TheDiffusionComboBox = null;
		private STInputControl TheInputBox = null;
		private STOutputControl TheOutputBox = null;

		public void SetSettingsToUI()  throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			TheDiffusionComboBox = AddTextFieldControl("Diffusion:", Diffusion, "Proportion flowing to each adjacent pixel");
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			Diffusion = TheDiffusionComboBox.GetDouble();
			SetOutput(0, TheOutputBox);
		}
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.DEVELOPMENT;	
	}
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		AddAnimationSettings(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public String GetMenuItemText() {
		return "Flow...";
	}
	
	@Override
	public int GetNumInputs() {
		return 1;
	}

	@Override
	public int GetNumOutputs() {
		return 1;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception {
		return "Flow";
	}
	
	@Override
	public void ProcessTile(int Cycle, STRaster Input, STRaster TheOutput) throws Exception {
		Flow(Input, TheOutput);
	}

	@Override
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.OTHER;
	}

	/**
	 * Proportion of a pixel's value sent to each of the four side neighbours; corners get 0.7 of
	 * it and the centre keeps the rest. The centre share is 1 - 6.8 * Diffusion, so values above
	 * about 0.147 make it negative.
	 */
	private double Diffusion = 0.1 ;

	public STFlow() throws Exception {
		SetName("Flow");
	}

	public void SetDiffusion(double New) {
		Diffusion = New ;
	}

	public double GetDiffusion() {
		return Diffusion ;
	}

	public void Flow(STRaster TheInput, STRaster TheOutput) throws Exception {
 		int HeightInPixels = TheInput.GetHeightInPixels(), WidthInPixels = TheInput.GetWidthInPixels() ;
 		
 		switch (TheInput.GetDataType()) {
			case FLOAT32: {
				float InputBuffer [][] = TheInput.GetMatrixOfFloats(), OutputBuffer[][] = TheOutput.GetMatrixOfFloats();
				float TheValue, SideValue, CornerValue, CenterValue ;
				
				// Spread each interior pixel's value over its 3x3 neighbourhood; corners get 0.7 of a side's share
				for (int y = 1; y < HeightInPixels - 1; y++) {
					for (int x = 1; x < WidthInPixels - 1; x++) {
						TheValue = InputBuffer[y][x] ;
	 					if (TheValue != 0) {
	 						int i = 12 ;
	 					}
						SideValue = (float)(TheValue * Diffusion);
						CornerValue = (float)(TheValue * Diffusion * 0.7);
						// The nine weights sum to one (4D + 4 * 0.7D + 1 - 6.8D), so each pixel's
						// value is conserved: with D = 0.1, a value of 10 gives sides 1, corners
						// 0.7 and centre 3.2, totalling 10.
						CenterValue = (float)(TheValue * ((1.0) - ((Diffusion * 4.0) + ((Diffusion * 4.0) * 0.7)))) ;
						OutputBuffer[y - 1][x - 1] += CornerValue ;
						OutputBuffer[y - 1][x] += SideValue ;
						OutputBuffer[y - 1][x + 1] += CornerValue ;
						OutputBuffer[y][x - 1] += SideValue ;
						OutputBuffer[y][x] += CenterValue ;
						OutputBuffer[y][x + 1] += SideValue ;
						OutputBuffer[y + 1][x - 1] += CornerValue ;
						OutputBuffer[y + 1][x] += SideValue ;
						OutputBuffer[y + 1][x + 1] += CornerValue ;
					}
				}

				TheOutput.RasterChanged() ;
				break;
			}
			
			default: {
				throw new Exception("Sorry, this data type is not supported");
			}
		}
	}

	static public STRaster Flow(STRaster TheInput) throws Exception {
		// The output takes the input's properties and is allocated before use, and a new STFlow
		// runs with its default diffusion of 0.1, whatever any other instance is set to.
		STRaster TheOutput = new STRaster() ;
		
		TheOutput.CopyPropertiesButNotData(TheInput);			
		TheOutput.Allocate();
		
		STFlow TheProcess = new STFlow() ;

		TheProcess.Flow(TheInput, TheOutput) ;
		
		return TheOutput ;
	}

}
