/*
 * Computes, for each output pixel and band, a statistic chosen from mean, minimum, maximum and
 * population standard deviation over a rectangular window of input pixels. The statistic type and
 * the window size are held in fields that the settings panel fills and reads back, and the
 * property methods save and restore the type. CopyByMethod maps each output pixel to an input
 * pixel using start and rate values from the base class. It clamps window positions at the raster
 * edges, skips masked input pixels, and stores the result in the output buffer of the input's data
 * type, updating the output mask when there is one.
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

public class STPixelNeighborhoodStats extends STSample {
	/**
	 * Statistic chosen for each window. MIN and MAX keep the extreme sample and MEAN averages the
	 * samples. STDDEV takes the square root of the mean squared deviation from that average,
	 * dividing by the sample count rather than by one less.
	 */
	public static enum TYPE {
		MEAN,
		MIN,
		MAX,
		STDDEV,
	}
	private TYPE Type = STPixelNeighborhoodStats.TYPE.MEAN;
	/**
	 * Window size in pixels. CopyByMethod centres the window on the mapped input pixel using
	 * integer halves, so an odd size such as 5 spans two pixels on each side, while an even size
	 * such as 4 spans two before the centre and one after.
	 */
	private int NieghborhoodWidthInPixels = 5;
	private int NieghborhoodHeightInPixels = 5;
   /**
    * Settings tab that copies the fields into controls when it is shown and back into the fields
    * when it is accepted. GetSettingsFromUI uses the control references that SetSettingsToUI
    * stores, so the set side has to run first.
    */
   private class MySettingsPanel extends STControlPanel {
      private STComboBoxControl TheTypeComboBox = null;
      private STInputControl TheInputBox = null;
      private STOutputControl TheOutputBox = null;
      private STTextFieldControl NieghborhoodWidthInPixelsTextField = null;
      private STTextFieldControl NieghborhoodHeightInPixelsTextField = null;
   	@Override
   	public void SetSettingsToUI() throws Exception {
         TheInputBox = AddInputControl("Input:",0);
         TheTypeComboBox = AddComboBoxControl("Type:",STPixelNeighborhoodStats.TYPE.values(),Type);
         NieghborhoodWidthInPixelsTextField = AddTextFieldControl("Nieghborhood Width:", NieghborhoodWidthInPixels, "pixels");
         NieghborhoodHeightInPixelsTextField = AddTextFieldControl("Nieghborhood Height:", NieghborhoodHeightInPixels, "pixels");
         TheOutputBox = AddOutputControl("Output:",0);
         UpdateBounds();
   	}
   	@Override
   	public void GetSettingsFromUI() throws Exception {
         SetInput(0,TheInputBox);
   		Type=(TYPE) TheTypeComboBox.GetSelectedItem();
         // GetInt's result is stored as it is. With a width or height of zero or less, the window
         // loops in CopyByMethod run no times, so every pixel gets zero samples.
         NieghborhoodWidthInPixels=NieghborhoodWidthInPixelsTextField.GetInt();
         NieghborhoodHeightInPixels=NieghborhoodHeightInPixelsTextField.GetInt();
         SetOutput(0,TheOutputBox);
   	}
   }

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPixelNeighborhoodStats");
			TheWriter.Write("Type", Type);
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STPixelNeighborhoodStats");
		if(MyNode!= null) {
			Type=(TYPE) MyNode.Get("Type", Type);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		TheSettings.Add(STPixelNeighborhoodStats.class, "Type", Type);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
	}

	@Override
	public STBase.PHASE GetPhase() {
		return PHASE.BETA;
	}
	
	public STPixelNeighborhoodStats() throws Exception {

	}
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Statistics", new MySettingsPanel(), true);
	}
	@Override
	public String GetMenuItemText() {
		return "Pixel Neighborhood Statistics...";
	}
	
	@Override
	public int GetNumOutputs() {
		return 1;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception {
		return "Statistic";
	}

	@Override
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.STATISTICS;
	}

	/**
	 * Sets the statistic used by later CopyByMethod runs; the window size is not touched.
	 */
	public void SetType(STPixelNeighborhoodStats.TYPE New) {
		Type = New;
	}

	@Override
	protected void CopyByMethod(STRaster TheInput, STRaster TheOutput) throws Exception {
	       // Input positions are fractional and output positions are whole pixels; all of these
	       // values come from the base class.
	       double InputStartX = GetInputStartX();
	        double InputStartY = GetInputStartY();
	        int OutputStartX = GetOutputStartX();
	        int OutputStartY = GetOutputStartY();
	        int OutputEndX = GetOutputEndX();
	        int OutputEndY = GetOutputEndY();
	        double RateX = GetRateX();
	        double RateY = GetRateY();
	       // The integer halves place the window's top left corner relative to the centre. For a 5
	       // by 5 window each half is 2, so the window covers the centre minus 2 through the
	       // centre plus 2 on each axis.
	       int HalfMatrixWidth = NieghborhoodWidthInPixels / 2;
	       int HalfMatrixHeight = NieghborhoodHeightInPixels / 2;
	       int MatrixWidth = NieghborhoodWidthInPixels;
	       int MatrixHeight = NieghborhoodHeightInPixels;
	       
	      // When the input mask is present it holds one byte per pixel, indexed by row and then
	      // column, and a 0 excludes that pixel. The output is asked to set up a mask only in that
	      // case. Its mask matrix is fetched either way and may be null, in which case no output
	      // mask is written.
	      byte TheInputMask[][] = TheInput.GetMaskMatrix(); 
	      if (TheInputMask != null) {
	        TheOutput.SetupMask(0);
	      }
	      byte TheOutputMask[][] = TheOutput.GetMaskMatrix();
	      
	      StartProgress("Applying the Matrix","");
	        try {
	        // Samples are interleaved by band within each row, so pixel column c and band b sit at
	        // index c*NumBands+b. Every input and output index below relies on this layout.
	        int NumBands = TheInput.GetNumBands();
	        
	        int InputWidthInPixels = TheInput.GetWidthInPixels();
	        int InputHeightInPixels = TheInput.GetHeightInPixels();
	        int InputSamplesPerLine = TheInput.GetSamplesPerLine();
	        
	        TheOutput.GetWidthInPixels();
	        int OutputHeightInPixels = TheOutput.GetHeightInPixels();
	        TheOutput.GetSamplesPerLine();
	        
	        // Only the pair of buffers that matches the input data type is fetched. The others
	        // stay null and are never read, because every later access switches on the same data
	        // type.
	        byte[][] TheInputBufferOfBytes = null;
	        byte[][] TheOutputBufferOfBytes = null;
	        short[][] TheInputBufferOfShorts = null;
	        short[][] TheOutputBufferOfShorts = null;
	        int[][] TheInputBufferOfInts = null;
	        int[][] TheOutputBufferOfInts = null;
	        float[][] TheInputBufferOfFloats = null;
	        float[][] TheOutputBufferOfFloats = null;
	        double[][] TheInputBufferOfDoubles = null;
	        double[][] TheOutputBufferOfDoubles = null;
	        // INT16 keeps the sign of each short; UINT16 reads each short as unsigned.
	        int ShortMask = 0xFFFF;
	        switch(TheInput.GetDataType()){
	        	case UINT8:{
	        		TheInputBufferOfBytes = TheInput.GetMatrixOfBytes();
	        		TheOutputBufferOfBytes = TheOutput.GetMatrixOfBytes();
	        		break;
	        	}
	        	// INT16 sets an all-ones mask and then falls through to share the UINT16 buffer
	        	// fetch. With the all-ones mask a stored short of -2 reads as -2, while with
	        	// 0xFFFF it reads as 65534.
	        	case INT16:{
	        		ShortMask = -1;
	        	}
	        	case UINT16:{
	        		TheInputBufferOfShorts = TheInput.GetMatrixOfShorts();
	        		TheOutputBufferOfShorts = TheOutput.GetMatrixOfShorts();
	        		break;
	        	}
	        	case INT32:{
	        		TheInputBufferOfInts = TheInput.GetMatrixOfInts();
	        		TheOutputBufferOfInts = TheOutput.GetMatrixOfInts();
	        		break;
	        	}
	         	case FLOAT32:{
	        		TheInputBufferOfFloats = TheInput.GetMatrixOfFloats();
	        		TheOutputBufferOfFloats = TheOutput.GetMatrixOfFloats();
	        		break;
	        	}
	         	case FLOAT64:{
	        		TheInputBufferOfDoubles = TheInput.GetMatrixOfDoubles();
	        		TheOutputBufferOfDoubles = TheOutput.GetMatrixOfDoubles();
	        		break;
	        	}
	        }
	     
	        double Temp = 0;
	        // Both loops run from 0 to the end values inclusive, and each result lands at row
	        // y+OutputStartY and column x+OutputStartX. Each output position maps back to the
	        // input with truncation: with RateX 2 and InputStartX 10.5, x=3 gives (int)16.5 = 16.
	        for(int y=0;y<=OutputEndY;++y) {
	        	// Progress is reported once per row, as y out of the output height.
	        	this.UpdateProgress("",0,OutputHeightInPixels,y);
	            for(int x=0;x<=OutputEndX;x++) {
	                    int InputX=(int)(x*RateX+InputStartX);
	                    int InputY=(int)(y*RateY+InputStartY);
	                    // These are the window's first row and column. Near the top or left edge
	                    // they can be negative; each sample position is clamped below.
	                    int StartInputX = InputX-HalfMatrixWidth;
	                    int StartInputY = InputY-HalfMatrixHeight;
	                    
	                    for(int Band=0;Band<NumBands;Band++) {
	                        int OutputIndex=(x+OutputStartX)*NumBands+Band;
	                        // MEAN and STDDEV sum into Value starting from 0. For MIN and MAX,
	                        // this value is replaced by a seed below.
	                        double Value = 0;
	                        int InputIndex = InputX*NumBands+Band;
	                        // MIN and MAX start from the centre pixel's sample; a masked-out centre
	                        // gives an infinite seed instead.
	                        if(Type == TYPE.MAX || Type == TYPE.MIN){
	                        	switch(TheInput.GetDataType()){
	        		            	case UINT8:{
	        		            		Value = 0xFF&TheInputBufferOfBytes[InputY][InputIndex];
	        		            		break;
	        		            	}
	        		            	case INT16:
	        		            	case UINT16:{
	        		            		Value = ShortMask&TheInputBufferOfShorts[InputY][InputIndex];
	        		            		break;
	        		            	}
	        		            	case INT32:{
	        		            		Value = TheInputBufferOfInts[InputY][InputIndex];
	        		            		break;
	        		            	}
	        		             	case FLOAT32:{
	        		            		Value = TheInputBufferOfFloats[InputY][InputIndex];
	        		            		break;
	        		            	}
	        		             	case FLOAT64:{
	        		            		Value = TheInputBufferOfDoubles[InputY][InputIndex];
	        		            		break;
	        		            	}
	        		            }
	                        }
	                        // The centre sample lies inside the window, so seeding with it leaves
	                        // the result unchanged when the centre is unmasked. A masked centre
	                        // must not win, so the infinite seed is replaced by any unmasked
	                        // sample. If every sample is masked, the infinity reaches the output
	                        // conversion.
	                        if((Type == TYPE.MAX || Type == TYPE.MIN) && TheInputMask!=null && TheInputMask[InputY][InputX]==0) {
	                        	Value = (Type == TYPE.MAX) ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
	                        }
	                        // Counts window positions that pass the mask, not distinct pixels, so
	                        // positions clamped onto the same edge pixel each count. For a 5 by 5
	                        // window centred at (0,0), rows -2 and -1 clamp to 0 and so do the
	                        // columns. Pixel (0,0) is then counted 9 times among 25 samples, which
	                        // gives edge pixels more weight in MEAN and STDDEV.
	                        int NumSamples = 0;
	                        for(int MatrixY=0;MatrixY<MatrixHeight;MatrixY++) {
	                    		int UsedInputY = StartInputY+MatrixY;
	                    		// Rows and columns outside the input are clamped to the nearest
	                    		// edge, which repeats the border pixels instead of dropping those
	                    		// positions.
	                    		if(UsedInputY<0) {
	                    			UsedInputY=0;
	                    		}
	                    		if(UsedInputY>=InputHeightInPixels) {
	                    			UsedInputY=InputHeightInPixels-1;
	                    		}
	                        	for(int MatrixX=0;MatrixX<MatrixWidth;MatrixX++) {
	                        		int UsedInputX = StartInputX+MatrixX;
	                        		if(UsedInputX<0) {
	                        			UsedInputX=0;
	                        		}
	                        		if(UsedInputX>=InputWidthInPixels) {
	                        			UsedInputX=InputWidthInPixels-1;
	                        		}
		                        		int SamplePixelIndex = UsedInputX*NumBands;
		                        		// The mask has one entry per pixel, so its column index is
		                        		// the pixel column rather than the sample index.
		                        		int InputMaskIndex = UsedInputX;//TODO put in a better index calc.
		                        		if(TheInputMask==null || TheInputMask[UsedInputY][InputMaskIndex]!=0) {
			                        		NumSamples++;
			                        		int SampleSampleIndex = SamplePixelIndex+Band;
			                        	
			                          		try{
				                                // Each data type reads samples the same way the seed
				                                // was read, so MIN and MAX compare values on one
				                                // scale; 0xFF turns a stored byte of -1 into 255.
				                                switch(TheInput.GetDataType()){
						                        	case UINT8:{
						                        		switch(Type) {
						                        			case MEAN:
						                        			case STDDEV:{
						                        				Value+=0xFF&TheInputBufferOfBytes[UsedInputY][SampleSampleIndex];
						                        				break;
						                        			}
						                        			case MIN:{
						                        				Temp = 0xFF&TheInputBufferOfBytes[UsedInputY][SampleSampleIndex];
						                        				if(Temp < Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        			case MAX:{
						                        				Temp = 0xFF&TheInputBufferOfBytes[UsedInputY][SampleSampleIndex];
						                        				if(Temp > Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        		}
						                         		break;
						                        	}
						                        	case INT16:
						                        	case UINT16:{
						                        		switch(Type) {
						                        			case MEAN:
						                        			case STDDEV:{
						                        				Value+=ShortMask&TheInputBufferOfShorts[UsedInputY][SampleSampleIndex];
						                        				break;
						                        			}
						                        			case MIN:{
						                        				Temp = ShortMask&TheInputBufferOfShorts[UsedInputY][SampleSampleIndex];
						                        				if(Temp < Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        			case MAX:{
						                        				Temp = ShortMask&TheInputBufferOfShorts[UsedInputY][SampleSampleIndex];
						                        				if(Temp > Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                        	case INT32:{
						                        		switch(Type) {
						                        			case MEAN:
						                        			case STDDEV:{
						                        				Value+=TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
						                        				break;
						                        			}
						                        			case MIN:{
						                        				Temp = TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
						                        				if(Temp < Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        			case MAX:{
						                        				Temp = TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
						                        				if(Temp > Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                         	case FLOAT32:{
						                        		switch(Type) {
						                        			case MEAN:
						                        			case STDDEV:{
						                        				Value+=TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
						                        				break;
						                        			}
						                        			case MIN:{
						                        				Temp = TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
						                        				if(Temp < Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        			case MAX:{
						                        				Temp = TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
						                        				if(Temp > Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                         	case FLOAT64:{
						                        		switch(Type) {
						                        			case MEAN:
						                        			case STDDEV:{
						                        				Value+=TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
						                        				break;
						                        			}
						                        			case MIN:{
						                        				Temp = TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
						                        				if(Temp < Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        			case MAX:{
						                        				Temp = TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
						                        				if(Temp > Value){
						                        					Value = Temp;
						                        				}
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                        }
			                          }catch(Exception e){
			                              	
			                        	  int breakpoint = 12;
			                          }
		                        }
	                        }
	                    }
	                        	
                        switch(Type) {
                			case MEAN:
                			case STDDEV:{
                				// Divides the sum by the count of unmasked positions. When that
                				// count is 0 the division is 0/0, which gives NaN in double
                				// arithmetic. For STDDEV, the quotient is the mean that the second
                				// pass measures against.
                				Value=Value/NumSamples;
                				break;
                			}
                			default:{
                				break;
                			}
                		}
                		// A second pass over the same window, with the same clamping and mask
                		// tests, sums squared deviations from the mean. It must follow the first
                		// pass, because the mean is known only once every sample has been summed.
                		// Type is always STDDEV here, so the inner default cases are never
                		// reached.
                		if(Type == TYPE.STDDEV) {
                			double Mean = Value;
                			Value=0;
	                        for(int MatrixY=0;MatrixY<MatrixHeight;MatrixY++) {
	                    		int UsedInputY = StartInputY+MatrixY;
	                    		if(UsedInputY<0) {
	                    			UsedInputY=0;
	                    		}
	                    		if(UsedInputY>=InputHeightInPixels) {
	                    			UsedInputY=InputHeightInPixels-1;
	                    		}
	                        	for(int MatrixX=0;MatrixX<MatrixWidth;MatrixX++) {
	                        		int UsedInputX = StartInputX+MatrixX;
	                        		if(UsedInputX<0) {
	                        			UsedInputX=0;
	                        		}
	                        		if(UsedInputX>=InputWidthInPixels) {
	                        			UsedInputX=InputWidthInPixels-1;
	                        		}
		                        		int SamplePixelIndex = UsedInputX*NumBands;
		                        		int InputMaskIndex = UsedInputX;//TODO put in a better index calc.
		                        		if(TheInputMask==null || TheInputMask[UsedInputY][InputMaskIndex]!=0) {
			                        		int SampleSampleIndex = SamplePixelIndex+Band;
			                        	
			                          		try{
				                                switch(TheInput.GetDataType()){
						                        	case UINT8:{
						                        		switch(Type) {
						                        			case STDDEV:{
						                        				Temp = (0xFF&TheInputBufferOfBytes[UsedInputY][SampleSampleIndex]);
						                        				Temp = Temp-Mean;
						                        				Value+=Temp*Temp;
						                        				break;
						                        			}
						                        			default:{
						                        				break;
						                        			}
						                        		}
						                         		break;
						                        	}
						                        	case INT16:
						                        	case UINT16:{
						                        		switch(Type) {
						                        			case STDDEV:{
						                        				Temp = ShortMask&TheInputBufferOfShorts[UsedInputY][SampleSampleIndex];
						                        				Temp = Temp-Mean;
						                        				Value+=Temp*Temp;
						                        				break;
						                        			}
						                        			default:{
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                        	case INT32:{
						                        		switch(Type) {
							                        		case STDDEV:{
						                        				Temp = TheInputBufferOfInts[UsedInputY][SampleSampleIndex];
						                        				Temp = Temp-Mean;
						                        				Value+=Temp*Temp;
						                        				break;
						                        			}
						                        			default:{
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                         	case FLOAT32:{
						                        		switch(Type) {
						                        		case STDDEV:{
					                        				Temp = TheInputBufferOfFloats[UsedInputY][SampleSampleIndex];
					                        				Temp = Temp-Mean;
					                        				Value+=Temp*Temp;
					                        				break;
					                        			}
						                        			default:{
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                         	case FLOAT64:{
						                        		switch(Type) {
						                        			case STDDEV:{
						                        				Temp = TheInputBufferOfDoubles[UsedInputY][SampleSampleIndex];
						                        				Temp = Temp-Mean;
						                        				Value+=Temp*Temp;
						                        				break;
						                        			}
						                        			default:{
						                        				break;
						                        			}
						                        		}
						                        	
						                        		break;
						                        	}
						                        }
			                          }catch(Exception e){
			                              	
			                        	  int breakpoint = 12;
			                          }
			                        }
		                        }
	                        }
                			
                		}
	                        
                		switch(Type) {
                			case STDDEV:{
                				// The squared deviations are divided by the same NumSamples. For
                				// samples 2,4,4,4,5,5,7,9 the mean is 5, the squared deviations
                				// sum to 32, 32/8 is 4, and the result is 2.
                				Value= Math.sqrt(Value/NumSamples);
                				break;
                			}
                			default:{
                				break;
                			}
                		}
                        // Only UINT8 is clamped, to the range 0 to 255, before truncation. A mean
                        // of 127.6 stores 127, and a NaN fails both tests and casts to 0. The
                        // other integer types are cast directly. Java converts double to int by
                        // truncation, saturating at the int range, and short keeps the low 16 bits
                        // of that int, so a UINT16 mean of 40000.7 stores bits that read back as
                        // 40000.
                        switch(TheInput.GetDataType()) {
	                        case UINT8:{
	                        	if(Value<0){
	                        		Value = 0;

	                        	}
	                        	if(Value>255){
	                        		Value = 255;
	                        	}
	                        	// A clamped 255 is stored as the byte -1, whose bits read back as
	                        	// 255 through the 0xFF mask used on input.
	                        	TheOutputBufferOfBytes[y+OutputStartY][OutputIndex] = (byte)Value;
	                        	break;
	                        }
	                        case INT16:
	                        case UINT16:{
	                        	TheOutputBufferOfShorts[y+OutputStartY][OutputIndex] = (short)Value;
	                        	break;
	                        }
	                        case INT32:{
	                        	TheOutputBufferOfInts[y+OutputStartY][OutputIndex] = (int)Value;
	                        	break;
	                        }
	                         // The float types keep the value as it is, including a NaN from an
	                         // all-masked MEAN or STDDEV window and the infinite seed from an
	                         // all-masked MIN or MAX window.
	                         case FLOAT32:{
	                        	TheOutputBufferOfFloats[y+OutputStartY][OutputIndex] = (float)Value;
	                        	break;
	                        }
	                         case FLOAT64:{
	                        	TheOutputBufferOfDoubles[y+OutputStartY][OutputIndex] = Value;
	                        	break;
	                        }
                        }
                        if(TheOutputMask!=null) {
                        	// An output pixel written here is marked valid in the output mask
                        	// unless its whole window was masked.
                        	TheOutputMask[y+OutputStartY][x+OutputStartX] = (byte)(NumSamples==0 ? 0 : 0xFF);
                        }
                        OutputIndex++;
                    }
            }
	        }
	        }finally {
				this.EndProgress();
		     }
	}


}
