package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Water.STFlowDirection;

import java.awt.Color;

public class STLayerSurface extends Layer{

	/**
	 * One Penman-Monteith calculator is shared by all surface layers.
	 */
	private static STPenmanMonteith TheETCalculator = null;
	/**
	 * 24 × 60 × 60 seconds.
	 */
	private static double SecondsPerDay=86400; //24*60*60;
	/**
	 * Lake cells are rewritten to this cover type during initialization, and -1 skips the rewrite.
	 */
	private int WaterCoverTypeID = 11; //Cover type id given to lake cells, -1 for none
	
	//Shared by lateral and up flow
	private double CellRefWidth,CellArea; //Width of one cell in meters and its area
	
	//Lake cells are lowered to the bottom of their lake
	private double[][]TheElevationGrid =(double[][]) null;

	private int[][]LakeIndexGrid = (int[][]) null;	
	private STRaster LakeIndexRaster = null;
	
	/**
	 * A lake holds its cells, a volume cap in m³ and at most one outlet segment, and its water
	 * lives in the layer's current grid.
	 */
	private class Lake{
		
		double MaxVolume = 0; //Units are meters cubed
		double InitialVolume = 0;	
		double ElevationAtMaxVolume = 0;
		double MinSurroundingElevation=-1;
		int ChannelOutletSegment=-1;
		int[] GridXs = null;
		int[] GridYs = null;
		int NumCells = 0;
		double[] LakeVolumes = null;
		
		private boolean CellInLake(int CellX,int CellY) {

			boolean Result=false;
			
			for(int i=0;i<NumCells&&!Result;i++) {
				if(CellY==GridYs[i]&&CellX==GridXs[i])Result=true;
			}
			
			return Result;
		}
		public void AddCell(int x,int y) {
			
			// The arrays double when full, so adding cells costs amortized constant time.
			if(NumCells==0) {
				GridXs = new int[1];
				GridYs = new int[1];
			}
			
			if(NumCells==GridXs.length) {
				GridXs = STArrayUtil.ResizeArray(GridXs, GridXs.length*2); 
				GridYs = STArrayUtil.ResizeArray(GridYs, GridYs.length*2); 
			}
			GridXs[NumCells]=x;
			GridYs[NumCells]=y;
			NumCells++;
		}
		
		public void FindMaxElevation() throws Exception {
			
			
			//Find the highest and lowest elevation
			double HighestCellElevation = -1;
			double LowestCellElevation = -1;
			for(int i=0;i<NumCells;i++) {
				double CellElevation = TheElevationGrid[GridYs[i]][GridXs[i]];
				// -1 marks "not yet set", so the first cell seeds both the highest and lowest
				// values.
				if(HighestCellElevation==-1) {
					HighestCellElevation = CellElevation;
					LowestCellElevation = CellElevation;
				}else if(CellElevation>HighestCellElevation) {
					HighestCellElevation=CellElevation;
				}else if(CellElevation<LowestCellElevation) {
					LowestCellElevation=CellElevation;
				}
			}
			
		    //Find the lake volume if were filled to the highest elevation		
			double LakeVolumeAtHighestCell=0;
			for(int i=0;i<NumCells;i++) {
				double CellElevation = TheElevationGrid[GridYs[i]][GridXs[i]];
				LakeVolumeAtHighestCell += (HighestCellElevation-CellElevation)*CellArea;
			}
			
			// MaxVolume is raised to at least the volume that fills the lake to its highest cell,
			// so the overflow above that level is never negative.
			if(LakeVolumeAtHighestCell>MaxVolume) {
				MaxVolume = LakeVolumeAtHighestCell;
				System.out.println("Max volume for lake set to volume at highest cell "+MaxVolume);
			}
			
			//Find elevation when filled to MaxVolume
			double VolumeAboveHightestCell = MaxVolume-LakeVolumeAtHighestCell; 
			// Any volume beyond the fill to the highest cell is spread as a flat layer over all
			// cells. For example, MaxVolume 5000, 3000 at the highest cell, 100 m² cells, highest
			// 50 m gives 50 + 2000/100 = 70 m.
			ElevationAtMaxVolume = (VolumeAboveHightestCell/CellArea)+HighestCellElevation;

			
		}
		public void FindOutputChannelSegment(STLayerChannelFlow TheChannelLayer)throws Exception {
			
			for(int CellIndex=0;CellIndex<NumCells;CellIndex++) {
				int SegmentIndex = TheChannelLayer.GetSegmentIndexThatFlowsOutOfCell(GridXs[CellIndex], GridYs[CellIndex]);
				if(SegmentIndex!=-1) {
					int[] Result = TheChannelLayer.GetSegmentDownStreamCell(SegmentIndex);
					int CellX = Result[0];
					int CellY = Result[1];
					
					//Make sure that this points to somewhere outside the lake
					boolean InLake=false;
					for(int j=0;j<NumCells&&!InLake;j++) { 
						InLake = CellInLake(CellX,CellY);
					}
					
					// Only a segment whose downstream cell lies outside the lake is an outlet. A
					// second such segment throws, so each lake has at most one.
					if(!InLake) {
						if(ChannelOutletSegment!=-1) {
							throw new Exception("Sorry, the lake cannot have mulitple segment outlets");
						}
						ChannelOutletSegment = SegmentIndex;
					}
				}
			}				
		}
		
		public double GetCurrentWaterVolume()throws Exception {
		
			double NewCurrentVolume = 0;
			double[][]CurrentGrid = GetCurrentGrid();
			for(int CellIndex=0;CellIndex<NumCells;CellIndex++) {
				NewCurrentVolume += CurrentGrid[GridYs[CellIndex]][GridXs[CellIndex]];
			} 
			return NewCurrentVolume; 
		}

		public void SetCellsToSameVolume(double LakeCurrentWaterVolume) throws Exception {

			// Spreading the volume evenly keeps the lake surface flat, because all its cells share
			// one bottom elevation. NumCells is at least 1 after Initialize.
			double CellWaterVolume = LakeCurrentWaterVolume/NumCells;
			for(int CellIndex=0;CellIndex<NumCells;CellIndex++) {
				int CellX = GridXs[CellIndex];
				int CellY = GridYs[CellIndex];
				SetCurrentGridValue(CellX,CellY, CellWaterVolume);
			}
		}
	}
	private Lake[] TheLakes = null;
	
	private double[] LakeOverflowVolume; //From a lake flowing into a river
	private double LakeOverflowVolumePerInputRow;
	private double[] LakeVolume;
	
	private double[] SurfaceEvaporation; //Evaporated from entire watershed
	private double SurfaceEvaporationPerInputRow;
	
	private double[] ModeledSurfaceWaterFlowAtPourPoint;
	private double ModeledSurfaceWaterFlowAtPourPointPerInputRow;
	
private class SurfaceSettingPanel extends STControlPanel{
		
		private STTextFieldControl MaxVolumeControl = null; 
		private STTextFieldControl InitialVolumeControl = null;
		private STBrowseControl LakeFilePathControl = null;
		private STTextFieldControl WaterCoverTypeIDControl = null;
		
		public void SetSettingsToUI()throws Exception {
			
			STStreamFlowRun TheRun = GetRun();
			String FilePath = TheRun.GetLakeFilePath();			
			LakeFilePathControl = this.AddBrowseControl("Lakes File:", FilePath, STIO.MODE.LOAD); 
			
			WaterCoverTypeIDControl = AddTextFieldControl("Value for cover type ids for lake cells:",WaterCoverTypeID,"-1 for none");
			
			UpdateBounds();
		}
		
		public void GetSettingsFromUI()throws Exception {
			
			STStreamFlowRun TheRun = GetRun();
			TheRun.SetLakeFilePath(LakeFilePathControl.GetText());
			
			WaterCoverTypeID = WaterCoverTypeIDControl.GetInt();
		}
	}
	
	private void Initialize() throws Exception{
		
		//Elevation grid
		if(TheElevationGrid==null) {
			
			STStreamFlow TheModel = GetModel();
			TheElevationGrid = TheModel.GetElevationGrid();
			
			//Shared by lateral and up flow
			CellRefWidth = TheModel.GetPixelRefWidth(); 
			CellArea = CellRefWidth*CellRefWidth;

		}

		//Lakes grid
		STStreamFlow TheModel = GetModel();
		STRaster TheElevationRaster = TheModel.GetElevationRaster();
		// The lake grid is built only once. Later calls skip this block but still re-apply the
		// lake cover type below.
		if(LakeIndexGrid==null&&TheElevationRaster!=null) {
			
			STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
			// Outlets are found from channel segments, so the channel layer has to exist first.
			if(TheChannelLayer==null)throw new Exception("Sorry, the surface layer needs to be initialized after the channel layer");
			
			STStreamFlowRun TheRun = this.GetRun();
			String LakeFilePath = TheRun.GetLakeFilePath();
			if(LakeFilePath!=null&&!LakeFilePath.equals("")) {
			
				int HeightInPixels = TheModel.GetHeightInPixels();
				int WidthInPixels = TheModel.GetWidthInPixels();
				
				try {
					STLayerRegions TheLakeLayer = new STLayerRegions();		
					STFileManager.LoadFromFile(LakeFilePath, TheLakeLayer);
					
					//Create lake objects
					int NumFeatures = TheLakeLayer.GetNumFeatures();
					STTable TheTable = TheLakeLayer.GetTable();
					int MaxVolumeIndex = TheTable.GetColumnIndexByName("MaxVolume");
					int CurVolumeIndex = TheTable.GetColumnIndexByName("CurVolume");
					if(MaxVolumeIndex==-1) {
						STReport.Error("Sorry, the lake shapefile needs to include an attribute called 'MaxVolume' that contains the maximum volume of the lake in meters cubed");
					}
					if(CurVolumeIndex==-1) {
						STReport.Error("Sorry, the lake shapefile needs to include an attribute called 'CurVolume' that contains the current volume of the lake in meters cubed");
					}
					
					TheLakes = new Lake[NumFeatures];
					for(int i=0;i<NumFeatures;i++) {
						TheLakes[i]=new Lake();
						TheLakes[i].MaxVolume = TheTable.GetDoubleCell(i, MaxVolumeIndex);
						TheLakes[i].InitialVolume = TheTable.GetDoubleCell(i, CurVolumeIndex);
					}
					
					//Assign each cell to a lake
					LakeIndexGrid = new int[HeightInPixels][WidthInPixels];
					for(int y=0;y<HeightInPixels; y++) {
						double RefY = TheElevationRaster.GetRefYFromPixelY(y);
						for(int x=0;x<WidthInPixels; x++) {
							double RefX = TheElevationRaster.GetRefXFromPixelX(x);
							// An index of -1 means the cell centre lies in no lake polygon;
							// otherwise it is the feature row, which is also the index into
							// TheLakes.
							int FeatureIndex = TheLakeLayer.InFeature(null, RefX, RefY, 0);
							LakeIndexGrid[y][x]=FeatureIndex;
							if(FeatureIndex!=-1) {
								TheLakes[FeatureIndex].AddCell(x, y);
							}
						}
					}
					
					//Add center of each Lake to make sure they have at least 1 cell
					for(int FeatureIndex=0;FeatureIndex<NumFeatures;FeatureIndex++) {
						
						// A lake polygon smaller than a cell may contain no cell centres, so its
						// bounds centre is used. This guarantees NumCells is at least 1 before the
						// per-cell divisions below.
						if(TheLakes[FeatureIndex].NumCells==0) {
							
							STBounds TheBounds = TheLakeLayer.GetFeatureBounds(FeatureIndex);
							double X = TheBounds.GetCenterX();
							double Y = TheBounds.GetCenterY();
							int PixelX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(X));
							int PixelY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Y));
							TheLakes[FeatureIndex].AddCell(PixelX,PixelY);
							LakeIndexGrid[PixelY][PixelX] = FeatureIndex;
						}
						
						// This needs at least one cell and the cell area, so it runs only after
						// cells are assigned and Initialize has set CellArea.
						TheLakes[FeatureIndex].FindMaxElevation();
					}
					
					//Identify the outlet for each lake
					for(int Feature=0;Feature<NumFeatures;Feature++) {
						TheLakes[Feature].FindOutputChannelSegment(TheChannelLayer);
					}
					
					//Find the minimum elevation surrounding each lake
					byte[][]TheElevationMask = TheElevationRaster.GetMaskMatrix();
					
					for(int LakeIndex=0;LakeIndex<NumFeatures;LakeIndex++) {
						
						Lake TheLake = TheLakes[LakeIndex];
						
						double MinSurroundingElevation=-1;
						for(int CellIndex=0;CellIndex<TheLake.NumCells; CellIndex++) {
							int X = TheLake.GridXs[CellIndex];
							int Y = TheLake.GridYs[CellIndex];
							
							for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
								int SourceX=X+STFlowDirection.DirectionXs[DirectionIndex];
								int SourceY=Y+STFlowDirection.DirectionYs[DirectionIndex];
								// Neighbours outside the grid are skipped. Only non-lake cells inside
								// the elevation mask count as surrounding ground.
								if(SourceY<0||SourceY>=HeightInPixels||SourceX<0||SourceX>=WidthInPixels)continue;
								if(LakeIndexGrid[SourceY][SourceX]==-1&&TheElevationMask[SourceY][SourceX]!=0) { //Minus 1 means a lake is not here, but inside the watershed
									double ElevationValue = TheElevationGrid[SourceY][SourceX];
									if(MinSurroundingElevation==-1||ElevationValue<MinSurroundingElevation) {
										MinSurroundingElevation=ElevationValue;
									}
								}
							}						
						}
						
						TheLake.MinSurroundingElevation = MinSurroundingElevation;
						
						//For this lake, fill the lake with initial volume and elevation of lowest cell surrounding it
						
						//Find the elevation for the bottom of the lake.
						if(MinSurroundingElevation==-1)throw new Exception("Sorry, a minimum surrounding elevation was not found");
						//Iterate over the cells within the lake setting the elevation
						double MaxVolumePerLakeCell = TheLake.MaxVolume/TheLake.NumCells; 
						// The bottom sits one uniform depth below the lowest dry neighbour, so a
						// full lake (MaxVolume spread evenly) rises exactly to that neighbour's
						// elevation. For example, MaxVolume 10000 m³ over 4 cells of 100 m² gives
						// 2500 m³ per cell, a 25 m depth, and with a neighbour at 200 m a bottom
						// at 175 m.
						double LakeDepth = MaxVolumePerLakeCell/CellArea;
						double LakeBottomElevation = MinSurroundingElevation-LakeDepth;	
						double InitialVolumePerLakeCell = TheLake.InitialVolume/TheLake.NumCells; 
						
						for(int CellIndex=0;CellIndex<TheLake.NumCells; CellIndex++) {
							
							int CellX = TheLake.GridXs[CellIndex];
							int CellY = TheLake.GridYs[CellIndex];
							// This overwrites the shared model elevation grid, so every later
							// reader of elevation sees lake cells at their lowered bottom.
							TheElevationGrid[CellY][CellX] = LakeBottomElevation;

							//Set the initial lake volume
							SetCurrentGridValue(CellX, CellY, InitialVolumePerLakeCell); 
						}	
						
					}
					
					//Make sure lakes are connected to channel segment
					for(int i=0;i<NumFeatures;i++) {
						if(TheLakes[i].ChannelOutletSegment==-1) {
							System.out.println("Sorry, lake "+ i+" does not have an outlet channel segment");						
						}
					}


				}catch (Exception e) {
					// Any failure above, including the outlet and surrounding-elevation checks, is
					// replaced by this single message, and the original cause is dropped.
					throw new Exception("Sorry, there was a problem reading the lake file path: "+LakeFilePath);
				}
			}
			

		}
		
		//Land cover
		if(WaterCoverTypeID!=-1) {
			STLayerCover TheCoverLayer = GetModel().GetCoverLayer();
			// Cover ids for lake cells are overwritten in the cover layer's grid, so that layer
			// must exist first.
			if(TheCoverLayer==null)throw new Exception("Sorry, the cover layer needs to be initialized before the surface layer");
			int CoverTypeIDGrid[][] = TheCoverLayer.GetCoverTypeIDGrid();
			
			if(TheLakes!=null) {
				for(int LakeIndex=0;LakeIndex<TheLakes.length;LakeIndex++) {
					Lake TheLake = TheLakes[LakeIndex];
					if(TheLake!=null) {
						for(int CellIndex=0; CellIndex<TheLake.NumCells; CellIndex++) {
							int X = TheLake.GridXs[CellIndex];
							int Y = TheLake.GridYs[CellIndex];
							CoverTypeIDGrid[Y][X] = WaterCoverTypeID;
						}
					}
				}

			}
		}
	} //End initialize
	
	public void SetupForRun()throws Exception{
		
		// The base layer is set up first, then lakes and cover, then per-row output arrays sized
		// to the run's input rows.
		super.SetupForRun();

		Initialize();
		
		STStreamFlowRun TheRun = GetRun();
		int TotalInputRows = TheRun.GetTotalInputRows();
		LakeOverflowVolume = new double[TotalInputRows];
		LakeVolume = new double[TotalInputRows];
		SurfaceEvaporation = new double[TotalInputRows];
		ModeledSurfaceWaterFlowAtPourPoint = new double[TotalInputRows];
		
	}
	public void SetupForInputRow() {
		
		super.SetupForInputRow();
		// Per-row totals restart at zero and build up over all cycles of the row.
		LakeOverflowVolumePerInputRow = 0;
		SurfaceEvaporationPerInputRow = 0;
		ModeledSurfaceWaterFlowAtPourPointPerInputRow = 0;
		
	}
	
	public void FinishedInputRow()throws Exception{
		
		super.FinishedInputRow();
		STStreamFlowRun TheRun = GetRun();
		int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
		
		// Row totals are stored at the run's current row index, which must be below
		// TotalInputRows.
		LakeOverflowVolume[CurrentInputRowIndex] = LakeOverflowVolumePerInputRow;
		SurfaceEvaporation[CurrentInputRowIndex] = SurfaceEvaporationPerInputRow;
		ModeledSurfaceWaterFlowAtPourPoint[CurrentInputRowIndex] = ModeledSurfaceWaterFlowAtPourPointPerInputRow;
		
		//Calculate water volume in all the lakes
		LakeVolume[CurrentInputRowIndex] = 0; //By default
		if(TheLakes!=null) {
			double Temp = 0;
			for(int i=0;i<TheLakes.length;i++) {
				Temp+=TheLakes[i].GetCurrentWaterVolume();
			}
			LakeVolume[CurrentInputRowIndex]=Temp;
		}


	}
	
	public void Write(STJSONWriter TheWriter)throws Exception{
		
		super.Write(TheWriter);
		
		//Surface specific stuff
		TheWriter.Write("LakeVolume",LakeVolume);
		TheWriter.Write("LakeOverflowVolume",LakeOverflowVolume);
		TheWriter.Write("SurfaceEvaporation",SurfaceEvaporation);
		TheWriter.Write("ModeledSurfaceWaterFlowAtPourPoint",ModeledSurfaceWaterFlowAtPourPoint);
		
	}
	
	public void AddWaterToCurrentGrid(int x,int y,double WaterVolume,MOVE_TYPE Type)throws Exception{
			
		if(x==113&&y==34) {
			int i = 12;
		}
		
		if(x==112&&y==33) {
			int i = 12;
		}
		
		super.AddWaterToCurrentGrid(x, y, WaterVolume, Type);

		//Really watch were the water is ending up
		if(LakeIndexGrid!=null) {
					
			int Index = LakeIndexGrid[y][x];
			if(Index!=-1&&GetCurrentGridValue(x, y)==0) {				
				int i = 12;
			}
		}
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog)throws Exception{
		
		TheDialog.AddTabPanel("Surface", new SurfaceSettingPanel(),false);	
	}
	
	public STLayerSurface(STStreamFlow New) {
		
		super(New);
		
		SetName("Surface");
		
		// A failure to build the calculator is reported and not thrown, leaving it null.
		try {
			if(TheETCalculator==null) {
				TheETCalculator=new STPenmanMonteith();
			}
		}catch(Exception e) {
			STReport.Error(e);
		}
	}
	
	public int[][] GetLakeIndexGrid() throws Exception {
		
		return LakeIndexGrid;

	}
	
	public int GetLakeIndex(int x,int y)throws Exception{
		
		int Result = -1;
		// Without lakes every cell reports -1, meaning no lake.
		if(LakeIndexGrid!=null) {
			Result = LakeIndexGrid[y][x];
		}
		return Result;
	}
	
	protected double CalcCellToCellSurfaceFlowRateInMetersCubedPerCycle(int SourceX,int SourceY,int DestinX,int DestinY,double WaterElevationChange)throws Exception{
		
		//Flow between neighbouring cells driven by the difference in water surface elevation
		 
		STStreamFlow TheModel = GetModel(); 
		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
		
		//Surface area  and cross sectional area of water flow 
		double AvailableWater = GetCurrentGridValue(SourceX,SourceY); //Units are meters cubed
		double DepthOfFlow = AvailableWater/CellArea;	
		// Depth of flow is replaced by the head difference, so the volume-based depth above has no
		// effect on the result.
		DepthOfFlow= WaterElevationChange;
		double CrossSectionalArea = CellRefWidth*DepthOfFlow;
		
		//Slope calculation between cells		
		double Distance = CellRefWidth;
		// A diagonal neighbour is √2 (about 1.4142) cell widths away.
		if(SourceX!=DestinX&&SourceY!=DestinY) Distance*=1.4142;
		double WaterSlope = WaterElevationChange/Distance;

		//Get the Manning N for surface flow
		STCoverType SourceCoverType = TheCoverLayer.GetCoverType(SourceX, SourceY);
		STCoverType DestinCoverType = TheCoverLayer.GetCoverType(DestinX, DestinY);		
		double ManningNForSurfaceFlow = (SourceCoverType.GetManningsN()+DestinCoverType.GetManningsN())/2;
		
		//Velocity given Manning's equation		
		double VelocityInMetersPerSecond = Math.pow(DepthOfFlow, 2.0/3)/ManningNForSurfaceFlow*Math.sqrt(WaterSlope);
		
		//Flow rate
		double FlowRateInMetersCubedPerSecond = VelocityInMetersPerSecond*CrossSectionalArea;
		double FlowRateInMetersCubedPerCycle = FlowRateInMetersCubedPerSecond*TheModel.GetSecondsPerCycle();
		
		return FlowRateInMetersCubedPerCycle;
	}	
	
	protected double CalcCellToCellSurfaceFlowRateInMetersCubedPerCycle(int SourceX,int SourceY,int DestinX,int DestinY)throws Exception{
		
		//Flow between neighbouring cells driven by the ground slope
		 
		STStreamFlow TheModel = GetModel(); 
		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
		
		//Surface area  and cross sectional area of water flow 
		double AvailableWater = GetCurrentGridValue(SourceX,SourceY); //Units are meters cubed
		double DepthOfFlow = AvailableWater/(CellRefWidth*CellRefWidth);
		double CrossSectionalArea = CellRefWidth*DepthOfFlow;
		
		//Slope
		double Distance = CellRefWidth;
		if(SourceX!=DestinX&&SourceY!=DestinY) Distance*=1.4142; //Move diagonally
		double Slope = (TheElevationGrid[SourceY][SourceX]-TheElevationGrid[DestinY][DestinX])/Distance; 

		//Get the Manning N for surface flow
		STCoverType TheCoverType = TheCoverLayer.GetCoverType(SourceX, SourceY);
		double ManningNForSurfaceFlow = TheCoverType.GetManningsN();
		
		//Velocity given Manning's equation		
		double VelocityInMetersPerSecond = Math.pow(DepthOfFlow, 2.0/3)/ManningNForSurfaceFlow*Math.sqrt(Slope);
		
		//Flow rate
		double FlowRateInMetersCubedPerSecond = VelocityInMetersPerSecond*CrossSectionalArea;
		double FlowRateInMetersCubedPerCycle = FlowRateInMetersCubedPerSecond*TheModel.GetSecondsPerCycle();
		
		return FlowRateInMetersCubedPerCycle;
	}	

	private void FlowWaterLaterally(int SourceX,int SourceY,int DestinX,int DestinY)throws Exception{

		double WaterMoving=0;
		double SourceWater = GetCurrentGridValue(SourceX,SourceY);
		if(SourceWater>0) {
		
			int SourceLakeIndex = -1;
			int DestinLakeIndex = -1;
			if(LakeIndexGrid!=null) {
				SourceLakeIndex = LakeIndexGrid[SourceY][SourceX];
				DestinLakeIndex = LakeIndexGrid[DestinY][DestinX];							
			}
			
			// A lake cell with an outlet does not flow laterally. Its water leaves only through
			// OverflowAndFlattenLakes.
			if(SourceLakeIndex==-1|| //Not in a lake, OR
					TheLakes[SourceLakeIndex].ChannelOutletSegment==-1) { // Source is a lake that does not have an out channel							 	
			
				//Calculate surface flow rate from this cell to the downslope cell
				WaterMoving = CalcCellToCellSurfaceFlowRateInMetersCubedPerCycle(SourceX, SourceY, DestinX, DestinY);
				// Outflow is capped at what the source holds, so the cell cannot go negative.
				if(WaterMoving>SourceWater)WaterMoving = SourceWater; 
	
				//Move the water
				MoveWater(WaterMoving,SourceX,SourceY,DestinX,DestinY);
			}									
		}						
	}
	
	private void MoveWater(double WaterMoving,int SourceX,int SourceY,int DestinX,int DestinY)throws Exception{
	
		STStreamFlow TheModel = GetModel();
		byte TheWatershedMask[][] = TheModel.GetWatershedMask();		
		double PourPointCellX = TheModel.GetPourPointX();
		double PourPointCellY = TheModel.GetPourPointY();

		
		// Negative amounts would reverse the move, so they are treated as a calculation error.
		if(WaterMoving<0)throw new Exception("Sorry,something went wrong with calculating surface flow rate");
		if(WaterMoving>0) {
			
			int SourceLakeIndex = -1;
			int DestinLakeIndex = -1;
			if(LakeIndexGrid!=null) {
				SourceLakeIndex = LakeIndexGrid[SourceY][SourceX];
				DestinLakeIndex = LakeIndexGrid[DestinY][DestinX];							
			}
			

			
			// Moves between two lake cells are skipped, since lakes are levelled as a whole
			// afterwards.
			if(SourceLakeIndex==-1|| //Not in a lake, OR
					DestinLakeIndex==-1){ //Destination is not a lake cell
				
	
				//Remove from one cell and add to another
				AddWaterToCurrentGrid(SourceX,SourceY,-WaterMoving,MOVE_TYPE.LATERAL_OUT);
				if(SourceLakeIndex!=-1) {
					int i = 12;
				}
				
				if(DestinLakeIndex!=-1) {
					int i = 12;
				}
				
				// Water leaving the watershed is removed from the source and not kept anywhere.
				if(TheWatershedMask[DestinY][DestinX]==0) {									
					SetCurrentGridValue(DestinX,DestinY,0); //Outside of watershed  									
				}else if(DestinY==PourPointCellY&&DestinX==PourPointCellX){				
					ModeledSurfaceWaterFlowAtPourPointPerInputRow+=WaterMoving;									
				}else {
					AddWaterToCurrentGrid(DestinX,DestinY,WaterMoving,MOVE_TYPE.LATERAL_IN);
				}
			}
		}
		
	}
	
	//Moves water along the flow directions into each of the given upstream cells
	public void ApplySurfaceWaterLateralFlow1(int []UpStreamXs,int []UpStreamYs,int NumCellsGoingUpStream)throws Exception{
		
		STStreamFlow TheModel = GetModel(); 
		byte TheWatershedMask[][] = TheModel.GetWatershedMask();
		byte DirectionGrid[][] = TheModel.GetDirectionGrid();
		int HeightInPixels = TheModel.GetHeightInPixels();
		int WidthInPixels = TheModel.GetWidthInPixels();
		

		TheModel.GetChannelLayer();
		
		
		//Move downslope each accumulation cell one row higher up
		int UpStreamIndex=0;
		while(UpStreamIndex<NumCellsGoingUpStream) {
		
			int DestinX = UpStreamXs[UpStreamIndex];
			int DestinY = UpStreamYs[UpStreamIndex];
	
			if(TheWatershedMask[DestinY][DestinX]!=0) { //Only selected areas that are in the watershed		
				
				//Get the direction that water is going
				byte DestinDirection = DirectionGrid[DestinY][DestinX];
				
				//Check all cells for flow onto destin cell
				for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
					
					int SourceX =DestinX+STFlowDirection.DirectionXs[DirectionIndex];
					int SourceY = DestinY+STFlowDirection.DirectionYs[DirectionIndex];
					
					if(SourceY>=0&&SourceY<HeightInPixels&&SourceX>=0&&SourceX<WidthInPixels) {
											
						if(TheWatershedMask[SourceY][SourceX]!=0) {
	
							//Get flow direction
							byte SourceDirection = DirectionGrid[SourceY][SourceX];	
							
							//Find the opposite source and destination directions
							byte DestinOppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];	
							

							//Move the water
							if(SourceDirection==DestinOppsiteDirection) { //Incoming cell!
								// Only neighbours whose flow direction points at this cell feed
								// it.
								FlowWaterLaterally(SourceX,SourceY,DestinX,DestinY);							
							}
						}
					}
				}
	
				//If no direction
				if(DestinDirection==9) {
					SetCurrentGridValue(DestinX, DestinY, 0);	
				}										
			} //End if in watershed
		
			UpStreamIndex++;		
		}		
	} //End surface lateral flow
	
	//Revised calculates using water table elevation
	public void ApplySurfaceWaterLateralFlow(int []UpStreamXs,int []UpStreamYs,int NumCellsGoingUpStream)throws Exception{
		
		STStreamFlow TheModel = GetModel(); 
		byte TheWatershedMask[][] = TheModel.GetWatershedMask();	
		int HeightInPixels = TheModel.GetHeightInPixels();
		int WidthInPixels = TheModel.GetWidthInPixels();
		//Need every cell's elevation in the watershed
		double [][]OldWaterVolumeGrid = GetCurrentGrid();
	    
		//Clone it so changes to GetCurrentGrid don't screw things up
		OldWaterVolumeGrid = STGridUtil.CloneGrid(OldWaterVolumeGrid);
		
		double[]WaterAllocation = new double[8];
		for(int SourceY=0;SourceY<HeightInPixels;SourceY++ ) {
			for(int SourceX=0;SourceX<WidthInPixels;SourceX++) {
							
				if(TheWatershedMask[SourceY][SourceX]!=0) { 
				
					//Get information about this cell
					double AvailableSourceWater = OldWaterVolumeGrid[SourceY][SourceX];				
					if(AvailableSourceWater>0) {
						double SourceLakeBottomElevation = TheElevationGrid[SourceY][SourceX];
						// Water surface equals ground (or lake bottom) plus depth, where depth is
						// volume over cell area.
						double SourceWaterDepth = OldWaterVolumeGrid[SourceY][SourceX]/CellArea;
						double SourceWaterElevation =  SourceLakeBottomElevation+SourceWaterDepth;
												
						if(SourceX==118&&SourceY==36) {
							int asd=12;
						}
						if(SourceX==113&&SourceY==34) {
							int asd=12;
						}
						//Find all the cells that can receive water
						for(int i=0;i<8;i++) WaterAllocation[i]=8;
						for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
							
							WaterAllocation[DirectionIndex]=0;
							
							//Get the new cell location that may have less water
							int DestinX =SourceX+STFlowDirection.DirectionXs[DirectionIndex];
							int DestinY = SourceY+STFlowDirection.DirectionYs[DirectionIndex];
							
							if(DestinY>=0&&DestinY<HeightInPixels&&DestinX>=0&&DestinX<WidthInPixels) {
													
								if(TheWatershedMask[DestinY][DestinX]!=0) {
									
									//Calculate the water table elevation
									double DestinLakeBottomElevation = TheElevationGrid[DestinY][DestinX];
									double DestinWaterDepth = OldWaterVolumeGrid[DestinY][DestinX]/CellArea;
									double DestinWaterElevation =  DestinLakeBottomElevation+DestinWaterDepth;
									
									// Water only moves toward a neighbour whose water surface is
									// lower. The head difference drives the flow rate.
									if(SourceWaterElevation>DestinWaterElevation) {
										double WaterElevationChange = SourceWaterElevation-DestinWaterElevation;
										double FlowRatePerCycle = CalcCellToCellSurfaceFlowRateInMetersCubedPerCycle(SourceX, SourceY, DestinX, DestinY,WaterElevationChange);
										WaterAllocation[DirectionIndex]=FlowRatePerCycle;
									}
								}//End in watershed 
							}//End in grid
						}//End directions
						
						//Found receiving directions
						
						//How much water can be allocated in each
						double TotalFlow=0;
						for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
							TotalFlow+=WaterAllocation[DirectionIndex];
						}
						
						//For each direction that was allocated any water
						if(TotalFlow>0) {
							
							//If the total flow would exceed cell availability to release, allocate it proportionally
							double NewTotal=0;
							// Outflows are scaled so a cell never releases more than it held at
							// sweep start. For example, requests totalling 30 m³ with 12 m³
							// available give a factor of 0.4, and each request is cut to 40%.
							if(TotalFlow>AvailableSourceWater) {
								double Factor = AvailableSourceWater/TotalFlow;
	 							for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
									double Temp = WaterAllocation[DirectionIndex]*Factor;
									WaterAllocation[DirectionIndex]=Temp;
									NewTotal+=Temp;
								}
							}
							
							for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++) {
								int DestinX =SourceX+STFlowDirection.DirectionXs[DirectionIndex];
								int DestinY = SourceY+STFlowDirection.DirectionYs[DirectionIndex];
								// Directions given zero are passed too. MoveWater does nothing for
								// zero, and any out-of-grid neighbour always has zero here.
								MoveWater(WaterAllocation[DirectionIndex],SourceX,SourceY,DestinX,DestinY);								
							}
						}
					}
				} //End if in watershed
			}//End for x
		} //End allocation of water
		
		//Overflow lakes into their outlet channel segments and level them
		OverflowAndFlattenLakes();

	} //End surface lateral flow
	
	protected void OverflowAndFlattenLakes()throws Exception{
		
		//Overflow lakes into drainage channel
		STStreamFlow TheModel = GetModel();
		STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
		if(TheLakes!=null) { 
			for(int i=0;i<TheLakes.length;i++) {
				Lake TheLake = TheLakes[i];
				
				double CurrentWaterVolume =TheLake.GetCurrentWaterVolume();
				if(CurrentWaterVolume==0) {
					int TTT=12;
				}
				//Check for overflow
				double OverflowVolume = CurrentWaterVolume-TheLake.MaxVolume; 
				if(OverflowVolume>0) {
					
					//Cap the lake at its max volume
					TheLake.SetCellsToSameVolume(TheLake.MaxVolume);
					
					// A lake without an outlet is still capped, so its excess leaves the water
					// balance without going to any channel.
					if(TheLake.ChannelOutletSegment!=-1) {
						//Move water out by adding it to the channel segment
						TheChannelLayer.AddWaterToChannelSegment(TheLake.ChannelOutletSegment, OverflowVolume);
						LakeOverflowVolumePerInputRow+=OverflowVolume;
					}
					
				}else {
					
					//Make the lake flat
					TheLake.SetCellsToSameVolume(CurrentWaterVolume);
				}
			}
		}

	}
	
	protected double GetWaterElevation(int x,int y)throws Exception{
		
		double CellRefWidth = GetModel().GetPixelRefWidth();
		double ElevationAtNoWater = TheElevationGrid[y][x];
		double WaterVolume = GetCurrentGridValue(x,y);
		// Same surface rule as the lateral flow, where water depth is volume divided by cell area.
		double WaterHeight = WaterVolume/(CellRefWidth*CellRefWidth);
		return ElevationAtNoWater + WaterHeight;
	}
	
	private double CalcSurfaceEvaporationInMetersPerDayForACell(int InputRowIndex,int x,int y)throws Exception{
		
		double Result=0;
	
		STStreamFlowRun TheRun = GetRun();
		double[] RelativeHumiditiesInPercent = TheRun.GetRelativeHumidities(); 
		
		double TotalSolarRadiationMeansWattPerMeterSquared = TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y); 
		
		double[] WindSpeedMeansMetersPerSecond = TheRun.GetWindSpeedMeansMetersPerSecond();
		//Without humidity or wind data, no evaporation
		if(RelativeHumiditiesInPercent==null||WindSpeedMeansMetersPerSecond==null)return Result;
		
		double AirTempC = TheRun.GetMeanTemp();
		
		// Humidity and wind are series indexed by input row. Solar radiation is per cell.
		double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex]; 
		double WindSpeedInMetersPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];
		double RelativeHumidity = RelativeHumidityInPercent/100;
		
		STStreamFlow TheModel = GetModel();
		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
		STCoverType TheCoverType = TheCoverLayer.GetCoverType(x, y);
		double Albedo = TheCoverType.GetAlbedo();
		
		Result = TheETCalculator.GetSurfaceEvaporationInMetersPerDay(Albedo,AirTempC, RelativeHumidity, WindSpeedInMetersPerSecond, TotalSolarRadiationMeansWattPerMeterSquared);
		if(Result<0) {
			int i = 12;
		}
		
		return Result;
	}	
	
	protected void ApplySurfaceEvaporationToCell(int InputRowIndex,int x,int y)throws Exception{
		
		double AvailableWater = GetCurrentGridValue(x, y);
		if(AvailableWater>0) {
			
			double SurfaceWaterEvaporatingInMetersPerDay = CalcSurfaceEvaporationInMetersPerDayForACell(InputRowIndex,x,y);		
			if(SurfaceWaterEvaporatingInMetersPerDay!=0) {

				// Evaporation is capped at the water present, so a cell never goes negative.
				double EvaporationInMetersCubedPerCycle = MetersPerDayToMetersCubedPerCycle(SurfaceWaterEvaporatingInMetersPerDay);
				if(EvaporationInMetersCubedPerCycle>AvailableWater) {
					EvaporationInMetersCubedPerCycle = AvailableWater;
				}
				AddWaterToCurrentGrid(x,y,-EvaporationInMetersCubedPerCycle,MOVE_TYPE.UP_OUT);	
				SurfaceEvaporationPerInputRow+=EvaporationInMetersCubedPerCycle;
			}			
		}
	}
	
	protected boolean IsLakeCell(int x,int y) {
		
		boolean Result = false;
		if(TheLakes!=null) {
			for(int i=0;i<TheLakes.length&&!Result;i++) {
				Lake TheLake = TheLakes[i];
				// This is a linear scan over all lake cells. GetLakeIndex gives the same answer
				// from the grid when lakes are loaded.
				for(int CellIndex=0;CellIndex<TheLake.NumCells&&!Result;CellIndex++) {
					if(TheLake.GridXs[CellIndex]==x&&TheLake.GridYs[CellIndex]==y) {
						Result=true;
					}
				}
				
			}
		}

		return Result;
	}

	
	public STRaster GetLakeIndexRaster()throws Exception{

		// The raster is built once and reused, so later grid changes are not reflected.
		if(LakeIndexRaster==null) {		

			LakeIndexRaster = new STRaster();
			// The lake grid is stored as bytes. Each lake index gets blue, and 255 is white.
			byte[][]TheByteGrid = STGridUtil.CloneGridToByte(LakeIndexGrid);	
			
			STRaster TheElevationRaster = GetModel().GetElevationRaster();
			LakeIndexRaster.CopyPropertiesButNotData(TheElevationRaster);
			LakeIndexRaster.SetDataType(STRaster.DATA_TYPE.UINT8);

			//Set Palette
			STPalette ThePalette = new STPalette();
			for(int i=0;i<TheLakes.length;i++) {
				ThePalette.SetColor(i, Color.BLUE);
			}
			ThePalette.SetColor(255, Color.WHITE);
			LakeIndexRaster.SetPalette(ThePalette);		

			LakeIndexRaster.SetMaskMatrix(GetModel().GetWatershedMask());
			LakeIndexRaster.SetMatrixOfBytes(TheByteGrid);
		}

		return LakeIndexRaster;
	}
	
	public double[] GetLakeVolume()throws Exception {
		
		return LakeVolume;
	}

} //End class
