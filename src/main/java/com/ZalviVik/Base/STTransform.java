/*
 * Base class for raster transforms that brings a set of inputs into line before processing and
 * builds outputs shaped like an input. GetMatchingInputs runs four steps in order: it converts
 * each raster to an allowed data type, optionally lifts all rasters to one common type, crops them
 * to bounds from GetBoundsToUse, and resamples any whose pixel size differs. The inner settings
 * panel reads and writes the outer instance's resolution fields, and WriteProperties and
 * ReadProperties save and restore those fields together with the bounds mode under one
 * "STTransform" JSON object.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Raster.STRaster;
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
     * Chooses how GetBoundsToUse combines the bounds of several inputs; each Name is the label
     * returned by toString.
     */
    public enum BOUNDS
    {
        FIRST_INPUT("First"),
        UNION("Union"),
        INTERSECTION("Intersection");
        
        public String Name;
        @Override
        public String toString() {return(Name);}
        BOUNDS(String NewName) {Name = NewName;}
    }
    
    /**
     * SPECIFIED is the only choice that enables the resolution text field in the settings panel.
     */
    public enum RESOLUTION
    {
        FIRST_INPUT("First"),
        SPECIFIED("Specified");
      
        public String Name;
        @Override
        public String toString() {return(Name);}
        RESOLUTION(String NewName) {Name = NewName;}
    }
    
    /**
     * Category a transform reports through GetTransformType; Name is the display label.
     */
    public enum TYPE
    {
        GENERAL("General"),
        STATISTICS("Statistics"),
        CARTOGRAPHY("Catography"),
        WATER("Water"),
        STREAM_FLOW("Stream Flow"),
        OTHER("Others");
        
        public String Name;
        @Override
        public String toString() {return(Name);}
        TYPE(String NewName) {Name = NewName;}
        
    }
    
    /**
     * Read by the cropping step of GetMatchingInputs; within this class it changes only through
     * ReadProperties.
     */
    private BOUNDS TheBoundsToUse = BOUNDS.INTERSECTION;
    /**
     * ResolutionType and Resolution are written by the settings panel's GetSettingsFromUI and
     * saved and restored with the other settings.
     */
    private RESOLUTION ResolutionType = RESOLUTION.FIRST_INPUT;
    private double Resolution = 1;
    
    /**
     * As a non-static inner class, the panel reads and writes the enclosing transform's fields
     * directly, so GetSettingsFromUI changes that transform's settings.
     */
    public class STTransformSettingsPanel extends STControlPanel
    {
        private STComboBoxControl BoundsToUseControl = null;
        private STComboBoxControl ResolutionTypeControl = null;
        private STTextFieldControl ResolutionControl = null;

        /**
         * Both controls must already exist before this runs, because it reads the combo box and
         * changes the text field; SetSettingsToUI creates them first.
         */
        private void UpdateEnabled()
        {
            RESOLUTION Selected = (RESOLUTION)ResolutionTypeControl.GetSelectedItem();
            if(Selected == RESOLUTION.SPECIFIED)
            {
                ResolutionControl.setEnabled(true);
            }
            else
            {
                ResolutionControl.setEnabled(false);
            }
        }
        
        // add ui components
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The combo box is built with the current ResolutionType selected, and its listener
            // re-runs UpdateEnabled on each change so the text field follows the choice.
            ResolutionTypeControl = AddComboBoxControl("Use Resolution:", RESOLUTION.values(), ResolutionType);
            ResolutionTypeControl.AddActionListener(new STActionListener()
            {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    UpdateEnabled();
                }
            });
            ResolutionControl = AddTextFieldControl("Resolution:", Resolution);
            // Sets the text field's starting enabled state, because the listener only runs on a
            // later change.
            UpdateEnabled();
            UpdateBounds();
        }
        
        // retrieve values
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            ResolutionType = (RESOLUTION)ResolutionTypeControl.GetSelectedItem();
            Resolution = ResolutionControl.GetDouble();
        }
    }
    
    /**
     * Linear scan by identity; the whole array is walked even after a match, and the caller checks
     * TheDataTypes for null before calling.
     */
    private boolean InDataTypes(STRaster.DATA_TYPE TheDataType, STRaster.DATA_TYPE[] TheDataTypes)
    {
        boolean Result = false;
        
        for(int i = 0;i < TheDataTypes.length;i++)
        {
            if(TheDataTypes[i] == TheDataType)
            {
                Result = true;
            }
        }
        
        return(Result);
    }
    
    protected final void AddRasterMatchingSettingsPanel(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Raster Matching", new STTransformSettingsPanel(), true);
    }
    
    /**
     * Every non-null result must be an STRaster, since each element is cast without a check.
     */
    protected final STRaster[] GetMatchingInputRasters(STRaster[] TheInputs, STRaster.DATA_TYPE[] TheDataTypes, boolean DemoteDataTypeIfNeeded, boolean DataTypeMustMatchEachOther) throws Exception
    {
        STContent[] TheOutputs = GetMatchingInputs(TheInputs,TheDataTypes,DemoteDataTypeIfNeeded,DataTypeMustMatchEachOther);
        STRaster[] TheRasters = new STRaster[TheOutputs.length];
        
        for(int i = 0;i < TheRasters.length;i++)
        {
            TheRasters[i] = (STRaster)TheOutputs[i];
        }
        
        return(TheRasters);
    }
    
    protected final STContent[] GetMatchingInputs(STContent[] TheInputs, STRaster.DATA_TYPE[] TheDataTypes, boolean DemoteDataTypeIfNeeded, boolean DataTypeMustMatchEachOther) throws Exception
    {
        // The copy keeps the caller's array unchanged; the rasters themselves are shared until a
        // step replaces an entry.
        STContent[] NewInputs = new STContent[TheInputs.length];
        int i;
        
        for(i = 0;i < NewInputs.length;i++)
        {
            NewInputs[i] = TheInputs[i];
        }
        
        // first step make sure data type matches
        // if data type not included then jump to next highest available
        if(TheDataTypes != null)
        {    
            for(i = 0;i < TheInputs.length;i++)
            {
                if(TheInputs[i] instanceof STRaster)
                {
                    STRaster TheInput = (STRaster)TheInputs[i];
                    STRaster.DATA_TYPE CurrentDataType = TheInput.GetDataType();
                    if(InDataTypes(CurrentDataType,TheDataTypes) == true)
                    {
                        NewInputs[i] = TheInput;
                    }
                    else
                    {
                        // Takes the first allowed type, in array order, whose ordinal is higher
                        // than the current one, so the "next highest" type is found only when
                        // TheDataTypes is in ascending order; for a current ordinal of 2 and
                        // allowed ordinals [1, 4, 3], ordinal 4 is picked.
                        int TargetIndex = CurrentDataType.ordinal();
                        STRaster.DATA_TYPE NewDataType = null;
                        
                        for(int j = 0;j < TheDataTypes.length && NewDataType == null;j++)
                        {
                            if(TheDataTypes[j].ordinal() > TargetIndex)
                            {
                                NewDataType = TheDataTypes[j];
                            }
                        }
                        
                        // With no higher allowed type, demotion falls back to the last array
                        // entry; without demotion the input is rejected below.
                        if(NewDataType == null && DemoteDataTypeIfNeeded == true)
                        {
                            NewDataType = TheDataTypes[TheDataTypes.length - 1];
                        }
                        
                        if(NewDataType == null)
                        {
                            String TypeString = STRaster.DATA_TYPE.GetDataTypeString(TheDataTypes);
                            throw(new Exception("Sorry, this transform does not support this type of data.  Please convert the raster to one of the following: " + TypeString));
                        }
                        NewInputs[i] = STDataType.Convert(TheInput,NewDataType,false);
                    }
                }
            }
        }
        
        // second step if all data type must match then convert to largest 
        if(DataTypeMustMatchEachOther == true)
        {
            // The first non-null entry seeds the index and is cast to STRaster unchecked, so when
            // this flag is set that entry must be a raster.
            int DataTypeIndex = -1;
            
            for(i = 0;i < NewInputs.length && DataTypeIndex == -1;i++)
            {
                if(NewInputs[i] != null)
                {
                    DataTypeIndex = ((STRaster)NewInputs[i]).GetDataType().ordinal();
                }
            }
            
            if(DataTypeIndex != -1)
            {
                // Keeps the largest ordinal among the rasters; for ordinals 1, 3 and 2 it ends at
                // 3, and the other two are converted to that type below.
                for(i = 1;i < NewInputs.length;i++)
                {
                    if(NewInputs[i] instanceof STRaster)
                    {
                        STRaster TheInput = (STRaster)NewInputs[i];
                        int NewIndex = TheInput.GetDataType().ordinal();
                        
                        if(NewIndex > DataTypeIndex)
                        {
                            DataTypeIndex = NewIndex;
                        }
                    }
                }
                
                // we should have the largest data type now
                STRaster.DATA_TYPE PreferedDataType = STRaster.DATA_TYPE.values()[DataTypeIndex];
                
                for(i = 0;i < NewInputs.length;i++)
                {
                    if(NewInputs[i] instanceof STRaster)
                    {
                        STRaster TheInput = (STRaster)NewInputs[i];
                        STRaster.DATA_TYPE OtherDataType = TheInput.GetDataType();
                        
                        if(OtherDataType != PreferedDataType)
                        {
                            NewInputs[i] = STDataType.Convert(TheInput,PreferedDataType,false);
                        }
                    }
                }
            }
        }
        
        // third step determine whether everything should be unioned or clipped
        STBounds BoundsToCropTo = GetBoundsToUse(TheInputs,TheBoundsToUse);
            
        if(BoundsToCropTo != null)
        {
            for(i = 0;i < NewInputs.length;i++)
            {
                if(NewInputs[i] != null && NewInputs[i] instanceof STRaster)
                {
                    STRaster TheInput = (STRaster)NewInputs[i];
                    STBounds ExistingBounds = TheInput.GetBounds();
                
                    // Rasters already on the target bounds are kept. The crop takes the left edge
                    // and top edge (XMin, YMax) plus width and height.
                    if(BoundsToCropTo.equals(ExistingBounds) == false)
                    {
                        TheInput = STCrop.CropByRef(TheInput, BoundsToCropTo.GetXMin(), BoundsToCropTo.GetYMax(), BoundsToCropTo.GetWidth(), BoundsToCropTo.GetHeight());
                    }
                    
                    NewInputs[i] = TheInput;
                }
            }
        }
        
        // fourth step resample so all rasters have the same pixel dimensions
        boolean PixelDimensionsMatch = true;
        int WidthInPixels = -1;
        int HeightInPixels = -1;
        
        for(i = 0;i < NewInputs.length;i++)
        {
            if(NewInputs[i] != null && NewInputs[i] instanceof STRaster)
            {
                STRaster TheResult = (STRaster)NewInputs[i];
                
                if(WidthInPixels == -1)
                {
                    WidthInPixels = TheResult.GetWidthInPixels();
                    HeightInPixels = TheResult.GetHeightInPixels();
                }
                else
                {
                    // The choice compares widths only; a raster of equal width but different
                    // height still clears the flag without changing the reference.
                    if(WidthInPixels != TheResult.GetWidthInPixels() || HeightInPixels != TheResult.GetHeightInPixels())
                    {
                        // use the lower resolution one for now
                        if(TheResult.GetWidthInPixels() < WidthInPixels)
                        {
                            WidthInPixels = TheResult.GetWidthInPixels();
                            HeightInPixels = TheResult.GetHeightInPixels();
                        }
                        
                       PixelDimensionsMatch = false;
                    }
                }
            }
        }
        
        if(PixelDimensionsMatch == false)
        {
            for(i = 0;i < NewInputs.length;i++)
            {
                if(NewInputs[i] != null && NewInputs[i] instanceof STRaster)
                {
                    STRaster TheResult = (STRaster)NewInputs[i];
                    
                    if(WidthInPixels != TheResult.GetWidthInPixels() || HeightInPixels != TheResult.GetHeightInPixels())
                    {
                        // Resampling uses the step-three bounds and nearest-neighbour sampling to
                        // reach the reference width and height.
                        NewInputs[i] = STSample.Sample(TheResult,BoundsToCropTo,WidthInPixels,HeightInPixels,STSample.METHOD.NEAREST);
                    }
                }
            }
        }        
        
        return(NewInputs);
    }
    
    /**
     * Wraps one raster and never forces types to match; with a single input its own bounds are the
     * target and its size is the reference, so in practice only the type conversion step applies.
     */
    protected final STRaster GetMatchingInputRaster2(STRaster TheInput, STRaster.DATA_TYPE[] TheDataTypes, boolean DemoteIfNeeded) throws Exception
    {
        STRaster[] TheInputs = new STRaster[1];
        TheInputs[0] = TheInput;
        STContent[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes,DemoteIfNeeded,false);
        
        return((STRaster)NewInputs[0]);
    }
    
    /**
     * Public counterpart of GetMatchingInputRaster2 with the same body.
     */
    public final STRaster GetMatchingInputRaster(STRaster TheInput, STRaster.DATA_TYPE[] TheDataTypes, boolean DemoteIfNeeded) throws Exception
    {
        STRaster[] TheInputs = new STRaster[1];
        TheInputs[0] = TheInput;
        STContent[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes,DemoteIfNeeded,false);
        
        return((STRaster)NewInputs[0]);
    }
    
    /**
     * With one allowed type, the raster is converted to it when its ordinal is higher, demoted to
     * it when DemoteIfNeeded is set, and otherwise rejected with the exception from
     * GetMatchingInputs.
     */
    protected final STRaster GetMatchingInputRaster(STRaster TheInput, STRaster.DATA_TYPE TheDataType, boolean DemoteIfNeeded) throws Exception
    {
        STRaster[] TheInputs = {TheInput};
        STRaster.DATA_TYPE[] TheDataTypes = {TheDataType};
        STRaster[] NewInputs = GetMatchingInputRasters(TheInputs,TheDataTypes,DemoteIfNeeded,false);
        
        return(NewInputs[0]);
    }
    
    // copies the input's properties (optionally with a new data type), allocates the data and clones the mask
    protected final void GetMatchingOutputRaster(STRaster TheInput, STRaster.DATA_TYPE TheDataType, STRaster TheOutput) throws Exception
    {
        // The data type is overridden before Allocate so storage is sized for the final type; a
        // null TheDataType keeps the input's type.
        TheOutput.CopyPropertiesButNotData(TheInput);
        if(TheDataType != null)
            TheOutput.SetDataType(TheDataType);
        TheOutput.Allocate();
        
        // Copy Mask
        if(TheInput.HasMask() == true)
        {
            byte[][] TheMask = TheInput.GetMaskMatrix();

            // The mask is cloned so edits to the output mask do not reach the input's mask matrix.
            TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
        }
    }
    
    // creates a new raster matching the input, see above
    protected final STRaster GetMatchingOutputRaster(STRaster TheInput, STRaster.DATA_TYPE TheDataType) throws Exception
    {
        STRaster TheOutput = new STRaster();
        GetMatchingOutputRaster(TheInput,TheDataType,TheOutput);
        
        return(TheOutput);
    }
    
    /**
     * Subclasses override this to report their category; the default is OTHER.
     */
    public TYPE GetTransformType()
    {
        return(TYPE.OTHER);
    }
    
    // serialization
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Parent properties are written first, then this class's fields under "STTransform", with
        // the same keys ReadProperties looks up.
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
        
        // If the node is missing, the current values stay; each Get receives the current value as
        // its default.
        if(MyNode != null)
        {
            TheBoundsToUse = (BOUNDS)MyNode.Get("TheBoundsToUse", TheBoundsToUse);
            ResolutionType = (RESOLUTION)MyNode.Get("ResolutionType", ResolutionType);
            Resolution = MyNode.Get("Resolution", Resolution);
        }
    }
    
    /**
     * Walks the inputs in order and skips entries that are not STContentBounded or have null
     * bounds. FIRST_INPUT stops at the first usable bounds, UNION grows the result with Include,
     * and INTERSECTION shrinks it with ClipTo. The first bounds are cloned so Include and ClipTo
     * change a copy, not an input's own bounds, and the result is null when no input has bounds.
     */
    public static STBounds GetBoundsToUse(STContent[] TheInputs, BOUNDS TheBoundsToUse) throws Exception
    {   
        STBounds BoundsToUse = null;
        boolean Done = false;
        
        for(int i = 0;i < TheInputs.length && Done == false;i++)
        {
            if(TheInputs[i] instanceof STContentBounded)
            {
                STContentBounded TheContent = (STContentBounded)TheInputs[i];
                
                if(TheContent != null)
                {
                    STBounds TheBounds = TheContent.GetBounds();

                    if(TheBounds != null)
                    {
                        switch(TheBoundsToUse)
                        {
                            case FIRST_INPUT:
                                BoundsToUse = (STBounds)TheBounds.clone();

                                Done = true;
                                break;
                            case UNION:
                                if(BoundsToUse == null)
                                {
                                    BoundsToUse = (STBounds)TheBounds.clone();
                                }
                                else
                                {
                                    BoundsToUse.Include(TheBounds);
                                }
                                break;
                            case INTERSECTION:
                                if(BoundsToUse == null)
                                {
                                    BoundsToUse = (STBounds)TheBounds.clone();
                                }
                                else
                                {
                                    BoundsToUse.ClipTo(TheBounds);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
            
        return(BoundsToUse);
    }
}
