/*
 * Base for transforms that bring several inputs into line before processing them.
 * GetMatchingInputs runs four stages in a fixed order: it converts each raster to an accepted data
 * type, optionally gives all rasters one shared type, crops them to bounds that GetBoundsToUse
 * picks with the stored BOUNDS mode, and resamples any raster whose pixel size still differs. The
 * single-raster helpers wrap that method, and GetMatchingOutputRaster builds an allocated output
 * shaped like an input. The bounds and resolution fields are shared by the nested settings panel
 * and the JSON property methods.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRaster.DATA_TYPE;
import com.ZalviVik.RasterTransform.STCrop;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.event.ActionEvent;

public class STTransform extends STProcess
  {
  /**
   * Modes understood by GetBoundsToUse: the first bounded input's bounds, a union over all of
   * them, or an intersection; toString returns Name, so a constant displays as its label.
   */
  public enum BOUNDS
    {
    FIRST_INPUT("First"),
    UNION("Union"),
    INTERSECTION("Intersection");
    public String Name;
    public String toString()
      {
      return(Name);
      }
    private BOUNDS(String NewName)
      {
      Name = NewName;
      }
    }

  public enum RESOLUTION
    {
    FIRST_INPUT("First"),
    SPECIFIED("Specified");
    public String Name;
    public String toString()
      {
      return(Name);
      }
    private RESOLUTION(String NewName)
      {
      Name = NewName;
      }
    }

  public static enum TYPE
    {
    GENERAL("General"),
    STATISTICS("Statistics"),
    CARTOGRAPHY("Catography"),
    WATER("Water"),
    STREAM_FLOW("Stream Flow"),
    OTHER("Others");
    public String Name;
    public String toString()
      {
      return(Name);
      }
    private TYPE(String NewName)
      {
      Name = NewName;
      }
    }

  /**
   * Mode passed to GetBoundsToUse when cropping; with the INTERSECTION default, the first input's
   * bounds are clipped by each later one.
   */
  private BOUNDS TheBoundsToUse = BOUNDS.INTERSECTION;
  private RESOLUTION ResolutionType = RESOLUTION.FIRST_INPUT;
  private double Resolution = 1;

  /**
   * Tab that edits the enclosing transform's resolution fields directly. SetSettingsToUI creates
   * the controls, so it must run before GetSettingsFromUI or UpdateEnabled, which dereference
   * them.
   */
  public class STTransformSettingsPanel extends STControlPanel
    {
    private STComboBoxControl BoundsToUseControl = null;
    private STComboBoxControl ResolutionTypeControl = null;
    private STTextFieldControl ResolutionControl = null;

    /**
     * Enables the resolution text field only while SPECIFIED is selected; any other choice
     * disables it.
     */
    private void UpdateEnabled()
      {
      RESOLUTION Selected = (RESOLUTION)ResolutionTypeControl.GetSelectedItem();
      if (Selected == RESOLUTION.SPECIFIED)
        {
        ResolutionControl.setEnabled(true);
        }
      else
        {
        ResolutionControl.setEnabled(false);
        }
      }

    public void SetSettingsToUI() throws Exception
      {
      ResolutionTypeControl = AddComboBoxControl("Use Resolution:", RESOLUTION.values(), ResolutionType);
      // Re-checks the enabled state each time the combo box fires, so the field follows the user's
      // choice.
      ResolutionTypeControl.AddActionListener(new STActionListener()
        {
        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception
          {
          UpdateEnabled();
          }
        });
      ResolutionControl = AddTextFieldControl("Resolution:",Resolution);

      UpdateEnabled();
      UpdateBounds();
      }

    public void GetSettingsFromUI() throws Exception
      {
      ResolutionType = (RESOLUTION)ResolutionTypeControl.GetSelectedItem();
      Resolution = ResolutionControl.GetDouble();
      }
    }

  /**
   * Linear search for an exact match; it scans the whole array without stopping early and returns
   * false for an empty array.
   */
  private boolean InDataTypes(DATA_TYPE TheDataType,DATA_TYPE[] TheDataTypes)
    {
    boolean Result = false;
    for (int i=0;i < TheDataTypes.length;i++)
      {
      if (TheDataTypes[i] == TheDataType)
        {
        Result = true;
        }
      }
    return(Result);
    }

  protected final void AddRasterMatchingSettingsPanel(STSettingsDialog TheDialog) throws Exception
    {
    TheDialog.AddTabPanel("Raster Matching",new STTransformSettingsPanel(),true);
    }

  /**
   * Raster-typed wrapper that casts each entry GetMatchingInputs returns back to STRaster, giving
   * one result per input in the same order.
   */
  protected final STRaster[] GetMatchingInputRasters(STRaster[] TheInputs,DATA_TYPE[] TheDataTypes,boolean DemoteDataTypeIfNeeded,boolean DataTypeMustMatchEachOther) throws Exception
    {
    STContent[] TheOutputs = GetMatchingInputs(TheInputs,TheDataTypes,DemoteDataTypeIfNeeded,DataTypeMustMatchEachOther);
    STRaster[] TheRasters = new STRaster[TheOutputs.length];
    for (int i = 0;i < TheRasters.length;i++) { TheRasters[i] = (STRaster)TheOutputs[i]; }
    return(TheRasters);
    }

  /**
   * The stages run in order so the final size check sees rasters that are already converted and
   * cropped. Null entries pass through untouched, and a null TheDataTypes skips the first stage.
   */
  protected final STContent[] GetMatchingInputs(STContent[] TheInputs,DATA_TYPE[] TheDataTypes,boolean DemoteDataTypeIfNeeded,boolean DataTypeMustMatchEachOther) throws Exception
     {
    //Copy all inputs to start
    STContent[] NewInputs = new STContent[TheInputs.length];
    // Shallow copy, so the caller's array is never changed; each stage replaces slots in this
    // array only.
    for (int i = 0;i < NewInputs.length;i++) { NewInputs[i] = TheInputs[i]; }

    //Match Data Types
    if (TheDataTypes != null)
      {
      for (int i = 0;i < TheInputs.length;i++)
        {
        if (TheInputs[i] instanceof STRaster)
          {
          STRaster TheInput = (STRaster)TheInputs[i];

          DATA_TYPE CurrentDataType = TheInput.GetDataType();
          if (InDataTypes(CurrentDataType,TheDataTypes) == true)
            {
            NewInputs[i] = TheInput;
            }
          else
            {
            // Takes the first listed type whose ordinal is above the current one, in array order
            // rather than by nearest ordinal: current ordinal 2 with allowed ordinals {5, 3} picks
            // 5.
            int TargetIndex = CurrentDataType.ordinal();

            DATA_TYPE NewDataType = null;
            for (int j=0;(j < TheDataTypes.length) && (NewDataType == null);j++)
              {
              if (TheDataTypes[j].ordinal() > TargetIndex) { NewDataType = TheDataTypes[j]; }
              }
            
            // When no listed type is higher, demotion falls back to the last listed type: current
            // ordinal 6 with allowed {1, 3} becomes 3; with demotion off, the exception below is
            // thrown.
            if ((NewDataType == null) && (DemoteDataTypeIfNeeded == true))
              {
              NewDataType = TheDataTypes[TheDataTypes.length-1];
              }

            if (NewDataType == null)
              {
              String TypeString = DATA_TYPE.GetDataTypeString(TheDataTypes);
              throw(new Exception("Sorry, this transform does not support this type of data.  Please convert the raster to one of the following: " + TypeString));
              }

            NewInputs[i] = STDataType.Convert(TheInput,NewDataType,false);
            }
          }
        }
      }


    // Optional stage that gives every raster the data type with the highest ordinal among them.
    if (DataTypeMustMatchEachOther == true)
      {
      //Find highest DataTypeIndex
      int DataTypeIndex = -1;
      // Seeds the search with the first non-null entry's ordinal; -1 means every entry is null,
      // and the stage is skipped.
      for (int i = 0;(i < NewInputs.length) && (DataTypeIndex == -1);i++)
        {
        if (NewInputs[i] != null)
          {
          DataTypeIndex = ((STRaster)NewInputs[i]).GetDataType().ordinal();
          }
        }
      if (DataTypeIndex != -1)
        {
        // Raises the seed to the highest ordinal among raster entries: ordinals 2, 4 and 3 give 4,
        // and the rasters with 2 and 3 are then converted to that type.
        for (int i = 1;i < NewInputs.length;i++)
          {
          if (NewInputs[i]  instanceof STRaster)
            {
            STRaster TheInput = (STRaster)NewInputs[i];
            int NewIndex = TheInput.GetDataType().ordinal();
            if (NewIndex > DataTypeIndex) { DataTypeIndex = NewIndex; }
            }
          }
      
        DATA_TYPE PreferedDataType = DATA_TYPE.values()[DataTypeIndex];
        for (int i = 0;i < NewInputs.length;i++)
          {
          if (NewInputs[i]  instanceof STRaster)
            {
            STRaster TheInput = (STRaster)NewInputs[i];
            DATA_TYPE OtherDataType = TheInput.GetDataType();
            if (OtherDataType != PreferedDataType)
              {
              NewInputs[i] = STDataType.Convert(TheInput, PreferedDataType, false);
              }
            }
          }
        }
      }


    //Crop to GetBoundsToUse()
    STBounds BoundsToCropTo = GetBoundsToUse(TheInputs, TheBoundsToUse);
    // The bounds come from the caller's original inputs; a null result, when no input has bounds,
    // skips cropping.
    if (BoundsToCropTo != null)
      {
      for (int i = 0;i < NewInputs.length;i++)
        {
        if ((NewInputs[i]   != null) && (NewInputs[i]   instanceof STRaster))
          {
          STRaster TheInput = (STRaster)NewInputs[i];

          STBounds ExistingBounds = TheInput.GetBounds();
          // Rasters whose bounds already equal the target are kept as they are; others are cropped
          // from XMin, YMax with the target's width and height.
          if (BoundsToCropTo.equals(ExistingBounds) == false)
            {
            TheInput = STCrop.CropByRef(TheInput, BoundsToCropTo.GetXMin(), BoundsToCropTo.GetYMax(), BoundsToCropTo.GetWidth(), BoundsToCropTo.GetHeight());
            }
          NewInputs[i] = TheInput;
          }
        }
      }


    //Match pixel dimension
    boolean PixelDimensionsMatch = true;
    // The first raster's size is the reference, replaced by any narrower raster's width and
    // height, and any mismatch clears the flag: 100x80, 50x40, 120x90 ends at 50x40. Only width
    // decides the reference, so 100x80 followed by 100x90 keeps 100x80.
    int WidthInPixels = -1;
    int HeightInPixels = -1;
    for (int i = 0;i < NewInputs.length;i++)
      {
      if ((NewInputs[i] != null) && (NewInputs[i] instanceof STRaster))
        {
        STRaster TheResult = (STRaster)NewInputs[i];
        if (WidthInPixels == -1)
          {
          WidthInPixels = TheResult.GetWidthInPixels();
          HeightInPixels = TheResult.GetHeightInPixels();
          }
        else if ((WidthInPixels != TheResult.GetWidthInPixels()) || (HeightInPixels != TheResult.GetHeightInPixels()))
          {
          if (TheResult.GetWidthInPixels() < WidthInPixels)
            {
            WidthInPixels = TheResult.GetWidthInPixels();
            HeightInPixels = TheResult.GetHeightInPixels();
            }
          PixelDimensionsMatch = false;
          }
        }
      }

    if (PixelDimensionsMatch == false)
      {
      for (int i = 0;i < NewInputs.length;i++)
        {
        if ((NewInputs[i]  != null) && (NewInputs[i]  instanceof STRaster))
          {
          STRaster TheResult = (STRaster) NewInputs[i];
          if ((WidthInPixels != TheResult.GetWidthInPixels()) || (HeightInPixels != TheResult.GetHeightInPixels()))
            {
            // Resamples over the crop bounds with nearest-neighbour sampling, which reuses
            // existing cell values rather than blending them.
            NewInputs[i]   = com.ZalviVik.RasterTransform.STSample.Sample(TheResult, BoundsToCropTo, WidthInPixels, HeightInPixels, STSample.METHOD.NEAREST);
            }
          }
        }
      }

    return(NewInputs);
    }


  /**
   * Single-raster form without the shared-type stage; its body is the same as the public
   * GetMatchingInputRaster below.
   */
  protected final STRaster GetMatchingInputRaster2(STRaster TheInput,DATA_TYPE[] TheDataTypes,boolean DemoteIfNeeded) throws Exception
    {
    STRaster[] TheInputs = new STRaster[1];
    TheInputs[0] = TheInput;
    STContent[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes,DemoteIfNeeded,false);
    return((STRaster)NewInputs[0]);
    }

  public final STRaster GetMatchingInputRaster(STRaster TheInput,DATA_TYPE[] TheDataTypes,boolean DemoteIfNeeded) throws Exception
    {
    STRaster[] TheInputs = new STRaster[1];
    TheInputs[0] = TheInput;
    STContent[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes,DemoteIfNeeded,false);
    return((STRaster)NewInputs[0]);
    }

  /**
   * With one allowed type, a raster of lower ordinal is converted up to it. A raster of higher
   * ordinal is converted down only when DemoteIfNeeded is true; otherwise an exception is thrown.
   */
  protected final STRaster GetMatchingInputRaster(STRaster TheInput,DATA_TYPE TheDataType,boolean DemoteIfNeeded) throws Exception
    {
    STRaster[] TheInputs = new STRaster[] { TheInput };
    DATA_TYPE[] TheDataTypes = new DATA_TYPE[] { TheDataType };
    STRaster[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes, DemoteIfNeeded,false);
    return(NewInputs[0]);
    }

  /**
   * Copies the properties first, then applies any type override, then calls Allocate, so
   * allocation sees the final type; a null TheDataType skips the override. Any mask is passed as a
   * clone of the input's matrix.
   */
  protected final void GetMatchingOutputRaster(STRaster TheInput,DATA_TYPE TheDataType, STRaster TheOutput) throws Exception
    {
    TheOutput.CopyPropertiesButNotData(TheInput);
    if (TheDataType != null)
      {
      TheOutput.SetDataType(TheDataType);
      }
    TheOutput.Allocate();
    if (TheInput.HasMask() == true)
      {
      byte[][] TheMask = TheInput.GetMaskMatrix();
      TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
      }
    }

  protected final STRaster GetMatchingOutputRaster(STRaster TheInput,DATA_TYPE TheDataType) throws Exception
    {
    STRaster TheOutput = new STRaster();
    GetMatchingOutputRaster(TheInput,TheDataType, TheOutput);
    return(TheOutput);
    }

  public TYPE GetTransformType()
    {
    return(TYPE.OTHER);
    }

  /**
   * Writes the superclass properties, then a nested "STTransform" object with the three settings;
   * ReadProperties reads the same keys.
   */
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STTransform");

    TheWriter.Write("TheBoundsToUse", TheBoundsToUse);
    TheWriter.Write("ResolutionType", ResolutionType);
    TheWriter.Write("Resolution", Resolution);
    TheWriter.CloseObject();
    }

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STTransform");
    // A missing "STTransform" node leaves all three fields at their current values.
    if (MyNode != null)
      {
      TheBoundsToUse = (BOUNDS)MyNode.Get("TheBoundsToUse", TheBoundsToUse);
      ResolutionType = (RESOLUTION)MyNode.Get("ResolutionType", ResolutionType);
      Resolution = MyNode.Get("Resolution", Resolution);
      }
    }
    
  /**
   * Walks the inputs in order and uses only STContentBounded entries with non-null bounds.
   * FIRST_INPUT stops at the first such input; UNION and INTERSECTION start from a clone of it and
   * apply Include or ClipTo for each later one. Returns null when no input qualifies, including
   * for an empty array.
   */
  public static STBounds GetBoundsToUse(STContent[] TheInputs,BOUNDS TheBoundsToUse) throws Exception
    {
    STBounds BoundsToUse = null;
    boolean Done = false;
    for (int i = 0;(i < TheInputs.length) && (Done == false);i++)
      {
      if (TheInputs[i] instanceof STContentBounded)
        {
        STContentBounded TheContent = (STContentBounded)TheInputs[i];
        if (TheContent != null)
          {
          STBounds TheBounds = TheContent.GetBounds();
          if (TheBounds != null)
            {
            switch (TheBoundsToUse)
              {
              case FIRST_INPUT:
                // Cloning keeps the later Include and ClipTo calls off the input's own bounds
                // object.
                BoundsToUse = (STBounds)TheBounds.clone();
                Done = true;
                break;
              case UNION:
                if (BoundsToUse == null)
                  {
                  BoundsToUse = (STBounds)TheBounds.clone();
                  }
                else
                  {
                  BoundsToUse.Include(TheBounds);
                  }
                break;

              case INTERSECTION:
                if (BoundsToUse == null)
                  {
                  BoundsToUse = (STBounds)TheBounds.clone();
                  }
                else
                  {
                  BoundsToUse.ClipTo(TheBounds);
                  }
                break;
              }
            }
          }
        }
      }

    return(BoundsToUse);
    }
  }
