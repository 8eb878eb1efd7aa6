/*
 * Acts as a map scene that holds layers, lights and views, and reconciles each new layer's spatial
 * reference system (SRS) with its own. Its popup menu builds layers from files, databases or
 * creator processes, and also offers SRS and 3D actions. When a layer is inserted, the scene
 * either adopts the layer's SRS, gives the layer its own, or reprojects the layer's data into the
 * scene's SRS. The first layer added also sets the zoom. The extent is the union of the content
 * bounds. For longitude/latitude conversion it keeps three cached objects built from the current
 * SRS: the projection bounds and two projectors. GetProjected and GetGeographic always call
 * SetupProjector first, so those caches follow any change of SRS before they are used.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.IO.STDatabaseManager;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.Item.STItemRepeater;
import com.ZalviVik.Item.STItemScene;
import com.ZalviVik.JOGL.STLight;
import com.ZalviVik.JOGL.STProjectionAnimationLayer;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.JOGL.STView3DSide;
import com.ZalviVik.JOGL.STView3DSphere;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.PointTransform.STPointCreator;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCreator;
import com.ZalviVik.RasterTransform.STTargetCreator;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STProjectionGrid;
import com.ZalviVik.SRS.STProjectionToGeographicGrid;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.VectorExtensions.STRosesFiles;
import com.ZalviVik.VectorTransform.STRegionCreator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Container item whose allowed content, menus, insertion rules and extent are tuned for layers,
 * with a projection cache tied to its current SRS.
 */
public class STScene extends STItemContainer {
    /**
     * The default size for a dropped scene is this width and the height below, so
     * GetDefaultExtentInPixels returns a 240 by 160 box anchored at 0,0.
     */
    private static final int DROPPED_ITEM_WIDTH_IN_PIXELS = 240;
    private static final int DROPPED_ITEM_HEIGHT_IN_PIXELS = 160;
    /**
     * Read into and written back from the "Draw Projection Grid" check box by SettingsPanel.
     */
    private boolean PaintGrid = false;
    /**
     * Shared by every scene and incremented once per constructor call, never decremented, so
     * default names keep counting up: the first scene is "Scene 1" and the third is "Scene 3",
     * even if earlier scenes were removed.
     */
    private static int NumScenes = 0;
    /**
     * Built lazily from the scene's SRS by GetProjectionBounds and then kept until replaced
     * through SetProjectionBounds or dropped by SetupProjector when the scene's SRS changes.
     */
    private STProjectionBoundsFinder TheProjectionBounds = null;
    /**
     * Both projectors are built together by SetupProjector, when this one is still null or the
     * scene's SRS is no longer the one they were built from.
     */
    private STProjector ToGeographicProjector = null;
    private STProjector FromGeographicProjector = null;
    /**
     * Holds the exact SRS object the projectors were built from. SetupProjector compares it by
     * reference, so a new but equivalent SRS object still causes a rebuild.
     */
    private STSRS ProjectorRefSystem = null;
    /**
     * Serves as the "Scene" settings tab. SetSettingsToUI creates the controls and must run before
     * GetSettingsFromUI, which reads the check box it created back into PaintGrid.
     */
    private class SettingsPanel extends STControlPanel {
        private STStyleSettingControl StyleControl = null;
        private STCheckBoxControl PaintGridControl = null;
        public void SetSettingsToUI() throws Exception {
            StyleControl = AddStyleSettingControl("Style:", STStyles.TYPE.OTHER, STScene.this.GetStyleSetting());
            PaintGridControl = AddCheckBoxControl("Draw Projection Grid:", PaintGrid);
            UpdateBounds();
        }
        public void GetSettingsFromUI() throws Exception {
            PaintGrid = PaintGridControl.GetSelected();
        }
    }
    /**
     * Each recent-layers menu entry gets its own listener, which holds that entry's path and loads
     * it into the scene when clicked.
     */
    private class MyRecentLayerListener implements ActionListener {
        private String LayerPath = null;
        public MyRecentLayerListener(String New) {
            LayerPath = New;
        }
        public void actionPerformed(ActionEvent evt) {
            try {
                // actionPerformed cannot throw checked exceptions, so any load failure is passed
                // to STReport instead of leaving the Swing event.
                AddFile(LayerPath);
            } catch (Exception e) {
                STReport.Error(e);
            }
        }
    }

    /**
     * Builds the "Recent Layers" submenu from the preferences list with one entry per path. Null
     * slots in the array are skipped, so the array may hold fewer paths than its length.
     */
    private void AddMenuItem_Recent(Container ThePopupMenu) throws Exception {
        //Submenu
        JMenu RecentMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Recent Layers");
        //------------------------------------------------------------------------------------------------------------------------------------
        //Recent layers list
        String[] RecentLayers = STApp.GetPreferences().GetRecentLayers();
        for (int i = 0; i < RecentLayers.length; i++) {
            String RecentLayer = RecentLayers[i];
            if (RecentLayer != null) {
                ActionListener NewListener = new MyRecentLayerListener(RecentLayer);
                STSystemUtil.AddMenuItem(RecentMenu, "", RecentLayer, NewListener);
            }
        }
    }

    /**
     * Fills the "New Layer" submenu using two patterns. Creator processes get this scene as output
     * host 0 and a dialog with no parent item. Layers either open a settings dialog tied to this
     * scene or are inserted directly.
     */
    private void AddMenuItem_NewLayer(Container ThePopupMenu) throws Exception {
        //Submenu
        JMenu NewLayerMenu = STSystemUtil.NewMenu(ThePopupMenu, "New_Layer", "New Layer");
        //------------------------------------------------------------------------------------------------------------------------------------
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "From File...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                AddFile();
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "From Database...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                AddDatabase();
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Point Layer...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STPointCreator TheProcess = new STPointCreator();
                // Setting output 0 to this scene sends whatever the creator process builds into
                // this scene when its dialog completes.
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Polyline (LineString) Layer...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STRegionCreator TheProcess = new STRegionCreator();
                TheProcess.SetType(STRegion.TYPE.LINESTRINGS);
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Polygon Layer...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STRegionCreator TheProcess = new STRegionCreator();
                TheProcess.SetType(STRegion.TYPE.ELEMENTS);
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Raster Layer...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STCreator TheProcess = new STCreator();
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Raster Target...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STTargetCreator TheProcess = new STTargetCreator();
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        // The label is built once, when the menu is built, from a throwaway graticule layer's
        // phase postfix. Clicking the entry creates a fresh layer.
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Graticule Layer..." + (new STLayerGraticules()).GetPhasePostfix(), new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerGraticules TheLayer = new STLayerGraticules();
                STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(STScene.this, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Grid Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerGrid TheLayer = new STLayerGrid();
                STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(STScene.this, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "3D Object Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerObjects TheLayer = new STLayerObjects();
                // Inserted at the start straight away, with no settings dialog.
                STScene.this.InsertContentAtStart(TheLayer);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Projection Animation Layer...(Beta)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STProjectionAnimationLayer TheLayer = new STProjectionAnimationLayer();
                STScene.this.InsertContentAtStart(TheLayer);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Photo Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerPhotos TheLayer = new STLayerPhotos();
                // The folder chooser opens at "C:/". A null result means the user closed it, and
                // then nothing is inserted.
                String TheSelection = STFileChooser.GetFolderPathFromUser("C:/", STIO.MODE.LOAD, "Select the folder with the photos");
                if (TheSelection != null) {
                    // The layer is placed in the scene before its photos are loaded from the
                    // chosen folder.
                    STScene.this.InsertContentAtStart(TheLayer);
                    TheLayer.LoadFromFolder(TheSelection);
                }
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Raster Stack Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerStack TheLayer = new STLayerStack();
                STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(STScene.this, true, false);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Tile Service Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerTileService TheLayer = new STLayerTileService();
                STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(STScene.this, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "Rose's points...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STRosesFiles TheProcess = new STRosesFiles();
                TheProcess.SetOutputHost(0, STScene.this, null);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(NewLayerMenu, "", "TIN Layer...(Unfinished)", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                STLayerTIN TheLayer = new STLayerTIN();
                STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(STScene.this, true, true);
                TheDialog.setVisible(true);
            }
        });
        //------------------------------------------------------------------------------------------------------------------------------------
        AddMenuExtensions(NewLayerMenu);
    }

    private void AddMenuItem_Transforms(Container ThePopupMenu) throws Exception {
        //Submenu
        JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms");
        //------------------------------------------------------------------------------------------------------------------------------------
        //Transforms
        AddTransformItems(TransformMenu, this, GetParent(), null);
        //SRS transform
        STSystemUtil.AddMenuItem(TransformMenu, "", "Define SRS...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                // Asks for confirmation only when the scene already has an SRS and dialogs are
                // enabled. Cancel aborts with STExceptionUserCanceled; otherwise the old SRS is
                // cleared before the manager opens with no source. With dialogs off, the existing
                // SRS is left in place.
                if (GetRefSystem() != null && STApp.GetShowDialogs()) {
                    int OptionSelected = JOptionPane.showConfirmDialog(null, "This scene has an existing SRS.  The SRS should only be redefined if it it is incorrect for the data in the scene.", "", JOptionPane.OK_CANCEL_OPTION);
                    if (OptionSelected == JOptionPane.CANCEL_OPTION) {
                        throw new STExceptionUserCanceled();
                    }
                    SetRefSystem(null);
                }
                // A manager with a null source lets the dialog define a fresh SRS for the scene,
                // which is given as input 0.
                STProjectorManager TheManager = new STProjectorManager();
                TheManager.SetSource(null);
                STSettingsDialog TheDialog = TheManager.NewSettingsDialog(null, true, true);
                TheDialog.SetInput(0, STScene.this);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(TransformMenu, "", "Change SRS...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                // Changing the SRS needs an existing SRS as the projection source. If there is
                // none, an error is shown, but only when dialogs are enabled; with dialogs off,
                // the manager opens anyway with a null source.
                if (GetRefSystem() == null && STApp.GetShowDialogs()) {
                    JOptionPane.showMessageDialog(null, "Sorry, this scene does not currently have a reference system.  You'll need to define the SRS before we can change it.", "", JOptionPane.ERROR_MESSAGE);
                } else {
                    STProjectorManager TheManager = new STProjectorManager();
                    TheManager.SetSource(GetRefSystem());
                    STSettingsDialog TheDialog = TheManager.NewSettingsDialog(null, true, true);
                    TheDialog.SetInput(0, STScene.this);
                    TheDialog.setVisible(true);
                }
            }
        });
        // The Remove entry is only offered if the scene had an SRS when the menu was built. The
        // SRS is still checked again when the entry is clicked.
        if (GetRefSystem() != null) {
            STSystemUtil.AddMenuItem(TransformMenu, "", "Remove SRS...", new STActionListener() {
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    // Removal happens only when dialogs are enabled and the first button (index 0)
                    // is chosen, so with dialogs off this entry does nothing.
                    if (GetRefSystem() != null && STApp.GetShowDialogs()) {
                        int Result = STSystemUtil.OptionDialog("Are you sure you want to remove the existing SRS?  This should only be done if the current SRS is incorrect and you want to redefine it.", "Confirm Remove SRS", 2, JOptionPane.WARNING_MESSAGE, null);
                        if (Result == 0) {
                            SetRefSystem(null);
                        }
                    }
                }
            });
        }
    }
    /**
     * Builds the "3D" submenu with entries from prototype instances of the three 3D view kinds and
     * a light.
     */
    private void AddMenuItem_Views(Container ThePopupMenu) throws Exception {
        //Submenu
        //------------------------------------------------------------------------------------------------------------------------------------
        JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "3D");
        AddMenuItem(TransformMenu, new STView3D());
        AddMenuItem(TransformMenu, new STView3DSide());
        AddMenuItem(TransformMenu, new STView3DSphere());
        AddMenuItem(TransformMenu, new STLight());
    }
    private void AddMenuItem_IOExtensions(Container ThePopupMenu) throws Exception {
    }
    /**
     * Chooses which class a file should be loaded as. The handler's output classes are filtered
     * through AllowContent. If none remain, an exception is thrown. A single class is used as is.
     * The pair STRaster and STLayerRaster, in either order, silently resolves to STLayerRaster.
     * Any other pair, or three or more classes, opens a type selection dialog. Cancelling that
     * dialog returns null, which makes AddFile do nothing.
     */
    private Class GetOutputClass(STIO TheIOHandler) throws Exception {
        Class TheOutputClass;
        Class[] TheOutputClasses = TheIOHandler.GetOutputClasses(0);
        if (TheOutputClasses == null) {
            throw new Exception("Sorry, the file could not be read");
        }
        // Temp is sized for the worst case, where every class is allowed. The accepted classes are
        // then copied into an array of exactly NumClasses entries.
        Class[] Temp = new Class[TheOutputClasses.length];
        //------------------------------------------------------------------------------------------------------------------------------------
        int NumClasses = 0;
        for (int i=0; i<TheOutputClasses.length; i++) {
            if (AllowContent(TheOutputClasses[i])) {
                Temp[NumClasses++] = TheOutputClasses[i];
            }
        }
        TheOutputClasses = new Class[NumClasses];
        for (int i=0; i<NumClasses; i++) {
            TheOutputClasses[i] = Temp[i];
        }
        if (TheOutputClasses.length == 0) {
            throw new Exception("Sorry, could not find a file hander for this file type");
        }
        // The first allowed class is the default, and it stays the answer when only one class is
        // allowed.
        TheOutputClass = TheOutputClasses[0];
        boolean NeedTypeSelect = true;
        // Zero classes has already thrown above, so this branch means exactly one class.
        if (TheOutputClasses.length <= 1) {
            NeedTypeSelect = false;
        } else if (TheOutputClasses.length == 2) {
            NeedTypeSelect = true;
            // For example, the classes [STRaster, STLayerRaster] resolve to STLayerRaster with no
            // dialog, while [STRaster, STLayerVectors] still asks the user.
            if (TheOutputClasses[0] == STRaster.class && TheOutputClasses[1] == STLayerRaster.class) {
                TheOutputClass = STLayerRaster.class;
                NeedTypeSelect = false;
            } else if (TheOutputClasses[0] == STLayerRaster.class && TheOutputClasses[1] == STRaster.class) {
                TheOutputClass = STLayerRaster.class;
                NeedTypeSelect = false;
            }
        } else if (TheOutputClasses.length > 2) {
            NeedTypeSelect = true;
        }
        if (NeedTypeSelect) {
            STTypeSelectDialog TheSelectDialog = new STTypeSelectDialog(null, true);
            TheSelectDialog.SetClasses(TheOutputClasses);
            TheSelectDialog.setVisible(true);
            if (TheSelectDialog.GetOKPressed()) {
                TheOutputClass = TheSelectDialog.GetSelectedClass();
            } else {
                TheOutputClass = null;
            }
        }
        return TheOutputClass;
    }

    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
    }

    /**
     * Writes an empty "STScene" object after the inherited properties so the saved format has a
     * node for this class. ReadProperties looks up the same node but reads nothing from it.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STScene");
        TheWriter.CloseObject();
    }

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        ParentNode.GetChildNode("STScene");
    }
    
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
    }

    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        // Marks the bounds dirty after applying new properties so the extent is worked out again
        // on the next request.
        SetBoundsDirty();
    }

    /**
     * Starts from the superclass decision, then forces layers and lights to be allowed. Painters
     * are checked last, so a class that is both a layer and a painter is refused.
     */
    public boolean AllowContent(Class TheContent) {
        boolean Allow = super.AllowContent(TheContent);
        if (STLayer.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        if (STLight.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        if (STPainter.class.isAssignableFrom(TheContent)) {
            Allow = false;
        }
        return Allow;
    }

    /**
     * The menu order is New Layer, Recent Layers, IO extensions, Transforms, 3D and Reset,
     * followed by the inherited items.
     */
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        //New
        AddMenuItem_NewLayer(ThePopupMenu);
        //----------------------------------------------------
        //Recent
        AddMenuItem_Recent(ThePopupMenu);
        //----------------------------------------------------
        //IO Extensions
        AddMenuItem_IOExtensions(ThePopupMenu);
        //----------------------------------------------------
        //Other transforms
        AddMenuItem_Transforms(ThePopupMenu);
        //----------------------------------------------------
        AddMenuItem_Views(ThePopupMenu);
        //----------------------------------------------------
        //Reset
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Reset...", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                int Status = JOptionPane.showConfirmDialog(null, "Remove the layers and spatial reference from the scene?", "Reset the scene", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // The Yes button returns YES_OPTION, which has the same value as OK_OPTION, so Yes
                // resets the scene. Only STLayer content is removed, so views and lights stay, and
                // then the SRS is cleared.
                if (Status == JOptionPane.OK_OPTION) {
                    RemoveAllContent(STLayer.class);
                    SetRefSystem(null);
                }
            }
        });
        //----------------------------------------------------
        super.AddMenuItems(ThePopupMenu);
    }
    /**
     * Adds four tabs: content, extent, reference system and the scene's own settings panel.
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        //Content
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        //Bounds
        TheDialog.AddTabPanel("Extent", new STItemExtentPanel());
        //SRS
        TheDialog.AddTabPanel("Reference System", new STRefSystemPanel());
        //Settings
        TheDialog.AddTabPanel("Scene", new SettingsPanel(), true);
    }

    /**
     * TheIcon is always null when checked, so the gif resource is loaded on every call.
     * HeightInPixels is not used.
     */
    public Image GetTreeIcon(int HeightInPixels) throws Exception {
        Image TheIcon = null;
        if (TheIcon == null) {
            ImageIcon Temp = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_Scene.gif"));
            TheIcon = Temp.getImage();
        }
        return TheIcon;
    }

    /**
     * Keeps the superclass choice when it found one. Otherwise it returns the first class in array
     * order that this scene allows and that is an STLayer, or null if there is none.
     */
    public Class GetFavoriteClass(Class[] Classes) {
        Class Result = super.GetFavoriteClass(Classes);
        for (int i=0; i<Classes.length && Result == null; i++) {
            if (AllowContent(Classes[i])) {
                if (STLayer.class.isAssignableFrom(Classes[i])) {
                    Result = Classes[i];
                }
            }
        }
        return Result;
    }

    public void SetBoundsDirty() throws Exception {
        super.SetBoundsDirty();
    }

    /**
     * Computes the extent only when the extent type is CONTENT and no extent is already held;
     * otherwise it defers to the superclass. With no qualifying content, or none with bounds, the
     * result is null.
     */
    public STBounds GetExtent() throws Exception {
        STBounds TheExtent = null;
        if (GetExtentType() == STItemBox.EXTENT.CONTENT && !GetHaveExtent()) {
            // Each content item is locked for bounds updating, and it is unlocked in the finally
            // block even if reading its bounds throws. The next item is fetched only after that
            // unlock.
            STContentBounded TheContent = LockFirstContentForUpdateBounds();
            if (TheContent != null) {
                while (TheContent != null) {
                    try {
                        // The area of interest, views and lights are left out, so only data
                        // content shapes the scene extent.
                        if (TheContent != GetAOI() && !(TheContent instanceof STView) && !(TheContent instanceof STLight)) {
                            if (TheExtent == null) {
                                TheExtent = TheContent.GetBounds();
                                if (TheExtent != null) {
                                    // The first non-null bounds is cloned so that later Include
                                    // calls change the copy, not the content's own bounds object.
                                    // If an item's bounds is null, the next item with bounds
                                    // becomes the starting copy.
                                    TheExtent = (STBounds)TheExtent.clone();
                                }
                            } else {
                                TheExtent.Include(TheContent.GetBounds());
                            }
                        }
                    } finally {
                        TheContent.Unlock(false);
                    }
                    TheContent = LockNextContentForUpdateBounds(TheContent);
                }
            }
        } else {
            TheExtent = super.GetExtent();
        }
        return TheExtent;
    }

    /**
     * Unless the hand or arrow tool is active, the press is offered first to the first STLayer
     * content, which is held locked and unlocked in the finally block. Only if that layer does not
     * use the event does the superclass handle it.
     */
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        //------------------------------------------------------------------------------------------------------------------------------------
        double X = TheView.GetRefXFromPixelX(TheEvent.getX());
        double Y = TheView.GetRefYFromPixelY(TheEvent.getY());
        double TolInRefSys = TheView.GetRefWidthFromPixelWidth(8.0);
        STTool TheTool = STApp.GetCurrentTool();
        if (TheTool != STToolsItemContainer.TOOL_HAND && TheTool != STToolsItemContainer.TOOL_ARROW) {
            STItem TheItem = (STItem)LockFirstContent(0.00f, false, STLayer.class, true);
            if (TheItem != null) {
                try {
                    Used = TheItem.MousePressed(TheView, TheEvent);
                } finally {
                    TheItem.Unlock(false);
                }
            }
        }
        if (!Used) {
            Used = super.MousePressed(TheView, TheEvent);
        }
        return Used;
    }

    /**
     * Before a layer is added, this makes sure its data is loaded and its SRS matches the scene's.
     * It then inserts the layer and zooms to it if it is the first layer. Content that is not a
     * layer is inserted as is.
     */
    public void InsertContent(INSERT TheInsertType, STContent TheTarget, STContent TheContent, boolean Expand, boolean AddView) throws Exception {
        try {
            // The layer count is taken before inserting, so a value of 0 later means this layer is
            // the scene's first.
            int NumContent = GetNumContent(STLayer.class, false);
            if (TheContent instanceof STLayer) {
                STLayer TheLayer = (STLayer)TheContent;
                STIO TheDataSource = TheLayer.GetDataSource();
                // A vector layer backed by a file with a non-empty path but no table yet is loaded
                // from that file here, before its SRS is read below.
                if (TheDataSource != null && TheDataSource instanceof STFileHandler) {
                    STFileHandler TheFile = (STFileHandler)TheDataSource;
                    if (!TheFile.GetPath().equals("")) {
                        if (TheLayer instanceof STLayerVectors) {
                            if (TheLayer.GetTable() == null) {
                                STFileManager.LoadFromFile(TheFile, TheLayer, false, true);
                            }
                        }
                    }
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                STSRS LayerRefSystem = TheLayer.GetRefSystem();
                STSRS SceneRefSystem = GetRefSystem();
                // There are three cases. If the scene has no SRS, it takes a clone of the layer's
                // SRS. If the layer has none, it gets a clone of the scene's. If both exist but
                // are not Equivalent, the layer is reprojected. Cloning keeps the scene and layer
                // from sharing one SRS object.
                if (SceneRefSystem == null) {
                    if (LayerRefSystem != null) {
                        STSRS Test = (STSRS)LayerRefSystem.clone();
                        SetRefSystem(Test);
                    }
                } else if (LayerRefSystem == null) {
                    int OptionSelected = JOptionPane.YES_OPTION;
                    if (STApp.GetShowDialogs()) {
                    }
                    if (OptionSelected == JOptionPane.CANCEL_OPTION) {
                        throw new STExceptionUserCanceled();
                    }
                    //------------------------------------------------------------------------------------------------------------------------------------
                    //Take the reference system from the scene
                    LayerRefSystem = (STSRS)SceneRefSystem.clone();
                    TheLayer.SetRefSystem(LayerRefSystem);
                    //------------------------------------------------------------------------------------------------------------------------------------
                } else if (!LayerRefSystem.Equivalent(SceneRefSystem)) {
                    // Yes is the default, so with dialogs off a mismatched layer is always
                    // reprojected. With dialogs on, Cancel aborts and No inserts the layer without
                    // reprojecting.
                    int OptionSelected = JOptionPane.YES_OPTION;
                    if (STApp.GetShowDialogs()) {
                        OptionSelected = JOptionPane.showConfirmDialog(null, "The layer's reference system does not match the scene's.  We will need to reproject the layer's data to match the scenes.", "", JOptionPane.YES_NO_CANCEL_OPTION);
                        if (OptionSelected == JOptionPane.CANCEL_OPTION) {
                            throw new STExceptionUserCanceled();
                        }
                    }
                    // YES_OPTION has the same value as OK_OPTION, so this branch runs for Yes.
                    if (OptionSelected == JOptionPane.OK_OPTION) {
                        //----------------------------------------------------------------------------------------------------------------------------
                        //Project
                        STProjectorManager TheManager = new STProjectorManager();
                        TheManager.SetInput(0, TheLayer);
                        TheManager.SetSource(LayerRefSystem);
                        TheManager.SetDestin(SceneRefSystem);
                        TheManager.Run();
                        //----------------------------------------------------------------------------------------------------------------------------
                    }
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                if (TheLayer instanceof STLayerObjects) {
                    STContent The3DView = GetFirstContent(STView3D.class, false);
                    if (The3DView == null) {
                        super.InsertContent(INSERT.END, null, new STView3D(), false, false);
                    }
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                super.InsertContent(TheInsertType, TheTarget, TheContent, Expand, AddView);
                //------------------------------------------------------------------------------------------------------------------------------------
                if (NumContent == 0) {
                    ZoomToBounds(TheLayer.GetExtent());
                }
                //------------------------------------------------------------------------------------------------------------------------------------
            } else {
                super.InsertContent(TheInsertType, TheTarget, TheContent, Expand, AddView);
            }
            // Inserting a 3D view through this method also adds a light at the start when the
            // scene has none.
            if (TheContent instanceof STView3D) {
                STContent TheLight = GetFirstContent(STLight.class, false);
                if (TheLight == null) {
                    InsertContentAtStart(new STLight());
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loaded content is created as STLayer.
     */
    public Class GetLoadClass() {
        return STLayer.class;
    }

    public STItemRepeater GetItemRepeater() throws Exception {
        return new STItemScene();
    }

    public STBounds GetDefaultExtentInPixels() {
        STBounds TheBounds = new STBounds(0.0, 0.0, DROPPED_ITEM_WIDTH_IN_PIXELS, DROPPED_ITEM_HEIGHT_IN_PIXELS);
        return TheBounds;
    }

    /**
     * New scenes size themselves from their content, take a numbered default name, and use a
     * custom style with a black pen and a light grey (204, 204, 204) fill. The user cannot drag
     * them.
     */
    @STScriptingConstructor(Parameters=("")) public STScene() throws Exception {
        SetReferenceContentTo(STItem.REFERENCE_TO.PARENT);
        SetExtentType(STItemBox.EXTENT.CONTENT);
        NumScenes++;
        SetName("Scene " + (NumScenes));
        STStyle TheStyle = new STStyle();
        TheStyle.SetPenColor(new Color(0, 0, 0));
        TheStyle.SetFillColor(new Color(204, 204, 204));
        SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        SetUserCanMove(false);
    }

    /**
     * Loads the file behind a handler as a new layer. The file must exist or an exception is
     * thrown. If the class selection is cancelled and returns null, nothing happens. The class is
     * created with newInstance, so it needs a public no-argument constructor.
     */
    public void AddFile(STFileHandler TheFileHandler) throws Exception {
        String TheFilePath = TheFileHandler.GetPath();
        java.io.File TheFile = new java.io.File(TheFilePath);
        if (TheFile.exists()) {
            //------------------------------------------------------------------------------------------------------------------------------------
            //Get the class of the object in the file
            Class TheOutputClass = GetOutputClass(TheFileHandler);
            if (TheOutputClass != null) {
                //------------------------------------------------------------------------------------------------------------------------------------
                boolean ShowSettingsOnLoad = STApp.GetPreferences().GetShowSettingsOnLoad();
                STLayer TheLayer = (STLayer)TheOutputClass.newInstance();
                // An SRS read from the file's path, when present, is set on the layer before
                // loading, so InsertContent can compare it with the scene's SRS.
                STSRS TheSRS = STFileManager.LoadRefSystemFromFile(TheFileHandler.GetPath());
                if (TheSRS != null) {
                    TheLayer.SetRefSystem(TheSRS);
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                //Load the file contents into the object
                if (TheLayer instanceof STLayerPoint) {
                    //Add it as a point layer
                    TheLayer.SetDataSource(TheFileHandler);
                    // A point layer from a text file only opens its settings dialog here, leaving
                    // the loading to that dialog. Other point files are loaded and added to the
                    // scene right away.
                    if (TheFileHandler instanceof STFileText) {
                        //Show dialog
                        STSettingsDialog TheProperties = TheLayer.NewSettingsDialog(this, true, true);
                        TheProperties.setVisible(true);
                    } else {
                        //This will add the layer and load the file
                        STFileManager.LoadFromFileIntoContainer(TheFileHandler, this, TheLayer, true, ShowSettingsOnLoad);
                        STApp.GetPreferences().AddRecentLayer(TheFilePath);
                    }
                } else if (TheLayer instanceof STLayerRaster) {
                    STLayerRaster TheLayerRaster = (STLayerRaster)TheLayer;
                    TheLayer.SetDataSource(TheFileHandler);
                    // A raster with a file pyramid is inserted without a full load. Otherwise the
                    // raster is loaded into the scene through the file manager.
                    if (!TheLayerRaster.HasFilePyramid()) {
                        STFileManager.LoadFromFileIntoContainer(TheFileHandler, this, TheLayer, true, ShowSettingsOnLoad);
                    } else {
                        InsertContentAtStart(TheLayer);
                    }
                    STApp.GetPreferences().AddRecentLayer(TheFilePath);
                } else {
                    TheLayer.SetDataSource(TheFileHandler);
                    STFileManager.LoadFromFileIntoContainer(TheFileHandler, this, TheLayer, true, ShowSettingsOnLoad);
                    STApp.GetPreferences().AddRecentLayer(TheFilePath);
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                //Set the item with the file name
                String TheFileName = STFileUtil.GetFileNameFromPath(TheFilePath, false);
                // The layer is named from the file path, and the path is then recorded as recent
                // in every branch, including the text-file point case.
                if (TheLayer != null) {
                    TheLayer.SetName(TheFileName);
                }
                //------------------------------------------------------------------------------------------------------------------------------------
                //Add to recent layers
                STApp.GetPreferences().AddRecentLayer(TheFilePath);
            }
        } else {
            throw new Exception("Sorry, the file does not exist");
        }
    }

    /**
     * The database manager puts its output into this scene at index 0 and is driven from its
     * settings dialog.
     */
    public void AddDatabase() throws Exception {
        STDatabaseManager TheDatabase = new STDatabaseManager();
        TheDatabase.SetOutputHost(0, this, null);
        STSettingsDialog TheDialog = TheDatabase.NewSettingsDialog(null, true, true);
        TheDialog.setVisible(true);
    }

    /**
     * Loads every file whose name matches a single-star pattern, splitting the pattern at its
     * first '*'. For example, "img_*.tif" matches "img_01.tif" because the name starts with "img_"
     * and ends with ".tif". FileName must contain '*', because indexOf returning -1 makes
     * substring throw. TheDirectory must be a readable directory, since listFiles returns null
     * otherwise.
     */
    public void LoadFilesWithWildcard(File TheDirectory, String FileName, boolean SearchSubfolders) throws Exception {
    int Index = FileName.indexOf("*");
    String FirstPart = FileName.substring(0, Index);
    String LastPart = FileName.substring(Index + 1);
    File[] TheFiles = TheDirectory.listFiles();
    for (int i=0; i<TheFiles.length; i++) {
        File TheFile = TheFiles[i];
        String TheName = TheFile.getName();
        if (TheFile.isFile()) {
            if (TheName.startsWith(FirstPart) && TheName.endsWith(LastPart)) {
                AddFile(TheFile.getAbsolutePath());
            }
        } else if (SearchSubfolders) {
            LoadFilesWithWildcard(TheFile, FileName, SearchSubfolders);
        }
    }
}
    /**
     * A replacement set here lasts only until SetupProjector sees a different SRS and drops it.
     */
    public void SetProjectionBounds(STProjectionBoundsFinder NewProjectionBounds) {
        TheProjectionBounds = NewProjectionBounds;
    }
    /**
     * Built the first time it is needed, but only when the scene has an SRS; returns null
     * otherwise. It is built on a 2.0 cell width and then kept until the SRS changes.
     */
    public STProjectionBoundsFinder GetProjectionBounds() throws Exception {
        if (TheProjectionBounds == null) {
            STSRS TheSRS = GetRefSystem();
            if (TheSRS != null) {
                TheProjectionBounds = new STProjectionBoundsFinder();
                TheProjectionBounds.SetCellWidth(2.00);
                // The projection grid is made once per SRS with these fixed settings, which sets
                // how finely GetProjected and the closest-point fallback in GetGeographic can
                // resolve positions.
                TheProjectionBounds.SetAreaFactors(true, 0.00, 2.0);
                TheProjectionBounds.Process(TheSRS);
            }
        }
        return TheProjectionBounds;
    }
    /**
     * Both projectors are made from the scene's SRS with that SRS as source. They are rebuilt, and
     * the cached projection bounds dropped, when the scene's SRS changes.
     */
    private void SetupProjector() throws Exception {
        STSRS TheSRS = GetRefSystem();
        if (ToGeographicProjector == null || TheSRS != ProjectorRefSystem) {
            if (ProjectorRefSystem != null && TheSRS != ProjectorRefSystem) {
                TheProjectionBounds = null;
            }
            ProjectorRefSystem = TheSRS;
            ToGeographicProjector = STProjectorManager.GetProjector(TheSRS);
            FromGeographicProjector = STProjectorManager.GetProjector(TheSRS);
            if (ToGeographicProjector != null) {
                ToGeographicProjector.SetSource(TheSRS);
                FromGeographicProjector.SetSource(TheSRS);
            }
        }
    }
    /**
     * Projects longitude/latitude through the projection grid held by the cached bounds, not
     * through a projector. It returns null when the scene has no SRS.
     */
    public double[] GetProjected(double Lon, double Lat) throws Exception {
        double[] TheResult = null;
        SetupProjector();
        // SetupProjector may have just dropped the bounds because the SRS changed, so they are
        // rebuilt from the current SRS here.
        if (TheProjectionBounds == null) {
            GetProjectionBounds();
        }
        if (TheProjectionBounds != null) {
            STProjectionGrid TheGrid = TheProjectionBounds.GetProjectionGrid();
            TheResult = TheGrid.GetProjectedFromGeographic(Lon, Lat);
        }
        return TheResult;
    }
    /**
     * Converts easting/northing to geographic coordinates with the projector first. When that
     * yields null and ReturnClosest is set, it falls back to the nearest value from the cached
     * bounds' inverse grid. It returns null if no projector could be built.
     */
    public double[] GetGeographic(double Easting, double Northing, boolean ReturnClosest) throws Exception {
        double[] TheResult = null;
        SetupProjector();
        if (ToGeographicProjector != null) {
            TheResult = ToGeographicProjector.ProjectToGeographic(Easting, Northing);
            if (TheResult == null && ReturnClosest) {
                if (TheProjectionBounds == null) {
                    GetProjectionBounds();
                }
                if (TheProjectionBounds != null) {
                    STProjectionToGeographicGrid TheGrid = TheProjectionBounds.GetProjectionToGeographicGrid();
                    TheResult = TheGrid.GetGeographicFromProjected(Easting, Northing);
                }
            }
        }
        return TheResult;
    }
    /**
     * Needs the projection bounds to exist already, built by GetProjectionBounds, GetProjected or
     * GetGeographic, because it reads them without building them.
     */
    public STProjectionToGeographicGrid GetGrid() throws Exception {
        STProjectionToGeographicGrid TheGrid = TheProjectionBounds.GetProjectionToGeographicGrid();
        return TheGrid;
    }
}
