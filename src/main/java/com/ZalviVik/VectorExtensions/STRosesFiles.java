package com.ZalviVik.VectorExtensions;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.SRS.STProjectorGDAL;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;

/**
 * Snaps each survey point to the nearest stream vertex position, fills in the skipped rows by
 * walking along the stream, and outputs a point layer whose X and Y come from the added Easting
 * and Northing columns.
 */
public class STRosesFiles extends STTransformVector {
    
    /*****Private variables
     ******************************************************************************************************/
	private String SurveyFile = "";
	private String StreamFile = null;
	private static int   MAX_LINES          = 100000;
	
    
	
	
	/*****MySettingsPanel Class
     ******************************************************************************************************/
	private class MySettingsPanel extends STControlPanel {
		/*****Private variables
	     **************************************************************************************************/
		private STInputControl    InputControl       = null;
		private STBrowseControl   SurveyFileControl  = null;
		private STOutputControl   OutputControl      = null;
		
		
		/*****Public Functions
	     **************************************************************************************************/
		@Override
		public void SetSettingsToUI() throws Exception {  
			
			InputControl = AddInputControl("Input:", 0);
			SurveyFileControl = AddBrowseControl("Survey File:", SurveyFile, STIO.MODE.LOAD);
			OutputControl = AddOutputControl("Output:", 0);
			
			UpdateBounds();      
		}
      
      
     @Override
     public void GetSettingsFromUI() throws Exception {   
         SetInput(0, InputControl);
         SurveyFile = SurveyFileControl.GetText();
         SetOutput(0, OutputControl);
     }
	}
	
	
	
	/*****Private functions
	 ******************************************************************************************************/
	private double GetDistanceBetweenCoordinates(double [][] TheStreamCoordinates, int Index1, int Index2) {
		double StreamX = TheStreamCoordinates[0][Index1];
		double StreamY = TheStreamCoordinates[1][Index1];
		double StreamX2 = TheStreamCoordinates[0][Index2];
		double StreamY2 = TheStreamCoordinates[1][Index2];
		double  DX = StreamX2 - StreamX;
		double DY = StreamY2 - StreamY;
		double Distance = Math.sqrt(DX*DX + DY*DY);
		return Distance;
	}
	
	
	private void ReadFile(STLayerRegions TheLayerStreams, STLayerPoint TheLayerPoint) throws Exception {	
		//first, read table from file 
		STFileText TheFileReader = new STFileText();
		STTable SurveyTable = new STTable();
		TheFileReader.SetPath(SurveyFile);
		TheFileReader.LoadFromFile(SurveyTable);
		
		
		//next copy the columns from the survey table, but we will add easting and northing columns
		STTable OutputTable = new STTable();
		OutputTable.CopyColumnStructure(SurveyTable);
		int NorthingIndex = OutputTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Northing");
		int EastingIndex = OutputTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Easting");
		
		
		//create projectors
		STSRS TheGeographic = STSRS.NewGeographic(STGCS.WGS_84);
		// Survey coordinates are projected into WGS 84 UTM zone 10, northern hemisphere, so
		// distances here and on the stream layer are in that zone's metres.
		STSRS TheUTM = STSRS.NewUTM(STGCS.WGS_84, 10, false);
		STProjector TheProjector = new STProjectorGDAL();
		TheProjector.SetSource(TheGeographic);
		TheProjector.SetDestin(TheUTM);
		
		
		//compute nearest points
		int NumReaches = TheLayerStreams.GetNumFeatures();
		int NumSurveyRows = SurveyTable.GetNumRows();
		STNearest.DistanceResult LastMinDistance = null;
		int LastFeatureIndex = -1;
		int LastRow = -1;
		for (int SurveyRow = 0; SurveyRow < NumSurveyRows; SurveyRow++) {
			
			//project  geographic coordinates to UTM coordinates
			double Latitude = SurveyTable.GetDoubleCell(SurveyRow, 11);
			double Longitude = SurveyTable.GetDoubleCell(SurveyRow, 12);
						
			// A latitude of exactly zero is treated as no position. The row is skipped and appears
			// neither as an anchor nor in the output.
			if (Latitude != 0) {
				double [] Coordinate = TheProjector.ProjectFromGeographic(Longitude, Latitude);
				double SurveyEasting = Coordinate[0];
				double SurveyNorthing = Coordinate[1];
				
				//Find the minimum distance between the survey point and the stream
				STNearest.DistanceResult MinDistance = null;
				int MinFeatureIndex = -1;
				for (int j = 0; j < NumReaches; j++) {
					STRegion TheReach = TheLayerStreams.GetRegion(j);
					STNearest.DistanceResult NewDistance = STNearest.GetMinDistance(SurveyEasting, SurveyNorthing, 0, TheReach);
					// The first reach always seeds the minimum. After that, a tie keeps the
					// earlier reach.
					if (MinDistance == null ||  NewDistance.Distance < MinDistance.Distance) {
						MinDistance = NewDistance;
						MinFeatureIndex = j;
					}
				}
	
				
				//if a point was found, process it.
				if (MinFeatureIndex != -1)  {
					//Grab values from the min distance result
					SurveyEasting = MinDistance.X;
					SurveyNorthing = MinDistance.Y;
					
					//only interpolate when the last point lies on the same feature, area and polygon
					if (LastFeatureIndex == MinFeatureIndex && LastMinDistance.PolyIndex == MinDistance.PolyIndex && LastMinDistance.AreaIndex == MinDistance.AreaIndex) {
	
						//get the completed survey length along the stretch of stream
						double StartSurveyLength = SurveyTable.GetDoubleCell(LastRow, 7);
						double EndSurveyLength = SurveyTable.GetDoubleCell(SurveyRow, 7);
						// Column 7 holds the cumulative survey length. For example, anchors at 120
						// and 180 span 60, so an in-between row at 150 sits at proportion 0.5.
						double SurveyLength = EndSurveyLength - StartSurveyLength;
						
						//get just the stretch of stream we are going to interpolate over
						STRegion TheReach = TheLayerStreams.GetRegion(LastFeatureIndex);
						STArea TheArea = TheReach.GetArea(LastMinDistance.AreaIndex);
						double [][] TheStreamCoordinates = TheArea.GetPointsInPoly(LastMinDistance.PolyIndex);
						double TotalStreamDistance = 0;
						// The walk runs from the previous anchor's vertex down to the current one.
						// It only covers segments when the earlier anchor has the higher
						// PointIndex; otherwise the total stays 0.
						for (int i = LastMinDistance.PointIndex; i > MinDistance.PointIndex-1; i--) {
							TotalStreamDistance += GetDistanceBetweenCoordinates(TheStreamCoordinates, i, i-1);
						}
						
						
						//Fill up the new rows between the last row and the current row the new table.
						for (int j = LastRow+1; j < SurveyRow; j++) {
							//get the completed survey length along the stretch of stream
							double NextSurveyLength = SurveyTable.GetDoubleCell(j, 7);
							double SurveyLengthUpReach = NextSurveyLength - StartSurveyLength;
							// The denominator is zero when both anchors share the same survey
							// length.
							double ProportionSurveyLength = (SurveyLengthUpReach)/SurveyLength;
							
							//find the point in the stream where we should be located
							double CurrentStreamDistance = 0;
							double NewEasting = -1;
							double NewNorthing = -1;
							// The walk stops once a position is found, because -1 marks "not yet
							// found". A real coordinate of -1 would be indistinguishable from that
							// marker.
							for (int i = LastMinDistance.PointIndex; i > MinDistance.PointIndex-1 && NewEasting == -1; i--) {
								CurrentStreamDistance += GetDistanceBetweenCoordinates(TheStreamCoordinates, i, i-1);
								double ProportionStreamProgress = CurrentStreamDistance/TotalStreamDistance;
								//get the location in the stream
								if (ProportionSurveyLength < ProportionStreamProgress) {
									// This value is always negative or zero, since it is taken
									// only when the survey proportion is below the stream
									// progress. The resulting point is therefore measured backward
									// from vertex i-1, along the direction of vertex i.
									double RemainderProportionDistance = ProportionSurveyLength - ProportionStreamProgress;
									
								
									//find location
									double Easting1 = TheStreamCoordinates[0][i-1];
									double Northing1 = TheStreamCoordinates[1][i-1];
									double Easting2 = TheStreamCoordinates[0][i];
									double Northing2 = TheStreamCoordinates[1][i];
									NewEasting = Easting1 + (Easting2 - Easting1)*RemainderProportionDistance;
									NewNorthing = Northing1 + (Northing2 - Northing1)*RemainderProportionDistance;
								} else if (ProportionSurveyLength == ProportionStreamProgress) {
									NewEasting = TheStreamCoordinates[0][i];
									NewNorthing = TheStreamCoordinates[1][i];
								}
							}
							
							
							//fill in the row
							//first, fill in all the columns with data that also exists in the survey table
							if (NewEasting != -1) {
								int NewRowIndex = -1;
								NewRowIndex = OutputTable.InsertRow(-1);
								// Only source columns 0 through 13 are copied. This assumes the
								// survey file has at least 14 columns.
								for (int Column = 0; Column <= 13; Column++) {
									String Temp = SurveyTable.GetStringCell(j, Column);
									OutputTable.SetCell(NewRowIndex, Column, Temp);
								}
								//next, fill in the projected coordinates
								OutputTable.SetCell(NewRowIndex, NorthingIndex, NewNorthing);
								OutputTable.SetCell(NewRowIndex, EastingIndex, NewEasting);
							}
							
						}
						
					}
					
					//Add the current row
					LastMinDistance = MinDistance;
					LastFeatureIndex = MinFeatureIndex;
					LastRow = SurveyRow;
					
					int NewRowIndex = OutputTable.InsertRow(-1);
					for (int Column = 0; Column <= 13; Column++) {
						String Temp = SurveyTable.GetStringCell(SurveyRow, Column);
						OutputTable.SetCell(NewRowIndex, Column, Temp);
					}
					//setup projected coordinates
					OutputTable.SetCell(NewRowIndex, NorthingIndex, SurveyNorthing);
					OutputTable.SetCell(NewRowIndex, EastingIndex, SurveyEasting);
				}
			}	
		}
		
		
		//output the table
		TheLayerPoint.SetTable(OutputTable);
		TheLayerPoint.SetXIndex(EastingIndex);
		TheLayerPoint.SetYIndex(NorthingIndex);
	}

    
    
    /*****Transform Specific Override Functions
     ******************************************************************************************************/
    @Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.DEVELOPMENT;
	}
    
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog); //always call super first to get the base settings panels
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
        
    
    @Override
    public String GetMenuItemText() {
        return "Mara's files...";
    }

    
    @Override
    public int GetNumInputs() {
        return 1;
    }

    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[] {STLayerRegions.class};
    }

    
    @Override
    public int GetNumOutputs() {
        return 1;
    }

    
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[] {STLayerPoint.class};
    }
    
    
    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "New";
    }
    

     @Override 
    public void Process(STContent [] Inputs, STContent [] Outputs) throws Exception {
    	//get quick links to the layers
		STLayerPoint TheLayerPoint = (STLayerPoint)Outputs[0];
		STLayerRegions TheLayerStreams = (STLayerRegions)Inputs[0];
		
		
		//Alert user if there is an issue
		if (TheLayerPoint == null)
			throw new Exception("Sorry, the output layer is not setup");
		
		
		//read new coordinate into table
		try {
			// Any exception from reading is rethrown unchanged.
			ReadFile(TheLayerStreams, TheLayerPoint);
		} catch (Exception e) {
			throw e;
		}
    }
     
     
     
     //transforms as a whole can be associated with one of the transform types.
     @Override
     public STTransform.TYPE GetTransformType() { return STTransform.TYPE.GENERAL; }

     
     

     /*****Constructors
      *************************************************************************************************/
     public STRosesFiles() throws Exception {
         SetName("New Mara File");
     }    
     
     
     
     
}
