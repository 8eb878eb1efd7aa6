package com.ZalviVik.VectorExtensions;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

@STScriptingClass
public class STViewShed extends STTransform {

    
    /*****Private variables
      ******************************************************************************************************/
	private double ObserverOffset = 1;
	private double ObjectOffset = 0;
	private double Radius1 = 0;
	/**
	 * A value of -1 means the ending radius is the raster diagonal.
	 */
	private double Radius2 = -1;
	private double CenterAngle = 0;
	/**
	 * The sweep covers CenterAngle ± this value, so 180 gives a full circle.
	 */
	private double SweepLeftAndRight = 180;
	
    
	
	
	/*****MySettingsPanel Class
     ******************************************************************************************************/
	private class MySettingsPanel extends STControlPanel {
		/*****Private variables
	     **************************************************************************************************/
		private STInputControl 	TheInputControl1 = null;
		private STInputControl 	TheInputControl2 = null;
		private STTextFieldControl	ObserverOffsetControl = null;
		private STTextFieldControl	ObjectOffsetControl = null;
		private STTextFieldControl	Radius1Control = null;
		private STTextFieldControl	Radius2Control = null;
		private STTextFieldControl	CenterAngleControl = null;
		private STTextFieldControl	SweepLeftAndRightControl = null;
		private STOutputControl	TheOutputControl = null;
		
		
		/*****Public Functions
	     **************************************************************************************************/
		@Override
		public void SetSettingsToUI() throws Exception {  
			TheInputControl1 = AddInputControl("Layer with observation point:", 0);
			TheInputControl2 = AddInputControl("Layer with elevations:", 1);
			ObserverOffsetControl = AddTextFieldControl("Observer Offset:", ObserverOffset);
			ObjectOffsetControl = AddTextFieldControl("Object Offset:", ObjectOffset);
			Radius1Control = AddTextFieldControl("Staring Radius:", Radius1);
			Radius2Control = AddTextFieldControl("Ending Radius:", Radius2);
			CenterAngleControl = AddTextFieldControl("Center Angle:", CenterAngle, "In degrees");
			SweepLeftAndRightControl = AddTextFieldControl("Sweep Left And Right:", SweepLeftAndRight, "In degrees");
			TheOutputControl = AddOutputControl("Layer for viewshed:", 0);
			
			UpdateBounds();      
		}
      
      
		@Override
		public void GetSettingsFromUI() throws Exception {   
			SetInput(0, TheInputControl1);
			SetInput(1, TheInputControl2);
			ObserverOffset = ObserverOffsetControl.GetDouble();
			ObjectOffset = ObjectOffsetControl.GetDouble();
			Radius1 = Radius1Control.GetDouble();
			Radius2 = Radius2Control.GetDouble();
			CenterAngle = CenterAngleControl.GetDouble();
			SweepLeftAndRight = SweepLeftAndRightControl.GetDouble();
			SetOutput(0, TheOutputControl);
		}
	}
	

	
	
    
    
    
    /*****Transform Specific Override Functions
     ******************************************************************************************************/
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog); //always call super first to get the base settings panels
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
        
    
    @Override
    public String GetMenuItemText() {
        return "Viewshed...";
    }

    
    @Override
    public int GetNumInputs() {
        return 2;
    }

    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
    	Class [] Result = null;
    	if (Index == 0)
    		Result =  new Class[] {STLayerPoint.class};
    	else
    		Result = new Class[] {STLayerRaster.class};
    	
    	return Result;
    }

    
    @Override
    public int GetNumOutputs() {
        return 1;
    }

    
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
    	Class [] Result = null;
    	Result = new Class[] {STLayerRaster.class};
    	
    	return Result;
    }
    
    
    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Viewshed";
    }
    

    
    @Override 
    public void Process() throws Exception {
    	STLayerPoint TheInputLayer1 = (STLayerPoint)GetInput(0);
    	STLayerRaster TheInputLayer2 = (STLayerRaster)GetInput(1);
    	STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

    	
		//perform the viewshed
		Private_ViewShed(TheInputLayer1, TheInputLayer2, TheOutputLayer);
    }

     
     
     /*****Constructors
      *************************************************************************************************/
     public STViewShed() throws Exception {
         SetName("ViewShed");
     }    
     
     
     
     /*****Private methods
      *************************************************************************************************/
     private void Private_ViewShed(STLayerPoint TheInputLayer1, STLayerRaster TheElevationLayer, STLayerRaster TheViewshedLayer) throws Exception {
    	 //setup a quick link to the elevation
    	 STRaster TheElevationRaster = TheElevationLayer.GetRaster();

    	 //get the observation point
    	 if (TheInputLayer1.GetNumFeatures() < 1)
    		 throw new Exception("Sorry, there must be at least one point in the point layer");
    	 
    	 // Only the first point is used as the observer, and any other points are ignored.
    	 double [] ObserverPoint = TheInputLayer1.GetPoint(0);
    	 
    	 
    	 //compute the viewshed
    	 STRaster TheViewShedRaster = FindViewshed(ObserverPoint[0], ObserverPoint[1], TheElevationRaster);
    	 
    	 
    	 //pass the raster off to the viewshed layer
    	 TheViewshedLayer.SetRaster(TheViewShedRaster);
     }
      
     
     //sweeps sight lines out from the observer and marks every visible pixel with 255
     private STRaster FindViewshed(double X, double Y, STRaster TheElevationRaster) throws Exception {
    	 //create a viewshed raster
    	 STRaster TheViewShedRaster = new STRaster();
    	 TheViewShedRaster.CopyPropertiesButNotData(TheElevationRaster);
    	 TheViewShedRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
    	 TheViewShedRaster.SetNumBands(1);
    	 TheViewShedRaster.Allocate();
    	 
    	 double DiagonalHalfDistance = Math.sqrt(2)/2;
    	 
    	 
    	 //make sure the data is setup.  If not then we can't do the viewshed.  Notice we don't throw an exception
    	 if (TheElevationRaster != null) {
    		 // start a progress dialog
    		 //PROGRESS
    		 StartProgress("Computing viewshed", "");

    		 try {
	    		 int WidthInPixels; 
	    		 int HeightInPixels;
	    		 int X1; //x for center point
	    		 int Y1; //y for center point
	    		 double ObserverElevation;
	    	     double SweepDistance;
	    		 double Z;
	    		 double StartAngle;
	    		 double EndAngle;
	    		 double CurrentAngle;
	    		 double DeltaX;
	    		 double DeltaY;
	    		 double MaxDistance;
	    		 int X2;
	    		 int Y2;
	    		 double ThePixelElevation;
	    		 double HorizontalDistanceToPixel;
	    		 double AngleInc;
	    		 int NumAngles;
	    		 double ObjectTheta;
	    		 double MinTheta;
	    		 double PixelTheta;
	    		 int NumPoints;
	    		 
	    	     
	    		 
	    		 //get handle to some raster info for convenience
	    		 WidthInPixels = TheElevationRaster.GetWidthInPixels(); 
	    		 HeightInPixels = TheElevationRaster.GetHeightInPixels();
				
	    		 
				//find the observer point
				 X1 = (int)Math.round(TheElevationRaster.GetPixelXFromRefX(X));   //x for center point
				 Y1 = (int)Math.round(TheElevationRaster.GetPixelYFromRefY(Y));   //y for center point

				//find line of sight
				ObserverElevation = TheElevationRaster.GetSample(X1, Y1, 0, 0) + ObserverOffset;

				
				//get swath
				 StartAngle = CenterAngle - SweepLeftAndRight;
				 EndAngle = CenterAngle + SweepLeftAndRight;
				 CurrentAngle = StartAngle;
				 MaxDistance = Math.sqrt(WidthInPixels*WidthInPixels + HeightInPixels*HeightInPixels);
				 SweepDistance = Radius2;
				 // The radius is clamped to the raster diagonal. For example, a 300×400 raster
				 // gives a limit of 500.
				 if (SweepDistance == -1)
					 SweepDistance = MaxDistance;
				 else if (Radius2 > MaxDistance) //if the swath is too big
					 SweepDistance = MaxDistance;
				 
				 //allocate array for algorthim
				 int [] Xs = new int[(int)SweepDistance*4];
				 int [] Ys = new int[(int)SweepDistance*4];
				 // The step is half the angle subtended by half a pixel diagonal at the sweep
				 // radius. This keeps adjacent sight lines from skipping pixels at the far edge.
				 // For example, a radius of 100 gives asin(0.00707), about 0.405°, so the step is
				 // about 0.2°.
				 AngleInc = Math.toDegrees(Math.asin(DiagonalHalfDistance/SweepDistance))/2;
				 
				 
				 //start sweep
				 NumAngles = (int)Math.round((SweepLeftAndRight*2)/AngleInc);
				 int SweepCount = 0;
				 while (CurrentAngle <= EndAngle) {
					 //PROGRESS
					 UpdateProgress("Finding the viewshed along site line " + (SweepCount+1) + " of " + NumAngles, 0, NumAngles, SweepCount);
					
					 //find far end point
					 DeltaX = Math.sin(Math.toRadians(CurrentAngle))*SweepDistance;
					 DeltaY = Math.cos(Math.toRadians(CurrentAngle))*SweepDistance;
					 // The end point is doubled and only the first half of the points is walked.
					 // The Bresenham line is taken to run outward from the observer.
					 X2 = X1+ (int)Math.round(DeltaX*2);
					 Y2 = Y1 + (int)Math.round(DeltaY*2);
					 
					 //setup for the pixel line
					 NumPoints = STGeometryUtil.GetBresenhamsLine(X1, Y1, X2, Y2, Xs, Ys);
					 
					 //walk the first half of the points in the line (in pixel coordinates)
					 MinTheta = 90;
					 for (int i = 0; i < NumPoints/2; i++) {
						 //find the angle of the point
						 ThePixelElevation = TheElevationRaster.GetSample(Xs[i], Ys[i], 0, 0);
						 HorizontalDistanceToPixel = Math.sqrt(Math.pow(X1-Xs[i], 2) + Math.pow(Y1-Ys[i], 2));
						 Z = ObserverElevation - ThePixelElevation;
						 
						 PixelTheta = Math.atan2(Z, HorizontalDistanceToPixel);
						 // Pixels outside the ring from Radius1 to SweepDistance are never marked.
						 // They still update MinTheta, so they can hide pixels farther out.
						 if (HorizontalDistanceToPixel >= Radius1 && HorizontalDistanceToPixel <= SweepDistance) {
							 ObjectTheta = PixelTheta;
							 if (ObjectOffset != 0) {
								 // The object offset is taken from Z, which lowers the computed
								 // angle, so the object is tested as if raised by that amount.
								 ObjectTheta = Math.atan2((Z - ObjectOffset), HorizontalDistanceToPixel);
							 }
							 // A pixel exactly on the current horizon is seen.
							 if (ObjectTheta <= MinTheta) 
								TheViewShedRaster.SetSample(Xs[i], Ys[i], 0, 255);
						 }
						 //find minimum theta so far
						 if (PixelTheta < MinTheta)
							 MinTheta = PixelTheta;
					 }
					 
					 //move to next sweep
					 CurrentAngle += AngleInc;
					 SweepCount++;
				 }
    		 } finally {
    			 EndProgress();
    		 }
		 }


    	 return TheViewShedRaster;
     }
     
     
     
     
     
}
