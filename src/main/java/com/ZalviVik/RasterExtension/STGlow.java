/*
 * Brightens and widens light areas of an 8-bit raster by replacing each pixel with the maximum of
 * its 3x3 neighbourhood, repeated Distance times. Process reads the input layer's raster, runs
 * Glow once per pass on the previous pass's result, and hands the last raster to the output layer.
 * Each pass allocates a new raster, so the input raster is not written. Distance is saved and
 * restored through the JSON writer and reader and through the property set, and it is edited on a
 * settings tab.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

public class STGlow extends STTransformRaster {
	/**
	 * Settings tab: the distance text field is filled from Distance and read back with GetInt,
	 * alongside the input and output choices.
	 */
	@SuppressWarnings("serial")
	private class MySettingsPanel extends STControlPanel {
		
		private STInputControl TheInputBox = null;
		private STTextFieldControl DistanceTextField = null;
		private STOutputControl TheOutputBox = null;
		
		public void SetSettingsToUI()  throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			DistanceTextField = AddTextFieldControl("Distance:", Distance);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			Distance = DistanceTextField.GetInt();
			SetOutput(0, TheOutputBox);
		}
	}

	/**
	 * Number of one-pixel dilation passes; Process rejects values of zero or below.
	 */
	private int Distance = 1 ;
	
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.DEVELOPMENT;	
	}
	
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		// Distance is stored in its own "STGlow" object after the superclass's properties;
		// ReadProperties looks for the same child name and keeps the current value when it is
		// absent.
		TheWriter.OpenObject("STGlow");
		TheWriter.Write("Distance", Distance);
		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STGlow") ;
		if (MyNode != null) {
			Distance = MyNode.Get("Distance", Distance);
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		// Only a non-default distance is added; when it is missing, SetProperties falls back to
		// the current Distance.
		if (Distance != 1) {
			TheSettings.Add(STGlow.class, "Distance", Distance);
		}
	}
	
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		Distance = TheSettings.Get(STGlow.class, "Distance", Distance);
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	public int GetNumInputs() {
		return 1;
	}

	public int GetNumOutputs() {
		return 1;
	}

	public String GetDefaultOutputName(int Index) throws Exception {
		return "Glow";
	}
	
	public void Process() throws Exception {
		STLayerRaster TheOriginLayer = (STLayerRaster)GetInput(0) ;
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0) ;
		
		if (Distance <= 0) {
			throw new Exception("Sorry, the glow distance must be greater than 0");
		}
		
		// The loop starts from the input raster itself, but because Distance is at least 1, the
		// layer always receives a raster made by Glow. With Distance 3 a single bright pixel grows
		// to a 7x7 square (3x3, then 5x5, then 7x7).
		STRaster TheOriginRaster = TheOriginLayer.GetRaster(), TheOutputRaster = TheOriginRaster;
		
		// Each pass grows bright areas by one pixel
		for (int i = 0; i < Distance; i++) {
			TheOutputRaster = Glow(TheOutputRaster);
		}
		
		TheOutputLayer.SetRaster(TheOutputRaster);
	}

	public String GetMenuItemText() {
		return "Glow...";
	}

	@Override
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.CARTOGRAPHY;
	}

	public STGlow() {
		super();
	}
	
	public void SetDistance(int NewDistance) {
		Distance = NewDistance;
	}
	public int GetDistance() {
		return Distance;
	}

	public STRaster Glow(STRaster TheInput) throws Exception {
		STRaster TheOutput = null ;

		// Progress is ended in the finally block, so it also closes when the data type is
		// rejected.
		StartProgress("Applying the glow", "");
		try {
			TheOutput = new STRaster() ;
			
			TheOutput.CopyPropertiesButNotData(TheInput);
			TheOutput.Allocate();
			
			int Value, Temp, Count, x, y, WidthPixels, HeightPixels;
			
			WidthPixels = TheInput.GetWidthInPixels();
			HeightPixels = TheInput.GetHeightInPixels();
			
			Count = 0;
			switch (TheInput.GetDataType()) {
				case UINT8: {
					byte Source[][] = TheInput.GetMatrixOfBytes(), Destin[][] = TheOutput.GetMatrixOfBytes();

					// Each output pixel takes the maximum of its 3x3 neighbourhood
					for (y = 0; y < HeightPixels; y++) {
						UpdateProgress("", 0, HeightPixels, y);
	
						for (x = 0; x < WidthPixels; x++) {
							// Bytes are masked with 0xff so they compare as 0-255; without it a
							// stored 200 would read as -56 and lose to darker neighbours.
							Value = (Source[y][x] & 0xff);
	
							// Each neighbour is read only if it lies inside the raster, so edge
							// and corner pixels take the maximum of the neighbours they have.
							if (y > 0) {
								if (x > 0) {
									Temp = (Source[y - 1][x - 1] & 0xff);
									if (Temp > Value) {
										Value = Temp;
									}
								}
								
								Temp = (Source[y - 1][x] & 0xff);
								if (Temp > Value) {
									Value = Temp;
								}

								if (x + 1 < WidthPixels) {
									Temp = (Source[y - 1][x + 1] & 0xff);
									if (Temp > Value) {
										Value = Temp;
									}
								} 
							} 
							
							if (x > 0) {
								Temp = (Source[y][x - 1] & 0xff);
								if (Temp > Value) {
									Value = Temp;
								}
							}

							if (x + 1 < WidthPixels) {
								Temp = (Source[y][x + 1] & 0xff);
								if (Temp > Value) {
									Value = Temp;
								}
							}

							if (y + 1 < HeightPixels) {
								if (x > 0) {
									Temp = (Source[y + 1][x - 1] & 0xff);
									if (Temp > Value) {
										Value = Temp;
									}
								}
								
								Temp = (Source[y + 1][x] & 0xff);
								if (Temp > Value) {
									Value = Temp;
								}

								if (x + 1 < WidthPixels) {
									Temp = (Source[y + 1][x + 1] & 0xff);
									if (Temp > Value) {
										Value = Temp;
									}
								} 
							}
	
							Destin[y][x] = (byte)Value; 
						}
					}

					Count++; 
					
					// The output gets a clone of the input's mask, if there is one, so glowing
					// does not change which pixels are masked.
					byte TheMask[][] = TheInput.GetMaskMatrix();
	
					if (TheMask != null) {
						TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
					}
					
					break ;
				}
				
				default: {
					throw new Exception("Sorry, only byte rasters are supported");
				}
				
			}
		} finally {	
			EndProgress();
		}
 		
		return TheOutput ;
	}
}
