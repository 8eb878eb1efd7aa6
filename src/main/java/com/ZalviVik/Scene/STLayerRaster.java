package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterPixelValue;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterPalettePanel;
import com.ZalviVik.Raster.STRasterPyramid;
import com.ZalviVik.Raster.STRasterReader;
import com.ZalviVik.Raster.STRasterWriter;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

/**
 * A layer of content that binds content to a rectangular bounds.  The raster
 * content can be resident in memory or in an IO stream
 */
@STScriptingClass
public class STLayerRaster extends STLayer implements STRasterReader, STRasterWriter
    {
    // ---------------------------------------------------------------------------------------------
    // PRIVATE MEMBERS
    // ---------------------------------------------------------------------------------------------

    /**
     * Minimum number of pixels for a pyramid (currently unused)
     */
    private static int MIN_PYRAMID_SIZE = 10000;

    /**
     * If present, raster data
     */
    private STRaster TheRaster = null;


    /**
     * If present, pyramid information to go with the file raster
     */
    private STRasterPyramid ThePyramid = null;

    /**
     * Counts paint errors
     */
    private int NumPaintErrors = 0;

    /**
     * Icon to use when on tree
     */
    private ImageIcon TheIcon = null;

    /**
     * If set, the thread to notify after the next repaint
     */
    private Thread RepaintThread = null;

    /**
     * Painters that this layer supports
     */
    private static STPainter.PAINT[] PaintingTypes = {STPainter.PAINT.RASTER};

    /**
     * If true, then the layer builds and uses a pyramid in memory
     */
    private boolean UsePyramid = false;

    // ---------------------------------------------------------------------------------------------
    // PROTECTED CLASSES TO SUPPORT UI
    // ---------------------------------------------------------------------------------------------

    /**
     * Settings Panel for this object
     */
    private class MyBoundsPanel extends STControlPanel
        {
        /**
         * Allow user to set the bounds of the raster in it's native reference system
         */
        private STBoundsControl TheBoundsControl = null;

        /**
         * Show Control Panel with settings
         */
        public void SetSettingsToUI() throws Exception
            {
            // Get Reference Widgets
            STRaster TheRaster = GetRaster();
            if (TheRaster!=null)
                {
                STBounds TheExtent = TheRaster.GetBounds();

                // The control is created only when a raster exists.
                TheBoundsControl = AddBoundsControl("Bounds:",TheExtent,false,true,true);
                }
            UpdateBounds();
            }

        /**
         * Set object based on user selections in control panel
         */
        public void GetSettingsFromUI() throws Exception
            {
            // Set the raster first
            STRaster TheRaster = GetRaster();
            if (TheRaster!=null)
                {
                // The raster's bounds are set first, then the layer's, so that both end up the
                // same.
                TheRaster.SetBounds(TheBoundsControl.GetRefBounds());
                }
            // Set the bounds in the layer when there was a raster to make the control from
            if (TheBoundsControl!=null)
                SetBounds(TheBoundsControl.GetRefBounds());
            }
        }

    /**
     * Settings Panel for this object
     */
    private class MySettingsPanel extends STControlPanel
        {
        /**
         * Combo box for pixel type selection
         */
        private STComboBoxControl ThePixelTypeComboBox= null;

        /**
         * For palette type, let's user assign the transparent index
         */
        private STTextFieldControl ThePaletteTransparentTextField= null;

        /**
         * Use Pyramid
         */
        private STCheckBoxControl UsePyramidCheckBox= null;

        /**
         * Show Control Panel with settings
         */
        public void SetSettingsToUI() throws Exception
            {
            // Get Reference Widgets
            if (TheRaster!=null)
                {
                // Ignore grid values for now...
                STRaster.PIXEL_TYPE[] Types=null;
                // The pixel type choices depend on the band count: 1 band gives GRAY, plus PALETTE
                // when already palette; 3 bands give RGB; 4 give ARGB; N_BAND is always offered.
                if (TheRaster.GetNumBands()==1)
                    {
                    if (TheRaster.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
                        {
                        Types = new STRaster.PIXEL_TYPE[3];
                        Types[0] = STRaster.PIXEL_TYPE.GRAY;
                        Types[1] = STRaster.PIXEL_TYPE.PALETTE;
                        Types[2] = STRaster.PIXEL_TYPE.N_BAND;
                        }
                    else
                        {
                        Types = new STRaster.PIXEL_TYPE[2];
                        Types[0] = STRaster.PIXEL_TYPE.GRAY;
                        Types[1] = STRaster.PIXEL_TYPE.N_BAND;
                        }
                    }
                else if (TheRaster.GetNumBands()==3)
                    {
                    Types = new STRaster.PIXEL_TYPE[2];
                    Types[0] = STRaster.PIXEL_TYPE.RGB;
                    Types[1] = STRaster.PIXEL_TYPE.N_BAND;
                    }
                else if (TheRaster.GetNumBands()==4)
                    {
                    Types = new STRaster.PIXEL_TYPE[2];
                    Types[0] = STRaster.PIXEL_TYPE.ARGB;
                    Types[1] = STRaster.PIXEL_TYPE.N_BAND;
                    }
                else
                    {
                    Types = new STRaster.PIXEL_TYPE[1];
                    Types[0] = STRaster.PIXEL_TYPE.N_BAND;
                    }

                ThePixelTypeComboBox = AddComboBoxControl("Pixel Type:",Types,TheRaster.GetPixelType());

                if (TheRaster.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE)
                    {
                    // The transparent index field exists only for palette rasters;
                    // GetSettingsFromUI applies it only when it was created.
                    ThePaletteTransparentTextField = AddTextFieldControl("Transparent Index",TheRaster.GetPaletteTransparentIndex());
                    }

                UsePyramidCheckBox = AddCheckBoxControl("Use Pyramid",UsePyramid);

                // Allow user to see read only information
                STRaster TheInfo = GetRasterInfo();
                String Temp="";

                AddValueControl("Pixel Type:",GetPixelType().toString());
                AddValueControl("Data Type:",GetDataType().toString());
                AddValueControl("Number of Bands:",TheInfo.GetNumBands());
                AddValueControl("Width:",TheInfo.GetWidthInPixels() + " in pixels");
                AddValueControl("Height:",TheInfo.GetHeightInPixels() + " in pixels");

                String TheText = STStringUtil.FormatDouble(GetSizeInBytes(),20,0,true);
                AddValueControl("Size:",TheText + " in bytes");

                AddValueControl("Pixel Width:",TheInfo.GetPixelRefWidth() + " in reference units");
                AddValueControl("Pixel Height:",TheInfo.GetPixelRefHeight() + " in reference units");
                if (TheInfo.HasMask()) {Temp = "Yes";} else {Temp="No";}
                AddValueControl("Has Mask:",Temp);
                if (TheInfo.GetPalette()!=null) {Temp = "Yes";} else {Temp="No";}
                AddValueControl("Has Palette:",Temp);

                if (ThePyramid!=null) {Temp = "Yes";} else {Temp="No";}
                AddValueControl("Has Pyramid:",Temp);

                STSRS TheSRS =  GetRefSystem();
                // A reference system with no projection is geographic, and only then are the pixel
                // sizes shown as geographic resolution.
                if (TheSRS!=null && TheSRS.GetProjectionSystem()==null)
                    {
                    // Only write resolution if we have geographic coordinates
                    double PixelRefWidth = TheRaster.GetPixelRefWidth();
                    double PixelRefHeight = TheRaster.GetPixelRefHeight();

                    AddValueControl("X Resolution: ",STStringUtil.GetGeographicResolutionString(PixelRefWidth));
                    AddValueControl("Y Resolution: ",STStringUtil.GetGeographicResolutionString(PixelRefHeight));
                    }
                }
            UpdateBounds();
            }

        /**
         * Set object based on user selections in control panel
         */
        public void GetSettingsFromUI() throws Exception
            {
            // Set the raster first
            STRaster TheRaster = GetRaster();
            if (TheRaster!=null)
                {
                STRaster.PIXEL_TYPE PixelType = (STRaster.PIXEL_TYPE)ThePixelTypeComboBox.GetSelectedItem();
                TheRaster.SetPixelType(PixelType);
                if (ThePaletteTransparentTextField!=null) {TheRaster.SetPaletteTransparentIndex(ThePaletteTransparentTextField.GetInt());}
                }
            // Applying the pyramid choice after the pixel type; turning it off drops any existing
            // pyramid.
            SetUsePyramid(UsePyramidCheckBox.GetSelected());
            }
        }

    // ---------------------------------------------------------------------------------------------
    // PRIVATE METHODS TO SUPPORT TILES
    // ---------------------------------------------------------------------------------------------

    /**
     * USed when we are reading properties to see if we should read as tiles.  FOr performance reasons,
     * we may want to just use the raster to get tiles
     * @return true if the raster itself is used as the only tile
     */
    private boolean UseRasterForTiles() throws Exception
        {
        // Lets test a nice easy case
        boolean Result=false;
        // The raster is used for tiles whenever its pixels are in memory, whatever its size:
        // OpenRasterForReading then opens no data source, and a layer without a writer takes only
        // one tile. A raster that is null or has no pixels leaves the tiles to the pyramid or the
        // data source.
        if (TheRaster!=null && TheRaster.GetAllocated()) {Result=true;}
        return Result;
        }

    /**
     * Returns the raster access interface for the data source
     * @return null if not available
     */
    private STRasterReader GetRasterReader()
        {
        STRasterReader TheRasterAccess = null;
        STIO TheDataSource = GetDataSource();
        if (TheDataSource!=null && TheDataSource instanceof STRasterReader)
            {
            TheRasterAccess = (STRasterReader)GetDataSource();
            }
        return TheRasterAccess;
        }

    /**
     * Returns the raster access interface for the data source
     * @return null if not available
     */
    private STRasterWriter GetRasterWriter()
        {
        STRasterWriter TheRasterAccess = null;
        STIO TheDataSource = GetDataSource();
        if (TheDataSource!=null && TheDataSource instanceof STRasterWriter)
            {
            TheRasterAccess = (STRasterWriter)GetDataSource();
            }
        return TheRasterAccess;
        }

    // ---------------------------------------------------------------------------------------------
    // PUBLIC CLONE
    // ---------------------------------------------------------------------------------------------

    /**
     * Return a fully disconnected copy of this object
     */
    @Override
    public Object clone()
        {
        STLayerRaster TheClone = null;
        try
            {
            //Make the clone a copy
            TheClone = (STLayerRaster)super.clone();
            try
                {
                if (this.TheRaster!=null)
                    {
                    // The raster is cloned so the copy does not share pixel data with this layer;
                    // the pyramid reference is still shared by both.
                    TheClone.TheRaster = (STRaster)this.TheRaster.clone();
                    }
                }
            catch (Exception e)
                {
                throw e;
                }

            //Clear class specific transients
            TheClone.NumPaintErrors= 0;
            TheClone.TheIcon=null;
            TheClone.RepaintThread=null;
            }
        catch (Exception e)
            {
            // On failure the error is reported and null is returned instead of throwing.
            STReport.Error(e);
            }

        // Let user know
        return TheClone;
        }

    // ---------------------------------------------------------------------------------------------
    // PHASE HANDLERS
    // ---------------------------------------------------------------------------------------------

    /**
     * Return the phase we are in
     */
    @Override
    public STBase.PHASE GetPhase()
        {
        return STBase.PHASE.RELEASED;
        }

    // ---------------------------------------------------------------------------------------------
    // APPLICATION SETTINGS HANDLERS
    // ---------------------------------------------------------------------------------------------

    /**
     * Lets the object save its data
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
        {
        super.GetProperties(TheSettings);
        }

    /**
     * List contained objects for serialization
     * @param TheLevel = level of objects contained
     */
    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
        {
        String TheContent="";
        TheContent = super.GetContainedObjectsProperties(TheLevel);

        // The raster is written inline only when there is no data source; with a source it is read
        // again from there.
        if (GetDataSource()== null && TheRaster!=null)
            {
            TheContent = TheRaster.WriteToSTX(STLayerRaster.class,TheContent,TheLevel);
            }

        return TheContent;
        }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
        {
        super.SetProperties(TheSettings);
        }

    /**
     * List contained objects for serialization
     */
      @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName, String TheString,int IndexStart) throws Exception
        {
        // Check container
        if (ContainerClassName.equals(STLayerRaster.class.getSimpleName()))
            {
            if (ContainedObjectClassName.equals(STRaster.class.getSimpleName()))
                {
                // A new raster is always built and parsed, replacing any existing one, and the
                // returned index lets the caller go on after this object's text.
                TheRaster    = new STRaster();
                IndexStart   = TheRaster.LoadFromString(TheString,IndexStart);
                TheRaster.SetParent(this);
                }
            }
        // If we fail, let super try
        else
            {
            // Only a container name other than this class goes to the super class; an unknown
            // contained class under this container is skipped with the index unchanged.
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,IndexStart);
            }
        return IndexStart;
        }

    /**
     * Write our data to a text file
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STLayerRaster");

        // The key names here must match those read in ReadProperties.
        TheWriter.Write("UsePyramid",UsePyramid);

        // Write our variables
        if (TheRaster!=null){ TheWriter.WriteObject("TheRaster",TheRaster);}
        if (ThePyramid!=null){ TheWriter.WriteObject("ThePyramid",ThePyramid);}

       TheWriter.CloseObject();
        }

    /**
     * Lets the object read its data from a hash table
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerRaster");
        if (MyNode!=null)
            {
            // Each value keeps its current value when missing from the node, so reading an old
            // file without these entries changes nothing.
            UsePyramid = MyNode.Get("UsePyramid",UsePyramid);
            TheRaster = (STRaster) MyNode.GetObject("TheRaster",TheRaster);
            ThePyramid = (STRasterPyramid) MyNode.GetObject("ThePyramid",ThePyramid);
            }
        }

    // ---------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------------------------------------------------

    /**
     * Deallocates the raster and the icon
     */
    @Override
    public void Deallocate() throws Exception
        {
        // The raster releases its pixel data before the field is cleared, then the super class
        // frees the rest.
        if (TheRaster!=null)
            {
            TheRaster.Deallocate();
            }
        TheRaster=null;
        TheIcon=null;
        super.Deallocate();
        }

    /**
     * Optional hook, if present then allows object to add data flavors to the transfer
     * data flavors when for drag and drop and copy and paste.  Set the data flavor array
     * slot to proper value and return the count that was incremented.  Be sure to call
     * the super version
     *
     * @param TheDataFlavors = array of prefilled data flavors, you must populate with
     *                         additional data flavors
     * @param Index =          index to next slot - you need to add as many as you added
     *                          to the data flavor array
     * @return next slot after all added flavors
     */
    @Override
    public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int Index)
        {
        // Can always export as a list of files
        TheDataFlavors[Index++] = DataFlavor.javaFileListFlavor;
        // Can always export as a graphics
        TheDataFlavors[Index++] = DataFlavor.imageFlavor;

        return Index;
        }

    /**
     * Returns whether this object can exist without a data sources
     * @return true if this requires a data source, else false
     */
    @Override
    public boolean NeedsDataSource()
        {
        return true;
        }

    /**
     * Returns true if content of the given class is allowed in this layer
     * @param TheContent = class of the content
     * @return true if content is allowed, else false
     */
    @Override
    public boolean AllowContent(Class TheContent)
        {
        boolean Allow = super.AllowContent(TheContent);

        // Always allow the painter
        if (STPainterRasterDirection.class.isAssignableFrom(TheContent)) { Allow= true;}
        if (STPainterRaster.class.isAssignableFrom(TheContent)) { Allow= true;}
        if (STPainterPixelValue.class.isAssignableFrom(TheContent)) { Allow= true;}
        return Allow;
        }

    /**
     * Lets subclasses hook into popup menu generator
     *
     * @param ThePopupMenu = container to write to
     */
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
        {
        // General
        JMenu TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: General");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.GENERAL);

        // Statistics
        TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: Statistics");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.STATISTICS);

        // Now Cartography
        TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: Cartography");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.CARTOGRAPHY);

        // Now Water
        TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: Water");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.WATER);

        // Now Stream Flow
        TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: Stream Flow");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.STREAM_FLOW);

        // Now Other
        TransformMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","Transforms: Other");
        AddTransformItems(TransformMenu,this,GetParent(), STTransform.TYPE.OTHER);

        // Now the new painter menu
        JMenu NewPainterMenu  = STSystemUtil.NewMenu(ThePopupMenu,"","New Painter");
        this.AddPaintersToMenu(NewPainterMenu);
        super.AddMenuItems(ThePopupMenu);
        }

    /**
     * Lets the tree ask this object for setting panels.  Create and then call TheDialog.AddTabPanel(...) for each one
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
        TheDialog.AddTabPanel("Theme",new STThemePanel());
        TheDialog.AddTabPanel("Visiblity",new STLayerPanelVisibility());
        TheDialog.AddTabPanel("3D",new MyLayer3DPanel());
        TheDialog.AddTabPanel("Source",new STLayerSourcePanel());
        TheDialog.AddTabPanel("Reference System",new STRefSystemPanel());

        // Allow user to edit the bounds X Y values
        TheDialog.AddTabPanel("Extent",new MyBoundsPanel(),true);

        // The raster and palette tabs are offered only when a raster is already present.
        if (TheRaster!=null)
            {
            TheDialog.AddTabPanel("Raster",new MySettingsPanel(),true);
            if ( TheRaster.GetPalette()!=null)
                {
                TheDialog.AddTabPanel("Palette",new STRasterPalettePanel());
                }
            }
        }

    /**
     * Returns an image to use in tree
     */
    @Override
    public Image GetTreeIcon(int HeightInPixels)
        {
        if (TheIcon==null)
            {
            // The icon is loaded once and kept until Deallocate clears it.
            TheIcon= STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerRasters.gif"));
            }
        return TheIcon.getImage();
        }

    /**
     * Returns what types of painters this layer supports.  We allow subclasses to constrain available choices
     */
    @Override
    public STPainter.PAINT[] GetPaintingTypes()
        {
        return PaintingTypes;
        }

    /**
     * Returns the default file extension for export
     */
    @Override
    public String GetDefaultExportFileExtention()
        {
        return ".tif";
        }

    /**
     * Returns 0 if RefX,RefY lies on STFeature, -1 if not and >0 is index to item inside
     * @param TheView = view parameters in RefX,RefY to view projection
     * @param RefX = Coordinate of X in reference units
     * @param RefY = Coordinate of Y in reference units
     * @param Tolerance = allowed tolerance in reference units
     * @return -1 if not, 0 if yes and >0 gives index of item inside
     */
    @Override
    public int InFeature(STView TheView,double RefX,double RefY, double Tolerance) throws Exception
        {
        int Result=-1;
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
            {
            STBounds TheBounds = Temp.GetBounds();
            // 0 means the point lies within the raster bounds widened by the tolerance; this layer
            // never returns an index above 0.
            if (TheBounds!=null && TheBounds.In(RefX,RefY,Tolerance)) {Result = 0;}
            }
        return Result;
        }

    /**
     * Let the object assign the data source
     * @param New = new data source for this object
     */
    @Override
    public void SetDataSource(STIO New) throws Exception
        {
        // Super will set the actual data source
        super.SetDataSource(New);

        // If the raster file has a pyramid, initialize from it
        if (New instanceof STFileRaster)
            {
            String TheFilePath = New.GetPath();
            // When a pyramid file exists next to the raster file, the raster gets only its
            // properties from the pyramid and LoadFromSource then skips reading the source.
            if (STRasterPyramid.FilePyramidEixsts(TheFilePath))
                {
                // A new raster and pyramid replace any earlier ones, so setting another data
                // source drops the previous raster.
                TheRaster=new STRaster();
                ThePyramid = new STRasterPyramid();
                ThePyramid.SetParent(this);
                ThePyramid.InitializeFromFile(TheFilePath,TheRaster);
                }
            }
        }

    /**
     * With a pyramid, nothing is read from the source here.  Without a pyramid,
     * the default reading is used.
     *
     * @param TheProcess = process to show progress
     */
    @Override
    public void LoadFromSource(STProcess TheProcess) throws Exception
        {
        // If no pyramid, then we use default method
        if (ThePyramid==null)
            {
            // A pyramid present means the data is read on demand through it, so a full read from
            // the source is skipped.
            super.LoadFromSource(TheProcess);
            }
        // Else, we do nothing
        }

        /**
     * Returns info about the raster within TheBounds
     * @param TheView = view to show in TheProjection
     * @param TheBounds = portion of view to get info about
     */
    @Override
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
        {
        String Temp="";
        if (TheRaster!=null)
            {
            Temp=TheRaster.GetInfo(TheBounds);
            }
        return Temp;
        }

    /**
     * Updates bounds
     */
    protected void UpdateBounds() throws Exception
        {
        if (GetBoundsDirty())
            {

            // Bounds are recomputed only when marked dirty; with no raster and no reader they are
            // set to null.
            STBounds TheBounds = null;
            if (TheRaster==null)
                {
                // See if we are using file access
                STRasterReader TheRasterAccess = GetRasterReader();
                if (TheRasterAccess!=null)
                    {
                    // Only raster info is read here, with the source closed in finally, so a
                    // failed info read still releases the source.
                    TheRasterAccess.OpenRasterForReading();
                    try
                        {
                        // Try to get access
                        TheRaster = new STRaster();

                        // The new raster is assigned before the read; if the read throws, the
                        // layer keeps a raster with no info.
                        TheRasterAccess.ReadRasterInfo(TheRaster);
                        }
                    catch (Exception e)
                        {
                        throw e;
                        }
                    finally
                        {
                        TheRasterAccess.CloseRasterFromReading();
                        }
                    }
                }

            if (TheRaster!=null)
                {
                // When a raster already exists, its own bounds are used and the data source is not
                // opened.
                TheBounds = TheRaster.GetBounds();
                }
            SetBounds(TheBounds);
            }
        }

    /**
     * Tell the object to paint itself
     * @param TheView = view to paint in
     */
    @Override
    public void Paint(STView TheView) throws Exception
        {
        try
            {
            // Cache and assign style if provided
            STStyle OldStyle = TheView.GetStyle();
            // The old style is put back after painting so this layer's style does not leak into
            // later layers painted with the same view.
            if (this.GetStyle()!=null)
                {
                TheView.SetStyle(this.GetStyle());
                }

            // First check to see if we are visible
            if (this.CheckVisible(TheView)==true)
                {
                // See if we have painter
                STPainter ThePainter = (STPainter)GetLastContent(STPainter.class,false);
                // Painters are walked from the last one to the first, so the first painter in the
                // content list is painted last and ends up on top.
                while (ThePainter!=null)
                    {
                    ThePainter.PaintLayer(TheView,this);
                    ThePainter = (STPainter)this.GetPreviousContent(ThePainter,STPainter.class,false);
                    }
                }

            // Always restore the old style
            TheView.SetStyle(OldStyle);
            }
        catch (Exception e)
            {
            // Only the first paint error is thrown
            this.NumPaintErrors++;
            // Only the first paint error is thrown; later errors are counted and dropped so
            // repeated repaints do not report the same failure again and again.
            if (NumPaintErrors==1)
                {
                throw e;
                }
            }
        finally
            {
            // The waiting thread is notified in finally so it wakes after each paint attempt,
            // whether the paint failed or not; the caller must be waiting on that same thread
            // object.
            if (this.RepaintThread!=null)
                {
                // notify needs the monitor of the object it is called on, hence the lock on
                // RepaintThread.
                synchronized (RepaintThread)
                    {
                    RepaintThread.notify();
                    }
                }
            }
        }

    /**
     * We will notify thread when we do our next repaint
     */
    public void NotifyOnRepaint(Thread New)
        {
        // Only one thread is held; a later call replaces it, and null stops the notifications.
        RepaintThread=New;
        }

    /**
     * If the data changes, rebuild the pyramid when one is used
     */
    @Override
    public void DataChanged() throws Exception
        {
        // Clear it out
        ThePyramid=null;
        // Any old pyramid is dropped first, so with UsePyramid off the layer is left with none and
        // is painted from the raster.
        if (UsePyramid)
            {
            ThePyramid = new STRasterPyramid();
            ThePyramid.SetParent(this);
            // The pyramid is built from the in-memory raster, so a raster that is null or has no
            // pixel data gives it nothing to build from.
            ThePyramid.InitializeFromMemory(TheRaster);
            }
        super.DataChanged();
        }

    // ---------------------------------------------------------------------------------------------
    // INTERFACE STRasterReader METHODS
    // ---------------------------------------------------------------------------------------------

    /**
     * Prepares the raster  for reading
     */
    @Override
    public void OpenRasterForReading() throws Exception
        {
        // The pyramid takes over opening when present, and the data source is opened only when
        // there is no pixel data in memory, so an allocated raster never opens the source.
        if (ThePyramid!=null)
            {
            ThePyramid.OpenRasterForReading();
            }
        else if (TheRaster==null || TheRaster.GetAllocated()==false)
            {
            STRasterReader TheRasterAccess = GetRasterReader();
            if (TheRasterAccess!=null) {TheRasterAccess.OpenRasterForReading();}
            }
        }

    /**
     * Close the raster after reading
     */
    @Override
    public void CloseRasterFromReading() throws Exception
        {
        // Must follow the same branching as OpenRasterForReading so that each open is matched by a
        // close on the same object.
        if (ThePyramid!=null)
            {
            ThePyramid.CloseRasterFromReading();
            }
        else if (TheRaster==null || TheRaster.GetAllocated()==false)
            {
            STRasterReader TheRasterAccess = GetRasterReader();
            if (TheRasterAccess!=null) {TheRasterAccess.CloseRasterFromReading();}
            }
        }

    /**
     * Reads information about the raster.  Does not read pixel data
     * @param TheResult = reads properties (but not data) into this object
     */
    @Override
    public void ReadRasterInfo(STRaster TheResult) throws Exception
        {
        if (TheRaster!=null)
            {
            TheResult.CopyPropertiesButNotData(TheRaster);
            }
        else
            {
            STRasterReader TheRasterReader = GetRasterReader();
            if (TheRasterReader!=null)
                {
                TheRasterReader.ReadRasterInfo(TheResult);
                }
            }
        }

    /**
     * Reads the entire raster, including pixel data
     * @param TheResult = reads properties  into this object
     */
    @Override
    public void ReadRaster(STRaster TheResult) throws Exception
        {
        // Pixel data is copied from memory only when the raster is allocated; a raster holding
        // only info falls through to the data source.
        if (TheRaster!=null && TheRaster.GetAllocated())
            {
            TheResult.Copy(TheRaster);
            }
        else
            {
            STRasterReader TheRasterReader = GetRasterReader();
            if (TheRasterReader!=null)
                {
                TheRasterReader.ReadRaster(TheResult);
                }
            }
        }

    @Override
    public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels,int HeightInPixels,STSample.METHOD Type) throws Exception
        {
        // This test uses the raster passed in, not the layer's raster, so a caller passing an
        // allocated raster gets nothing read into it.
        if (TheRaster!=null && TheRaster.GetAllocated())
            {
            // Nothing is read into an already allocated raster
            int i=12;
            }
        else
            {
            STRasterReader TheRasterReader = GetRasterReader();
            if (TheRasterReader!=null)
                {
                // The portion is read straight from the data source; the pyramid and the in-memory
                // raster are not used here.
                TheRasterReader.ReadRasterPortion(TheRaster,TheBounds,WidthInPixels,HeightInPixels,Type);
                }
            }
        }

    /**
     * Returns the pixel at RefX, RefY.  Returns NULL if no pixel value.  For integer values, the pixel value
     * is the range [0 TO 255].  For float or double, pixel values are whatever the STRaster read
     * from its source.
     * @param RefX = X in reference units
     * @param RefY = Y in reference units
     * @return pixel value that corresponds to RefX and RefY
     */
    @Override
    public double[] GetPixelByRef(double RefX,double RefY) throws Exception
        {
        double[] Result=null;
        // The position is checked against the raster bounds first, with zero tolerance, so a point
        // outside returns null without reading anything.
        if (InFeature(null,RefX,RefY,0)>=0)
            {
            // Memory comes before the pyramid, and the pyramid before the data source, so the
            // cheapest source available answers.
            if (TheRaster!=null && TheRaster.GetAllocated())
                {
                Result = TheRaster.GetPixelByRef(RefX,RefY);
                }
            else if ( ThePyramid!=null)
                {
                Result = ThePyramid.GetPixelByRef(RefX,RefY);
                }
            else if ( GetRasterReader()!=null)
                {
                STRasterReader TheRasterReader = GetRasterReader();
                Result = TheRasterReader.GetPixelByRef(RefX,RefY);
                }
            }
        return Result;
        }

    /**
     * Get default values for interface STRasterReader
     */
    @Override
    public int GetNumSteps() throws Exception
        {
        int Result = 1;

        // When the raster is used for tiles there is exactly one step and the method returns 1;
        // otherwise the pyramid is asked, and the data source reader only when there is no
        // pyramid.
        if (UseRasterForTiles()==false)
            {
            if (ThePyramid!=null)
                {
                Result = ThePyramid.GetNumSteps();
                }
            else
                {
                STRasterReader TheRasterAccess = GetRasterReader();
                if (TheRasterAccess!=null)
                    {
                    Result = TheRasterAccess.GetNumSteps();
                    }
                }
            }
        return Result;
        }

    /**
     * Get default values for interface STRasterReader
     */
    @Override
    public int GetNumTileColumns(int Step) throws Exception
        {
        int Result = 1;

        // Same source order as GetNumSteps; 1 stands for the single tile column when the raster is
        // used for tiles or no source is available.
        if (UseRasterForTiles()==false)
            {
            if (ThePyramid!=null)
                {
                Result = ThePyramid.GetNumTileColumns(Step);
                }
            else
                {
                STRasterReader TheRasterAccess = GetRasterReader();
                if (TheRasterAccess!=null)
                    {
                    Result = TheRasterAccess.GetNumTileColumns(Step);
                    }
                }
            }

        return Result;
        }

    /**
     * Get default values for interface STRasterReader
     */
    @Override
    public int GetNumTileRows(int Step) throws Exception
        {
        int Result = 1;

        // Same source order as GetNumSteps; 1 stands for the single tile row when the raster is
        // used for tiles or no source is available.
        if (UseRasterForTiles()==false)
            {
            if (ThePyramid!=null)
                {
                Result = ThePyramid.GetNumTileRows(Step);
                }
            else
                {
                STRasterReader TheRasterAccess = GetRasterReader();
                if (TheRasterAccess!=null)
                    {
                    Result = TheRasterAccess.GetNumTileRows(Step);
                    }
                }
            }

        return Result;
        }

    /**
     * Get default values for interface STRasterReader
     */
    @Override
    public int GetTileWidthInPixels() throws Exception
        {
        int Result = 1;
        // With no raster object at all the method returns 1, and neither the pyramid nor the
        // reader is asked.
        if (TheRaster!=null)
            {
            if (UseRasterForTiles())
                {
                if (TheRaster!=null)
                    {
                    // A single tile covers the whole raster, so the tile width is the raster
                    // width.
                    Result = TheRaster.GetWidthInPixels();
                    }
                }
            else
                {
                if (ThePyramid!=null)
                    {
                    Result = ThePyramid.GetTileWidthInPixels();
                    }
                else
                    {
                    STRasterReader TheRasterAccess = GetRasterReader();
                    if (TheRasterAccess!=null)
                        {
                        Result = TheRasterAccess.GetTileWidthInPixels();
                        }
                    }
                }
            }
        return Result;
        }

    /**
     * Get default values for interface STRasterReader
     */
    @Override
    public int GetTileHeightInPixels() throws Exception
        {
        int Result = 1;
        // With no raster object at all the method returns 1, and neither the pyramid nor the
        // reader is asked.
        if (TheRaster!=null)
            {
            if (UseRasterForTiles())
                {
                // A single tile covers the whole raster, so the tile height is the raster height.
                Result = TheRaster.GetHeightInPixels();
                }
            else
                {
                if (ThePyramid!=null)
                    {
                    Result = ThePyramid.GetTileHeightInPixels();
                    }
                else
                    {
                    STRasterReader TheRasterAccess = GetRasterReader();
                    if (TheRasterAccess!=null)
                        {
                        Result = TheRasterAccess.GetTileHeightInPixels();
                        }
                    }
                }
            }

        return Result;
        }

    /**
     * Reads Tile information about the raster.  Does not read pixel data
     * @param TheResult = reads properties (but not data) into this object
     * @throws Exception may not be supported
     */
    @Override
    public void ReadTileInfo(int Step,int Column,int Row, STRaster TheResult) throws Exception
        {
        // The tile info is the raster info with only the size replaced by the tile size; bounds
        // and the other properties stay those of the whole raster.
        ReadRasterInfo(TheResult);
        TheResult.SetWidthInPixels(GetTileWidthInPixels());
        TheResult.SetHeightInPixels(GetTileHeightInPixels());
        }

    /**
     * Reads a tile, including pixel data.  When the raster itself is used for tiles,
     * only the tile at column 0 and row 0 exists.
     *
     * @param Step = step, 0 is base
     * @param Column = tile column
     * @param Row = tile row
     * @return the tile, or null if not available
     * @throws Exception may not be supported
     */
    @Override
    public STRaster ReadTile(int Step,int Column,int Row) throws Exception
        {
        STRaster TheResult = null;
        if (UseRasterForTiles())
            {
            if (Column==0 && Row==0)
                {
                // The in-memory raster itself is handed back as the single tile, so a caller
                // changing the tile changes the layer's raster.
                TheResult = TheRaster;
                }
            else
                {
                // With the raster used as the only tile, column 0, row 0 is the only tile there
                // is, so any other position fails.
                throw new Exception("Sorry, the row and column must be zero unless a pyramid file format is provided");
                }
            }
        else
            {
            if (ThePyramid!=null)
                {
                // With the raster not used for tiles, the pyramid comes before the data source
                // reader, the same order the tile count and tile size methods use.
                TheResult = ThePyramid.ReadTile(Step,Column,Row);
                }
            else
                {
                STRasterReader TheRasterAccess = GetRasterReader();
                if (TheRasterAccess!=null)
                    {
                    TheResult = TheRasterAccess.ReadTile(Step,Column,Row);
                    }
                }
            }
        return TheResult;
        }

    // ---------------------------------------------------------------------------------------------
    // INTERFACE STRasterWriter METHODS
    // ---------------------------------------------------------------------------------------------

    /**
     * Returns true if this object supports write methods.  If it does, then the
     * appropriate methods to implement are
     * <br>OpenRasterForWriting
     * <br>WriteRaster
     * <br>CloseRasterFromWriting
     * <br>SetupToWriteTiles
     * <br>WriteTile
     * @return true if writing is supported
     */
    @Override
    public boolean SupportsWriting()
        {
        return true;
        }

    /**
     * Let's the object open an internal data source for writing
     * @param TheInput = raster whose properties are used
     * @param ShowDialogs = passed on to the data source
     */
    @Override
    public void OpenRasterForWriting(STRaster TheInput, boolean ShowDialogs) throws Exception
        {
        // With a writer data source, writing goes to that source; otherwise a fresh raster is
        // allocated in memory with the input's properties and receives the data in WriteRaster.
        STRasterWriter TheRasterAccess = GetRasterWriter();
        if (TheRasterAccess!=null)
            {
            TheRasterAccess.OpenRasterForWriting(TheInput,ShowDialogs);
            }
        else
            {
            TheRaster = new STRaster();
            TheRaster.CopyPropertiesButNotData(TheInput);
            TheRaster.Allocate();
            }
        // Must clear the pyramid
        ThePyramid=null;
        }

    /**
     * Let's the object write it contents to a data source for writing.
     * @param TheInput = raster to write
     */
    @Override
    public void WriteRaster(STRaster TheInput) throws Exception
        {
        STRasterWriter TheRasterAccess = GetRasterWriter();
        if (TheRasterAccess!=null)
            {
            TheRasterAccess.WriteRaster(TheInput);
            }
        else
            {
            // Relies on OpenRasterForWriting having allocated the raster when there is no writer;
            // calling this first finds no raster to copy into.
            TheRaster.CopyData(TheInput);
            }
        }

    /**
     * Closes the output
     */
    @Override
    public void CloseRasterFromWriting() throws Exception
        {
        STRasterWriter TheRasterAccess = GetRasterWriter();
        if (TheRasterAccess!=null)
            {
            TheRasterAccess.CloseRasterFromWriting();
            }
        }

    /**
     * Let's us set up a pyramid structure for writing tiles if the
     * data source supports it
     *
     * @param NumSteps = number of steps
     * @param NumTileColumns = number of tile columns
     * @param NumTileRows = number of tile rows
     * @param TileWidthInPixels = tile width in pixels
     * @param TileHeightInPixels = tile height in pixels
     * @throws Exception if there is no writer data source
     */
    @Override
    public void SetupToWriteTiles(int NumSteps,int NumTileColumns,int NumTileRows, int TileWidthInPixels,int TileHeightInPixels) throws Exception
        {
        // Let's hope the pyramid file supports writing tiles
        STRasterWriter TheRasterAccess = GetRasterWriter();
        if (TheRasterAccess!=null)
            {
            TheRasterAccess.SetupToWriteTiles(NumSteps,NumTileColumns,NumTileRows, TileWidthInPixels,TileHeightInPixels);
            }
        else
            {
            // Tiled writing needs a writer data source; there is no in-memory form for it.
            throw new Exception("Sorry, this is not implemented");
            }

        }

    /**
     * Writes a tile to the data source.  Without a writer data source, the tile at
     * column 0 and row 0 becomes the raster of this layer.
     * @param Step = step, 0 is base
     * @param Column = pyramid tile column ranging from 0 to GetNumTileColumns()-1
     * @param Row = pyramid tile row ranging from 0 to GetNumTileRows()-1
     * @param TheTile = tile to write
     * @throws Exception may not be supported
     */
    @Override
    public void WriteTile(int Step,int Column,int Row,STRaster TheTile) throws Exception
        {
        // Let's hope the pyramid file supports writing tiles
        STRasterWriter TheRasterAccess = GetRasterWriter();
        if (TheRasterAccess!=null)
            {
            TheRasterAccess.WriteTile(Step,Column,Row,TheTile);
            }
        else
            {
            if (Column==0 && Row==0)
                {
                // Without a writer data source, the tile at column 0, row 0 replaces the raster of
                // this layer outright; the tile object itself is stored, so later changes to it
                // show in the layer.
                TheRaster  = TheTile;
                }
            else
                {
                // Any other tile position cannot be held without a writer data source, so it fails
                // instead of being dropped silently.
                throw new Exception("Sorry, the row and column must be zero unless a pyramid file format is provided");
                }
            }
        }

    // ---------------------------------------------------------------------------------------------
    // SCRIPTING METHODS
    // ---------------------------------------------------------------------------------------------

    /**
     * Initialize our inner objects
     */
    @STScriptingConstructor(Parameters="")
    public STLayerRaster() throws Exception
        {
        // Always have a raster painter
        this.InsertContentAtStart(new STPainterRaster(),false);

        // Name is the default name
        this.SetName("Raster Layer");

        }

    /**
     * Tell the raster it has new colors in its palette
     */
    public final void DisplayChanged() throws Exception
        {
        // If we have raster...
        if (TheRaster!=null)
            {
            // Both the raster and the pyramid are told so that cached colors are rebuilt in
            // whichever one is used for painting.
            TheRaster.DisplayChanged();
            }
        // If we have a pyramid, tell it that the display changed
        if (ThePyramid!=null)
            {
            ThePyramid.DisplayChanged();
            }
        }

    /**
     * Paint the raster with the painter if visible
     * @param TheView = view to paint in
     * @param ThePainter = painter to use
     */
    public void Paint(STView TheView, STPainter ThePainter) throws Exception
        {
        // First check to see if we are visible
        if (this.GetStatus().IsVisible())
            {
            // A 3D view always paints the in-memory raster, even when a pyramid exists, after
            // passing the layer's Z offset, multiplier, elevation layer and theme to the view.
            if (TheView instanceof STView3D)
                {
                // First do setting for 3D Layer constraints
                STView3D TheView3D = (STView3D)TheView;
                TheView3D.SetZOffset(this.GetZOffset());
                TheView3D.SetZMultiplier(this.GetZMultiplier());
                TheView3D.SetElevationRasterLayer(this.GetElevationLayer());
                TheView3D.SetTheme(this.GetTheme());
                ThePainter.PaintRaster(TheView, TheRaster);
                }

            // Else paint from the pyramid
            else if (ThePyramid!=null)
                {
                // In 2D a pyramid comes before the raster so that only the levels the view needs
                // are painted.
                ThePyramid.Paint(TheView, ThePainter);
                }

            // Else paint the in-memory raster
            else if (TheRaster!=null)
                {
                ThePainter.PaintRaster(TheView,TheRaster);
                }
           else
               {
               int y=12;
               }
            }
        }

    /**
     * Returns the raster associated with this object.  If no raster with pixel data is
     * present, it is read from the data source.
     * @return the raster, or null if none is available
     */
    @STScriptingFunction(ReturnName="TheRaster",Parameters="")
    public final STRaster GetRaster() throws Exception
        {
        // Unless we have a raster with its pixels...
        if (TheRaster==null || TheRaster.GetAllocated()==false)
            {
            // Else, see if we have a reader as a data source
            STRasterReader TheReader = GetRasterReader();

            // If null, then we do nothing
            if (TheReader!=null)
                {
                TheReader.OpenRasterForReading();
                try
                    {
                    // Get it and assign here
                    TheRaster = new STRaster();
                    // The full pixel data is read and kept, so later calls return the same raster
                    // without reading again.
                    TheReader.ReadRaster(TheRaster);
                    }
                catch (Exception e)
                    {
                    // The field is cleared on failure so the next call tries again instead of
                    // returning a half-read raster.
                    TheRaster = null;
                    throw e;
                    }
                finally
                    {
                    TheReader.CloseRasterFromReading();
                    }
                }
            }
        return TheRaster;
        }

    /**
     * Assigns a raster to this layer
     *
     * @param New = raster to assign to this layer
     */
    @STScriptingFunction(ReturnName="",Parameters="TheRaster")
    public final void SetRaster(STRaster New) throws Exception
        {
        // Always clear...
        if (TheRaster!=null)
            {
            // The old raster is detached from this layer before it is replaced so it no longer
            // points back here.
            TheRaster.SetParent(null);
            TheRaster=null;
            }

        // Set it
        TheRaster=New;

        // Add to contained objects
        if (TheRaster!=null && TheRaster.GetParent()!=this)
            {
            TheRaster.SetParent(this);
            }

        // DataChanged rebuilds the pyramid from the new raster when pyramids are on.
        DataChanged();
        }

    /**
     * Gets it so we can ask information that does not require us to read pixel information
     * @return the raster or its information, or null if not available
     */
    public final STRaster GetRasterInfo() throws Exception
        {
        // If we have a raster...
        if (TheRaster==null)
            {
            // Else, see if we have a reader as a data source
            STRasterReader TheReader = (STRasterReader)GetDataSource();

            // If null, then we do nothing
            if (TheReader!=null)
                {
                try
                    {
                    // Get it and assign here
                    TheRaster = new STRaster();
                    TheReader.ReadRasterInfo(TheRaster);
                    }
                catch (Exception e)
                    {
                    // The field is cleared on failure so the next call tries again instead of
                    // keeping an empty raster.
                    TheRaster = null;
                    throw e;
                    }
                }
            }
        return TheRaster;
        }

    /**
     * Return the size of the raster in bytes or 0 if empty
     */
    public final long GetSizeInBytes() throws Exception
        {
        long Result=0;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
            {
            Result = Temp.GetSizeInBytes();
            }
        return Result;
        }

    /**
     * Return the image width in pixels
     */
    public final int GetWidth() throws Exception
        {
        int Result=0;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
            {
            Result = Temp.GetWidthInPixels();
            }
        return Result;
        }

    /**
    * Return the image height in pixels
    */
    public final int GetHeight() throws Exception
        {
        int Result=0;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
           {
           Result = Temp.GetHeightInPixels();
           }
        return Result;
        }

    /**
     * Return the number of bands
     */
    public final int GetNumBands() throws Exception
        {
        int Result=0;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
           {
           Result = Temp.GetNumBands();
           }
       return Result;
        }

    /**
     * Return the data type
     */
    public final STRaster.DATA_TYPE GetDataType() throws Exception
        {
        // UINT8 is what is returned when no raster info is available.
        STRaster.DATA_TYPE Result=STRaster.DATA_TYPE.UINT8;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
            {
            Result = Temp.GetDataType();
            }
        return Result;
        }

    /**
     * Return the pixel type
     */
    public final STRaster.PIXEL_TYPE GetPixelType() throws Exception
        {
        // GRAY is what is returned when no raster info is available.
        STRaster.PIXEL_TYPE Result=STRaster.PIXEL_TYPE.GRAY;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
            {
            Result = Temp.GetPixelType();
            }
        return Result;
        }

    /**
     * Gets the palette for the layer
     */
    public final STPalette GetPalette() throws Exception
       {
        STPalette Result=null;
        // Access calls raster if needed
        STRaster Temp = GetRasterInfo();
        if (Temp!=null)
           {
           Result = Temp.GetPalette();
           }
       return Result;
       }

    /**
     * Is this layer for holding integers
     */
    public final boolean IsInteger() throws Exception
        {
        boolean Result = true;

        // Only FLOAT32 and FLOAT64 count as non-integer; every other data type, and the UINT8
        // returned with no raster, counts as integer.
        switch (GetDataType())
            {
            case FLOAT32:
            case FLOAT64:
                Result = false;
                break;
            }
        return Result;
        }

    /**
     * Sets whether the layer builds and uses a pyramid in memory.  Turning it off
     * drops any existing pyramid.
      */
    public final void SetUsePyramid(boolean New)
        {
        UsePyramid = New;

        // If we are not to use the pyramid, make sure we dont have it
        if (UsePyramid==false)
            {
            // Turning pyramids on does not build one here; it is built on the next DataChanged.
            ThePyramid = null;
            }
        }

    /**
     * Returns true if a filepyramid exists for this layer, else false
     */
    public final boolean HasFilePyramid() throws Exception
        {
        boolean Result=false;

        STIO TheIO = GetDataSource();
        if (TheIO!=null && TheIO instanceof STFileRaster)
            {
            String TheFilePath = TheIO.GetPath();
            // Only file raster sources are checked; any other source counts as having no pyramid
            // file.
            if (STRasterPyramid.FilePyramidEixsts(TheFilePath))
                {
                Result=true;
                }
            }
        return Result;
        }
    }
