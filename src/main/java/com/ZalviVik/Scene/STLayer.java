package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STFactory;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Metadata.STMetadata;
import com.ZalviVik.Metadata.STMetadataPanel2;
import com.ZalviVik.Metadata.STXMLPanel;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STQuery;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class STLayer extends STItem implements TableModelListener
{
    //////Static Constants/////////////////////////////////////////////////////////////////////////////////////////////////

    public static enum STATUS
    {
        /**
         * NONE allows everything and has no status icon. PaintNode draws no status icon for it.
         */
        NONE(true, true, true, null),
        HIDDEN(false, false, false,"Status_Hidden.png"),
        VISIBLE(true, false, false,"Status_Visible.png"),
        SELECTABLE(true, true, false,"Status_Selectable.png"),
        EDITABLE(true, true, true,"Status_Editable.png");

        private final boolean Visible;
        private final boolean Selectable;
        private final boolean Editable;
        private final ImageIcon TheIcon;

        STATUS(boolean NewVisible, boolean NewSelectable, boolean NewEditable, String FileName)
        {
            Visible = NewVisible;
            Selectable = NewSelectable;
            Editable = NewEditable;
            // Each constant loads its icon once, from the resources folder beside STScene.
            TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/" + FileName));
        }
        public boolean IsVisible()
        {
            return Visible;
        }
        public boolean IsSelectable()
        {
            return Selectable;
        }
        public boolean IsEditable()
        {
            return Editable;
        }
        public ImageIcon GetIcon()
        {
            return TheIcon;
        }
    }

    //////Private Class Members/////////////////////////////////////////////////////////////////////////////////////////////////////////

    //Number of layers allocated (used for naming)
    private static int NumLayers = 0;

    //The theme for the layer (used for setting the default style)
    private STTheme TheTheme = null;

    //Status
    private STATUS Status = STATUS.SELECTABLE;

    //Feature Name Index
    private int FeatureNameIndex = -1;

    //Table which contains the layer's data (optional)
    private STTable TheTable = null;

    //Min Scale Flag
    private boolean MinScaleFlag = false;

    //Min Scale
    private double MinScale = 0.0;

    //Max Scale Flag
    private boolean MaxScaleFlag = false;

    //Max Scale
    private double MaxScale = 0.0;

    //The data source classes which allows the data in this layer to be saved or loaded.
    private STIO TheDataSource = null;

    //Flag for whether the source data needs to be loaded or not.
    private boolean NeedToLoadFromSource = false;

    //Flag for whether the source data is dirty so that it should be written out before this data is save.
    private boolean SourceDataDirty = false;

    //The metadata class.
    private STMetadata TheMetadata = null;

    //3D Stuff
    //Z Multiplier
    private double ZMultiplier = 1.0;

    //Z Offset
    private double ZOffset = 1.0;

    //Associate linking to the elevation raster layer
    private MyElevationAssociate TheElevationAssociate = null;
    //Associated Labels
    private MyLabelAssociateList TheLabelAssociateList = null;

    //////Get Methods///////////////////////////////////////////////////////////////////////////////////////////////

    public STAssociateList GetAssociatedLabelList() throws Exception
    {
        // The label list is created on first request and parented to this layer.
        if (TheLabelAssociateList == null)
        {
            TheLabelAssociateList = new MyLabelAssociateList();
            TheLabelAssociateList.SetParent(this);
        }
        return TheLabelAssociateList;
    }

    //////Internal Content Classes////////////////////////////////////////////////////////////////////////////////////////////////

    private class MyLabelAssociateList extends STAssociateList
    {

    }

    private class MySettingsPanel extends STControlPanel
    {
        private STTableColumnControl FeatureNameIndexControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            STTable TheTable = STLayer.this.GetTable();
            // The column control starts on the stored index, which is -1 when no name column is
            // set.
            FeatureNameIndexControl = AddTableColumnControl("Feature Name Column:", TheTable, STLayer.this.FeatureNameIndex);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            STLayer.this.FeatureNameIndex = FeatureNameIndexControl.GetSelectedIndex();
        }
    }

    public class MyElevationAssociate extends STAssociate
    {
        @Override
        public void AssociateListRepaint(STBounds TheBounds) throws Exception
        {
        }

        @Override
        public void AssociateListDeleting()
        {
            // When the raster's associate list is being deleted, the link is cleared so that this
            // layer stops pointing at a raster that is going away.
            STLayer.this.TheElevationAssociate = null;
        }
    }

    public class MyLayer3DPanel extends STControlPanel
    {
        private int NumBlocks = 0;

        private STComboBoxControl ElevationRasterControl = null;
        private STTextFieldControl ZMultiplierControl = null;
        private STTextFieldControl ZOffsetControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // NumBlocks guards against re-entry, so the controls are built only once even if
            // building them triggers another SetSettingsToUI call.
            if (NumBlocks == 0)
            {
                NumBlocks++;

                STSettingsDialog TheDialog = GetParentSettingsDialog();
                Class[] TheClasses = new Class[]{STLayerRaster.class};

                ElevationRasterControl = AddComboBoxControl("Elevation Raster:", null, null);
                // The "None" string entry stands for no elevation raster; GetSettingsFromUI tells
                // it apart from raster entries by its type.
                ElevationRasterControl.AddItem("None");
                STScene TheScene = (STScene) STLayer.this.GetParent();
                // A layer that is not yet in a scene falls back to the dialog's output host to
                // find the rasters to offer.
                if (TheScene == null) TheScene = (STScene) TheDialog.GetOutputHost();

                if (TheScene != null)
                {
                    for (STLayer TheLayer = (STLayer) TheScene.GetFirstContent(STLayerRaster.class, false);TheLayer != null;TheLayer = (STLayerRaster) TheScene.GetNextContent(TheLayer, STLayerRaster.class, false))
                    {
                        ElevationRasterControl.AddItem(TheLayer);
                    }

                    if (STLayer.this.GetElevationLayer() != null)
                    {
                        // The current elevation raster is preselected only when one is set, so the
                        // combo box otherwise stays on "None".
                        ElevationRasterControl.SetSelectedItem(STLayer.this.GetElevationLayer());
                    }
                }

                ZMultiplierControl = AddTextFieldControl("Z Multiplier:", STLayer.this.ZMultiplier);
                ZOffsetControl = AddTextFieldControl("Z Offset:", STLayer.this.ZOffset);

                NumBlocks--;
            }
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            STLayer TheLayer = (STLayer) GetObject();

            // The same guard as in SetSettingsToUI keeps the settings from being applied again
            // while they are already being applied.
            if (NumBlocks == 0)
            {
                NumBlocks = 1;
                STLayerRaster TheElevationLayer = null;

                ElevationRasterControl.GetSelectedItem();

                // Choosing "None" drops this layer's reference to the elevation associate
                // directly, without going through SetElevationLayer.
                if (ElevationRasterControl.GetSelectedItem() instanceof String)
                {
                    STLayer.this.TheElevationAssociate = null;
                }
                else if (ElevationRasterControl.GetSelectedItem() instanceof STLayerRaster)
                {
                    TheElevationLayer = (STLayerRaster) ElevationRasterControl.GetSelectedItem();
                }

                // SetElevationLayer is only called when a raster was actually chosen.
                if (TheElevationLayer != null) TheLayer.SetElevationLayer(TheElevationLayer);

                STLayer.this.ZMultiplier = ZMultiplierControl.GetDouble();
                STLayer.this.ZOffset = ZOffsetControl.GetDouble();

                NumBlocks = 0;
            }
        }
    }

    //////Menus/////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void AddStatusItems(Container VisibleMenu)
    {
        JCheckBoxMenuItem MenuItem_Hidden = STSystemUtil.AddCheckBoxMenuItem(VisibleMenu, "", "Hidden", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STLayer.this.SetStatus(STATUS.HIDDEN);
            }
        });

        JCheckBoxMenuItem MenuItem_Visible = STSystemUtil.AddCheckBoxMenuItem(VisibleMenu, "", "Visible", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STLayer.this.SetStatus(STATUS.VISIBLE);
            }
        });
        JCheckBoxMenuItem MenuItem_Selectable = STSystemUtil.AddCheckBoxMenuItem(VisibleMenu, "", "Selectable", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STLayer.this.SetStatus(STATUS.SELECTABLE);
            }
        });
        JCheckBoxMenuItem MenuItem_Editable = STSystemUtil.AddCheckBoxMenuItem(VisibleMenu, "", "Editable", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STLayer.this.SetStatus(STATUS.EDITABLE);
            }
        });

        // All four items are cleared and then only the current status is checked. NONE leaves
        // every item unchecked.
        MenuItem_Hidden.setState(false);
        MenuItem_Visible.setState(false);
        MenuItem_Selectable.setState(false);
        MenuItem_Editable.setState(false);

        switch (Status)
        {
            case HIDDEN:
                MenuItem_Hidden.setState(true);
                break;
            case VISIBLE:
                MenuItem_Visible.setState(true);
                break;
            case SELECTABLE:
                MenuItem_Selectable.setState(true);
                break;
            case EDITABLE:
                MenuItem_Editable.setState(true);
                break;
        }
    }

    //////Working Methods/////////////////////////////////////////////////////////////////////////////////////////////////

    //Makes a copy of this layer
    public Object clone()
    {
        STLayer TheClone = null;

        try
        {
            //Make the copy of the superclass
            TheClone = (STLayer) super.clone();

            //Clone the table data
            try
            {
                // The table is cloned rather than shared, so edits to the copy do not reach the
                // original's rows.
                if (TheTable != null)
                {
                    TheClone.TheTable = (STTable) TheTable.clone();
                }
            }
            catch(Exception e)
            {
                throw(e);
            }

            //Set some of the objects to null
            TheClone.TheDataSource = null;
            TheClone.TheMetadata = null;
            TheClone.TheElevationAssociate = null;
        }
        catch(Exception e)
        {
            // On failure, the error is reported and the partially built clone, or null, is still
            // returned.
            STReport.Error(e);
        }

        return(TheClone);
    }

    //Compares two of these objects
    public boolean equals(Object TheTarget)
    {
        boolean Result = super.equals(TheTarget);

        if (Result)
        {
            STLayer TheLayer = (STLayer) TheTarget;

            // Tables match only when both are null or both are non-null and equal.
            if (TheTable != null)
            {
                if (TheLayer.TheTable != null) Result = TheTable.equals(TheLayer.TheTable);
                else Result = false;
            }
            else
            {
                //This table is null, so the other one must be too
                if (TheLayer.TheTable != null) Result = false;
            }
        }

        return(Result);
    }

    public void Deallocate() throws Exception
    {
        // The table and data source are released before the superclass deallocates the item
        // itself.
        if (TheTable != null) TheTable.Deallocate();
        TheTable = null;

        if (TheDataSource != null) TheDataSource.Deallocate();
        TheDataSource = null;

        super.Deallocate();
    }

    //Writes out the classe's class name and public properties.
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);

        TheWriter.OpenObject("STLayer");

        TheWriter.Write("TheTheme", TheTheme);
        TheWriter.Write("Status", Status);
        TheWriter.Write("FeatureNameIndex", FeatureNameIndex);
        TheWriter.Write("TheTable", TheTable);
        TheWriter.Write("MinScaleFlag", MinScaleFlag);
        TheWriter.Write("MinScale", MinScale);
        TheWriter.Write("MaxScaleFlag", MaxScaleFlag);
        TheWriter.Write("MaxScale", MaxScale);

        TheWriter.WriteObject("TheDataSource", TheDataSource);
        TheWriter.Write("NeedToLoadFromSource", NeedToLoadFromSource);
        TheWriter.Write("SourceDataDirty", SourceDataDirty);
        TheWriter.Write("TheMetadata", TheMetadata);
        TheWriter.Write("ZMultiplier", ZMultiplier);
        TheWriter.Write("ZOffset", ZOffset);
        TheWriter.WriteObject("TheElevationAssociate", TheElevationAssociate);
        TheWriter.WriteObject("TheLabelAssociateList", TheLabelAssociateList);

        TheWriter.CloseObject();
    }

    //Reads the public properties of the class from a parser object.
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayer");

        if (MyNode != null)
        {
            TheTheme = (STTheme) MyNode.GetObject("TheTheme", TheTheme);
            Status = (STATUS) MyNode.Get("Status", Status);
            FeatureNameIndex = MyNode.Get("FeatureNameIndex", FeatureNameIndex);
            TheTable = (STTable) MyNode.GetObject("TheTable", TheTable);
            MinScaleFlag = MyNode.Get("MinScaleFlag", MinScaleFlag);
            MinScale = MyNode.Get("MinScale", MinScale);
            MaxScaleFlag = MyNode.Get("MaxScaleFlag", MaxScaleFlag);
            MaxScale = MyNode.Get("MaxScale", MaxScale);
            TheDataSource = (STIO) MyNode.GetObject("TheDataSource", TheDataSource);
            NeedToLoadFromSource = MyNode.Get("NeedToLoadFromSource", NeedToLoadFromSource);
            SourceDataDirty = MyNode.Get("SourceDataDirty", SourceDataDirty);
            TheMetadata = (STMetadata) MyNode.GetObject("TheMetadata", TheMetadata);
            ZMultiplier = MyNode.Get("ZMultiplier", ZMultiplier);
            ZOffset = MyNode.Get("ZOffset", ZOffset);
            TheElevationAssociate = (MyElevationAssociate) MyNode.GetObject("TheElevationAssociate", TheElevationAssociate);
            TheLabelAssociateList = (MyLabelAssociateList) MyNode.GetObject("TheLabelAssociateList", TheLabelAssociateList);
        }
    }

    //Returns options as a settings list rather than as one huge string
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);

        // Values equal to the ones tested here are not written. SetProperties keeps the current
        // field value when a key is absent.
        if (Status != STATUS.EDITABLE) TheSettings.Add(STLayer.class, "Status", Status.name());
        if (FeatureNameIndex != -1) TheSettings.Add(STLayer.class, "FeatureNameIndex", FeatureNameIndex);
        if (MinScaleFlag) TheSettings.Add(STLayer.class, "MinScaleFlag", MinScaleFlag);
        if (MinScale != 0.0) TheSettings.Add(STLayer.class, "MinScale", MinScale);
        if (MaxScaleFlag) TheSettings.Add(STLayer.class, "MaxScaleFlag", MaxScaleFlag);
        if (MaxScale != 0.0) TheSettings.Add(STLayer.class, "MaxScale", MaxScale);
    }

    //This is here so that subclasses can overwrite contained objects
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";

        TheContent = super.GetContainedObjectsProperties(TheLevel);

        // With a data source present, only the source is written and the table is not. The data is
        // then reloaded from the source instead of the file holding the rows.
        if (TheDataSource != null)
        {
            TheContent = TheDataSource.WriteToSTX(STLayer.class, TheContent, TheLevel);
        }
        else if (TheTable != null)
        {
            TheContent = TheTable.WriteToSTX(STLayer.class, TheContent, TheLevel);
        }

        return(TheContent);
    }

    //Allows the class to be set from a list of properties rather than from one huge string
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);

        Status = STATUS.valueOf(TheSettings.Get(STLayer.class, "Status", Status.name()));
        FeatureNameIndex = TheSettings.Get(STLayer.class, "FeatureNameIndex", FeatureNameIndex);
        MinScaleFlag = TheSettings.Get(STLayer.class, "MinScaleFlag", MinScaleFlag);
        MinScale = TheSettings.Get(STLayer.class, "MinScale", MinScale);
        MaxScaleFlag = TheSettings.Get(STLayer.class, "MaxScaleFlag", MaxScaleFlag);
        MaxScale = TheSettings.Get(STLayer.class, "MaxScale", MaxScale);

        // Loaded scale limits and status can change what is drawn, so the bounds are recomputed.
        SetBoundsDirty();
    }

    //When reading in a file, this method is called to set an object contained within this class.
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
    {
        //Check to see if the property belongs to this class
        if (ContainerClassName.equals(STLayer.class.getSimpleName()))
        {
            // A factory instance is created only to test its type. It is discarded when the
            // contained object turns out not to be a process.
            STBase TheContent = STFactory.New(ContainedObjectClassName);

            //Check to see if the object is a process (the data source)
            if (TheContent instanceof STProcess)
            {
                // Any process read here is taken as this layer's data source. It parses the string
                // from IndexStart and returns where reading should continue.
                TheDataSource = (STIO) TheContent;
                IndexStart = TheDataSource.LoadFromString(TheString, IndexStart);
                TheDataSource.SetParent(this);
            }
            //If not, check whether it is a STTable
            else if (ContainedObjectClassName.equals(STTable.class.getSimpleName()))
            {
                //Get rid of the one we created
                TheContent.Deallocate();
                // A fresh table replaces the factory instance so that it is parented to this layer
                // before it parses its rows.
                TheTable = new STTable();
                TheTable.SetParent(this);
                IndexStart = TheTable.LoadFromString(TheString, IndexStart);
            }
            else
            {
                //Otherwise, call the superclass method
                TheContent.Deallocate();
                IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
            }
        }
        else
        {
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }

        return(IndexStart);
    }

    //Save the contents of this class to a file.
    public void SaveToSTX(String TheFilePath) throws Exception
    {
        super.SaveToSTX(TheFilePath);
        STApp.GetPreferences().AddRecentProject(TheFilePath);
    }

    //Read the contents of a file into this class
    public void LoadFromSTXFile(String TheFilePath) throws Exception
    {
        super.LoadFromSTXFile(TheFilePath);

        STApp.GetPreferences().AddRecentProject(TheFilePath);
    }

    //This eliminates any currently selected contents
    public void UnselectContents() throws Exception
    {
        super.UnselectContents();

        //Get rid of any selected rows
        if (TheTable != null) TheTable.UnselectContents_LowLevel();
    }

    //Gets rid of any selected features
    public boolean DeleteSelection() throws Exception
    {
        boolean Used = false;
        //If there is a list of selected rows...
        int[] SelectedRows = GetSelectedRows();
        if (SelectedRows != null)
        {
            //Check to make sure the layer is editable...
            if (GetStatus().IsEditable())
            {
                //Delete any selected rows, from the highest index back to the lowest
                SelectedRows = SelectedRows.clone();
                java.util.Arrays.sort(SelectedRows);
                for(int i=SelectedRows.length-1;i>=0;i--)
                {
                    int Index = SelectedRows[i];
                    DeleteRow(Index);
                }

                //Clear the selectedrows array
                if (TheTable != null) TheTable.SetSelectedRows(null);

                //Now that the selected rows have been deleted, update the views
                RepaintViews();
            }
            else
            {
                STReport.Error("Please make the layer editable by clicking on the icon to the left of the layer name and selecting 'Editable'");
            }

            // The selection counts as used even when the layer is not editable, so the delete
            // request is consumed after the error message rather than passed on.
            Used = true;
        }

        return(Used);
    }

    public boolean AllowContent(Class TheContent)
    {
        boolean Allow = false;

        if (STPainter.class.isAssignableFrom(TheContent))
        {
            Allow = true;
        }

        return(Allow);
    }

    public int PaintNode(STView TheView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception
    {
        int CurrentLeft = (int) BoundsLeft;

        //Get the height of the legend symbol
        double RefHeight = GetLegendSymbolRefDimensions(TheView).GetHeight();
        // The pixel height of a tree row is the negated reference height of the legend symbol. For
        // example, a reference height of -16 gives 16 pixels.
        int PixelHeight = (int) -RefHeight;
        Graphics2D TheGraphics = TheView.GetGraphics();

        //Paint an expansion box
        CurrentLeft = PaintNodeExpansionBox(TheView, CurrentLeft, CurrentTop);

        //Paint the visibility symbol
        STATUS TheStatus = GetStatus();

        // NONE draws no status icon and does not reserve the 20-pixel gap.
        if (TheStatus != STATUS.NONE)
        {
            ImageIcon TheImage = TheStatus.GetIcon();
            TheGraphics.drawImage(TheImage.getImage(), CurrentLeft, CurrentTop, null);
            CurrentLeft = CurrentLeft + 20;
        }

        //Paint the theme icon
        CurrentLeft = PaintNodeIcon(TheView, CurrentLeft, CurrentTop, PixelHeight);

        //Paint the item's name
        PaintNodeName(TheView, CurrentLeft, CurrentTop, PixelHeight, TheTreeFont);

        //Paint locks
        PaintNodeLocks(TheView, CurrentLeft, CurrentTop, PixelHeight);

        //Adjust current top and left to match the left and bottom edges of the expansion box
        BoundsLeft = BoundsLeft + 10;
        // Children are painted one row below this node and indented 10 pixels from its left bound.
        CurrentTop = CurrentTop + PixelHeight;

        //Paint the node's children
        CurrentTop = PaintNodeChildren(TheView, (int) BoundsLeft, CurrentTop, TheTreeFont);

        return(CurrentTop);
    }

    //Adds the appropriate menu items to the input container.
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        //Create and add the Status menu
        JMenu VisibleMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Status");
        AddStatusItems(VisibleMenu);
        super.AddMenuItems(ThePopupMenu);
    }


    //Add the settings panels for this item
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        //Content Panel
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());

        //Add Status and Scale Panel
        TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());

        //Add the Settings Panel
        TheDialog.AddTabPanel("Settings", new MySettingsPanel());

        //3D Panel
        TheDialog.AddTabPanel("3D", new STLayer.MyLayer3DPanel());

        //Add RefSystem Panel
        TheDialog.AddTabPanel("Reference System", new STRefSystemPanel());

        //Add the Metadata Panel
        TheDialog.AddTabPanel("Metadata", new STMetadataPanel2(), false);

        //Add the XML Panel
        STIO TheSource = GetDataSource();
        if (TheSource != null)
        {
            //Get the path to the file on disk
            String ThePath = TheSource.GetPath();
            ThePath.lastIndexOf(".");

            ThePath = ThePath + ".xml";

            File TheFile = new File(ThePath);
            if (TheFile.exists())
            {
                TheDialog.AddTabPanel("Static Metadata", new STXMLPanel(), false);
            }
        }
    }

    //Returns an icon which represents the tree node
    public Image GetTreeIcon(int HeightInPixels) throws Exception
    {
        ImageIcon TheIcon = null;

        if (TheIcon == null)
        {
            String FilePath = null;

            switch (Status)
            {
                case HIDDEN:
                    FilePath = "Status_Hidden.png";
                    break;
                case VISIBLE:
                    FilePath = "Status_Visible.png";
                    break;
                case SELECTABLE:
                    FilePath = "Status_Selectable.png";
                    break;
                case EDITABLE:
                    FilePath = "Status_Editable.png";
                    break;
            }

            if (FilePath != null) TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/" + FilePath));
        }

        return(TheIcon != null ? TheIcon.getImage() : null);
    }

    //Add the Components for the selected settings to the single settings panel on the left
    public void AddComponentsForSelected(JPanel ThePanelTools) throws Exception
    {
    }

    //Checks to see if the user clicked on the status of the layer.
    public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception
    {
        boolean Used = false;
        Point ThePoint = TheEvent.getPoint();

        //Adjust the x postion which was passed in
        int NodeLeft = GetNodePixelLeft();

        if (!Used)
        {
            //Check first to see if we clicked the layer's status icon
            if (ThePoint.x > NodeLeft && ThePoint.x < (NodeLeft + 20))
            {
                //If so, check to see if they right clicked for the menu
                if (TheEvent.getButton() == MouseEvent.BUTTON3)
                {
                    //If so, create a popupmenu
                    JPopupMenu ThePopupMenu = new JPopupMenu();

                    //Unselect all selected items
                    STApp.UnselectAll();

                    //Now select the layer
                    SetSelected(true);

                    //Add the status menu items
                    AddStatusItems(ThePopupMenu);

                    //Make sure the popmenu isn't null
                    if (ThePopupMenu != null)
                    {
                        //Show the popup menu and set Used to true
                        ThePopupMenu.show(TheTree, ThePoint.x, ThePoint.y);
                        Used = true;
                    }
                }
                //Else, just set its visibility status
                else
                {
                    //Get the status
                    if (GetStatus() == STATUS.HIDDEN)
                    {
                        //Each status toggles the visiblity
                        //If it's Hidden, change it to Selectable
                        //Unselect all selected items
                        STApp.UnselectAll();

                        //Now select the layer
                        SetSelected(true);
                        SetStatus(STATUS.SELECTABLE);

                        //Set Used to true
                        Used = true;
                    }
                    else
                    {
                        //Unselect all selected items
                        STApp.UnselectAll();

                        //Now select the layer
                        SetSelected(true);
                        SetStatus(STATUS.HIDDEN);

                        //Any other status gets set to Hidden
                        //Set Used to true
                        Used = true;
                    }
                }
            }
        }

        //If we've not used it yet, call super
        if (!Used) Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);

        return(Used);
    }

    //////Stuff for saving and loading from a source/////////////////////////////////////////////////////////////////////////////////

    //Sets the source of the data in this layer.
    public void SetDataSource(STIO New) throws Exception
    {
        // Setting a source always schedules a reload from it, even when it is the same source as
        // before.
        TheDataSource = New;

        //Flag the data to be loaded from the new source
        NeedToLoadFromSource = true;
    }

    //Returns the data source of this layer.
    public STIO GetDataSource()
    {
        return(TheDataSource);
    }

    //Load data from a source (may be null)
    public void LoadFromSource(STProcess TheProcess) throws Exception
    {
        //Check to see if there is a data source
        if (TheDataSource instanceof STIO)
        {
            STIO TheDataSourceProcess = TheDataSource;

            //Get the progress dialog
            STProgressDialog TheProgressDialog = null;
            // Without a process, the source's progress dialog is cleared to null.
            if (TheProcess != null)
            {
                TheProgressDialog = TheProcess.GetProgressDialog();
                TheDataSourceProcess.SetProgressDialogEnabled(TheProcess.GetProgressDialogEnabled());
            }
            TheDataSourceProcess.SetProgressDialog(TheProgressDialog);

            //Load the data from the file into this layer
            STFileManager.LoadFromFile(TheDataSourceProcess, this, false, false);

            //Get the file path so we can set it as the name of the layer
            String TheFilePath = TheDataSourceProcess.GetPath();

            //Now set as the name.
            SetName(STFileUtil.GetFileNameFromPath(TheFilePath, false));

            //Make sure the progress dialog is disabled.
            TheDataSourceProcess.SetProgressDialogEnabled(false);

            //Turn off the load flag
            NeedToLoadFromSource = false;
        }
    }

    //Save data to the source
    public void SaveToSource(STProcess TheProcess) throws Exception
    {
        //Check to see if there is a data source
        if (TheDataSource instanceof STIO)
        {
            STIO TheDataSourceProcess = TheDataSource;

            //See if a save is nessecery.
            if (SourceDataDirty)
            {
                //Give the process the progress dialog
                if (TheDataSourceProcess != null)
                {
                    // The progress settings are taken from TheProcess, which must therefore be
                    // non-null when the data is dirty.
                    TheDataSourceProcess.SetProgressDialog(TheProcess.GetProgressDialog());
                    TheDataSourceProcess.SetProgressDialogEnabled(TheProcess.GetProgressDialogEnabled());
                }

                //If we are showing dialogs, then do so.
                if (STApp.GetShowDialogs())
                {
                    int Status = JOptionPane.showConfirmDialog(null, "The data in the " + this.GetName() + " layer has changed.  Do you want to save this data to it's original file?" , "Save layer data" , JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Yes saves and clears both flags. No skips the save and leaves the data
                    // dirty. Cancel, or closing the prompt, throws so that the caller can abort
                    // the whole save.
                    if (Status == JOptionPane.YES_OPTION)
                    {
                        //Save the layer's data to the file
                        STFileManager.SaveToFile(TheDataSourceProcess, this, true, true);

                        //Turn off the dirty flag
                        SourceDataDirty = false;
                        NeedToLoadFromSource = false;
                    }
                    else if ((Status == JOptionPane.CANCEL_OPTION) || (Status == JOptionPane.CLOSED_OPTION))
                    {
                        //The user clicked cancel which means they don't want to continue
                        throw new STExceptionUserCanceled();
                    }
                }
                else
                {
                    //Save the layer's data to the file
                    STFileManager.SaveToFile(TheDataSourceProcess, this, false, true);

                    //Turn off the dirty flag
                    SourceDataDirty = false;

                    //Don't load from source anymore
                    NeedToLoadFromSource = false;
                }

                //Make sure the progress dialog is disabled.
                TheDataSourceProcess.SetProgressDialogEnabled(false);
            }
        }
    }

    //Updates the absolute or relative file paths
    public void UpdateFilePaths(boolean RelativeFlag, String ProjectFilePath) throws Exception
    {
        // Only file-based sources have paths to rewrite. Other sources are left alone.
        if (TheDataSource instanceof STFileHandler)
        {
            STFileHandler TheFile = (STFileHandler) TheDataSource;
            TheFile.UpdateFilePaths(RelativeFlag, ProjectFilePath);
        }
    }

    //Sets the flag which lets the system know whether the source data is dirty compared to the original file on disk or not.
    public void SetSourceDataDirty(boolean Flag)
    {
        SourceDataDirty = Flag;
    }

    //Gets the flag which lets the system know whether the source data is dirty compared to the original file on disk or not.
    public boolean GetSourceDataDirty()
    {
        return(SourceDataDirty);
    }

    //This method causes the item to recalculate it's bounds.
    public void SetBoundsDirty() throws Exception
    {
        super.SetBoundsDirty();
    }

    public void PaintHandles(STView TheView) throws Exception
    {
    }

    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;

        if (GetStatus().IsVisible())
        {
        }

        return(Used);
    }

    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
    {
        //Boolean that indicates whether or not this routine has been used
        boolean Used = false;

        //Calculate a small distance to use for calculations
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

        //Check to see if the layer is selectable
        if (GetStatus().IsVisible() && GetStatus().IsSelectable())
        {
            //Get ref values
            double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
            double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

            //Get the current tool and call its method.
            STTool TheTool = STApp.GetCurrentTool();

            //if the Tool is the arrow, then this method has to do it.  Otherwise it gets delegated to the current tool.
            if (TheTool == STToolsItemContainer.TOOL_ARROW)
            {
                //Find the feature under the point
                int Index = InFeature(TheView, RefX, RefY, Tolerance);
                // The InFeature method in this class always returns -1, so feature picking only
                // happens in subclasses that override it.
                if (Index >= 0)
                {
                    //Should only be able to select things for a visible and selectable layer
                    //clear the selected of all other layers
                    if (!GetSelected())
                    {
                        STApp.UnselectAll();
                        SetSelected(true);
                    }

                    //Select the feature
                    SetSelectedRow(Index, TheEvent.isControlDown(), false);
                    Used = true;
                }
            }
            else
            {
                // Other tools receive the press only when the layer is selected or has bounds. A
                // null tool is ignored.
                if ((GetSelected() || GetBounds() != null) && TheTool != null)
                {
                    //Otherwise the tool does it...
                    Used = TheTool.MousePressed(this, TheView, TheEvent);
                }
            }
        }

        return(Used);
    }

    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;

        //Calculate a small distance to use for calculations
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

        if (GetStatus().IsVisible())
        {
            //Get ref values
            double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
            double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

            //Get the current tool and call its method.
            STTool TheTool = STApp.GetCurrentTool();

            //The arrow tool is not handled here.  Otherwise it gets delegated to the current tool.
            if (TheTool != STToolsItemContainer.TOOL_ARROW)
            {
                //Check that the point is within the layer
                if ((GetSelected() || GetBounds() != null) && In(RefX, RefY, Tolerance) && TheTool != null)
                {
                    //Otherwise the tool does it...
                    Used = TheTool.MouseDragged(this, TheView, TheEvent);
                }
            }
        }

        return(Used);
    }

    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
    {
        //Boolean that indicates whether or not this routine has been used
        boolean Used = false;

        //Calculate a small distance to use for calculations
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

        if (GetStatus().IsVisible())
        {
            //Get ref values
            double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
            double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

            //Get the current tool and call its method.
            STTool TheTool = STApp.GetCurrentTool();

            //The arrow tool is not handled here.  Otherwise it gets delegated to the current tool.
            if (TheTool != STToolsItemContainer.TOOL_ARROW)
            {
                //Check that the point is within the layer
                if ((GetSelected() || GetBounds() != null) && In(RefX, RefY, Tolerance) && TheTool != null)
                {
                    //Otherwise the tool does it...
                    Used = TheTool.MouseReleased(this, TheView, TheEvent);
                }
            }
        }

        return(Used);
    }

    public void tableChanged(TableModelEvent TheEvent)
    {
        STReport.Error("Needs to be overriden");
    }

    public STLayer() throws Exception
    {
        super();

        //Increment the number of layers used for names
        NumLayers++;

        //Update the layer name if necessary
        if (GetName().equals("Item 1"))
        {
            SetName("Layer " + NumLayers);
        }

        SetReferenceContentTo(REFERENCE_TO.PARENT);
    }

    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
    {
        return("");
    }

    public void SetTheme(STTheme NewTheme)
    {
        TheTheme = NewTheme;
    }

    public STTheme GetTheme()
    {
        return(TheTheme);
    }

    /**
     * Returns -1 for no feature. Subclasses return the index of the feature under the point within
     * the tolerance.
     */
    public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception
    {
        return(-1);
    }

    public STBounds GetFeatureBounds(int Index) throws Exception
    {
        throw(new Exception("Sorry, must be overriden"));
    }

    //Returns the FeatureNameIndex column.
    public int GetFeatureNameIndex()
    {
    	return(FeatureNameIndex);
    }

    //Sets the FeatureNameIndex column.
    public void SetFeatureNameIndex(int New)
    {
    	FeatureNameIndex = New;
    }

    public String GetFeatureNameIndex(int Row) throws Exception
    {
    	String TheName = "";

    	// An empty name is returned when there is no table or no name column is chosen (-1).
    	if (TheTable != null && FeatureNameIndex >=0)
    	{
        	TheName = TheTable.GetStringCell(Row, FeatureNameIndex);
    	}

    	return(TheName);
    }

    public boolean GetMinScaleFlag()
    {
        return(MinScaleFlag);
    }

    public void SetMinScaleFlag(boolean New)
    {
        MinScaleFlag = New;
    }

    public double GetMinScale()
    {
        return(MinScale);
    }

    public void SetMinScale(double New)
    {
        MinScale = New;
    }

    public boolean GetMaxScaleFlag()
    {
        return(MaxScaleFlag);
    }

    public void SetMaxScaleFlag(boolean New)
    {
        MaxScaleFlag = New;
    }

    public double GetMaxScale()
    {
        return(MaxScale);
    }

    public void SetMaxScale(double New)
    {
        MaxScale = New;
    }

    public void SetStatus(STATUS New) throws Exception
    {
        // Setting the current status again does nothing. This avoids selecting the layer and
        // repainting for no change.
        if (Status != New)
        {
            // Changing the status also selects the layer.
            SetSelected(true);
            Status = New;

            //Update the tree
            RepaintTree();

            //Make sure everyone knows this branch has changed.
            BranchChanged();

            RepaintViews();
        }
    }

    public STATUS GetStatus()
    {
        return(Status);
    }

    public boolean CheckVisible(STView TheView) throws Exception
    {
        boolean Result = false;

        if
        (
            (
                (GetStatus().IsVisible() && TheView.GetRefBounds().Overlaps(GetBounds())) ||
                TheView instanceof STView3D
            )
        )
        {
            // A minimum scale passes if either axis reaches it. For example, with ScaleX 500,
            // ScaleY 2000 and MinScale 1000, the layer is still shown because ScaleY is at least
            // 1000.
            if (!MinScaleFlag ||
            (MinScaleFlag && (TheView.GetScaleX() >= MinScale || TheView.GetScaleY() >= MinScale)))
            {
                // A maximum scale likewise passes if either axis is at or below it. A flag set to
                // false disables that limit whatever the stored scale value is.
                if (!MaxScaleFlag ||
                (MaxScaleFlag && (TheView.GetScaleX() <= MaxScale || TheView.GetScaleY() <= MaxScale)))
                {
                    Result = true;
                }
            }
        }

        return(Result);
    }

    //This method takes an array of boolean values as an input which indicate whether to display features or not
    public void Paint(STView TheView, STPainter ThePainter, boolean[] FeaturesToRender) throws Exception
    {
        STReport.Error("Sorry, needs to be overwritten");
    }

    //This method can take a query to extract out the current features to draw
    public final void Paint(STView TheView, STPainter ThePainter, STQuery TheQuery) throws Exception
    {
        //Get a handle on the table
        STTable TheTable = null;
        TheTable = GetTable();

        // The Z settings, elevation raster and theme are pushed to a 3D view before the visibility
        // check, so the view is configured even when this layer paints nothing.
        if (TheView instanceof STView3D)
        {
            STView3D TheView3D = (STView3D) TheView;

            TheView3D.SetZOffset(ZOffset);
            TheView3D.SetZMultiplier(ZMultiplier);
            TheView3D.SetElevationRasterLayer(GetElevationLayer());
            TheView3D.SetTheme(TheTheme);
        }

        //If the layer is visible, then paint the features
        if (GetStatus().IsVisible())
        {
            // A null array means no query filter, so every feature goes to the overriding Paint.
            boolean[] FeaturesToRender = null;

            //If we have a table and a query, then extract out the features to render
            if (TheTable != null && TheQuery != null)
            {
                // The query only runs when both a table and a query exist; otherwise all features
                // are rendered.
                FeaturesToRender = TheQuery.GetRowsSelected(GetTable());
            }

            //Paint the features
            Paint(TheView, ThePainter, FeaturesToRender);
        }
    }

    public void PaintDebugging(STView TheView) throws Exception
    {

    }

    //Returns the number of features in the layer.
    public int GetNumFeatures() throws Exception
    {
        int Result = 0;

        if (TheTable != null)
        {
            Result = TheTable.GetNumRows();
        }

        return(Result);
    }

    public void SetNumFeatures(int NumFeatures) throws Exception
    {
        //Set the number of features to NumFeatures
        if (TheTable == null)
        {
            TheTable = new STTable();
            TheTable.SetParent(this);
        }

        TheTable.SetNumRows(NumFeatures);
    }

    //Sorts the layer's features (not supported by this layer type)
    public void Sort(int[] DataRowIndexes2) throws Exception
    {
        throw(new Exception("Sorry, sort is not supported for this layer type"));
    }

    //////Table Methods///////////////////////////////////////////////////////////////////////////////////////////////////////////

    @STScriptingFunction(ReturnName = "TheTable", Parameters = "")
    public STTable GetTable()
    {
        return(TheTable);
    }

    public void SetTable(STTable NewTable) throws Exception
    {
        TheTable = NewTable;

        if (TheTable != null) TheTable.SetParent(this);
    }

    public int[] GetSelectedRows()
    {
        int[] Result = null;

        if (TheTable != null)
        {
            Result = TheTable.GetSelectedRows();
        }

        return(Result);
    }

    public boolean GetSelected(int Row)
    {
        boolean Result = false;

        int[] Temp = null;
        if (TheTable != null)
        {
            Temp = TheTable.GetSelectedRows();
        }

        if (Temp != null)
        {
            // The search stops at the first match.
            for (int i = 0; i < Temp.length && !Result; i++)
            {
                if (Temp[i] == Row)
                {
                    Result = true;
                }
            }
        }

        return(Result);
    }

    //Toogles the selection of the input row.  If Extend is set to true, then a range of rows will be affected.
    public void SetSelectedRow(int New, boolean Toggle, boolean Extend) throws Exception
    {
        if (TheTable != null)
        {
            // Selecting a row also selects the layer. The bounds are marked dirty even when there
            // is no table.
            SetSelected(true);
            TheTable.SetSelectedRow_LowLevel(New, Toggle, Extend);
        }

        SetBoundsDirty();
    }

    //Selects the layer when rows are selected in the table and repaints the views.
    public void SetSelectedRowsFromTable(int[] SelectedRows) throws Exception
    {
        // A null or empty selection does not select the layer, but the views are still repainted.
        if (SelectedRows != null && SelectedRows.length != 0)
        {
            SetSelected(true);
        }

        RepaintViews();
    }

    public void DeleteRow(int Row) throws Exception
    {
        if (TheTable != null)
        {
            TheTable.DeleteRow_LowLevel(Row);
            SetBoundsDirty();
        }
    }

    /**
     * Inserts an empty row and marks the bounds dirty.
     */
    public int InsertRow(int Row) throws Exception
    {
        // The table is created on first insert and parented through SetTable.
        if (TheTable == null) SetTable(new STTable());

        //A row of -1 means append at the end.
        if (Row == -1) Row = TheTable.GetNumRows();

        //Insert the row
        TheTable.InsertRow_LowLevel(Row);

        SetBoundsDirty();
        return(Row);
    }

    public void CopySelected(STLayer TheInput) throws Exception
    {
        Status = TheInput.Status;

        //Clone the mark settings
        STStyle TheMarkSettings = null;
        if (TheInput.GetStyle() != null)
        {
            TheMarkSettings = (STStyle) TheInput.GetStyle().clone();
            SetStyle(STStyle.USING_STYLE.CUSTOM, TheMarkSettings);
        }

        // The existing table is replaced, not merged. A source without a table leaves this layer
        // with none.
        TheTable = null;
        if (TheInput.TheTable != null)
        {
            SetTable(new STTable());
            TheTable.CopySelected_LowLevel(TheInput.TheTable);
        }

        MinScaleFlag = TheInput.MinScaleFlag;
        MinScale = TheInput.MinScale;
        MaxScaleFlag = TheInput.MaxScaleFlag;
        MaxScale = TheInput.MaxScale;

        SetBoundsDirty();
    }

    public void Copy(STLayer TheInput) throws Exception
    {
        Status = TheInput.Status;

        //Clone the mark settings
        STStyle TheMarkSettings = null;
        if (TheInput.GetStyle() != null)
        {
            TheMarkSettings = (STStyle) TheInput.GetStyle().clone();
            SetStyle(STStyle.USING_STYLE.CUSTOM, TheMarkSettings);
        }

        // Same as CopySelected, but all rows are copied instead of only the selected ones.
        TheTable = null;
        if (TheInput.TheTable != null)
        {
            SetTable(new STTable());
            TheTable.Copy_LowLevel(TheInput.TheTable);
        }

        MinScaleFlag = TheInput.MinScaleFlag;
        MinScale = TheInput.MinScale;
        MaxScaleFlag = TheInput.MaxScaleFlag;
        MaxScale = TheInput.MaxScale;

        SetBoundsDirty();
    }

    //Deletes any features in the layer which can't be converted to a geopath or are an area of zero
    public void DeleteEmptyFeatures() throws Exception
    {

    }

    public boolean ColumnIndexIsProtected(int Index)
    {
        boolean Result = false;

        for(STPainter ThePainter = (STPainter) GetFirstContent(STPainter.class, false);ThePainter != null;ThePainter = (STPainter) GetNextContent(ThePainter, STPainter.class, false))
        {
            // A column counts as protected when any painter protects it. The loop does not stop
            // early.
            if (ThePainter.IndexIsProtected(Index)) Result = true;
        }

        return(Result);
    }

    public boolean ColumnInserted(int Index)
    {
        boolean Error = false;

        for(STPainter ThePainter = (STPainter) GetFirstContent(STPainter.class, false);ThePainter != null;ThePainter = (STPainter) GetNextContent(ThePainter, STPainter.class, false))
        {
            ThePainter.ColumnInserted(Index);
        }

        return(Error);
    }

    public boolean ColumnDeleted(int Index)
    {
        boolean Error = false;

        for(STPainter ThePainter = (STPainter) GetFirstContent(STPainter.class, false);ThePainter != null;ThePainter = (STPainter) GetNextContent(ThePainter, STPainter.class, false))
        {
            ThePainter.ColumnDeleted(Index);
        }

        return(Error);
    }

    public void AddColumnsToComboBox(JComboBox TheComboBox) throws Exception
    {
        TheComboBox.removeAllItems();
        STTable TheTable = GetTable();

        if (TheTable != null)
        {
            TheTable.SetComboBoxToColumns(TheComboBox, false);
        }
    }

    //Multiplies a Z coordinate by this value before adding the offset
    public void SetZMultiplier(double NewZMultiplier)
    {
        ZMultiplier = NewZMultiplier;
    }

    public double GetZMultiplier()
    {
        return(ZMultiplier);
    }

    //Adds a value to a Z coordinate after multiplying by the multiplier.
    public void SetZOffset(double NewZOffset)
    {
        ZOffset = NewZOffset;
    }

    public double GetZOffset()
    {
        return(ZOffset);
    }

    //Allows the selection of the layer for elevation
    public void SetElevationLayer(STLayerRaster TheLayer) throws Exception
    {
        // Passing null removes the associate from the raster's list and drops the link, so
        // GetElevationLayer then returns null.
        if (TheLayer == null)
        {
            if (TheElevationAssociate != null)
            {
                TheElevationAssociate.GetAssociateList().Remove(TheElevationAssociate);
                TheElevationAssociate = null;
            }
        }
        else
        {
            //Allocate a new associate and add it to the list
            TheElevationAssociate = new MyElevationAssociate();
            TheElevationAssociate.SetAssociateList(TheLayer.GetAssociateList());
        }
    }

    public STLayerRaster GetElevationLayer()
    {
        STLayerRaster Result = null;
        if (TheElevationAssociate != null)
        {
            // The associated content is assumed to be a raster, since only SetElevationLayer
            // creates this link.
            Result = (STLayerRaster) TheElevationAssociate.GetAssociatedContent();
        }
        return(Result);
    }

    public STMetadata GetMetadata() throws Exception
    {
        // Metadata is created lazily, so this never returns null.
        if (TheMetadata == null)
        {
            TheMetadata = new STMetadata();
            TheMetadata.SetParent(this);
        }

        return(TheMetadata);
    }

    //This is called when the underlying data for the layer changes.
    public void DataChanged() throws Exception
    {
        //Broadcast the notice out to the painters
        for(STPainter ThePainter = (STPainter) GetFirstContent(STPainter.class, false);ThePainter != null;ThePainter = (STPainter) GetNextContent(ThePainter, STPainter.class, false))
        {
            ThePainter.DataChanged();
        }

        //Repaint the scene's views
        STScene TheScene = (STScene) GetParent();
        if (TheScene != null) TheScene.RepaintViews();

        // The bounds are marked dirty before the layer's own views repaint, so they use the new
        // extent.
        SetBoundsDirty();
        RepaintViews();
    }
}
