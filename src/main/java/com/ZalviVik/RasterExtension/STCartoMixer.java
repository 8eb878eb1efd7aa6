/*
 * Builds a shaded-relief picture from a raster by making up to four layers and blending them: a
 * hillshade, a DCT frequency-filtered copy, a colour-ramped copy and an optional second-input
 * overlay. Process() takes the raster from input layer 0, runs it through Process(STRaster), which
 * wraps DoProcess in progress reporting, and puts the result on output layer 0. DoProcess scales
 * each layer to 0..1, weights it by its Proportion field and sums the layers, then stretches the
 * sum to 0..255 and converts it to bytes. The same settings fields are saved and restored through
 * the JSON read/write pair and the STX property methods, which file the sun angles and ramps under
 * the STTopography class name.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STBandCopier;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STMatrix;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STRemoveMask;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

public class STCartoMixer extends STTransformRaster
{

   /**
    * Sun azimuth passed to STTopography.Hillshade; GetProperties writes it to the STX settings
    * only when it differs from this default of 315.
    */
   private double SunDirection  = 315;

   /**
    * Sun altitude for the hillshade; like SunDirection, it is written to the STX settings only
    * when it differs from its default of 45.
    */
   private double SunElevation  = 45;

   /**
    * When UseElevationColorRamp is set, this ramp replaces the input values before every later
    * step, so the hillshade, filter and colour ramp all see the ramped values.
    */
   private STColorRamp ElevationColorRamp  = null;

   /**
    * Kernel size for STMatrix.Apply; it has no effect while MatrixType is CUSTOM, because
    * DoProcess then skips smoothing.
    */
   private int     MatrixSize              = 3;
   private STMatrix.MATRIX_TYPE MatrixType = STMatrix.MATRIX_TYPE.CUSTOM;

   /**
    * Ramp for the whole raster, or for only the part at and above zero when BathyColorRamp is also
    * in use.
    */
   private STColorRamp TheColorRamp       = null;
   private STColorRamp BathyColorRamp     = null;

   /**
    * Lookup table of filter gains, indexed by normalised distance from the low-frequency corner of
    * the DCT; GetFilter reads its length, so it must hold at least one value when UseFiltered is
    * on.
    */
   private double[]  FilterModelYs         = null;
   
   /**
    * Applied after the blended output has been stretched to 0..255 and before the byte conversion.
    */
   private STColorRamp ContrastColorRamp   = null;

   /**
    * Weight applied to each layer after it is scaled to 0..1; a value of zero or less also keeps
    * that layer from being built at all.
    */
   private double  ProportionHillshade = 1;
   private double  ProportionFiltered  = 1;
   private double  ProportionColorRamp = 1;
   private double  ProportionOverlay   = 1;

   /**
    * Each Use flag turns its layer or ramp on; a layer is built only when its flag is set and its
    * proportion is positive.
    */
   private boolean UseHillshade           = true;
   private boolean UseFiltered            = false;
   private boolean UseColorRamp           = true;
   private boolean UseOverlay             = false;
   private boolean UseBathyColorRamp      = false;
   private boolean UseElevationColorRamp  = false;
   private boolean UseContrastColorRamp   = true;
   
   //  ----------------------------------------------------------------------

   private static STRaster Normalize(STRaster TheRaster, double TheDetail) throws Exception
   {
      // Multiplies the raster by (2/(Max-Min))^(1-Detail) + Steepness^(-Detail), using band 0's
      // range; for example, Min 0, Max 100 and Detail 0.5 give 0.1414 + 0.7071 = 0.8485.
      double Steepness = 2.0;
      double[][] MinMaxes = TheRaster.GetMinMaxes();
      double Min = MinMaxes[0][0];
      double Max = MinMaxes[0][1];

      // Scale factor from the data range and the detail level.
      double TheNormalizer = Math.pow(2.0 / (Max - Min),(1.0 - TheDetail));

      // Add the steepness term.
      double Temp = Math.pow(Steepness, -TheDetail);
      TheNormalizer += Temp;

      TheRaster = STCalculator.Multiply(TheRaster, TheNormalizer);

      return TheRaster;

   } // Normalize

   //  ----------------------------------------------------------------------

   private STRaster GetFilter(STRaster TheInput) throws Exception
   {
      // Create an empty filter raster object.
      STRaster TheFilter = new STRaster();

      // The filter takes the input's size and properties but none of its data; it is made FLOAT64
      // so it can hold fractional gains before it is multiplied into the frequencies.
      TheFilter.CopyPropertiesButNotData(TheInput);
      TheFilter.SetDataType(STRaster.DATA_TYPE.FLOAT64);

      // Allocate a chunk of memory to store its data into.
      TheFilter.Allocate();

      // Populate the matrix.
      int WidthInPixels  = TheInput.GetWidthInPixels();
      int HeightInPixels = TheInput.GetHeightInPixels();

      // The matrix is indexed [row][column], so y selects the row and x the column.
      double[][] TheMatrix = TheFilter.GetMatrixOfDoubles();

      // XFactor and YFactor each lie in [0,1), so the distance from the origin stays below
      // sqrt(2); dividing by it maps the distance into [0,1).
      double MaxDistance = Math.sqrt(2.0);

      for(int y = 0; y < HeightInPixels; y++)
      {
         for(int x = 0; x < WidthInPixels; x++)
         {
            // For example, in a 100 x 100 raster, pixel (50,50) gives factors 0.5 and 0.5 and a
            // distance of 0.7071; divided by 1.4142 that is 0.5, which with 10 model values
            // selects index 5.
            double XFactor = (double)x/WidthInPixels;
            double YFactor = (double)y/HeightInPixels;

            double Distance = Math.sqrt(XFactor * XFactor + YFactor * YFactor);
            
            // Make the distance range into 0 to 1
            Distance /= MaxDistance;

            // The cast truncates, so each model value covers an equal band of distances, and low
            // indices fall nearest the low-frequency corner of the DCT.
            int Index = (int)(Distance * (double)FilterModelYs.length);

            // The clamps keep the index inside the table whatever the distance works out to.
            if (Index < 0) Index = 0;

            if (Index >= FilterModelYs.length) Index = FilterModelYs.length-1;

            double Value = FilterModelYs[Index];

            TheMatrix[y][x] = Value;
         }
      }

      return TheFilter;

   } // GetFilter

   //  ----------------------------------------------------------------------

   private STRaster ScaleFrom0To1(STRaster TheRaster) throws Exception
   {
      // The raster is converted to floating point first, so the subtraction and division below
      // keep fractional results.
      TheRaster = STDataType.ConvertToFloat(TheRaster);

      double[][] MinMaxes = TheRaster.GetMinMaxes();

      // If no min/max is available, the raster is returned converted to float but not rescaled.
      if (MinMaxes != null)
      {
         // The min and max are taken over all bands, so every band shares one scale; for example,
         // with min 10 and max 60, the value 35 becomes (35-10)/50 = 0.5.
         double[] OverallMinMax = STRasterHistogram.GetOverallMinMaxes(MinMaxes);

         double Min = OverallMinMax[0];
         double Max = OverallMinMax[1];

         TheRaster = STCalculator.Subtract(TheRaster, Min);
         TheRaster = STCalculator.Divide(TheRaster, (Max - Min));
      }

      return TheRaster;

   } // ScaleFrom0To1

   //  ----------------------------------------------------------------------

   public STCartoMixer()
   {

   } // constructor

   //  ----------------------------------------------------------------------

   @Override public STBase.PHASE GetPhase()
   {
      return STBase.PHASE.ALPHA;

   } // GetPhase

   //  ----------------------------------------------------------------------

   // Write our ONLY class elements to the JSON stream.
   @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      // Write out our parents class elements.
      super.WriteProperties(TheWriter);

      // Write out our different ones.
      TheWriter.OpenObject("STCartoMixer");

      // Written inside an "STCartoMixer" object after the parent's fields; ReadProperties reads
      // the same keys, so a new field must be added to both methods.
      TheWriter.Write("SunDirection", SunDirection);
      TheWriter.Write("SunElevation", SunElevation);

      TheWriter.WriteObject("ElevationColorRamp", ElevationColorRamp);

      TheWriter.Write("MatrixSize", MatrixSize);
      TheWriter.Write("MatrixType", MatrixType);

      TheWriter.WriteObject("TheColorRamp",   TheColorRamp);
      TheWriter.WriteObject("BathyColorRamp", BathyColorRamp);

      TheWriter.Write("FilterModelYs", FilterModelYs);

      TheWriter.WriteObject("ContrastColorRamp",  ContrastColorRamp);

      TheWriter.Write("ProportionHillshade", ProportionHillshade);
      TheWriter.Write("ProportionFiltered",  ProportionFiltered);
      TheWriter.Write("ProportionColorRamp", ProportionColorRamp);
      TheWriter.Write("ProportionOverlay",   ProportionOverlay);

      TheWriter.Write("UseHillshade",   UseHillshade);
      TheWriter.Write("UseFiltered",    UseFiltered);
      TheWriter.Write("UseColorRamp",   UseColorRamp);
      TheWriter.Write("UseOverlay",     UseOverlay);

      TheWriter.Write("UseBathyColorRamp",     UseBathyColorRamp);
      TheWriter.Write("UseElevationColorRamp", UseElevationColorRamp);
      TheWriter.Write("UseContrastColorRamp",  UseContrastColorRamp);
      
      TheWriter.CloseObject();

   } // WriteProperties

   //  ----------------------------------------------------------------------

   @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      // Read through our parents class elements.
      super.ReadProperties(ParentNode);

      // If the node is absent, every field keeps its current value; likewise, each Get passes the
      // current value as its default, so a missing key leaves that field unchanged.
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STCartoMixer");
      if (MyNode != null)
      {
         SunDirection       = MyNode.Get("SunDirection",       SunDirection);
         SunElevation       = MyNode.Get("SunElevation",       SunElevation);
         ElevationColorRamp = (STColorRamp)MyNode.GetObject("ElevationColorRamp", ElevationColorRamp);

         MatrixSize = MyNode.Get("MatrixSize", MatrixSize);
         // The value read back is cast to the enum type, matching how WriteProperties wrote
         // MatrixType.
         MatrixType = (STMatrix.MATRIX_TYPE)MyNode.Get("MatrixType", MatrixType);

         TheColorRamp   = (STColorRamp)MyNode.GetObject("TheColorRamp",   TheColorRamp);
         BathyColorRamp = (STColorRamp)MyNode.GetObject("BathyColorRamp", BathyColorRamp);

         FilterModelYs   = MyNode.Get("FilterModelYs",   FilterModelYs);
         ContrastColorRamp   = (STColorRamp)MyNode.GetObject("ContrastColorRamp", ContrastColorRamp);

         ProportionHillshade = MyNode.Get("ProportionHillshade", ProportionHillshade);
         ProportionFiltered  = MyNode.Get("ProportionFiltered",  ProportionFiltered);
         ProportionColorRamp = MyNode.Get("ProportionColorRamp", ProportionColorRamp);
         ProportionOverlay   = MyNode.Get("ProportionOverlay",   ProportionOverlay);

         UseHillshade  = MyNode.Get("UseHillshade",   UseHillshade);
         UseFiltered   = MyNode.Get("UseFiltered",    UseFiltered);
         UseColorRamp  = MyNode.Get("UseColorRamp",   UseColorRamp);
         UseOverlay    = MyNode.Get("UseOverlay",     UseOverlay);

         UseBathyColorRamp     = MyNode.Get("UseBathyColorRamp",     UseBathyColorRamp);
         UseElevationColorRamp = MyNode.Get("UseElevationColorRamp", UseElevationColorRamp);
         UseContrastColorRamp  = MyNode.Get("UseContrastColorRamp",  UseContrastColorRamp);

      }

   } // ReadProperties

   //  ----------------------------------------------------------------------

   @Override public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);

      // Only sun angles that differ from the field defaults are stored, and they are keyed to
      // STTopography rather than this class; SetProperties reads them back under the same keys.
      if (SunDirection != 315)
         TheSettings.Add(STTopography.class, "Direction", SunDirection);

      if (SunElevation != 45)
         TheSettings.Add(STTopography.class, "Elevation", SunElevation);

   } // GetProperties

   //  ----------------------------------------------------------------------

   @Override public String GetContainedObjectsProperties(int TheLevel) throws Exception
   {
      String TheContent = "";

      // Write out our parents content
      TheContent = super.GetContainedObjectsProperties(TheLevel);

      // Each ramp is renamed before being written so that SetContainedObjectProperties can route
      // it back to the right field by name; note that this renames the ramp object itself.
      if (ElevationColorRamp != null)
      {
         ElevationColorRamp.SetName("ElevationColorRamp");
         TheContent = ElevationColorRamp.WriteToSTX(STTopography.class, TheContent, TheLevel);
      }

      if (TheColorRamp != null)
      {
         TheColorRamp.SetName("ColorRamp");
         // TheColorRamp is saved under the name "ColorRamp", and the loader accepts both that name
         // and "TheColorRamp".
         TheContent = TheColorRamp.WriteToSTX(STTopography.class, TheContent, TheLevel);
      }

      if (BathyColorRamp != null)
      {
         BathyColorRamp.SetName("BathyColorRamp");
         TheContent = BathyColorRamp.WriteToSTX(STTopography.class, TheContent, TheLevel);
      }

      if (ContrastColorRamp != null)
      {
         ContrastColorRamp.SetName("ContrastColorRamp");
         TheContent = ContrastColorRamp.WriteToSTX(STTopography.class, TheContent, TheLevel);
      }

      return TheContent;

   } // GetContainedObjectsProperties

   //  ----------------------------------------------------------------------

   @Override public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);

      SunDirection = TheSettings.Get(STTopography.class, "Direction", SunDirection);
      SunElevation = TheSettings.Get(STTopography.class, "Elevation", SunElevation);

   } // SetProperties

   //  ----------------------------------------------------------------------

   @Override public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName,
                              String ObjectName, String TheString, int IndexStart) throws Exception
   {
      // Only objects whose container is STTopography are handled here; all others go to the parent
      // class.
      if (ContainerClassName.equals(STTopography.class.getSimpleName()))
      {
         if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName()))
         {
            STColorRamp Temp = new STColorRamp();

            // LoadFromString returns the position just past the text it parsed, and this method
            // passes that position back to its caller.
            IndexStart = Temp.LoadFromString(TheString, IndexStart);

            // A ramp whose name matches none of the four is parsed, which still advances
            // IndexStart, but is then dropped.
            if (Temp.GetName().equals("ElevationColorRamp"))
               ElevationColorRamp = Temp;
            else if (Temp.GetName().equals("TheColorRamp") || Temp.GetName().equals("ColorRamp"))
               TheColorRamp = Temp;
            else if (Temp.GetName().equals("BathyColorRamp"))
               BathyColorRamp = Temp;
            else if (Temp.GetName().equals("ContrastColorRamp"))
               ContrastColorRamp = Temp;
         }
      }
      else
         IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName,
                                        ObjectName, TheString, IndexStart);

      return IndexStart;

   } // SetContainedObjectProperties

   //  ----------------------------------------------------------------------

   @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);

      // The settings dialog gets a tab from STCartoMixerPanel in addition to the parent's panels.
      TheDialog.AddTabPanel("Settings", new STCartoMixerPanel(), true);

   } // AddSettingsPanels

   //  ----------------------------------------------------------------------

   @Override
   public int GetNumInputs()
   {
      // Input 0 is the raster to shade; input 1 is read only in DoProcess, and only when
      // UseOverlay is on with a positive ProportionOverlay.
      return 2;               // Raster and overlay

   } // GetNumInputs

   //  ----------------------------------------------------------------------

   @Override
   public int GetNumOutputs()
   {
      return 1;               // Just one shaded raster

   } // GetNumOutputs

   //  ----------------------------------------------------------------------

   @Override
   public String GetDefaultOutputName(int Index)
   {
      return "Shaded Relief";
   } // GetDefaultOutputName

   //  ----------------------------------------------------------------------

   @Override
   public void Process() throws Exception
   {
      // Both layers are cast to STLayerRaster, so this transform expects raster layers on input 0
      // and output 0.
      STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
      STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

      STRaster TheRaster = TheSourceLayer.GetRaster();
      TheRaster = Process(TheRaster);

      // The output layer keeps its previous raster when processing returns null.
      if (TheRaster != null)
         TheOutputLayer.SetRaster(TheRaster);

   } // Process

   //   -------------------------------------------------------------

   @Override
   public STTransform.TYPE GetTransformType()
   {
      return STTransform.TYPE.CARTOGRAPHY;

   } // GetTransformType

   //  ----------------------------------------------------------------------

   @Override
   public String GetMenuItemText()
   {
      return "Carto Mixer...";
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "SunElevation")
   public void SetSunElevation(double New)
   {
      SunElevation = New;

   } // SetSunElevation

   //	-------------------------------------------------------------

   public double GetSunElevation()
   {
      return SunElevation;

   } // GetSunElevation

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "SunDirection")
   public void SetSunDirection(double New)
   {
      SunDirection = New;

   } // SetSunDirection

   //	-------------------------------------------------------------

   public double GetSunDirection()
   {
      return SunDirection;

   } // GetSunDirection

   //	-------------------------------------------------------------

   public final void SetMatrixSize(int New)
   {
      // Takes effect only while MatrixType is something other than CUSTOM.
      MatrixSize = New;
   }

   //	-------------------------------------------------------------

   public final int GetMatrixSize()
   {
      return MatrixSize;
   }

   //	-------------------------------------------------------------

   public final void SetMatrixType(STMatrix.MATRIX_TYPE New)
   {
      MatrixType = New;
   }

   //	-------------------------------------------------------------

   public final STMatrix.MATRIX_TYPE GetMatrixType()
   {
      return MatrixType;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "ElevationColorRamp")
   public void SetElevationColorRamp(STColorRamp New)
   {
      ElevationColorRamp = New;
   }

   //	-------------------------------------------------------------

   public STColorRamp GetElevationColorRamp()
   {
      return ElevationColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "ContrastColorRamp")
   public void SetContrastColorRamp(STColorRamp New)
   {
      ContrastColorRamp = New;
   }

   //	-------------------------------------------------------------

   public STColorRamp GetContrastColorRamp()
   {
      return ContrastColorRamp;
   }
   
   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "TheColorRamp")
   public void SetColorRamp(STColorRamp New)
   {
      TheColorRamp = New;
   }

   //	-------------------------------------------------------------

   public STColorRamp GetColorRamp()
   {
      return TheColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "BathyColorRamp")
   public void SetBathyColorRamp(STColorRamp New)
   {
      BathyColorRamp = New;
   }

   //	-------------------------------------------------------------

   public STColorRamp GetBathyColorRamp()
   {
      return BathyColorRamp;
   }

   //	-------------------------------------------------------------

   @STScriptingFunction(ReturnName = "", Parameters = "SetModelYs")
   public void SetModelYs(double[] New)
   {
      // This stores the caller's array reference without copying it, and GetFilter reads it when
      // processing runs.
      FilterModelYs = New;
   }

   //	-------------------------------------------------------------

   @STScriptingFunction(ReturnName = "", Parameters = "ProportionHillshade")
   public void SetProportionHillshade(double New)
   {
      // Setting this to zero or less leaves the hillshade out of the blend entirely.
      ProportionHillshade = New;
   }

   //	-------------------------------------------------------------

   public double GetProportionHillshade()
   {
      return ProportionHillshade;
   }

   //	-------------------------------------------------------------

   @STScriptingFunction(ReturnName = "", Parameters = "ProportionFiltered")
   public void SetProportionFiltered(double New)
   {
      ProportionFiltered = New;
   }

   //	-------------------------------------------------------------

   public double GetProportionFiltered()
   {
      return ProportionFiltered;
   }

   //	-------------------------------------------------------------

   @STScriptingFunction(ReturnName = "", Parameters = "ProportionColorRamp")
   public void SetProportionColorRamp(double New)
   {
      ProportionColorRamp = New;
   }

   //	-------------------------------------------------------------

   public double GetProportionColorRamp()
   {
      return ProportionColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "ProportionOverlay")
   public void SetProportionOverlay(double New)
   {
      ProportionOverlay = New;
   }

   //	-------------------------------------------------------------

   public double GetProportionOverlay()
   {
      return ProportionOverlay;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "UseElevationColorRamp")
   public void SetUseElevationColorRamp(boolean New)
   {
      UseElevationColorRamp = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseElevationColorRamp()
   {
      return UseElevationColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "UseHillshade")
   public void SetUseHillshade(boolean New)
   {
      UseHillshade = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseHillshade()
   {
      return UseHillshade;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "UseFiltered")
   public void SetUseFiltered(boolean New)
   {
      UseFiltered = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseFiltered()
   {
      return UseFiltered;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "UseColorRamp")
   public void SetUseColorRamp(boolean New)
   {
      UseColorRamp = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseColorRamp()
   {
      return UseColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")   
   @STScriptingFunction(ReturnName = "", Parameters = "UseBathyColorRamp")
   public void SetUseBathyColorRamp(boolean New)
   {
      UseBathyColorRamp = New;
   }

   //	-------------------------------------------------------------

   public boolean GetBathyUseColorRamp()
   {
      return UseBathyColorRamp;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
	@STScriptingFunction(ReturnName = "", Parameters = "UseOverlay")
   public void SetUseOverlay(boolean New)
   {
      UseOverlay = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseOverlay()
   {
      return UseOverlay;
   }

   //	-------------------------------------------------------------

   @SuppressWarnings("unused")
   @STScriptingFunction(ReturnName = "", Parameters = "UseContrastColorRamp")
   public void SetUseContrastColorRamp(boolean New)
   {
      UseContrastColorRamp = New;
   }

   //	-------------------------------------------------------------

   public boolean GetUseContrastColorRamp()
   {
      return UseContrastColorRamp;
   }
   
   //	-------------------------------------------------------------
   
   public STRaster DoProcess(STRaster TheInput) throws Exception
   {
      // The progress steps below count 0 to 6 out of 7, one for each stage.
      STRaster TheOutput = null;

      // -----------------------------------------------

      // Re-Format the raster to floating point before playing with it.
      UpdateProgress("Converting the data to floating point", 0, 7, 0);
      if (TheInput.GetDataType() != STRaster.DATA_TYPE.FLOAT32 || TheInput.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
         TheInput = STDataType.ConvertToFloat(TheInput);

      // ----------------------------------------------

      // Apply the smoothing matrix unless it is the custom type
      UpdateProgress("Applying smoothing", 0, 7, 1);
      // Smoothing replaces TheInput, so the hillshade, filter and ramps all work on the smoothed
      // values.
      if (MatrixType != STMatrix.MATRIX_TYPE.CUSTOM)
         TheInput = STMatrix.Apply(TheInput, MatrixSize, MatrixType);

      // -------------------------------------------------------

      // Apply the elevation color ramp
      UpdateProgress("Applying evelation exageration", 0, 7, 2);
      if (UseElevationColorRamp)
         if (ElevationColorRamp != null)
            TheInput = STColorRamp.ColorRamp(TheInput, ElevationColorRamp);

      // Color the data, splitting into topography (above zero) and bathymetry
      // (below zero) when both ramps are in use.
      UpdateProgress("Applying the color ramp", 0, 7, 3);
      STRaster TheColorRampRaster = null;

      // If either ramp flag is set and the proportion is positive, this layer defaults to the
      // float input itself; that default stays in place when no enabled ramp is set or both halves
      // fail.
      if (UseColorRamp || UseBathyColorRamp)
      {
         if (ProportionColorRamp > 0)
         {
            TheColorRampRaster = TheInput;

            if (TheColorRamp != null && UseColorRamp && BathyColorRamp != null && UseBathyColorRamp)
            {
               // With both ramps in use, the raster is split by classification at zero; each half
               // goes through its own ramp, is converted to RGB and has its mask removed with
               // value 1.0.
               STRaster TopographyRaster = STClassifier.Classify(TheInput, 0, true, 0, false, 0.0, true);
               TopographyRaster = STColorRamp.ColorRamp(TopographyRaster, TheColorRamp);

               if (TopographyRaster != null)
               {
                  TopographyRaster = STBandCopier.ConvertToRGB(TopographyRaster);
                  TopographyRaster = STRemoveMask.Remove(TopographyRaster, 1.0);
               }

               STRaster BathyRaster = STClassifier.Classify(TheInput, 0.00000001, false, 0, true, 0.0, true);
               BathyRaster = STColorRamp.ColorRamp(BathyRaster, BathyColorRamp);

               if (BathyRaster != null)
               {
                  BathyRaster = STBandCopier.ConvertToRGB(BathyRaster);
                  BathyRaster = STRemoveMask.Remove(BathyRaster, 1.0);
               }

               // The two coloured halves are combined by multiplying them pixel by pixel; if only
               // one half was produced, it is used on its own.
               if (BathyRaster != null && TopographyRaster != null)
                  TheColorRampRaster = STCalculator.Multiply(TopographyRaster, BathyRaster);
               else if (TopographyRaster != null)
                  TheColorRampRaster = TopographyRaster;
               else if (BathyRaster != null)
                  TheColorRampRaster = BathyRaster;
            }
            else if (TheColorRamp != null && UseColorRamp)
            {
               // With a single ramp in use, the whole raster goes through that ramp and is
               // converted to RGB, with no split at zero.
               TheColorRampRaster = STColorRamp.ColorRamp(TheInput, TheColorRamp);
               TheColorRampRaster = STBandCopier.ConvertToRGB(TheColorRampRaster);
            }
            else if (BathyColorRamp != null && UseBathyColorRamp)
            {
               TheColorRampRaster = STColorRamp.ColorRamp(TheInput, BathyColorRamp);
               TheColorRampRaster = STBandCopier.ConvertToRGB(TheColorRampRaster);
            }
         }
      }

      // ---------------------------------------------------------------

      // Create a hillshade from the data.
      UpdateProgress("Applying the hillshade", 0, 7, 4);
      STRaster TheHillshade = null;

      if (UseHillshade)
      {
         if (ProportionHillshade > 0)
         {
            // The hillshade is built from TheInput after smoothing and any elevation ramp, not
            // from the original data.
            TheHillshade = STTopography.Hillshade(TheInput, SunElevation, SunDirection, 1.0, null);
         }
      }

      // -----------------------------------------------------------

      // Apply our filter to the DCT of the raster.
      UpdateProgress("Applying the filter", 0, 7, 5);
      STRaster TheFiltered = null;

      if (UseFiltered)
      {
         if (ProportionFiltered > 0)
         {
            new STDCT();
            // Forward DCT of the input; GetFilter then builds a gain matrix of the same size, the
            // two are multiplied element by element, and the backward DCT turns the result back
            // into image values.
            STRaster TheFrequencies = STDCT.DCT(TheInput, STDCT.DIRECTION.FORWARD, STDCT.WHICH.DCT);

            // Create a filter for the raster.
            STRaster TheFilter = GetFilter(TheInput);

            // Multiply the frequencies with the filter we created.
            TheFrequencies = STCalculator.Multiply(TheFrequencies, TheFilter);

            // Convert back to regular space.
            TheFiltered = STDCT.DCT(TheFrequencies, STDCT.DIRECTION.BACKWARD, STDCT.WHICH.DCT);
         }
      }

      // ---------------------------------------------------------

      // Paste everybody together.
      UpdateProgress("Merging the layers", 0, 7, 6);

      // Each layer present is scaled to 0..1, weighted and summed; for example, a hillshade of 0.6
      // at weight 1 plus a filtered 0.2 at weight 0.5 gives 0.7.
      if (TheHillshade != null)
      {
         TheHillshade = ScaleFrom0To1(TheHillshade);
         TheOutput    = STCalculator.Multiply(TheHillshade, ProportionHillshade);
      }

      if (TheFiltered != null)
      {
         TheFiltered = ScaleFrom0To1(TheFiltered);
         TheFiltered = STCalculator.Multiply(TheFiltered, ProportionFiltered);

         if (TheOutput != null)
            TheOutput = STCalculator.Add(TheFiltered, TheOutput);
         else
            TheOutput = TheFiltered;
      }

      if (TheColorRampRaster != null)
      {
         TheColorRampRaster = ScaleFrom0To1(TheColorRampRaster);
         TheColorRampRaster = STCalculator.Multiply(TheColorRampRaster, ProportionColorRamp);

         // When the colour layer has more than one band, band 0 of the running sum is copied into
         // three bands so that it can be added band by band.
         if (TheOutput != null)
         {
            // Spread the single band over three so it can be added to the colors
            if (TheColorRampRaster.GetNumBands() > 1)
               TheOutput = STBandCopier.ExtractBands(TheOutput, new int[] { 0, 0, 0 });

            TheOutput = STCalculator.Add(TheColorRampRaster, TheOutput);
         }
         else
            TheOutput = TheColorRampRaster;
      }

      // -------------------------------------------------------------

      STRaster TheOverlay = null;
      // The overlay comes from input 1 and is nearest-neighbour resampled onto the current
      // output's bounds and pixel size; it is then scaled, weighted, converted to RGB and added.
      if (UseOverlay)
         if (ProportionOverlay > 0)
         {
            STLayerRaster TheOverlayLayer = (STLayerRaster)GetInput(1);
            if (TheOverlayLayer != null)
            {
               TheOverlay = TheOverlayLayer.GetRaster();

               if (TheOutput != null)
               {
                  // Make the overlay be the same size as everything else ..
                  STBounds BoundsToCropTo = TheOutput.GetBounds();

                  int WidthInPixels  = TheOutput.GetWidthInPixels();
                  int HeightInPixels = TheOutput.GetHeightInPixels();
                  TheOverlay = STSample.Sample(TheOverlay, BoundsToCropTo, WidthInPixels, HeightInPixels,
                                               STSample.METHOD.NEAREST);

                  TheOverlay = ScaleFrom0To1(TheOverlay);

                  TheOverlay = STCalculator.Multiply(TheOverlay, ProportionOverlay);
                  TheOverlay = STBandCopier.ConvertToRGB(TheOverlay);
                  TheOutput  = STBandCopier.ConvertToRGB(TheOutput);
                  TheOutput  = STCalculator.Add(TheOverlay, TheOutput);

               }
               else
                  TheOutput = TheOverlay;
            }
         }

      // -------------------------------------------------
      // Scale the numbers so the min becomes zero, and the max becomes 255
      // Then truncate.

      double[][] MinMaxes = TheOutput.GetMinMaxes();
      double[] OverallMinMaxes  = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
      // The output is shifted and stretched so that its overall minimum becomes 0 and its maximum
      // 255; for example, with min 0.2 and max 2.2 the range is 2, so 1.2 maps to (1.2-0.2)*127.5
      // = 127.5.
      double Range = OverallMinMaxes[1]-OverallMinMaxes[0];

      TheOutput = STCalculator.Subtract(TheOutput, OverallMinMaxes[0]);
      TheOutput = STCalculator.Multiply(TheOutput, 255.0/Range);

      // The contrast ramp sees the stretched 0..255 values.
      if (UseContrastColorRamp)
         if (ContrastColorRamp != null)
            TheOutput = STColorRamp.ColorRamp(TheOutput, ContrastColorRamp);

      // These two classify passes act at the low end (threshold 0) and the high end (threshold
      // 256) of the range before the values are converted to bytes.
      TheOutput = STClassifier.Classify(TheOutput, 0, true, -1, false, 0, false);
      TheOutput = STClassifier.Classify(TheOutput, 256, false, 0, true, 255, false);

      TheOutput = STDataType.ConvertToByte(TheOutput, false);

      return TheOutput;
   }
   
   /**
    * Scripting entry point that runs the whole mix on a given raster; the progress display is
    * started first, and the finally block closes it even if DoProcess throws, in which case no
    * output is returned.
    */
   @STScriptingFunction(ReturnName = "", Parameters = "TheInputRaster")
   public STRaster Process(STRaster TheInput) throws Exception
   {
      STRaster TheOutput = null;

      try
      {
         StartProgress("Creating Shaded Relief", "");
         TheOutput = DoProcess(TheInput);
      }
      finally
      {
         EndProgress();
      }

      return TheOutput;

   } // Process

   //	-------------------------------------------------------------

} // STCartoMixer

//  =========================================================================================
