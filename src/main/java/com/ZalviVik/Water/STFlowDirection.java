/*
 * Computes a flow direction raster from an elevation raster: each unmasked pixel gets the byte
 * code of its lowest neighbor among the eight around it, or a sink or flat code when no neighbor
 * is lower. The public static tables tie the codes to pixel offsets and are shared with other
 * water transforms; STFixElevationsForFlow, for one, uses OppositeDirections and the offset tables
 * to find upstream pixels. Process reads input 0, FlowDirection builds the UINT8 result and fills
 * the flat and sink counters, and ProcessEnd shows those counters. The static GetDirections
 * methods run the same computation on a fresh instance.
 */
package com.ZalviVik.Water;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STFlowDirection extends STTransformRaster
		{
		private static STRaster.DATA_TYPE[] DEM_Direction_DataTypes={STRaster.DATA_TYPE.FLOAT64};

		/**
		 * Codes stored in each output byte: 1 to 8 name the neighbor water flows to, 0 means no
		 * neighbor was chosen, and 9 and 10 mark sinks and flats; FlowDirection never writes codes
		 * 11 to 13.
		 */
		public static final int DIRECTION_UNKNOWN=0;
		public static final int DIRECTION_UP_RIGHT=1;
		public static final int DIRECTION_RIGHT=2;
		public static final int DIRECTION_DOWN_RIGHT=3;
		public static final int DIRECTION_DOWN=4;
		public static final int DIRECTION_DOWN_LEFT=5;
		public static final int DIRECTION_LEFT=6;
		public static final int DIRECTION_UP_LEFT=7;
		public static final int DIRECTION_UP=8;
		public static final int DIRECTION_SINK=9;
		public static final int DIRECTION_FLAT=10;
		public static final byte DIRECTION_FLAT_SINK=11;
		public static final byte DIRECTION_FLAT_LEDGE=12;
		public static final byte DIRECTION_FLAT_PROCESSING=13;
		
		public static final int DIRECTION_START=DIRECTION_UNKNOWN;
		public static final int DIRECTION_END=DIRECTION_UP_LEFT;

		/**
		 * Neighbor offsets indexed clockwise from up-left, with y growing downward as the row
		 * index does: index 0 is (-1,-1), 1 is up (0,-1), 3 is right (1,0), 5 is down (0,1), 7 is
		 * left (-1,0).
		 */
		public static int[] DirectionXs={-1,0,1,1,1,0,-1,-1};
		public static int[] DirectionYs={-1,-1,-1,0,1,1,1,0};

		/**
		 * True at indexes 1, 3, 5 and 7, the up, right, down and left neighbors.
		 */
		public static boolean[] CardinalDirections={false,true,false,true,false,true,false,true};

		/**
		 * Maps a direction code to its index in DirectionXs and DirectionYs: code 2 (RIGHT) gives
		 * 3, code 7 (UP_LEFT) gives 0, code 8 (UP) gives 1; code 0 and codes 9 to 14 give -1.
		 */
		public static int[] DirectionIndexes=new int[]{-1,2,3,4,5,6,7,0,1,-1,-1,-1,-1,-1,-1};
		/**
		 * The reverse of DirectionIndexes: the direction code for each neighbor index.
		 */
		public static byte[] Directions={DIRECTION_UP_LEFT,DIRECTION_UP,DIRECTION_UP_RIGHT,DIRECTION_RIGHT,DIRECTION_DOWN_RIGHT,
				DIRECTION_DOWN,DIRECTION_DOWN_LEFT,DIRECTION_LEFT};

		/**
		 * For neighbor index i, the code that neighbor holds when it flows into the center pixel;
		 * e.g. index 1, the pixel above, must hold DIRECTION_DOWN.
		 */
		public static byte[] OppositeDirections={DIRECTION_DOWN_RIGHT,DIRECTION_DOWN,DIRECTION_DOWN_LEFT,DIRECTION_LEFT,DIRECTION_UP_LEFT,
				DIRECTION_UP,DIRECTION_UP_RIGHT,DIRECTION_RIGHT};
		
		public static double DIAGONAL_DISTANCE=1.41421;
		/**
		 * Step length in pixels for each neighbor index: about the square root of two for
		 * diagonals, 1 for the others.
		 */
		public static double[] DirectionDistances={DIAGONAL_DISTANCE,1,DIAGONAL_DISTANCE,1,DIAGONAL_DISTANCE,1,DIAGONAL_DISTANCE,1};

		/**
		 * Filled by FlowDirection and shown by the results panel; both FlowDirection and
		 * ProcessStart reset them.
		 */
		private double NumFlats=0;
		private double NumSinks=0;
		private double NumFlatOnAnEdge=0;
		private double NumSinksOnAnEdge=0;

		private class MySettingsPanel extends STControlPanel
			{
			private STInputControl DEMControl=null;
			private STOutputControl OutputControl=null;

			public void SetSettingsToUI() throws Exception
				{
				DEMControl=AddInputControl("Elevation Raster:",0);
				OutputControl=AddOutputControl("Output:",0);
				UpdateBounds();
				}

			public void GetSettingsFromUI() throws Exception
				{
				SetInput(0,DEMControl);
				SetOutput(0,OutputControl);
				}
			}

		private class ResultsPanel extends STProcessPanel
			{

			public void SetSettingsToUI() throws Exception
				{
				AddValueControl("Number of flat pixels:",NumFlats);
				AddValueControl("Number of sink pixels:",NumSinks);
				AddValueControl("Number of flat pixels on an edge:",NumFlatOnAnEdge);
				AddValueControl("Number of sink pixels on an edge:",NumSinksOnAnEdge);
				UpdateBounds();
				}
			}

		public STRaster FlowDirection(STRaster TheDEM) throws Exception
			{
			STRaster DirectionRaster=null;

			// Brings the DEM to FLOAT64 so the switch below only needs that case; any other type
			// reaching it throws.
			TheDEM=GetMatchingInputRaster(TheDEM,DEM_Direction_DataTypes,true);

			StartProgress("Creating a flow direction raster","");

			STElevationUtil TheElevationUtil=new STElevationUtil(TheDEM);

			try
				{
				NumFlats=0;
				NumSinks=0;
				NumFlatOnAnEdge=0;
				NumSinksOnAnEdge=0;
				
				int WidthPixels=TheDEM.GetWidthInPixels();
				int HeightPixels=TheDEM.GetHeightInPixels();						

				// The output copies the DEM's properties but holds one byte per pixel for the
				// direction codes.
				DirectionRaster=new STRaster();
				DirectionRaster.CopyPropertiesButNotData(TheDEM);
				DirectionRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
				DirectionRaster.Allocate();
				
				byte[][] DirectionPixels=DirectionRaster.GetMatrixOfBytes();
				byte[][] TheMask=TheDEM.GetMaskMatrix();

				switch(TheDEM.GetDataType())
					{
					case FLOAT64:
						double[][] ElevationPixels=TheDEM.GetMatrixOfDoubles();
						
						for(int y=0;y<HeightPixels;y++)
							{
							UpdateProgress("",0,HeightPixels,y);
							for(int x=0;x<WidthPixels;x++)
								{
								if(TheMask==null || TheMask[y][x]!=0)
									{
									// The first valid neighbor always sets Min, since Direction is
									// still UNKNOWN then; later neighbors replace it only when
									// strictly lower, so ties keep the earlier one in the order
									// up, down, left, right, up-left, up-right, down-left,
									// down-right. Neighbors outside the grid or masked out are
									// skipped.
									double Min=0;
									byte Direction=DIRECTION_UNKNOWN;
	
									// Check neighbors
									if(y!=0 && (TheMask==null || TheMask[y-1][x]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y-1][x]<Min) 	{ Min=ElevationPixels[y-1][x];	Direction=DIRECTION_UP; }
									if(y+1!=HeightPixels && (TheMask==null || TheMask[y+1][x]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y+1][x]<Min) 	{ Min=ElevationPixels[y+1][x];	Direction=DIRECTION_DOWN; }
									if(x!=0 && (TheMask==null || TheMask[y][x-1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y][x-1]<Min) 	{ Min=ElevationPixels[y][x-1];	Direction=DIRECTION_LEFT; }
									if(x+1!=WidthPixels && (TheMask==null || TheMask[y][x+1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y][x+1]<Min) 	{ Min=ElevationPixels[y][x+1];	Direction=DIRECTION_RIGHT; }
									if(y!=0)
										{
										if(x!=0 && (TheMask==null || TheMask[y-1][x-1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y-1][x-1]<Min) 	{ Min=ElevationPixels[y-1][x-1];	Direction=DIRECTION_UP_LEFT; }
										if(x+1!=WidthPixels && (TheMask==null || TheMask[y-1][x+1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y-1][x+1]<Min) 	{ Min=ElevationPixels[y-1][x+1];	Direction=DIRECTION_UP_RIGHT; }
										}
									if(y+1!=HeightPixels)
										{
										if(x!=0 && (TheMask==null || TheMask[y+1][x-1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y+1][x-1]<Min) 	{ Min=ElevationPixels[y+1][x-1];	Direction=DIRECTION_DOWN_LEFT; }
										if(x+1!=WidthPixels && (TheMask==null || TheMask[y+1][x+1]!=0)) if(Direction==DIRECTION_UNKNOWN || ElevationPixels[y+1][x+1]<Min) 	{ Min=ElevationPixels[y+1][x+1];	Direction=DIRECTION_DOWN_RIGHT; }
										}
	
									// Example: center 10 with neighbors up 12, down 9, left 9 and
									// down-right 8: down sets Min to 9, left ties and is ignored,
									// down-right sets Min to 8 with DOWN_RIGHT, and since 10 is
									// above 8 that code stays. The lowest value alone picks the
									// direction; DirectionDistances plays no part.
									double Value=ElevationPixels[y][x];
									// When no neighbor was valid, Min is still 0, so the pixel
									// becomes a sink if below 0, flat if exactly 0, and otherwise
									// keeps DIRECTION_UNKNOWN.
									if(Value<Min)
										{
										Direction=DIRECTION_SINK;
										NumSinks++;
										if(TheElevationUtil.PixelIsOnEdge(x,y))
											NumSinksOnAnEdge++;
										}
									else if(Value==Min)		// Flat: the lowest neighbor is at the same elevation
										{
											Direction=DIRECTION_FLAT;
											NumFlats++;
											if(TheElevationUtil.PixelIsOnEdge(x,y))
												NumFlatOnAnEdge++;
										}

									DirectionPixels[y][x]=Direction;
									}
								}
							}
	
						// Post process mask for elevation
						if(TheMask!=null)
							DirectionRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
						
						break;
					default:
						throw new Exception("Sorry, unsupported data type");
					}	
				}
			catch(Exception Er)
				{
				// On any failure no raster is returned and the exception is passed on, while the
				// finally block still ends the progress display.
				DirectionRaster=null;
				throw Er;
				}
			finally
				{
				EndProgress();
				}

			return DirectionRaster;
			}
			
		public STBase.PHASE GetPhase()
			{
			return STBase.PHASE.RELEASED;
			}
		
		public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
			{
			super.AddSettingsPanels(TheDialog);
			TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
			}

		public int GetNumInputs()
			{
			return 1;
			}

		public Class[] GetInputClasses(int Index) throws Exception
			{
			Class[] Result={STLayerRaster.class};
			return Result;
			}

		public int GetNumOutputs()
			{
			return 1;
			}

		public Class[] GetOutputClasses(int Index) throws Exception
			{
			Class[] Result=null;
			Result=new Class[]{STLayerRaster.class};
			return Result;
			}

		public String GetDefaultOutputName(int Index) throws Exception
			{
			return "Flow Direction";
			}

		public void ProcessStart()
			{
			NumSinks=0;
			NumFlats=0;
			NumSinksOnAnEdge=0;
			NumFlatOnAnEdge=0;
			}

		public void Process() throws Exception
			{
			STLayerRaster TheSourceLayer=(STLayerRaster)GetInput(0);
			STRaster TheInput=TheSourceLayer.GetRaster();
			STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);
			STRaster TheDirectionRaster=FlowDirection(TheInput);

			// The output layer's content is replaced by a single STPainterRasterDirection placed
			// first.
			if(TheInput!=null)
				{
				TheOutputLayer.SetRaster(TheDirectionRaster);
				TheOutputLayer.RemoveAllContent();
				TheOutputLayer.InsertContentAtStart(new STPainterRasterDirection(),true);
				}

			}

		public void ProcessEnd() throws Exception
			{
			if(GetShowDialogs()) if(GetResultsDialogEnabled())
					{
					// Popup a results panel
					STSettingsDialog TheDialog=new STSettingsDialog(null,false,this,null,false);

					STContent TheInput0=GetInput(0);
					TheDialog.setTitle("Results for "+TheInput0.GetName());

					TheDialog.AddTabPanel("Stats",new ResultsPanel(),true);
					
					TheDialog.UpdateBounds();
					TheDialog.setVisible(true);
					}
			}

		public String GetMenuItemText()
			{
			return "2. Find Flow Direction...";
			}
			
		public STTransform.TYPE GetTransformType()
			{
			return STTransform.TYPE.WATER;
			}

		/**
		 * Runs FlowDirection on a new instance with its progress dialog turned off; that
		 * instance's counters are not returned.
		 */
		static public STRaster GetDirections(STRaster ElevationRaster) throws Exception
			{
			STRaster TheDirections=null;

			STFlowDirection TheProcess=new STFlowDirection();
			TheProcess.SetProgressDialogEnabled(false);
			TheDirections=TheProcess.FlowDirection(ElevationRaster);

			return TheDirections;
			}

		/**
		 * Same as above, but progress goes to the given dialog.
		 */
		static public STRaster GetDirections(STRaster ElevationRaster,STProgressDialog TheProgressDialog) throws Exception
			{
			STRaster TheDirections=null;

			STFlowDirection TheProcess=new STFlowDirection();
			TheProcess.SetProgressDialog(TheProgressDialog);
			TheDirections=TheProcess.FlowDirection(ElevationRaster);

			return TheDirections;
			}
		}
