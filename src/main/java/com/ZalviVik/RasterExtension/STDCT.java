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

/**
 * Runs one 2D JTransforms transform (DCT, DHT, DST or real FFT), forward or inverse, over a whole
 * raster. The result is a new raster of the same size.
 */
public class STDCT
	extends STTransformRaster
	{
	public enum					DIRECTION
		{FORWARD, BACKWARD};

	public enum					WHICH
		{DCT("Discrete Cosine Transform (DCT)"),
		 DHT("Discrete Hartley Transform (DHT)"),
		 DST("Discrete Sine Transform (DST)"),
		 FFT("Discrete Fourier Transform (FFT)");

		String						Name = "";

		WHICH(String NewName)
			{
			Name  = NewName;
			}

		public String toString()
			{
			return Name;
			}
		};
	private class		MySettingsPanel
		extends STControlPanel {
		private STInputControl TheInputBox = null;						// Control for choosing which raster to use as input
		private STOutputControl TheOutputBox = null;					// Control for naming the output
		private STComboBoxControl TheTypeComboBox = null;				// Control for choosing forward or inverse
		private STComboBoxControl WhichComboBox = null;					// Control for defining the transform
		//
		//	Put up the dialog box for the settings associated with this process
		//
		public void	SetSettingsToUI() throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			// The combo boxes start on the current Which and TheType, so reopening the dialog
			// shows the last choices.
			WhichComboBox = AddComboBoxControl("Which:", WHICH.values(), Which);
			TheTypeComboBox = AddComboBoxControl("Type:", DIRECTION.values(), TheType);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
			}
		//
		//	Read the settings from the dialog box
		//
		public void	GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			Which = (WHICH) WhichComboBox.GetSelectedItem();
			TheType = (DIRECTION) TheTypeComboBox.GetSelectedItem();
			SetOutput(0, TheOutputBox);
			}
		}
	//
	//	The settings for this object
	//
	private DIRECTION			TheType = DIRECTION.FORWARD;
	private WHICH				Which = WHICH.DCT;		
	//
	//	Process - Do the work
	//
	private STRaster	Process(STRaster TheInput) throws Exception
		{
		STRaster	TheOutput = null;
		//
		//	Switch based on whether the input is float32 or float64
		//
		if (TheInput.GetDataType() == STRaster.DATA_TYPE.FLOAT64) {
			// Work on a clone so the caller's raster is left as it was. The mask is removed before
			// transforming because the transforms run over every cell.
			TheOutput = (STRaster) TheInput.clone();
			if (TheOutput.HasMask()) {
				TheOutput = STRemoveMask.Remove(TheOutput, 0.0);
				}
			// The JTransforms calls below write their result into this matrix in place, and
			// TheOutput is returned without being reassigned.
			double[][]	TheMatrix = TheOutput.GetMatrixOfDoubles();
			int rows = TheMatrix.length;
			// The raster must have at least one row here.
			int columns = TheMatrix[0].length;
			switch(Which) {
				case DCT:
					DoubleDCT_2D TheTransform = new DoubleDCT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							// The true flag asks JTransforms for the scaled transform. A scaled
							// forward followed by a scaled inverse gives back the original values.
							TheTransform.forward(TheMatrix, true);
							break;
						case BACKWARD:
							TheTransform.inverse(TheMatrix, true);
							break;
						}
					break;
				case DHT:
					DoubleDHT_2D TheTransform2 = new DoubleDHT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							// The Hartley forward call takes no scaling flag, unlike the other
							// forward calls here.
							TheTransform2.forward(TheMatrix);
							break;
						case BACKWARD:
							TheTransform2.inverse(TheMatrix, true);
							break;
						}
					break;
				case DST:
					DoubleDST_2D TheTransform3 = new DoubleDST_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							TheTransform3.forward(TheMatrix, true);
							break;
						case BACKWARD:
							TheTransform3.inverse(TheMatrix, true);
							break;
						}
					break;
				case FFT:
					DoubleFFT_2D TheTransform4 = new DoubleFFT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							// realForward packs the complex spectrum into the same rows x columns
							// real array. realInverse expects that packed layout as its input.
							TheTransform4.realForward(TheMatrix);
							break;
						case BACKWARD:
							TheTransform4.realInverse(TheMatrix, true);
							break;
						}
					break;
				}
			}
		else {
			// Every type other than FLOAT64 is converted to FLOAT32 first, so integer rasters come
			// out as floats.
			if (TheInput.GetDataType() != STRaster.DATA_TYPE.FLOAT32) {
				TheInput = STDataType.ConvertToFloat(TheInput);
				}
			TheOutput = (STRaster) TheInput.clone();
			if (TheOutput.HasMask()) {
				TheOutput = STRemoveMask.Remove(TheOutput, 0.0);
				}
			float[][]	TheMatrix = TheOutput.GetMatrixOfFloats();
			int rows = TheMatrix.length;
			int columns = TheMatrix[0].length;
			switch(Which) {
				case DCT:
					FloatDCT_2D TheTransform = new FloatDCT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							TheTransform.forward(TheMatrix, true);
							break;
						case BACKWARD:
							TheTransform.inverse(TheMatrix, true);
							break;
						}
					break;
				case DHT:
					FloatDHT_2D TheTransform2 = new FloatDHT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							TheTransform2.forward(TheMatrix);
							break;
						case BACKWARD:
							TheTransform2.inverse(TheMatrix, true);
							break;
						}
					break;
				case DST:
					FloatDST_2D TheTransform3 = new FloatDST_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							TheTransform3.forward(TheMatrix, true);
							break;
						case BACKWARD:
							TheTransform3.inverse(TheMatrix, true);
							break;
						}
					break;
				case FFT:
					FloatFFT_2D TheTransform4 = new FloatFFT_2D(rows, columns);
					switch(TheType) {
						case FORWARD:
							TheTransform4.realForward(TheMatrix);
							break;
						case BACKWARD:
							TheTransform4.realInverse(TheMatrix, true);
							break;
						}
					break;
				}
			}
		return TheOutput;
		}
	//
	//	GetPhase - This class returns INVESTIGATION
	//
	public STBase.PHASE	GetPhase()
		{
		return STBase.PHASE.INVESTIGATION;
		}
	//
	//	AddSettingsPanel - Add my settings panel
	//
	public void 	AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}
	//
	//	GetMenuItemText
	//
	public String	GetMenuItemText()
		{
		return "DCT...";
		}
	//
	//	GetNumInputs - Get the number of inputs required - This process requires one element
	//
	public int	GetNumInputs()
		{
		return 1;
		}
	//
	//	GetNumOutputs - Get the number of outputs - This process provides one element
	//
	public int	GetNumOutputs()
		{
		return 1;
		}
	//
	//	GetDefaultOutputName - Return the default name
	//
	public String		GetDefaultOutputName(int Index) throws Exception
		{
		return "DCT";
		}
	//
	//	Process - Run the selected transform on the input raster
	//
	public void		Process() throws Exception
		{
		//
		//	Get the input and output associated with this component
		//
		STLayerRaster		TheInputLayer = (STLayerRaster) GetInput(0);
		STLayerRaster		TheOutputLayer = (STLayerRaster) GetOutput(0);
		STRaster			TheInput = TheInputLayer.GetRaster();
		StartProgress("Executing the DCT", "");
		try
			{
			STRaster			TheOutput;
			//
			//	Execute the appropriate function
			//
			TheOutput = Process(TheInput);
			//
			//	Save the output
			//
			TheOutputLayer.SetRaster(TheOutput);
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			EndProgress();
			}
		}
	//
	//	GetTransformType - Indicates the type of transform
	//
	public STTransform.TYPE		GetTransformType()
		{
		return STTransform.TYPE.CARTOGRAPHY;
		}
	//
	//	STDCT - Constructor
	//
	public STDCT() throws Exception
		{
		SetName("Discrete Cosine Transform");
		}
	//
	//	SetDirection - Indicate the direction
	//
	public final void		SetDirection(DIRECTION New)
		{
		TheType = New;
		}
	//
	//	SetWhich - Indicate which transform is desired
	//
	public final void		SetWhich(WHICH New)
		{
		Which = New;
		}
	//
	//	DCT
	//
	public static STRaster DCT(STRaster TheInput, DIRECTION TheType, WHICH Which) throws Exception
		{
		STDCT		TheProcess = new STDCT();
		//
		//	Set the direction
		//
		TheProcess.SetDirection(TheType);
		//
		//	Set the which
		//
		TheProcess.SetWhich(Which);
		//
		//	Do the work
		//
		STRaster TheOutput = TheProcess.Process(TheInput);
		//
		//	Return the result
		//
		return TheOutput;
		}
	}
