/*
 * Lifts elevations so that water follows a flow direction raster already computed from them: input
 * 0 is the elevation raster and input 1 the byte raster of direction codes made by
 * STFlowDirection. Process hands both rasters to ForcePixelsToFlowInDirection, which copies the
 * elevations into a FLOAT64 raster and, from each sink or flat pixel, walks upstream through
 * RaisePixels. The two methods share the grids, the elevation helper and the raise counter through
 * fields, so ForcePixelsToFlowInDirection must set them before RaisePixels runs. The raised copy
 * becomes output 0, and ProcessEnd shows the count.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STFixElevationsForFlow extends STTransformRaster
		{
		private static final STRaster.DATA_TYPE[] DIRECTION_DATA_TYPES={STRaster.DATA_TYPE.UINT8};
		private static final STRaster.DATA_TYPE[] ELEVATION_DATA_TYPES={STRaster.DATA_TYPE.FLOAT64};

		private int WidthInPixels=0;
		private int HeightInPixels=0;

		private byte[][] MaskGrid;
		private byte[][] DirectionGrid;
		private byte[][] FlowingDirectionGrid;
		private double[][] ElevationGrid;
		private STElevationUtil TheElevationUtil;
		
		private boolean MinElevationRiseInitialized=false;
		private double MinElevationRise=0;
		private int MaxPixelDistanceToRise=0;

		private long NumSinkPixelsRaised=0;
		private long NumFlatPixelsSloped=0;
		private long NumFlatPixelsFoundDistance=0;
		private long NumFlatPixelsFoundRiseElevation=0;
		/**
		 * Counts every raise made by RaisePixels; reset at the start of
		 * ForcePixelsToFlowInDirection and shown by the results panel.
		 */
		private long NumPixelsRaised=0;

		/**
		 * Binds input slot 0 to the elevations and slot 1 to the flow directions, the order
		 * Process reads them in.
		 */
		private class MySettingsPanel extends STControlPanel
			{
			private STInputControl InputElevationControl=null;
			private STInputControl FlowingDirectionsControl=null;
			private STOutputControl ElevationControl=null;
			private STTextFieldControl MinAccumulationControl=null;
			
			public void SetSettingsToUI() throws Exception
				{
				InputElevationControl=AddInputControl("Input Elevations:",0);
				FlowingDirectionsControl=AddInputControl("Flowing Directions:",1);
				ElevationControl=AddOutputControl("Output Elevations:",0);
				UpdateBounds();
				}

			public void GetSettingsFromUI() throws Exception
				{
				SetInput(0,InputElevationControl);
				SetInput(1,FlowingDirectionsControl);
				SetOutput(0,ElevationControl);
				}
			}

		private class ResultsPanel extends STProcessPanel
			{

			public void SetSettingsToUI() throws Exception
				{
				AddValueControl("Number of pixels raised:",NumPixelsRaised);
				UpdateBounds();
				}
			}

		// Raises every upstream neighbor that flows into this pixel so it stays above it, then the
		// neighbors flowing into those in turn. The pixels still to raise from are kept on a list
		// instead of the call stack, so a flow path of any length fits.
		private void RaisePixels(int CurrentX,int CurrentY)
			{
			// A pixel is only pushed after its own raise, so its value is final when it is popped
			// and each upstream neighbor is compared against that final value.
			java.util.ArrayDeque<int[]> Pixels=new java.util.ArrayDeque<int[]>();
			Pixels.push(new int[]{CurrentX,CurrentY});
			while(Pixels.isEmpty()==false)
				{
				int[] Pixel=Pixels.pop();
				CurrentX=Pixel[0];
				CurrentY=Pixel[1];
				double CurrentElevation=ElevationGrid[CurrentY][CurrentX];
				for(int DirectionIndex=0;DirectionIndex<8;DirectionIndex++)
					{
					int x=CurrentX+STFlowDirection.DirectionXs[DirectionIndex];
					int y=CurrentY+STFlowDirection.DirectionYs[DirectionIndex];
					if(TheElevationUtil.ValidPixel(x,y))
						{
						byte SurroundingDirection=FlowingDirectionGrid[y][x];
						// OppositeDirections[i] is the code the neighbor at offset i holds when it
						// flows into this pixel; e.g. index 0 is the up-left neighbor, which flows
						// in only if its code is DIRECTION_DOWN_RIGHT.
						if(SurroundingDirection==STFlowDirection.OppositeDirections[DirectionIndex])
							{
							double UpStreamElevation=ElevationGrid[y][x];
							if(UpStreamElevation<=CurrentElevation)
								{
								// A fixed small step keeps each upstream pixel strictly higher: a
								// chain of pixels all at 5.0 draining into a sink at 5.0 becomes
								// 5.0001, then 5.0002 and so on going upstream. Pixels already
								// higher keep their value.
								ElevationGrid[y][x]=CurrentElevation+.0001;
								NumPixelsRaised++;
								}
							// Raises from it even when no raise was needed, because pixels further
							// upstream may still be too low.
							Pixels.push(new int[]{x,y});
							}
						}
					}
				}
			}

		private STRaster ForcePixelsToFlowInDirection(STRaster InputElevationRaster,STRaster FlowingDirections) throws Exception
			{
			WidthInPixels=InputElevationRaster.GetWidthInPixels();
			HeightInPixels=InputElevationRaster.GetHeightInPixels();

			MaskGrid=InputElevationRaster.GetMaskMatrix();
			FlowingDirectionGrid=FlowingDirections.GetMatrixOfBytes();

			// The result is built on a clone of the input, and data of any other type is converted
			// to FLOAT64 so raises of 0.0001 can be stored.
			STRaster OutputRaster=(STRaster)InputElevationRaster.clone();
			if(OutputRaster.GetDataType()!=STRaster.DATA_TYPE.FLOAT64)
				OutputRaster=STDataType.ConvertToDouble(OutputRaster);

			// Taken from the output raster, so every raise made in RaisePixels lands directly in
			// the returned raster.
			ElevationGrid=OutputRaster.GetMatrixOfDoubles();
			// Built on the input raster; RaisePixels uses it to decide which neighbor coordinates
			// it may read.
			TheElevationUtil=new STElevationUtil(InputElevationRaster);

			NumPixelsRaised=0;
			for(int y=0;y<HeightInPixels;y++)
				{
				UpdateProgress("",0,HeightInPixels*2,y);
				for(int x=0;x<WidthInPixels;x++)
					{
					// With a null mask every pixel is a possible start point; otherwise pixels
					// whose mask byte is 0 are skipped.
					if(MaskGrid==null || MaskGrid[y][x]!=0)
						{
						if(y==0 && x==22)
							{
							int i=12;
							}

						// Only sink and flat pixels start a raise. Everything upstream of them is
						// reached from there.
						if(FlowingDirectionGrid[y][x]==STFlowDirection.DIRECTION_SINK || FlowingDirectionGrid[y][x]==STFlowDirection.DIRECTION_FLAT)
							RaisePixels(x,y);
							}
						}
					}

			return OutputRaster;
			}

		public STBase.PHASE GetPhase()
			{
			return STBase.PHASE.BETA;
			}
		
		public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
			{
			super.AddSettingsPanels(TheDialog);
			TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
			}

		public int GetNumInputs()
			{
			int Result=2;
			return Result;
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
			String Result="Flowing elevations";
			return Result;
			}

		public void ProcessStart()
			{
			}

		public void Process() throws Exception
			{
			// Input 0 holds the elevations and input 1 the direction codes, matching the settings
			// panel.
			STLayerRaster ElevationLayer=(STLayerRaster)GetInput(0);
			STRaster TheElevations=ElevationLayer.GetRaster();
			STLayerRaster FlowingDirectionLayer=(STLayerRaster)GetInput(1);
			STRaster FlowingDirections=FlowingDirectionLayer.GetRaster();
			
			STRaster OutputRaster=ForcePixelsToFlowInDirection(TheElevations,FlowingDirections);			
			STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);
			TheOutputLayer.SetRaster(OutputRaster);
			}

		public void ProcessEnd() throws Exception
			{
			// The results dialog appears only when dialogs are shown and the results dialog is
			// enabled, and it is titled with the name of input 0.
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
			return "X. Fix elevations based on direction of flow...";
			}
			
		public STTransform.TYPE GetTransformType()
			{
			return STTransform.TYPE.WATER;
			}
		}
