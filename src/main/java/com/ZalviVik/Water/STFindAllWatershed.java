/*
 * Splits a stream network into nested subwatersheds, working from the headwaters down, and writes
 * the results to disk and to one output region layer. Process reads each stream feature's
 * downstream link and end accumulation from the network table and builds Reach records. It then
 * repeatedly picks reaches that no unprocessed reach drains into. For each picked reach it places
 * a pour point at a vertex of the reach and runs STWatershedRaster on a cloned direction raster.
 * It saves the classified result and converts it to polygons. It then writes a zero into the
 * direction raster at that pour point before moving on.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STRasterToPolygon;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.io.File;

@STScriptingClass
public class STFindAllWatershed extends STTransformRaster {
    
    /**
     * Holds the output folder. The settings panel edits it, and Process reads it as the root for
     * the per-reach folders.
     */
    private String OutputFolderPath = "D:/Watersheds/EelRiver/Water 30m 2/";
    
    /**
     * The slot numbers used here (0, 1, 2 for inputs, 0 for output) must match GetInputClasses and
     * the GetInput calls in Process.
     */
    private class MySettingsPanel extends STControlPanel
	{
		private STInputControl NewDirectionsControl = null;
        private STInputControl AccumulationControl = null;
        private STInputControl StreamNetworkControl = null;
        private STTextFieldControl FolderPathControl = null;
        private STOutputControl WatershedControl = null;
        
		public MySettingsPanel()
		{
			super();
		}

		@Override
		public void SetSettingsToUI() throws Exception
		{
			NewDirectionsControl = AddInputControl("NewDirections:", 0);
            StreamNetworkControl = AddInputControl("Stream Network:", 1);
            AccumulationControl = AddInputControl("Accumulation Raster (required to find streams):", 2);
            FolderPathControl = AddTextFieldControl("Output Folder:", OutputFolderPath);
            WatershedControl = AddOutputControl("Watershed Output:", 0);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0, NewDirectionsControl);
            SetInput(1, StreamNetworkControl);
            SetInput(2, AccumulationControl);
            // Copies the edited folder back into the outer field, so it is in effect when Process
            // next runs.
            OutputFolderPath = FolderPathControl.GetText();
            SetOutput(0, WatershedControl);
		}
	}
    
    /**
     * mkdirs also creates any missing parent folders; its boolean result is not checked.
     */
    private void MakeSureFolderExists(String FolderPath) {
        File ThePath = new File(FolderPath);
        if (!ThePath.exists()) {
            ThePath.mkdirs();
        }
    }
    
    private boolean FileExists(String Path) {
        File ThePath = new File(Path);
        return ThePath.exists();
    }

    @Override
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}
    
    @Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public int GetNumInputs()
	{
		return 3;
	}

	/**
	 * Index 0 and 2 take rasters (directions and accumulation) and index 1 takes the stream
	 * regions; any other index returns null.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] Result = null;
        switch (Index) {
            case 0:
                Result = new Class[] {STLayerRaster.class};
                break;
            case 1:
                Result = new Class[] {STLayerRegions.class};
                break;
            case 2:
                Result = new Class[] {STLayerRaster.class};
                break;
        }
		return Result;
	}

	@Override
	public int GetNumOutputs()
	{
		return 1;
	}

	/**
	 * Index 0 and 1 resolve to region layers; every other index falls back to a raster layer.
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
        Class[] Result;
        // default for any other index
        Result = new Class[] {STLayerRaster.class};
        
        if (Index == 0) {
            Result = new Class[] {STLayerRegions.class};
        }
        
        if (Index == 1) {
            Result = new Class[] {STLayerRegions.class};
        }
        
		return Result;
	}
    
	/**
	 * Holds one name, matching the single output reported by GetNumOutputs.
	 */
	private String[] DefaultOutputNames = {"Watersheds"};
	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return DefaultOutputNames[Index];
	}
    
    @Override
    public void ProcessStart() {
        
    }
    
    /**
     * OriginalIndex is the feature's position in the stream layer, and other reaches'
     * DownStreamReachIndex values refer to it; Processed marks a reach whose watershed has already
     * been cut out.
     */
    private class Reach {
        int OriginalIndex;
        long DownStreamReachIndex;
        long EndAccum;
        boolean Processed = false;
    }
    
    @Override
	public void Process() throws Exception
	{
        
        STLayerRaster NewDirectionLayer = (STLayerRaster)GetInput(0);
		STLayerRegions StreamNetworkLayer = (STLayerRegions)GetInput(1);
        STLayerRaster AccumulationLayer = (STLayerRaster)GetInput(2);
        STLayerRegions WatershedLayer = (STLayerRegions)GetOutput(0);

        String SubWatershedsPath = OutputFolderPath;
        // A trailing slash is appended so the whole output folder path is created before any
        // per-reach folder is written.
        MakeSureFolderExists(SubWatershedsPath + "/");
        StartProgress("Find all watersheds", "Finding watersheds");
        try {
            // work on a copy, since sinks are written into the direction raster below
            NewDirectionLayer = (STLayerRaster)NewDirectionLayer.clone();

            STRaster NewDirectionRaster = NewDirectionLayer.GetRaster();          
            STRegions TheRegions = StreamNetworkLayer.GetRegions();
            STTable TheTable = StreamNetworkLayer.GetTable();        
                
            // column 1: downstream reach index, column 3: end accumulation
            STColumn TheColumn = TheTable.GetColumn(1);
            // Values are read by feature position, so the table rows must line up with the regions
            // of the same layer.
            long[] DownStreamIndexes = TheColumn.GetLongArray();

            TheColumn = TheTable.GetColumn(2);
            TheColumn.GetLongArray();

            TheColumn = TheTable.GetColumn(3);
            long[] EndAcum = TheColumn.GetLongArray();

            TheColumn = TheTable.GetColumn(4);
            TheColumn.GetLongArray();
        
            int NumFeatures = StreamNetworkLayer.GetNumFeatures();
            
            Reach[] Reaches = new Reach[NumFeatures];
            int NumReachs = 0;
        
            // one reach record per stream feature
            for (int RegionIndex = 0; RegionIndex < NumFeatures; RegionIndex++) {
                Reach TheReach = new Reach();
                TheReach.OriginalIndex = RegionIndex;
                TheReach.EndAccum = EndAcum[RegionIndex];
                TheReach.DownStreamReachIndex = DownStreamIndexes[RegionIndex];
                
                Reaches[NumReachs] = TheReach;
                NumReachs++;
            }
            
            // Now find the areas upstream
            STWatershedRaster TheWatershedProcess = new STWatershedRaster();
            TheWatershedProcess.SetProgressDialog(GetProgressDialog());
            STRasterToPolygon RasterToPolygon = new STRasterToPolygon();
            RasterToPolygon.SetProgressDialog(GetProgressDialog());
            STFindStreamNetwork TheFindStreamNetwork = new STFindStreamNetwork();
            TheFindStreamNetwork.SetProgressDialog(GetProgressDialog());

            long MaxAccumulation = 0;// the maximum accumulation (basically, the largest watershed)
            
            // number of subwatersheds processed so far; also caps the work done in one run
            int SubwatershedCount = 0;
            
            double[] PixelSinkValue = new double[1];
            PixelSinkValue[0] = 0; // get rid of the sink to make it easier to let you find a watershed of another watershed
            
            boolean FoundWatershed = true;
            while (FoundWatershed) {
                FoundWatershed = false;
                // SubwatershedCount doubles as a cap: once 60000 watersheds are done, the inner
                // loop stops. The next pass then finds nothing and the outer while ends.
                for (int ReachIndex = 0; ReachIndex < NumReachs && SubwatershedCount < 60000; ReachIndex++) {
                    if (!Reaches[ReachIndex].Processed) {                    
                        UpdateProgress("", 0, NumFeatures, SubwatershedCount);
                        int OriginalReachIndex = Reaches[ReachIndex].OriginalIndex;

                        // a reach is ready once no unprocessed reach drains into it
                        boolean FoundMatch = false;
                        // Example: reaches 0 and 1 both drain into reach 2. In the first pass,
                        // reach 0 and reach 1 are ready and are marked Processed. When the scan
                        // reaches reach 2, both upstream matches are already processed, so reach 2
                        // is also handled in that same pass.
                        for (int j = 0; j < NumReachs; j++) {
                            if (Reaches[j].DownStreamReachIndex == OriginalReachIndex && !Reaches[j].Processed) {
                                FoundMatch = true;
                            }
                        }
                        // Reaches that stay blocked, because some reach draining into them never
                        // becomes ready, are simply left unprocessed when a pass finds nothing
                        // new.
                        if (!FoundMatch) {
                            FoundWatershed = true;
                            Reaches[ReachIndex].Processed = true;

                            if (Reaches[ReachIndex].EndAccum > MaxAccumulation) {
                                MaxAccumulation = Reaches[ReachIndex].EndAccum;
                            }
                            // Each reach gets its own folder named by feature index; for example,
                            // feature 12 writes under "12_test" inside the output folder.
                            String SubWatershedPath = STFileUtil.AppendPaths(SubWatershedsPath, (OriginalReachIndex + "_test"));

                            // use region to get an xy.
                            STRegion TheRegion = TheRegions.GetRegion(OriginalReachIndex);
                            double[][] ThePoints;
                            // The array is indexed by axis then vertex, so [0][1] and [1][1] are
                            // the X and Y of the region's second vertex. The region must therefore
                            // have at least two coordinates.
                            ThePoints = TheRegion.GetCoordinatesInPoly(0, 0);
                            double RefX = ThePoints[0][1];
                            double RefY = ThePoints[1][1];
                            
                            STBase.Round(NewDirectionRaster.GetPixelXFromRefX(RefX));
                            STBase.Round(NewDirectionRaster.GetPixelYFromRefY(RefY));

                            // create a point at the xy
                            STLayerPoint SubPourPointLayer = new STLayerPoint();
                            // The new layer is empty, so the row inserted here becomes row 0,
                            // which SetPoint then fills.
                            SubPourPointLayer.InsertRow(-1);
                            SubPourPointLayer.SetPoint(0, RefX, RefY);
                            // save the point to disk.
                            String Temp2 = STFileUtil.AppendPaths(SubWatershedPath, "PourPoint.shp");
                            // Creates the per-reach folder before the shapefile is written into
                            // it.
                            STFileUtil.MakeSureFilePathExists(Temp2);
                            STFileManager.SaveToFile(Temp2, SubPourPointLayer);

                            // create the watershed layer
                            STLayerRaster SubWatershedRasterLayer = new STLayerRaster();

                            // Now calculate the subwatershed
                            TheWatershedProcess.SetInput(0, SubPourPointLayer);
                            TheWatershedProcess.SetInput(1, NewDirectionLayer);
                            TheWatershedProcess.SetOutput(0, SubWatershedRasterLayer);
                            TheWatershedProcess.Process();

                            // save the raster
                            STRaster TempRaster = STClassifier.Classify(SubWatershedRasterLayer.GetRaster(), 0.0, true, 0.0, false, 0.0, true);
                            String Temp = STFileUtil.AppendPaths(SubWatershedPath, "SubWatershedRasterLayer.tif");
                            STFileManager.SaveToFile(Temp, TempRaster);
                            SubWatershedRasterLayer.SetRaster(TempRaster);

                            // The same WatershedLayer is passed on every iteration, so each
                            // subwatershed's polygons go into the single output.
                            RasterToPolygon.RasterToPolygon(SubWatershedRasterLayer, WatershedLayer);

                            // This write happens after the watershed for this reach is computed.
                            // It therefore only affects reaches processed later, which lie
                            // downstream.
                            NewDirectionRaster.SetPixelByRefCoordinates(RefX, RefY, PixelSinkValue);

                            SubwatershedCount++;
                        }
                    }
                }
            }
        } finally {
            // Runs even when a save or watershed step throws, so the progress display opened above
            // is always closed.
            EndProgress();
        }   
	}

	@Override
	public void ProcessEnd() throws Exception
	{
    // Both flags are checked, but the block is empty, so nothing is shown after processing.
    if (GetShowDialogs() && GetResultsDialogEnabled())
    {
    }
	}

	@Override
	public String GetMenuItemText()
	{
  // The leading number orders this entry among the water menu items.
  return "9. Find all watersheds...";
	}

	@Override
	public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.WATER;
    }
    
}
