package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STLayerSoil extends Layer
{
   private final double AccelerationOfGravity = 9.807; // meters / second squared
   private final double DensityOfWater = 997.0; // kg per cubic meter
   private final String ColorRampFileName = "Red_Yellow_Blue2.js";
   private double Thickness = 0.5; // meters

   private STSoilType OverallSoilType = null;
   private String SoilTypeFilePath = null;

   private double OverallProportionRock = 0.0;
   private String ProportionRockFilePath = null;

   private double StartingSaturationPercent = 0.5;
   private double KMin = 0; // in meters per day

   private int MinAccumulationForChannel = 10; // If a place in the soil layer overflows, any water above this level will move to a channel

   // Grids
   private STRaster SoilIDRaster = null;
   private int[][] SoilTypeIDGrid = null; // used only when we read the ID based soil from a file.
   private double[][] ProportionRockGrid = null;
   private int SoilLayerIndex = 0;
   private double[][] MaxWaterVolumeInSoilCell = null; // if this is zero, the cell is not active
   private double InitialTotalWaterVolume = 0.0;
   
   /**
    * This array is static, so it is loaded once from the project and then shared by every soil
    * layer.
    */
   private static STSoilType[] SoilTypeByIDArray = null;
   private double[] KValuesInMetersPerDay = null;
   
   private double[] ETPerInputRow = null;
   private double ETForOneInputRow = 0.0;
   
   private void Initialize() throws Exception
   {
      STStreamFlow TheModel = GetModel();

      // if array of soil type by index is null, set it
      if (SoilTypeByIDArray == null)
      {
         STProject TheProject = STApp.GetProject();
         STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
         SoilTypeByIDArray = TheSoilTypes.GetSoilTypesByIDArray();
      }

      // Make sure the SoilTypeIDGrid is ready
      if ((SoilTypeIDGrid == null) && (SoilTypeFilePath != null) && (!SoilTypeFilePath.equals("")))
      {
         STRaster Temp = new STRaster();
         STFileManager.LoadFromFile(SoilTypeFilePath, Temp); // loads the temp grid
         // Nearest-neighbour resampling keeps the soil IDs as whole category values; bilinear
         // resampling below suits the continuous rock proportion.
         Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.NEAREST);
         SoilTypeIDGrid = Temp.GetMatrixOfInts();
      }

      if ((ProportionRockGrid == null) && (ProportionRockFilePath != null) && (!ProportionRockFilePath.equals("")))
      {
         STRaster Temp = new STRaster();
         STFileManager.LoadFromFile(ProportionRockFilePath, Temp); // loads into the temp grid
         Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.BILINEAR);
         ProportionRockGrid = Temp.GetMatrixOfDoubles();
      }

      // use the uniform soil type by default
      if (OverallSoilType == null)
         SetOverallSoilType(SoilTypeByIDArray[1]);
   }

   /////////////////////////////////////////////////////////////////////////////////////
   //////////////////////////  Serialization  //////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////////////////
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);

      TheWriter.OpenObject("STSoilLayer");
      {
         if (OverallSoilType != null)
            TheWriter.Write("OverallSoilTypeID", OverallSoilType.GetID());

         TheWriter.Write("Thickness", Thickness);
         TheWriter.Write("SoilTypeFilePath", SoilTypeFilePath);
         TheWriter.Write("OverallProportionRock", OverallProportionRock);
         TheWriter.Write("ProportionRockFilePath", ProportionRockFilePath);
         TheWriter.Write("StartingSaturationPercent", StartingSaturationPercent);
         TheWriter.Write("KMin", KMin);
         TheWriter.Write("MinAccumulationForChannel", MinAccumulationForChannel);
      }
      TheWriter.CloseObject();
   }

   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);

      STJSONReaderNode MyNode = ParentNode.GetChildNode("STSoilLayer");
      if (MyNode != null)
      {
         Thickness = MyNode.Get("Thickness", Thickness);

         // try to use the new soil type way first
         int OverallSoilTypeID = MyNode.Get("OverallSoilTypeID", -1);
         // -1 means the key was absent; Initialize runs first so the ID array exists before it is
         // indexed.
         if (OverallSoilTypeID >= 0)
         {
            Initialize();
            OverallSoilType = SoilTypeByIDArray[OverallSoilTypeID];
         }

         SoilTypeFilePath = MyNode.Get("SoilTypeFilePath", SoilTypeFilePath);
         OverallProportionRock = MyNode.Get("OverallProportionRock", OverallProportionRock);
         ProportionRockFilePath = MyNode.Get("ProportionRockFilePath", ProportionRockFilePath);

         StartingSaturationPercent = MyNode.Get("StartingSaturationPercent", StartingSaturationPercent);
         KMin = MyNode.Get("KMin", KMin);
         MinAccumulationForChannel = MyNode.Get("MinAccumulationForChannel", MinAccumulationForChannel);
      }
   }
   /////////////////////////////////////////////////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////////////////
   /////////////////////////////////////////////////////////////////////////////////////

   // Settings panel
   private class SoilLayerSettingPanel extends STControlPanel
   {
      private STTextFieldControl ThicknessControl = null;
      private STTextFieldControl PorosityControl = null;
      private STTextFieldControl WiltingPointControl = null;
      private STTextFieldControl StartingSaturationPercentControl = null;
      private STTextFieldControl KMinControl = null;
      private STTextFieldControl MinAccumulationForChannelControl = null;

      @Override
      public void SetSettingsToUI() throws Exception
      {
         ThicknessControl = AddTextFieldControl("Thickness:", GetThickness(), "meters");

         StartingSaturationPercentControl = AddTextFieldControl("Starting Saturation Percent:", StartingSaturationPercent);
         MinAccumulationForChannelControl = AddTextFieldControl("Minimum Accumulation For Return To Channel:", MinAccumulationForChannel);

         KMinControl = AddTextFieldControl("K Min:", KMin);

         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception
      {
         SetThickness(ThicknessControl.GetDouble());

         StartingSaturationPercent = StartingSaturationPercentControl.GetDouble();
         KMin = KMinControl.GetDouble();
         MinAccumulationForChannel = MinAccumulationForChannelControl.GetInt();
      }
   }

   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      // Tab title uses the zero-based index, while the layer name shown elsewhere counts from 1.
      TheDialog.AddTabPanel("Soil " + SoilLayerIndex, new SoilLayerSettingPanel(), true);
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////////////
   // SetupForRun ///////////////////////////////////////////////////////////////////////////////////////////
   @Override
   public void SetupForRun() throws Exception
   {
      super.SetupForRun();
      
      Initialize(); // this may already be called, but if not yet it should be called

      // Add water to current grid at starting saturation
      STStreamFlow TheModel = GetModel();
      double PixelRefWidth = TheModel.GetPixelRefWidth();

      // Cell volume = thickness * pixel width squared: 0.5 m over a 10 m pixel gives 50 cubic
      // meters, and porosity 0.4 holds 20 of them.
      double CellVolume = GetThickness() * PixelRefWidth * PixelRefWidth;
      byte[][] WatershedMask = TheModel.GetWatershedMask();
      double[][] CurrentGrid = GetCurrentGrid();

      int WidthInPixels = TheModel.GetWidthInPixels();
      int HeightInPixels = TheModel.GetHeightInPixels();
      MaxWaterVolumeInSoilCell = new double[HeightInPixels][WidthInPixels];

      for (int y = 0; y < HeightInPixels; y++)
         for (int x = 0; x < WidthInPixels; x++)
         {
            if (WatershedMask[y][x] != 0)
            {
               // x,y Location is in the watershed
               double Porosity = GetPorosity(x, y);
               double MaxWaterVolume = CellVolume * Porosity;
               MaxWaterVolumeInSoilCell[y][x] = MaxWaterVolume;

               if (MaxWaterVolume == 0.0)
               {
                  int i = 12;
               }

               // StartingSaturationPercent is used as a fraction of the maximum, so 0.5 fills half
               // of each cell.
               double InitialWaterVolumePerCell = MaxWaterVolume * StartingSaturationPercent;
               CurrentGrid[y][x] = InitialWaterVolumePerCell;
            }
         }

      // Taken after every active cell is seeded, so it records the volume the run starts with.
      InitialTotalWaterVolume = GetTotalWaterVolume();
      
      int NumInputRows = GetRun().GetTotalInputRows();
      // The ET array is allocated again whenever the number of input rows changes.
      if ((ETPerInputRow == null) || (ETPerInputRow.length != NumInputRows))
      {
         ETPerInputRow = new double[NumInputRows];
      }
   }

   @Override
   public void SetupForInputRow()
   {
      super.SetupForInputRow();
      
      // reset the ET accumulated for this input row
      ETForOneInputRow = 0.0;
   }
   
   @Override
   public void FinishedInputRow() throws Exception
   {
      super.FinishedInputRow();
      // store the ET for this input row
      int InputRowIndex = GetRun().GetCurrentInputRowIndex();
      // SetupForInputRow zeroes the running ET, so this stores only the water transpired during
      // the current input row.
      ETPerInputRow[InputRowIndex] = ETForOneInputRow;
   }
   
   @Override
   public void Write(STJSONWriter TheWriter) throws Exception
   {
      super.Write(TheWriter);

      TheWriter.Write("Thickness", Thickness);
      // Run output is written as float, while the project properties keep full doubles.
      TheWriter.Write("StartingSaturationPercent", (float) StartingSaturationPercent);
      TheWriter.Write("InitialTotalWaterVolume", (float) InitialTotalWaterVolume);
      TheWriter.Write("MinAccumulationForChannel", (float) MinAccumulationForChannel);
      TheWriter.Write("KMin", (float) KMin);

      TheWriter.Write("TheProportionRock", OverallProportionRock);
      TheWriter.Write("ProportionRockFilePath", ProportionRockFilePath);
      TheWriter.Write("SoilTypeFilePath", SoilTypeFilePath);
      if (OverallSoilType != null)
      {
         TheWriter.Write("SoilTypeID", OverallSoilType.GetID());
         TheWriter.Write("SoilTypeName", OverallSoilType.GetName());
      }
      
      STStreamFlowRun TheRun = GetRun();
      TheRun.WriteTimeSeriesToOutput(TheWriter, "ETPerInputRow", ETPerInputRow);
   }

   @Override
   public void SaveToScene(STScene TheScene, boolean Saturation) throws Exception
   {
      STStreamFlow TheModel = GetModel();
      String Name = GetName();

      // get either the saturation content, or the water volume
      double[][] TheGrid = GetCurrentGrid();
      if (Saturation)
      {
         int HeightInPixels = TheGrid.length;
         int WidthInPixels = TheGrid[0].length;
         byte[][] WatershedMask = TheModel.GetWatershedMask();
         double[][] SaturationGrid = new double[HeightInPixels][WidthInPixels];

         double PixelRefWidth = TheModel.GetPixelRefWidth();
         double CellVolume = GetThickness() * PixelRefWidth * PixelRefWidth;

         for (int y = 0; y < HeightInPixels; y++)
            for (int x = 0; x < WidthInPixels; x++)
               if (WatershedMask[y][x] != 0)
               {
                  double MaxWaterVolume = MaxWaterVolumeInSoilCell[y][x];
                  // Cells outside the watershed stay 0; a masked cell with zero porosity divides
                  // by a zero maximum and yields NaN or infinity.
                  SaturationGrid[y][x] = TheGrid[y][x] / MaxWaterVolume;
               }

         TheGrid = SaturationGrid;
      }

      STRaster TempRaster = TheModel.GetRasterWithGrid(TheGrid);
      STLayerRaster TheLayer = new STLayerRaster();
      TheLayer.SetName(Name);
      TheLayer.SetRaster(TempRaster);

      // remove the default painter
      STPainterRaster Temp = (STPainterRaster) TheLayer.GetContent(STPainterRaster.class, 0, false);
      if (Temp != null)
         TheLayer.RemoveContent(Temp, true);

      // add a color ramp to the layer
      STPainterRaster ThePainter = new STPainterRaster();
      STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
      ThePainter.SetColorRamp(TheColorRamp);
      TheLayer.InsertContentAtStart(ThePainter, true);

      TheScene.InsertContentAtStart(TheLayer);
   }

   @Override
   public void AddWaterToCurrentGrid(int x, int y, double VolumeMovingBetweenCells, MOVE_TYPE Type) throws Exception
   {
      // This method handles adding water to the soil layer. It is agnostic about where the water is coming from (the GW layer/channel); all water
      // moving into or out of the soil layer is handled here. The net water movement is added to the current grid value.
      // If the cell would overflow, only enough water is added to bring it just under the max.
      double Water = GetCurrentGridValue(x, y) + VolumeMovingBetweenCells;
      if (Water > MaxWaterVolumeInSoilCell[y][x])
      {
         // We're filling up more than the Max, so only add enough to the cell to bring it up to (just below) the max.
         VolumeMovingBetweenCells = MaxWaterVolumeInSoilCell[y][x] - GetCurrentGridValue(x, y) - 1e-8;

         if ((GetCurrentGridValue(x, y) + VolumeMovingBetweenCells) > MaxWaterVolumeInSoilCell[y][x])
            throw new Exception("CurrentWaterVolume > MaxWaterVolumeInSoilCell");
      }

      super.AddWaterToCurrentGrid(x, y, VolumeMovingBetweenCells, Type);

      // after the water has been added, sanity check that the water didn't overfill past the max water volume.
      double CurrentWaterVolume = GetCurrentGridValue(x, y);
      // Inactive cells have a maximum of 0, so they are left out of this check.
      if ((MaxWaterVolumeInSoilCell[y][x] > 0) && (CurrentWaterVolume > MaxWaterVolumeInSoilCell[y][x]))
         throw new Exception("CurrentWaterVolume > MaxWaterVolumeInSoilCell");
   }
   
   @Override
   public void SetCurrentGridValue(int x, int y, double Value) throws Exception
   {
      // Value is a new cell value, so it is capped at the cell's maximum.
      double Water = Value;
      if (Water > MaxWaterVolumeInSoilCell[y][x] )
         Value = MaxWaterVolumeInSoilCell[y][x];
      
      super.SetCurrentGridValue(x, y, Value);
   }

   /////////////////////////////////////////////////////////////////////////////////////
   ///////////////////////////  Creator  ///////////////////////////////////////////////
   public STLayerSoil(STStreamFlow NewModel, int New) throws Exception
   {
      super(NewModel);

      SoilLayerIndex = New;
      // The displayed name counts from 1, so layer index 0 is named "Soil Layer1".
      SetName("Soil Layer" + (New + 1));

      Initialize();
   }

   ////////////////////////////////////////////////////////////
   //////////////////  One off method  ///////////////////////
   public double GetKInMetersPerDay(STStreamFlow TheModel, int x, int y) throws Exception
   {
      double KValue = 0.0;
      double CurrentWaterVolume = GetCurrentGridValue(x, y);
      if (MaxWaterVolumeInSoilCell[y][x] > 0)
      {
         if (CurrentWaterVolume > MaxWaterVolumeInSoilCell[y][x])
            throw new Exception("CurrentWaterVolume > MaxWaterVolumeInSoilCell");

         if (CurrentWaterVolume < 0.0)
         {
            // treat negative water volumes as empty
            CurrentWaterVolume = 0.0;
         }

         double Saturation = 0.0;
         if (MaxWaterVolumeInSoilCell[y][x] > 0.0)
            Saturation = CurrentWaterVolume / MaxWaterVolumeInSoilCell[y][x];

         if (Saturation < 0.0)
            throw new Exception("Invalid Saturation");

         double SaturationPercent = Saturation * 100.0;
         int SaturationIndex = (int) Math.floor(SaturationPercent);
         double SaturationRemainder = SaturationPercent - (double) SaturationIndex;

         // Saturation is used as a percent index into KValuesInMetersPerDay: 0.437 gives index 43
         // and remainder 0.7, so K is 70% of the way from entry 43 to entry 44. A full cell gives
         // index 100, and the ID and volume checks above keep Saturation from exceeding 1.
         KValue = KValuesInMetersPerDay[SaturationIndex];
         // The neighbour at SaturationIndex + 1 is read only when there is a remainder, so an
         // exactly full cell (index 100, remainder 0) never looks past entry 100.
         if ((SaturationRemainder != 0.0) && (SaturationIndex < 101))
         {
            double Range = KValuesInMetersPerDay[SaturationIndex + 1] - KValuesInMetersPerDay[SaturationIndex];
            KValue = KValuesInMetersPerDay[SaturationIndex] + Range * SaturationRemainder;
         }

         double KMax = GetKMaxInMetersPerDay(x, y);
         // The returned b is discarded; only KMax and c enter the final K.
         Getb(x, y);

         double c1 = Getc(x,y);
         // The interpolated table value is replaced here: K is KMax scaled by Saturation to the
         // power c, so with KMax 2.0 and c 3 a half-full cell gives 2.0 * 0.125 = 0.25 m/day, then
         // KMin is applied as a floor.
         KValue = KMax * Math.pow(Saturation, c1);
         if (KValue < KMin)
            KValue = KMin; // override lower values with the min

         if (Double.isNaN(KValue))
            throw new Exception("Sorry, found a KValue that is not a number");
      }

      return KValue;
   }

   public double GetMaxInFlow(int x, int y) throws Exception
   {
      // How much more water could this soil take before it bursts?
      double CurrentWaterVolume = GetCurrentGridValue(x, y);
      // Negative when the cell holds more than its maximum; 0 for inactive cells that are empty.
      double MaxInflow = MaxWaterVolumeInSoilCell[y][x] - CurrentWaterVolume;
      return MaxInflow;
   }
   
   public double GetMaxSoilWaterToAdd(int x, int y, double VolumeMoving) throws Exception
   {
      // The purpose of this method is the test the volume moving "to" a destination, and make sure
      // that volume being moved doesn't cause the layer to overflow. For example, it is used by
      // the channel layer, when it tries to fill the land, and the land can only take a certain
      // about of water.

      double CurrentWaterInSoil = GetCurrentGridValue(x, y);
      // The result is negative if the cell is already over its maximum.
      if (CurrentWaterInSoil + VolumeMoving > MaxWaterVolumeInSoilCell[y][x])
         VolumeMoving = MaxWaterVolumeInSoilCell[y][x] - CurrentWaterInSoil;

      return VolumeMoving;
   }
   
   public double GetThickness()
   {
      return Thickness;
   }

   public void SetThickness(double New)
   {
      Thickness = New;
   }

   public double GetKMin()
   {
      return KMin;
   }

   public void SetKMin(double New)
   {
      KMin = New;
   }

   public int GetMinAccumulationForChannel()
   {
      return MinAccumulationForChannel;
   }

   public void SetMinAccumulationForChannel(int New)
   {
      MinAccumulationForChannel = New;
   }

   public double GetMaxWaterVolumeInSoilCell(int x, int y)
   {
      return MaxWaterVolumeInSoilCell[y][x];
   }

   public double GetStartingSaturationPercent()
   {
      return StartingSaturationPercent;
   }

   public void SetStartingSaturationPercent(double New)
   {
      StartingSaturationPercent = New;
   }

   public STSoilType GetOverallSoilType()
   {
      // With a per-cell ID grid no single soil type applies, so callers get null even when
      // OverallSoilType is set.
      STSoilType Result = OverallSoilType;

      // if we have a soil type id grid, there is no single overall soil type
      if (SoilTypeIDGrid != null)
         Result = null;

      return Result;
   }

   public void SetOverallSoilType(STSoilType New)
   {
      OverallSoilType = New;

      // The K table follows the soil type and is cleared along with it when the type is set to
      // null.
      KValuesInMetersPerDay = null;
      if (New != null)
         KValuesInMetersPerDay = OverallSoilType.GetKValuesInMetersPerDay();
   }

   public String GetSoilTypeFilePath()
   {
      return SoilTypeFilePath;
   }

   public void SetSoilTypeFilePath(String New)
   {
      SoilTypeFilePath = New;
      // Clearing the grid makes the next Initialize load the new file.
      SoilTypeIDGrid = null;
   }

   public double GetProportionRock(int x, int y)
   {
      double Result = OverallProportionRock;
      if (ProportionRockGrid != null)
         Result = ProportionRockGrid[y][x];

      return Result;
   }

   public double GetOverallProportionRock()
   {
      return OverallProportionRock;
   }

   public void SetOverallProportionRock(double New)
   {
      OverallProportionRock = New;
   }

   public String GetProportionRockFilePath()
   {
      return ProportionRockFilePath;
   }

   public void SetProportionRockFilePath(String New)
   {
      ProportionRockFilePath = New;
      // Clearing the grid makes the next Initialize load the new file.
      ProportionRockGrid = null;
   }

   public int[][] GetSoilTypeIDGrid()
   {
      return SoilTypeIDGrid;
   }

   public double[][] GetProportionRockGrid()
   {
      return ProportionRockGrid;
   }

   public double[][] GetMaxWaterVolumeInSoilCellGrid()
   {
      return MaxWaterVolumeInSoilCell;
   }

   public double[][] GetSaturationGrid()
   {
      STStreamFlow TheModel = GetModel();
      int Width = TheModel.GetWidthInPixels();
      int Height = TheModel.GetHeightInPixels();
      double[][] TheSaturationGrid = new double[Height][Width];
      double[][] TheWaterVolumeGrid = GetCurrentGrid();

      for (int y = 0; y < Height; y++)
         for (int x = 0; x < Width; x++)
            if (MaxWaterVolumeInSoilCell[y][x] > 0.0)
               TheSaturationGrid[y][x] = TheWaterVolumeGrid[y][x] / MaxWaterVolumeInSoilCell[y][x];

      return TheSaturationGrid;
   }

   public STRaster GetSoilIDRaster() throws Exception
   {
      if (SoilIDRaster == null)
      {
         SoilIDRaster = new STRaster();

         // convert the int grid to byte (int can save values > 255 and will not fit into the STRaster)
         byte[][] TheByteGrid = STGridUtil.CloneGridToByte(SoilTypeIDGrid);
         STRaster TheElevationRaster = GetModel().GetElevationRaster();
         SoilIDRaster.CopyPropertiesButNotData(TheElevationRaster);
         // Setting the type resets the matrix; the byte grid is set last so it is not wiped by
         // this call.
         SoilIDRaster.SetDataType(STRaster.DATA_TYPE.UINT8); // setting the datatype will initialize the matrix, we will overwrite this next
         
         // setup a palette for the soil ID raster so we can see actual colors
         STPalette ThePalette = new STPalette();
         STProject TheProject = STApp.GetProject();
         STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
         STSoilType[] TheSoilTypeArray = TheSoilTypes.GetSoilTypesByIDArray();
         for (int i = 0; i < TheSoilTypeArray.length; i++)
            if (TheSoilTypeArray[i] != null)
               ThePalette.SetColor(i, TheSoilTypeArray[i].GetColor());

         SoilIDRaster.SetPalette(ThePalette);
         // The raster is built only on first call and cached, so later edits to the ID grid are
         // not reflected.
         SoilIDRaster.SetMaskMatrix(GetModel().GetWatershedMask());
         SoilIDRaster.SetMatrixOfBytes(TheByteGrid);
         
      }

      return SoilIDRaster;
   }
   ////////////////////////////////////////////////////////////
   //////////////////  Basics  ////////////////////////////////
   public double GetSaturationProportion(int x, int y) throws Exception
   {
      double Saturation = 0.0;
      double CurrentWaterVolume = GetCurrentGridValue(x, y);
      double MaxWater = MaxWaterVolumeInSoilCell[y][x];
      // Inactive cells report 0 saturation instead of dividing by a zero maximum.
      if (MaxWater > 0)
         Saturation = CurrentWaterVolume / MaxWater;

      return Saturation;
   }

   public double GetWiltingPoint(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetWiltingPoint();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         // IDs 0 and -9999 keep the overall value.
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetWiltingPoint();
      }

      return Result;
   }

   public double GetWiltingPoint() throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetWiltingPoint();

      // With a per-cell ID grid there is no single wilting point, so a location is required.
      if (SoilTypeIDGrid != null)
         throw new Exception("Sorry, need to specify x and y if a soil type matrix is used");

      return Result;
   }

   public double GetPorosity(int x, int y) throws Exception
   {
      double Result = 0.0;

      // porosity is the maximum water that the soil can hold  
      // Some pores drain freely
      // Some pores are so small (e.g., in clay) that the water holds to the surface of the pores
      if (OverallSoilType != null)
         Result = OverallSoilType.GetPorosity();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         // IDs 0 and -9999 keep the overall value; any other ID must exist in the soil type array.
         if (ID != 0 && ID != -9999)
         {
            if (SoilTypeByIDArray[ID] == null)
               throw new Exception("Sorry, there does not appear to be a soil type with id=" + ID + ". Please add a soil type that matches this one.");

            Result = SoilTypeByIDArray[ID].GetPorosity();
         }
      }
      return Result;
   }

   public double GetFieldCapacity(int x, int y) throws Exception
   {
      double Result = 0.0;

      // Field capacity is the amount of water retained after water drained from the soil, by free drainage, until
      // the rate of subsequent drainage is negligible. So this is also an indirect measure of 
      // the amount of soil micro-pore space (which is a function of texture).
      if (OverallSoilType != null)
         Result = OverallSoilType.GetFieldCapacity();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetFieldCapacity();
      }

      return Result;
   }
   /////////////////////////////////////////////////////////////////////////////////////////
   //////////////////////////  Conductivity Parameters  ////////////////////////////////////
   public double Getb(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetCampbellsb();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
         {
            try
            {
               Result = SoilTypeByIDArray[ID].GetCampbellsb();
            }
            catch (Exception e)
            {
               throw e;
            }
         }
      }

      return Result;
   }
   
   public double Getc(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetCampbellsc();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetCampbellsc();
      }

      return Result;
   }

   public double GetAirEntryTension(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetAirEntryTensionInCentimeters();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetAirEntryTensionInCentimeters();
      }

      return Result;
   }

   public double GetKMinInMetersPerDay(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetKMinInMetersPerDay();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetKMinInMetersPerDay();
      }

      return Result;
   }

   public double GetKMaxInMetersPerDay(int x, int y) throws Exception
   {
      double Result = 0.0;
      if (OverallSoilType != null)
         Result = OverallSoilType.GetKMaxInMetersPerDay();

      if (SoilTypeIDGrid != null)
      {
         int ID = SoilTypeIDGrid[y][x];
         if (ID != 0 && ID != -9999)
            Result = SoilTypeByIDArray[ID].GetKMaxInMetersPerDay();
      }

      return Result;
   }

   public double GetMatricSuctionInKgMetersSquaredPerSecondSquared(STStreamFlow TheModel, int x, int y) throws Exception
   {
      // Matric suction = air entry tension / saturation^b

      double MatricSuction = 0.0;

      double Saturation = GetSaturationProportion(x, y);
      // An empty, negative or non-finite saturation would make the power undefined or infinite, so
      // suction stays 0 in those cases.
      if ((!Double.isInfinite(Saturation)) && (Saturation > 0.0))
      {
         double b = Getb(x, y);
         double AirEntryTension = GetAirEntryTension(x, y);
         // With b 4 and a half-full cell the divisor is 0.0625, so suction is 16 times the air
         // entry tension; it rises sharply as the soil dries.
         MatricSuction = AirEntryTension / Math.pow(Saturation, b);
      }
      else
      {
         int i = 12;
      }

      return MatricSuction;
   }

   public double GetTotalVertialHeadInKgMetersSquaredPerSecondSquared(STStreamFlow TheModel, int x, int y) throws Exception
   {
      double MatricSuction = GetMatricSuctionInKgMetersSquaredPerSecondSquared(TheModel, x, y);

      double DistanceToCenterOfLayer = TheModel.GetDepthToCenterOfSoilLayerInMeters(SoilLayerIndex, x, y);
      double Volume = TheModel.GetPixelRefWidth() * TheModel.GetPixelRefWidth() * GetThickness();
      // Gravitational term = density * g * cell volume * depth: for a 10 m cell, 0.5 m thick at
      // 0.25 m depth, 997 * 9.807 * 50 * 0.25, about 122,000.
      double GravitationalPotential = DensityOfWater * AccelerationOfGravity * Volume * DistanceToCenterOfLayer;

      double TotalHead = MatricSuction + GravitationalPotential;
      return TotalHead;
   }
   
   public double ApplyTransporationToCell(int x, int y, double WaterMovingInMetersPerCycle) throws Exception
   {
      // The request is clamped to the water present, so the removal never takes more than the
      // cell holds; zero or negative requests remove nothing.
      
      if (WaterMovingInMetersPerCycle > GetCurrentGridValue(x, y))
         WaterMovingInMetersPerCycle = GetCurrentGridValue(x, y);
      
      if (WaterMovingInMetersPerCycle > 0.0)
      {
         // Remove the transpired water from the soil layer
         ETForOneInputRow += WaterMovingInMetersPerCycle;
         // The removal goes through AddWaterToCurrentGrid so the overflow checks and the
         // base-class move handling apply to it as well.
         AddWaterToCurrentGrid(x, y, -WaterMovingInMetersPerCycle, MOVE_TYPE.UP_OUT);
      }
      
      return WaterMovingInMetersPerCycle;
   }
   // END CLASS STLAYERSOIL
}
