package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STCreateRandomBiasedPoints extends STTransformPoint
{ //<editor-fold defaultstate="collapsed" desc="Class Variables">
	private int NumFeatures = 1;
	
	private STBounds TheBounds = new STBounds( 0.0, 0.0, 90.0, -90.0 );
//</editor-fold>
	
//<editor-fold defaultstate="collapsed" desc="Settings Panel">	
	private class MySettingsPanel extends STControlPanel
	{ private STInputControl TheInputBox = null;
		private STInputControl RasterInputControl = null;
		
		private STTextFieldControl NumFeaturesTextField = null;
		
		private STBoundsControl TheBoundsControl = null;
		
		@Override public void SetSettingsToUI() throws Exception
		{ TheInputBox = AddInputControl( "Point Layer:", 0 );
			RasterInputControl = AddInputControl( "Bias Raster Layer:", 1 );
			
			NumFeaturesTextField = AddTextFieldControl( "Number of Features:", NumFeatures );
			
			TheBoundsControl = AddBoundsControl( "Bounds", TheBounds, true, true, true );
			UpdateBounds();
		} //end method
		
		@Override public void GetSettingsFromUI() throws Exception
		{ SetInput( 0, TheInputBox );
			SetInput( 1, RasterInputControl );
			
			NumFeatures = NumFeaturesTextField.GetInt();
			
			// The bounds object is taken from the control by reference, not copied here.
			TheBounds = TheBoundsControl.GetRefBounds();
		} //end method
	} //end class
//</editor-fold>
	
//<editor-fold defaultstate="collapsed" desc="Base Functions">
	//return the PHASE of the algorithm
	@Override public STBase.PHASE GetPhase()
	{ return STBase.PHASE.BETA;
	} //end method
	
	//<editor-fold defaultstate="collapsed" desc="Read/Write Functions">
	@Override public void WriteProperties( STJSONWriter TheWriter ) throws Exception
	{ super.WriteProperties( TheWriter );
		
		TheWriter.OpenObject( "STCreateRandomBiasedPoints" );
		{ TheWriter.Write( "NumFeatures", NumFeatures );
		} //end
		TheWriter.CloseObject();
	} //end method

	@Override public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
	{ super.ReadProperties( ParentNode );
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode( "STCreateRandomBiasedPoints" );
		// If the node is missing, the current count is kept. Bounds are not written or read here,
		// only NumFeatures.
		if( MyNode != null )
		{ NumFeatures = MyNode.Get( "NumFeatures", NumFeatures );
		} //end
	} //end method
	//</editor-fold>
	
	@Override public void GetProperties( STProperties TheSettings ) throws Exception
	{ super.GetProperties( TheSettings );
		
		// Sharing the uniform class's key means the two tools remember the same count. The value
		// is stored only when it differs from the default of 1.
		Class MyClass = STCreateUniformRandomPoints.class; //settings are stored under the uniform random points class
		if( NumFeatures != 1 ) TheSettings.Add( MyClass, "NumFeatures", NumFeatures );
	} //end method

	@Override public void SetProperties( STProperties TheSettings ) throws Exception
	{ super.SetProperties( TheSettings );
		
		Class MyClass = STCreateUniformRandomPoints.class; //settings are stored under the uniform random points class
		NumFeatures = TheSettings.Get( MyClass, "NumFeatures", NumFeatures );
	} //end method

	@Override public void AddSettingsPanels( STSettingsDialog TheDialog ) throws Exception
	{ super.AddSettingsPanels( TheDialog );
		TheDialog.AddTabPanel( "Settings", new MySettingsPanel(), true );
	} //end method
//</editor-fold>
		
//<editor-fold defaultstate="collapsed" desc="Transform Functions">
	@Override public int GetNumInputs(){ return 2; }

	/**
	 * There are no outputs. Points are appended to the input point layer in place.
	 */
	@Override public int GetNumOutputs(){ return 0; }
	
	@Override public boolean GetInPlace(){ return true; }

	@Override public Class[] GetInputClasses( int Index ) throws Exception
	{ Class[] Result = null;
		// Any index other than 0 or 1 returns null.
		switch( Index )
		{ case 0: { Result = new Class[] { STLayerPoint.class }; break; }
			case 1: { Result = new Class[] { STLayerRaster.class }; break; }
		} //end switch
		return Result;
	} //end method
	
	@Override public void Process( STContent[] Inputs, STContent[] Outputs ) throws Exception
	{ STLayerPoint PointLayer = (STLayerPoint)Inputs[ 0 ];
		STLayerRaster RasterLayer = (STLayerRaster)Inputs[ 1 ];
		
		try
		{ StartProgress( "Adding random points", "" );
			
			int StartNewFeatures = PointLayer.GetNumFeatures();
			
			STRaster TheRaster = RasterLayer.GetRaster();
			
			// Only band 0's min and max are used. The same band 0 is read per pixel below.
			double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes( TheRaster, null, true );
			double Min = MinMaxes[ 0 ][ 0 ];
			double Max = MinMaxes[ 0 ][ 1 ];
			double Range = Max - Min;
			
			// Bounds that miss the raster give no draw a pixel, so none could ever be kept
			if( !TheRaster.GetBounds().Overlaps( TheBounds ) ) throw new Exception( "Sorry, the bounds do not overlap the bias raster" );
			
			// The layer is grown once, up front. Accepted points then fill the slots from
			// StartNewFeatures onward, so existing features are never overwritten.
			PointLayer.SetNumFeatures( StartNewFeatures + NumFeatures );
			
			double RefX, RefY;
			int NumFeaturesAdded = 0;
			// Rejection sampling keeps drawing until NumFeatures points have been accepted. If no
			// reachable pixel can score above the band minimum, the loop never ends. Bounds that
			// miss the raster are refused above; a constant raster (Range 0) keeps every draw.
			while( NumFeaturesAdded < NumFeatures )
			{ if( NumFeaturesAdded % 1000 == 0 ) UpdateProgress( "Adding random points", 0, NumFeatures, NumFeaturesAdded );
				
				RefX = Math.random() * TheBounds.GetWidth() + TheBounds.GetXMin();
				// Y is offset from the YMax edge, just as X is offset from XMin. The sampled Y
				// range follows the sign of GetHeight().
				RefY = Math.random() * TheBounds.GetHeight() + TheBounds.GetYMax();
				
				//keep the point with a probability proportional to the scaled pixel value
				double[] PixelValue = TheRaster.GetPixelByRef( RefX, RefY );
				// A null pixel means there is no raster value at this spot, so the draw is
				// discarded and retried.
				if( PixelValue != null )
				{ double Value = PixelValue[ 0 ];
					// Band 0's value is scaled to 0..1 against the whole-raster min/max. For
					// example, with Min 10 and Max 30, a value of 25 gives 0.75. Pixels at Min are
					// never kept and pixels at Max always are.
					double ScaledValue = ( Range == 0 ) ? 1 : ( Value - Min ) / Range;
					double RandomValue = Math.random();
					if( RandomValue < ScaledValue )
					{ if( Value == 0.0 )
						{ int i = 12;
						} //end
						PointLayer.SetPoint( StartNewFeatures + NumFeaturesAdded, RefX, RefY );
						++NumFeaturesAdded;
					} //end
				} //end
			} //end while
			
		} //end try
		finally
		{ EndProgress();
		} //end
	} //end
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Functions">
	@Override public String GetMenuItemText(){ return "Add random points biased with a raster..."; }
	
	public void SetNumFeatures( int New )
	{ NumFeatures = New;
	} //end method
	public int GetNumFeatures()
	{ return NumFeatures;
	} //end method
	
	public void SetBounds( STBounds NewBounds )
	{ TheBounds = NewBounds;
	} //end method
	
	/**
	 * Runs the transform directly, without the dialog, using the given count and bounds.
	 */
	public static void AddRandomPoints( STLayerPoint TheLayer, STLayerRaster RasterLayer, int NumPoints, STBounds NewBounds ) throws Exception
	{ STCreateRandomBiasedPoints TheRandomizer = new STCreateRandomBiasedPoints();
		TheRandomizer.NumFeatures = NumPoints;
		TheRandomizer.TheBounds = NewBounds;
		TheRandomizer.SetInput( 0, TheLayer );
		TheRandomizer.SetInput( 1, RasterLayer );
		TheRandomizer.Process();
	} //end
//</editor-fold>
} //end class
