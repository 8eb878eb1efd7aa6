/*
 * Stores a point layer's features as rows of an attribute table, where the column positions held
 * in XIndex, YIndex and the optional ZIndex give each point's coordinates. Most methods fetch
 * those columns as double arrays and walk the rows in parallel, so the indices must stay in step
 * with the table. SetTable, InsertRow, SetPoint and SetGeometry create missing X and Y columns,
 * and the column-inserted and column-deleted callbacks shift the indices. Bounds are cached and
 * recomputed by UpdateBounds only after SetBoundsDirty, which the setters and editing paths call.
 * Mouse press, drag and release share DraggingIndex to move one point, and tab-separated text
 * dropped on the layer builds a table whose coordinate columns are picked from its headings.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileTable;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.HEMI2.STPredictorDialog;
import com.ZalviVik.MonteCarlo.STMaxentCovariateDialog;
import com.ZalviVik.MonteCarlo.STMonteCarloMaxent;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterSymbol;
import com.ZalviVik.Point.STPointPyramid;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STSetupDialog;
import com.ZalviVik.StreamFlow.STStreamFlowRun;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.event.TableModelEvent;

public class STLayerPoint
        extends STLayerVectors {

    /**
     * The single painting type that GetPaintingTypes hands out; painters are asked to draw each
     * row as one reference point.
     */
    private static final STPainter.PAINT[] PaintingTypes = {STPainter.PAINT.PAINT_REF_POINT};

    /**
     * Column positions in the layer's table, with -1 meaning no column is assigned. X and Y must
     * both be set before anything is drawn, selected or bounded, while Z is optional.
     */
    protected int XIndex = -1, YIndex = -1;
    protected int ZIndex = -1;

    //Icon
    private ImageIcon TheIcon = null;
    //These are temporary, used while dragging a point
    private int DraggingIndex = -1;
    /**
     * Set on a press that hits a point and updated on every drag step. The drag itself moves the
     * point to the cursor position rather than offsetting it from this anchor.
     */
    private double AnchorX = 0, AnchorY = 0;
    //Optimization for too many points
    private STPointPyramid ThePyramid = null;

    @Override
    public Object clone() {
        return super.clone();
    }

    /**
     * Reports this layer type as a released feature.
     */
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter)
            throws Exception {
        super.WriteProperties(TheWriter);
        // The indices are written inside their own nested object, after the superclass properties,
        // so ReadProperties can find them by the same name.
        TheWriter.OpenObject("STLayerPoint");
        TheWriter.Write("XIndex", XIndex);
        TheWriter.Write("YIndex", YIndex);
        TheWriter.Write("ZIndex", ZIndex);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode)
            throws Exception {
        super.ReadProperties(ParentNode);
        // A missing node or missing key leaves the current index unchanged, because each Get falls
        // back to the value passed as its default.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerPoint");
        if (MyNode != null) {
            XIndex = MyNode.Get("XIndex", XIndex);
            YIndex = MyNode.Get("YIndex", YIndex);
            ZIndex = MyNode.Get("ZIndex", ZIndex);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings)
            throws Exception {
        super.GetProperties(TheSettings);
        // Only assigned indices are added, so a layer with no Z column puts no ZIndex entry into
        // the settings.
        if (XIndex != -1) {
            TheSettings.Add(STLayerPoint.class, "XIndex", XIndex);
        }
        if (YIndex != -1) {
            TheSettings.Add(STLayerPoint.class, "YIndex", YIndex);
        }
        if (ZIndex != -1) {
            TheSettings.Add(STLayerPoint.class, "ZIndex", ZIndex);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings)
            throws Exception {
        super.SetProperties(TheSettings);
        // Each Get defaults to the current value, so settings without an index leave it alone. The
        // bounds are dirtied because a new X or Y column changes the extent.
        XIndex = TheSettings.Get(STLayerPoint.class, "XIndex", XIndex);
        YIndex = TheSettings.Get(STLayerPoint.class, "YIndex", YIndex);
        ZIndex = TheSettings.Get(STLayerPoint.class, "ZIndex", ZIndex);
        SetBoundsDirty();
    }

    @Override
    public boolean NeedsDataSource() {
        return true;
    }

    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = super.AllowContent(TheContent);
        // Symbol painters are accepted on top of whatever the superclass allows.
        if (STPainterSymbol.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        return Allow;
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu)
            throws Exception {

        //Transform
        JMenu TransformMenu1 = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms: General");
        // Five submenus, one per transform category, each filled with the transforms of that type
        // that apply to this layer and its parent.
        AddTransformItems(TransformMenu1, this, GetParent(), STTransform.TYPE.GENERAL);
        JMenu TransformMenu2 = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms: Statistics");
        AddTransformItems(TransformMenu2, this, GetParent(), STTransform.TYPE.STATISTICS);
        JMenu TransformMenu3 = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms: Cartography");
        AddTransformItems(TransformMenu3, this, GetParent(), STTransform.TYPE.CARTOGRAPHY);
        JMenu TransformMenu4 = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms: Water");
        AddTransformItems(TransformMenu4, this, GetParent(), STTransform.TYPE.WATER);
        JMenu TransformMenu5 = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms: Other");
        AddTransformItems(TransformMenu5, this, GetParent(), STTransform.TYPE.OTHER);

        //Wizards
        JMenu WizardMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Wizards");
        STSystemUtil.AddMenuItem(WizardMenu, "", "HEMI 2", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt)
                    throws Exception {
                STHEMI2 TheModel = new STHEMI2();
                STLayerPoint TheLayer = STLayerPoint.this;
                // The parent is cast to STScene, so this wizard requires the layer to sit directly
                // in a scene. The scene becomes input host 0 of the dialog.
                STScene TheScene = (STScene) TheLayer.GetParent();
                // The layer is handed to the model as its occurrence data before the dialog opens,
                // so the dialog starts with the points already chosen.
                TheModel.SetOccurrences(TheLayer);
                STPredictorDialog TheDialog = new STPredictorDialog(null, true, TheModel);
                TheDialog.SetInputHost(0, TheScene);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(WizardMenu, "", "Monte Carlo Maxent", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt)
                    throws Exception {
                STMonteCarloMaxent TheModel = new STMonteCarloMaxent();
                // As with the HEMI 2 wizard, this layer supplies the occurrences and its parent
                // scene is input host 0.
                TheModel.SetOccurrences(STLayerPoint.this);
                STMaxentCovariateDialog TheDialog = new STMaxentCovariateDialog(null, true, TheModel);
                STLayerPoint TheLayer = STLayerPoint.this;
                STScene TheScene = (STScene) TheLayer.GetParent();
                TheDialog.SetInputHost(0, TheScene);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(WizardMenu, "", "SAL", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt)
                    throws Exception {
                STStreamFlowRun TheRun = new STStreamFlowRun();
                STLayerPoint TheLayer = STLayerPoint.this;
                STScene TheScene = (STScene) TheLayer.GetParent();
                // This layer goes into input slot 1 of the run, while the scene is attached to the
                // dialog as input host 0.
                TheRun.SetInput(1, TheLayer);
                STSetupDialog TheDialog = new STSetupDialog(null, true, TheRun);
                TheDialog.SetInputHost(0, TheScene);
                TheDialog.setVisible(true);
            }
        });

        //New Painters
        JMenu NewPainterMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter");
        STSystemUtil.AddMenuItem(NewPainterMenu, "", "Label Layer...(Prototyped)", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt)
                    throws Exception {
                STLayerLabelPoints TheProcess = new STLayerLabelPoints();
                // The label layer is bound to this layer before its settings dialog is built, so
                // the dialog opens already tied to these points.
                TheProcess.SetAssociatedLayer(STLayerPoint.this);
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(STLayerPoint.this.GetParent(), true, true);
                TheDialog.setVisible(true);
            }
        });
        AddPaintersToMenu(NewPainterMenu);
        ThePopupMenu.add(NewPainterMenu);

        // Superclass items are added last, so the layer-specific menus appear first in the popup.
        super.AddMenuItems(ThePopupMenu);

    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog)
            throws Exception {
        super.AddSettingsPanels(TheDialog);
        // Tables read from files get the text-source panel, and any other data source gets the
        // general source panel. Both are added under the same "Source" tab name.
        if (GetDataSource() instanceof STFileTable) {
            TheDialog.AddTabPanel("Source", new STLayerPointTextPanel(), true);
        } else {
            TheDialog.AddTabPanel("Source", new STLayerSourcePanel(), true);
        }
        TheDialog.AddTabPanel("Pyramid", new STLayerPointPyramidPanel());
    }

    @Override
    public Image GetTreeIcon(int HeightInPixels) {
        // The icon is loaded once and reused on later calls. The requested height is not used.
        if (TheIcon == null) {
            TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerPoints.gif"));
        }
        return TheIcon.getImage();
    }

    @Override
    public boolean CanImport(DataFlavor[] TheFlavors, Transferable TheTransfer, boolean CheckParent)
            throws Exception {
        boolean Result = false;
        //special case for dropping strings
        DataFlavor TheFlavor = GetFavoriteFlavor(TheFlavors, TheTransfer);
        if (TheFlavor != null) {
            // Any text flavor is accepted here, even when the superclass would refuse it, because
            // ImportData turns text into table rows.
            if (TheFlavor.isFlavorTextType()) {
                Result = true;
            }
        }

        if (!Result) {
            Result = super.CanImport(TheFlavors, TheTransfer, CheckParent);
        }
        return Result;
    }

    @Override
    public boolean ImportData(DataFlavor[] TheFlavors, Transferable TheTransfer, Point ThePoint, int DropAction, STView TheView)
            throws Exception {
        boolean Result = false;
        //special text case
        DataFlavor TheFlavor = GetFavoriteFlavor(TheFlavors, TheTransfer);
        if (TheFlavor != null) {
            if (TheFlavor.isFlavorTextType()) {
                // The text is read through the plain string flavor whatever text flavor was
                // chosen, then split into lines on newline characters.
                String TheText = (String) TheTransfer.getTransferData(DataFlavor.stringFlavor);
                String TheLines[] = TheText.split("\n");

                STTable TheTable = GetTable();
                // With no table yet, an empty one is attached through SetTable, which also
                // resolves any X or Y columns by name.
                if (TheTable == null) {
                    TheTable = new STTable();
                    SetTable(TheTable);
                }

                //column names
                String TheTokens[] = TheLines[0].split("\t");
                for (int i = 0; i < TheTokens.length; i++) {
                    TheTable.InsertColumn(i, STColumn.COLUMN_TYPE.STRING, "");
                    STColumn TheColumn = TheTable.GetColumn(i);
                    TheColumn.SetHeading(TheTokens[i]);
                }

                //allocate
                int NumColumns = TheTable.GetNumColumns();
                // Every line after the heading line becomes one row. For example,
                // "Lon\tLat\tName\n-120.5\t45.2\tA" yields three columns and one row.
                TheTable.SetNumRows(TheLines.length - 1);

                //set the values
                for (int i = 1; i < TheLines.length; i++) {
                    TheTokens = TheLines[i].split("\t");
                    // Short lines leave their trailing cells unset, and extra tokens beyond the
                    // column count are dropped.
                    for (int j = 0; j < TheTokens.length && j < NumColumns; j++) {
                        TheTable.SetCell(i - 1, j, TheTokens[j]);
                    }
                }

                //Try to guess columns
                TheTable.GuessColumnTypes(null);

                //pick the coordinate columns from the headings
                for (int i = 0; i < TheTable.GetNumColumns(); i++) {
                    STColumn TheColumn = TheTable.GetColumn(i);
                    if (TheColumn.GetType() == STColumn.COLUMN_TYPE.DOUBLE
                            || TheColumn.GetType() == STColumn.COLUMN_TYPE.INTEGER) {
                        String Name = TheColumn.GetHeading();
                        // The tests run in the order X, Y, Z, so a heading that matches more than
                        // one is taken as the first. For example, "northeast" contains "east" and
                        // becomes X, even though it also contains "north".
                        if (IsPossibleXIndex(Name)) {
                            // The setters convert the chosen column to double and dirty the
                            // bounds. A later numeric column with a matching heading replaces an
                            // earlier pick.
                            SetXIndex(i);
                        } else if (IsPossibleYIndex(Name)) {
                            SetYIndex(i);
                        } else if (IsPossibleZIndex(Name)) {
                            SetZIndex(i);
                        }
                    }
                }

                Result = true;

            }
        }

        if (!Result) {
            Result = super.ImportData(TheFlavors, TheTransfer, ThePoint, DropAction, TheView);
        }
        return Result;
    }

    @Override
    protected void UpdateBounds()
            throws Exception {
        // The scan runs only after SetBoundsDirty; otherwise the cached bounds stand.
        if (GetBoundsDirty()) {

            // check the source
            STBounds TheBounds = null;

            //Go through each feature and compute the bounds
            STTable TheTable = GetTable();
            if (GetTable() != null) {
                STColumn TheXColumn = TheTable.GetColumn(XIndex);
                STColumn TheYColumn = TheTable.GetColumn(YIndex);
                if (TheXColumn != null && TheYColumn != null) {
                    double TheXArray[] = TheXColumn.GetDoubleArray();
                    double TheYArray[] = TheYColumn.GetDoubleArray();
                    // An empty or unreadable column leaves TheBounds null, so SetBounds receives
                    // null and the layer has no extent.
                    if (TheXArray != null && TheYArray != null && TheXArray.length > 0) {
                        // The first row seeds all four extremes and the loop starts at row 1. For
                        // points (1,5), (3,2) and (-1,4) this gives MinX -1, MaxX 3, MinY 2, MaxY
                        // 5.
                        double MinX = TheXArray[0];
                        double MaxX = TheXArray[0];
                        double MinY = TheYArray[0];
                        double MaxY = TheYArray[0];
                        int NumFeatures = TheTable.GetNumRows();
                        // The row count comes from the table, so both coordinate arrays must hold
                        // at least that many values.
                        for (int i = 1; i < NumFeatures; i++) {
                            double X = TheXArray[i];
                            double Y = TheYArray[i];
                            if (X < MinX) {
                                MinX = X;
                            }
                            if (X > MaxX) {
                                MaxX = X;
                            }
                            if (Y < MinY) {
                                MinY = Y;
                            }
                            if (Y > MaxY) {
                                MaxY = Y;
                            }
                        }
                        if (TheBounds == null) {
                            TheBounds = new STBounds();
                        }
                        // The min-X and max-Y corner is positioned first, then the opposite edges
                        // are set.
                        TheBounds.PositionXMin(MinX);
                        TheBounds.PositionYMax(MaxY);
                        TheBounds.SetXMax(MaxX);
                        TheBounds.SetYMin(MinY);
                    }
                }
            }
            SetBounds(TheBounds);
        }
    }

    @Override
    public boolean SelectInBounds(STView TheView, STBounds TheTargetBounds)
            throws Exception {
        //Go through each feature and see if it is within the rectangle
        boolean Used = false;
        STBounds MyBounds = GetBounds();
        Rectangle2D.Double TheRect = TheView.GetPixelRectangle2DFromRef(TheTargetBounds);
        // A target wider and taller than one pixel is treated as a rubber-band rectangle. Anything
        // smaller is treated as a click at the target's min-X and max-Y corner.
        if (TheRect.width > 1 && TheRect.height > 1) {
            // Rows are tested only when the layer's own bounds overlap the target, which skips the
            // per-row scan for layers outside the rectangle.
            if ((MyBounds != null) && (TheTargetBounds != null) && (MyBounds.Overlaps(TheTargetBounds))) {
                if (GetTable() != null) {
                    STTable TheTable = GetTable();
                    STColumn TheXColumn = TheTable.GetColumn(XIndex);
                    STColumn TheYColumn = TheTable.GetColumn(YIndex);
                    if (TheXColumn != null && TheYColumn != null) {
                        double TheXArray[] = TheXColumn.GetDoubleArray();
                        double TheYArray[] = TheYColumn.GetDoubleArray();
                        if (TheXArray != null && TheYArray != null && TheXArray.length > 0) {
                            int NumFeatures = TheTable.GetNumRows();
                            for (int i = 0; i < NumFeatures; i++) {
                                double X = TheXArray[i];
                                double Y = TheYArray[i];
                                if (TheTargetBounds.In(X, Y, 0)) {
                                    if (!GetSelected()) {
                                        // The layer is selected once, at the first row that falls
                                        // inside the rectangle.
                                        SetSelected(true);
                                    }
                                    // True is passed for every hit, the same flag MousePressed
                                    // fills from the control key, so each row in the rectangle is
                                    // added to the selection.
                                    SetSelectedRow(i, true, false);
                                    Used = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A click uses a two-pixel tolerance, converted to reference units so it stays the
            // same on screen at any zoom. Used is left false in this branch.
            double Tolerance = TheView.GetRefWidthFromPixelWidth(2);
            int Index = InFeature(TheView, TheTargetBounds.GetXMin(), TheTargetBounds.GetYMax(), Tolerance);
            if (Index >= 0) {
                SetSelectedRow(Index, false, false);
            }
        }

        return Used;
    }

    @Override
    public STPainter.PAINT[] GetPaintingTypes() {
        return PaintingTypes;
    }

    @Override
    public void PaintHandles(STView TheView)
            throws Exception {

        STColumn TheXColumn = null;
        STColumn TheYColumn = null;
        STTable TheTable = null;

        // The superclass handles are painted first. The handles for the selected rows are then
        // drawn on top when the layer is visible in this view.
        super.PaintHandles(TheView);
        if (CheckVisible(TheView)) {
            STStyle OldStyle = TheView.GetStyle();
            try {
                // Position checks and repaints are blocked while the handles are drawn. The
                // finally block releases both blocks even when painting throws, so the view is
                // never left blocked.
                TheView.IncrementCheckPositionBlocks();
                TheView.IncrementRepaintBlocks();
                TheTable = GetTable();
                if (TheTable != null && GetStatus().IsVisible()) {
                    int SelectedRows[] = GetTable().GetSelectedRows();
                    if (SelectedRows != null) {
                        TheXColumn = TheTable.GetColumn(XIndex);
                        TheYColumn = TheTable.GetColumn(YIndex);
                        if (TheXColumn != null && TheYColumn != null) {
                            double TheXArray[] = TheXColumn.GetDoubleArray();
                            double TheYArray[] = TheYColumn.GetDoubleArray();
                            if (TheXArray != null && TheYArray != null) {
                                for (int j = 0; j < SelectedRows.length; j++) {
                                    int Index = SelectedRows[j];
                                    // The selected row numbers index straight into the coordinate
                                    // arrays, so they must fall within the table's rows.
                                    double RefX = TheXArray[Index];
                                    double RefY = TheYArray[Index];
                                    double x = TheView.GetPixelXFromRefX(RefX);
                                    double y = TheView.GetPixelYFromRefY(RefY);
                                    TheView.PaintHandle(x, y, true);
                                }
                            }
                        }
                    }
                }
            } finally {
                TheView.DecrementCheckPositionBlocks();
                TheView.DecrementRepaintBlocks();
            }
            // The style saved before painting is restored after the blocks are released, undoing
            // any style change made while drawing the handles.
            TheView.SetStyle(OldStyle);
        }
    }

    @Override
    public void tableChanged(TableModelEvent TheEvent) {
        // TableModelListener cannot throw checked exceptions, so any failure is reported rather
        // than passed on.
        try {
            int TheColumn = TheEvent.getColumn();
            int TheFirstRow = TheEvent.getFirstRow();
            int TheLastRow = TheEvent.getLastRow();
            int TheType = TheEvent.getType();

            switch (TheType) {
                // Only cell updates are handled. They mark the associated label list's bounds
                // dirty so labels follow edited values, while inserts and deletes are ignored
                // here.
                case TableModelEvent.UPDATE:
                    STAssociateList TheAssociateList = GetAssociatedLabelList();
                    TheAssociateList.SetBoundsDirty();
                    break;
            }

        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    @Override
    public boolean MousePressed(STView TheView, MouseEvent TheEvent)
            throws Exception {
        boolean Used = false;

        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        // The hit tolerance is eight pixels, converted to reference units, which is wider than the
        // two-pixel tolerance used by SelectInBounds.
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

        // Points can be picked for dragging only when the layer is editable and the arrow tool is
        // active.
        if (GetStatus() == STLayer.STATUS.EDITABLE) {
            STTool TheTool = STApp.GetCurrentTool();

            if (TheTool == STToolsItemContainer.TOOL_ARROW) {
                int Index = InFeature(TheView, RefX, RefY, Tolerance);
                if (Index >= 0) {
                    // Clicking a point in a layer that is not selected first clears every other
                    // selection in the application.
                    if (!GetSelected()) {
                        STApp.UnselectAll();
                        SetSelected(true);
                    }
                    // Holding control passes true, so the hit row is added to the selection.
                    SetSelectedRow(Index, TheEvent.isControlDown(), false);
                    Used = true;
                    //Record Anchor Point
                    DraggingIndex = Index;
                    AnchorX = RefX;
                    AnchorY = RefY;
                }
            }
        }

        if (!Used) {
            // Presses that hit no point fall through to the superclass handler.
            super.MousePressed(TheView, TheEvent);
        }
        return Used;
    }

    @Override
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent)
            throws Exception {
        boolean Used = false;

        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        if (DraggingIndex != -1) {
            // The point is moved to the cursor's reference position and the bounds are dirtied so
            // the layer extent follows the dragged point.
            SetPoint(DraggingIndex, RefX, RefY);
            AnchorX = RefX;
            AnchorY = RefY;
            SetBoundsDirty();
            Used = true;
        }

        if (!Used) {
            super.MouseDragged(TheView, TheEvent);
        }
        return Used;
    }

    @Override
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent)
            throws Exception {
        boolean Used = false;

        if (DraggingIndex != -1) {
            // Resetting to -1 ends the drag, and the release is reported as used so the superclass
            // does not handle it.
            DraggingIndex = -1;
            Used = true;
        }

        if (!Used) {
            super.MouseReleased(TheView, TheEvent);
        }
        return Used;
    }

    @Override
    public void Sort(int[] DataRowIndexes2)
            throws Exception {
        // Nothing to sort for point layers
    }

    @Override
    public void Paint(STView TheView, STPainter ThePainter, boolean RowsSelected[])
            throws Exception {

        STTable TheTable = null;

        TheTable = GetTable();
        if (TheTable != null && GetStatus().IsVisible()) {

            STColumn TheXColumn = null;
            STColumn TheYColumn = null;
            STColumn TheZColumn = null;

            //get the data
            TheXColumn = TheTable.GetColumn(XIndex);
            TheYColumn = TheTable.GetColumn(YIndex);
            // Z is optional; without a Z column RefZ stays 0 for every point.
            if (ZIndex >= 0) {
                TheZColumn = TheTable.GetColumn(ZIndex);
            }
            if (TheXColumn != null && TheYColumn != null) {

                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();
                double TheZArray[] = null;
                if (ZIndex >= 0) {
                    TheZArray = TheZColumn.GetDoubleArray();
                }
                if (TheXArray != null && TheYArray != null) {

                    // use the pyramid if requested, otherwise draw each point
                    if (GetUsePyramid()) {
                        if (ThePyramid == null) {
                            ThePyramid = new STPointPyramid();
                            ThePyramid.SetParent(this);
                        }
                        // With the pyramid, this layer is its parent and it draws the table
                        // itself. The coordinate arrays fetched above serve only to check that the
                        // columns can be read.
                        ThePyramid.Paint(TheView, TheTable, RowsSelected, ThePainter);
                    } else {
                        double RefZ = 0;
                        int NumFeatures = TheTable.GetNumRows();
                        //go through each value, draw a point
                        for (int j = 0; j < NumFeatures; j++) {
                            if (TheZArray != null) {
                                RefZ = TheZArray[j];
                            }
                            // Passing the table and row number lets the painter look up per-row
                            // attributes when styling each point.
                            ThePainter.PaintRefPoint(TheView, TheXArray[j], TheYArray[j], RefZ, TheTable, j);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int InFeature(STView TheView, double RefX, double RefY, double RefTolerance)
            throws Exception {

        int Index = -1;

        //get the data
        STTable TheTable = GetTable();
        // A hidden layer or a missing table returns -1, so hidden points cannot be hit.
        if (GetTable() != null && GetStatus().IsVisible()) {

            STColumn TheXColumn = TheTable.GetColumn(XIndex);
            STColumn TheYColumn = TheTable.GetColumn(YIndex);
            if (TheXColumn != null && TheYColumn != null) {
                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();

                int NumFeatures = TheTable.GetNumRows();
                // The loop stops at the first match, so among overlapping points the lowest row
                // number wins.
                for (int i = 0; i < NumFeatures && Index == -1; i++) {
                    double X = TheXArray[i];
                    double Y = TheYArray[i];
                    // The test is a square of half-width RefTolerance with strict edges. For
                    // example, a click at (10,10) with tolerance 2 hits a point at (11.9,8.5) but
                    // not one at (12,10).
                    if ((RefX + RefTolerance) > X
                            && (RefX - RefTolerance) < X
                            && (RefY + RefTolerance) > Y
                            && (RefY - RefTolerance) < Y) {
                        Index = i;
                    }
                }
            }
        }
        return Index;
    }

    @Override
    public STBounds GetFeatureBounds(int Index)
            throws Exception {
        STBounds Result = null;
        if (GetTable() != null && GetStatus().IsVisible()) {
            STColumn TheXColumn = GetTable().GetColumn(XIndex);
            STColumn TheYColumn = GetTable().GetColumn(YIndex);
            if (TheXColumn != null && TheYColumn != null) {
                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();

                //gather the positions
                double X = TheXArray[Index];
                double Y = TheYArray[Index];

                // A point feature's bounds have zero width and height, placed at the point itself.
                Result = new STBounds(X, Y, 0, 0);
            }
        }
        return Result;
    }

    @Override
    public void SetTable(STTable NewTable)
            throws Exception {
        super.SetTable(NewTable);
        // A table that already holds X and Y columns (e.g. one read from a file) keeps using them
        if (XIndex == -1 && NewTable != null) {
            XIndex = NewTable.GetColumnIndexByName("X");
        }
        if (YIndex == -1 && NewTable != null) {
            YIndex = NewTable.GetColumnIndexByName("Y");
        }
        // An index that no longer names a column in the new table gets a fresh double column at
        // position -1 and takes its new index. An index that does name a column has that column
        // forced to double.
        if (XIndex != -1 && NewTable != null) {
            STColumn TheColumn = NewTable.GetColumn(XIndex);
            if (TheColumn == null) {
                XIndex = NewTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
            } else {
                TheColumn.SetType_LowLevel(STColumn.COLUMN_TYPE.DOUBLE, false);
            }
        }
        if (YIndex != -1 && NewTable != null) {
            STColumn TheColumn = NewTable.GetColumn(YIndex);
            if (TheColumn == null) {
                YIndex = NewTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            } else {
                TheColumn.SetType_LowLevel(STColumn.COLUMN_TYPE.DOUBLE, false);
            }
        }
        // Z is never looked up by name, so it is kept only when an index was already set.
        if (ZIndex != -1 && NewTable != null) {
            STColumn TheColumn = NewTable.GetColumn(ZIndex);
            if (TheColumn == null) {
                ZIndex = NewTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Z");
            } else {
                TheColumn.SetType_LowLevel(STColumn.COLUMN_TYPE.DOUBLE, false);
            }
        }
        // The bounds are dirtied because a new table or new columns change the layer's extent.
        SetBoundsDirty();
    }

    @Override
    public void CopySelected(STLayer TheInput)
            throws Exception {
        // The input must itself be a point layer, or the cast throws. Its column indices are
        // copied along with the superclass content.
        STLayerPoint TheLayerPoint = (STLayerPoint) TheInput;
        super.CopySelected(TheInput);
        XIndex = TheLayerPoint.GetXIndex();
        YIndex = TheLayerPoint.GetYIndex();
        ZIndex = TheLayerPoint.GetZIndex();
    }

    @Override
    public int InsertRow(int Row)
            throws Exception {
        // After the row is added, missing X and Y columns are created, so any row inserted through
        // this method has somewhere to hold its coordinates.
        Row = super.InsertRow(Row);
        STTable TheTable = GetTable();
        if (XIndex == -1) {
            XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
        }
        if (YIndex == -1) {
            YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
        }
        return Row;
    }

    @Override
    public boolean ColumnInserted(int Index) {
        boolean Error = false;
        // The superclass result is kept as the error flag, and a missing table overwrites it with
        // the error report's result.
        Error = super.ColumnInserted(Index);
        if (GetTable() != null) {
            // Walking from the last column down to the inserted index moves each index exactly
            // once. For example, X at 2 with a column inserted at 1 becomes 3, and the loop never
            // reaches 3 again.
            for (int i = GetTable().GetNumColumns() - 1; i >= Index; i--) {
                if (XIndex == i) {
                    XIndex++;
                }
                if (YIndex == i) {
                    YIndex++;
                }
                if (ZIndex == i) {
                    ZIndex++;
                }
            }
        } else {
            Error = STReport.Error("Sorry, the table is not allocated");
        }
        return Error;
    }

    @Override
    public boolean ColumnIndexIsProtected(int Index) {
        boolean Result = false;
        Result = super.ColumnIndexIsProtected(Index);
        // The X, Y and Z columns are all protected, along with whatever the superclass protects.
        if (Index == XIndex) {
            Result = true;
        }
        if (Index == YIndex) {
            Result = true;
        }
        if (Index == ZIndex) {
            Result = true;
        }
        return Result;
    }

    @Override
    public boolean ColumnDeleted(int Index) {
        boolean Error = false;
        Error = super.ColumnDeleted(Index);
        if (GetTable() != null) {
            // The table has already lost the column, so the loop runs up to the new count to reach
            // the old last index. Walking upward moves each index once; for example, Y at 4 with
            // column 2 deleted becomes 3.
            for (int i = Index; i <= GetTable().GetNumColumns(); i++) {
                if (XIndex == i) {
                    XIndex--;
                }
                if (YIndex == i) {
                    YIndex--;
                }
                if (ZIndex == i) {
                    ZIndex--;
                }
                if (ZIndex != -1) {
                    int i1 = 12;
                }
            }
        } else {
            Error = STReport.Error("Sorry, the table is not allocated");
        }
        return Error;
    }

    @Override
    public void SetUsePyramid(boolean New) {
        // Dropping the pyramid makes Paint build a new one the next time the pyramid is used.
        super.SetUsePyramid(New);
        // reallocate it
        ThePyramid = null;
    }

    @Override
    public int GetNumCoordinates()
            throws Exception {
        int NumPoints = 0;
        // One coordinate per row. A hidden layer or a missing table counts zero.
        if (GetTable() != null && GetStatus().IsVisible()) {
            int NumFeatures = GetTable().GetNumRows();
            NumPoints += NumFeatures;

        }
        return NumPoints;
    }

    @Override
    public void GetCoordinates(double[][] Coordinates)
            throws Exception {
        STTable TheTable = GetTable();
        if (TheTable != null && GetStatus().IsVisible()) {

            // The caller supplies arrays at least as long as GetNumCoordinates; a third array,
            // when present, receives Z values.
            double Xs[] = Coordinates[0];
            double Ys[] = Coordinates[1];
            double Zs[] = null;
            if (Coordinates.length > 2) {
                Zs = Coordinates[2];
            }
            STColumn TheXColumn = TheTable.GetColumn(XIndex);
            STColumn TheYColumn = TheTable.GetColumn(YIndex);
            STColumn TheZColumn = null;
            if (ZIndex != -1) {
                TheZColumn = TheTable.GetColumn(ZIndex);
            }
            if (TheXColumn != null && TheYColumn != null) {

                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();
                double TheZArray[] = null;
                if (TheZColumn != null) {
                    TheZArray = TheZColumn.GetDoubleArray();
                }

                int NumFeatures = TheTable.GetNumRows();
                for (int Index = 0; Index < NumFeatures; Index++) {
                    Xs[Index] = TheXArray[Index];
                    Ys[Index] = TheYArray[Index];
                    // Z is copied only when the layer has a Z column and the caller passed a Z
                    // array. Otherwise the Z array is left untouched.
                    if (TheZArray != null && Zs != null) {
                        Zs[Index] = TheZArray[Index];
                    }
                }
            }
        }
    }

    @Override
    public void CopyCoordinates(double[][] Coordinates)
            throws Exception {
        STTable TheTable = GetTable();
        if (TheTable != null && GetStatus().IsVisible()) {

            double Xs[] = Coordinates[0];
            double Ys[] = Coordinates[1];
            double Zs[] = null;
            if (Coordinates.length > 2) {
                Zs = Coordinates[2];
            }
            STColumn TheXColumn = TheTable.GetColumn(XIndex);
            STColumn TheYColumn = TheTable.GetColumn(YIndex);
            STColumn TheZColumn = null;
            if (ZIndex != -1) {
                TheZColumn = TheTable.GetColumn(ZIndex);
            }
            if (TheXColumn != null && TheYColumn != null) {

                // This reverses GetCoordinates and writes the caller's values into the arrays the
                // columns return. It needs the same array lengths and does not dirty the bounds.
                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();
                double TheZArray[] = null;
                if (TheZColumn != null) {
                    TheZArray = TheZColumn.GetDoubleArray();
                }

                int NumFeatures = TheTable.GetNumRows();
                for (int Index = 0; Index < NumFeatures; Index++) {
                    TheXArray[Index] = Xs[Index];
                    TheYArray[Index] = Ys[Index];
                    if (TheZArray != null && Zs != null) {
                        TheZArray[Index] = Zs[Index];
                    }
                }
            }
        }
    }

    @Override
    public Geometry GetGeometry(int Index)
            throws Exception {
        Geometry Result = null;
        STTable TheTable = GetTable();
        // An index of -1, a hidden layer or a missing table reports an error and returns null.
        if (TheTable != null && GetStatus().IsVisible() && Index != -1) {
            STColumn TheXColumn = TheTable.GetColumn(XIndex);
            STColumn TheYColumn = TheTable.GetColumn(YIndex);
            if (TheXColumn != null && TheYColumn != null) {

                double TheXArray[] = TheXColumn.GetDoubleArray();
                double TheYArray[] = TheYColumn.GetDoubleArray();

                int NumFeatures = TheTable.GetNumRows();
                //There is a point, create a point
                if (Index < NumFeatures) {
                    //gather the positions
                    double X = TheXArray[Index];
                    double Y = TheYArray[Index];
                    Coordinate TheCoordinate = new Coordinate(X, Y);
                    // The shared geometry factory builds a two-dimensional JTS point from the
                    // row's X and Y.
                    Result = STJTSUtil.TheGeometryFactory.createPoint(TheCoordinate);
                }
            }
        } else {
            STReport.Error("Sorry, the index is out of bounds");
        }
        return Result;
    }

    @Override
    public void SetGeometry(int FeatureIndex, Geometry TheShape)
            throws Exception {
        STTable TheTable = GetTable();
        if (TheTable != null) {
            // Missing X and Y columns are created first, so the cells below always have columns to
            // go into.
            if (XIndex == -1) {
                XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
            }
            if (YIndex == -1) {
                YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            }
            if (FeatureIndex == -1) {
                // A feature index of -1 appends a new row through InsertRow, and the returned row
                // index is then written.
                FeatureIndex = InsertRow(-1);
            }
            if (TheTable != null && FeatureIndex < TheTable.GetNumRows()) {
                // Only non-empty JTS points are stored. Any other geometry, or an empty point,
                // leaves the row unchanged without an error.
                if (TheShape instanceof com.vividsolutions.jts.geom.Point) {
                    com.vividsolutions.jts.geom.Point ThePoint = (com.vividsolutions.jts.geom.Point) TheShape;
                    if (!ThePoint.isEmpty()) {
                        double X = ThePoint.getX();
                        double Y = ThePoint.getY();
                        TheTable.SetCell(FeatureIndex, XIndex, Double.valueOf(X));
                        TheTable.SetCell(FeatureIndex, YIndex, Double.valueOf(Y));
                        SetBoundsDirty();
                    }
                }
            } else {
                throw new Exception("Sorry, the index is out of bounds");
            }
        }
    }

    @Override
    public STRegion GetRegion(int Index)
            throws Exception {

        // Index is not checked, so it must be a valid row for the X and Y arrays.
        double Xs[] = GetXs();
        double Ys[] = GetYs();
        double Zs[] = GetZs();

        // Each coordinate array is cut down to the one value at Index, giving a one-point region.
        Xs = new double[]{Xs[Index]};
        Ys = new double[]{Ys[Index]};

        double TheCoordinates[][] = {Xs, Ys};

        // With a Z column the region gets three coordinate rows; without one it stays
        // two-dimensional.
        if (Zs != null) {
            Zs = new double[]{Zs[Index]};

            TheCoordinates = new double[][]{Xs, Ys, Zs};
        }
        // The coordinates are wrapped as a collection holding one region of type POINTS, and that
        // single region is returned.
        STRegions TheResult = new STRegions(TheCoordinates, 1, STRegion.TYPE.POINTS);
        return TheResult.GetRegion(0);

    }

    @STScriptingConstructor(Parameters = "")
    public STLayerPoint()
            throws Exception {

        // A default painter goes at the start of the content, so a new layer draws its points
        // without further setup.
        InsertContentAtStart(new STPainter(), true);

        STStyle TheStyle = new STStyle();
        // New layers are styled with a black pen and a red fill through a custom style.
        TheStyle.SetPenColor(new Color(0, 0, 0));
        TheStyle.SetFillColor(new Color(255, 0, 0));
        SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

        SetName("Point Layer");
    }

    //Setter and Getters
    public final int GetXIndex() {
        return XIndex;
    }

    public final boolean SetXIndex(int New)
            throws Exception {
        // Error is never set, so the method always returns false.
        boolean Error = false;
        if (XIndex != New) {
            if (GetTable() != null) {
                // A negative value clears the assignment without touching any column. A real index
                // has its column converted to double before it becomes the X column.
                if (New >= 0) {
                    GetTable().SetColumnType(New, STColumn.COLUMN_TYPE.DOUBLE);
                }
                // The bounds are dirtied only when a table exists; without one, the index is
                // simply stored.
                SetBoundsDirty();
            }
            XIndex = New;
        }
        return Error;
    }

    public final int GetYIndex() {
        return YIndex;
    }

    public final boolean SetYIndex(int New)
            throws Exception {
        boolean Error = false;
        if (YIndex != New) {
            if (GetTable() != null) {
                // Same steps as SetXIndex: the chosen column is converted to double, the bounds
                // are dirtied when a table exists, and the result is always false.
                if (New >= 0) {
                    GetTable().SetColumnType(New, STColumn.COLUMN_TYPE.DOUBLE);
                }
                SetBoundsDirty();
            }
            YIndex = New;
        }
        return Error;
    }

    public final int GetZIndex() {
        return ZIndex;
    }

    public final boolean SetZIndex(int New)
            throws Exception {
        boolean Error = false;
        if (ZIndex != New) {
            if (GetTable() != null) {
                // Same steps as SetXIndex, applied to the Z column.
                if (New >= 0) {
                    GetTable().SetColumnType(New, STColumn.COLUMN_TYPE.DOUBLE);
                }
                SetBoundsDirty();
            }
            ZIndex = New;
        }
        return Error;
    }

    public final double[] GetXs() {
        double Xs[] = null;
        STTable TheTable = GetTable();
        // Returns null when X is unassigned or no table is attached. The array comes straight from
        // the column's double array.
        if (XIndex != -1 && TheTable != null) {
            STColumn TheColumn = TheTable.GetColumn(XIndex);
            Xs = TheColumn.GetDoubleArray();
        }
        return Xs;
    }

    public final double[] GetYs() {
        double Ys[] = null;
        STTable TheTable = GetTable();
        // Returns null when Y is unassigned or no table is attached.
        if (YIndex != -1 && TheTable != null) {
            STColumn TheColumn = TheTable.GetColumn(YIndex);
            Ys = TheColumn.GetDoubleArray();
        }
        return Ys;
    }

    public final double[] GetZs() {
        double Zs[] = null;
        STTable TheTable = GetTable();
        // Returns null when Z is unassigned or no table is attached, which GetRegion uses to
        // choose between two and three dimensions.
        if (ZIndex != -1 && TheTable != null) {
            STColumn TheColumn = TheTable.GetColumn(ZIndex);
            Zs = TheColumn.GetDoubleArray();
        }
        return Zs;
    }

    public final double[] GetPoint(int Index)
            throws Exception {
        STTable TheTable = GetTable();
        double Result[] = null;
        if (TheTable != null) {
            // Returns only X and Y, even when the layer has a Z column. The result is null when no
            // table is attached.
            double RefX = TheTable.GetDoubleCell(Index, XIndex);
            double RefY = TheTable.GetDoubleCell(Index, YIndex);
            Result = new double[]{RefX, RefY};
        }
        return Result;
    }

    public final void SetPoint(int FeatureIndex, double X, double Y)
            throws Exception {
        STTable TheTable = GetTable();
        if (TheTable != null) {
            // Missing X and Y columns are created, so a layer whose table has no coordinate
            // columns yet can still take a point.
            if (XIndex == -1) {
                XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
            }
            if (YIndex == -1) {
                YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            }
            // An index at or past the row count throws instead of adding a row. Callers that need
            // a new row use InsertRow or SetGeometry with -1.
            if (TheTable != null && FeatureIndex < TheTable.GetNumRows()) {
                TheTable.SetCell(FeatureIndex, XIndex, Double.valueOf(X));
                TheTable.SetCell(FeatureIndex, YIndex, Double.valueOf(Y));
                SetBoundsDirty();
            } else {
                throw new Exception("Sorry, the index is out of bounds");
            }
        }
    }

    public final void SetPoint(int FeatureIndex, double X, double Y, double Z)
            throws Exception {
        STTable TheTable = GetTable();
        if (TheTable != null) {
            if (XIndex == -1) {
                XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
            }
            if (YIndex == -1) {
                YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            }
            // This version also creates a Z column when none is assigned, so after one call the
            // layer carries heights.
            if (ZIndex == -1) {
                ZIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Z");
            }
            // An index past the last row throws, just as in the two-coordinate version.
            if (TheTable != null && FeatureIndex < TheTable.GetNumRows()) {
                TheTable.SetCell(FeatureIndex, XIndex, Double.valueOf(X));
                TheTable.SetCell(FeatureIndex, YIndex, Double.valueOf(Y));
                TheTable.SetCell(FeatureIndex, ZIndex, Double.valueOf(Z));
                SetBoundsDirty();
            } else {
                throw new Exception("Sorry, the index is out of bounds");
            }
        }
    }

    public final Coordinate GetCoordinate(int Index)
            throws Exception {
        STTable TheTable = GetTable();
        Coordinate Result = null;
        if (TheTable != null) {
            // Builds a two-dimensional JTS coordinate from the row. The result is null when no
            // table is attached.
            double RefX = TheTable.GetDoubleCell(Index, XIndex);
            double RefY = TheTable.GetDoubleCell(Index, YIndex);
            Result = new Coordinate(RefX, RefY);
        }
        return Result;
    }

    // here is some logic to guess columns
    public static boolean IsPossibleXIndex(String Temp) {
        boolean Result = false;
        // A null heading gives false. Matching is case-insensitive: "x" and "refx" must match
        // exactly, while "long", "lon", "east" and "easting" may appear anywhere.
        if (Temp != null) {
            Temp = Temp.toLowerCase();
        }
        // Because "lon" matches anywhere, headings such as "Longitude" or "LON_DD" are taken as X.
        if ((Temp != null)
                && (Temp.equals("x") || Temp.equals("refx")
                || Temp.equals("longitude") || Temp.contains("easting")
                || Temp.contains("long") || Temp.contains("lon") || Temp.contains("east"))) {
            Result = true;
        }
        return Result;
    }

    public static boolean IsPossibleYIndex(String Temp) {
        boolean Result = false;
        if (Temp != null) {
            Temp = Temp.toLowerCase();
        }
        // "y" and "refy" must match exactly, while "lat" and "north" may appear anywhere. For
        // example, "LAT_DD" and "Northing_m" are both taken as Y.
        if ((Temp != null)
                && (Temp.equals("y") || Temp.equals("refy")
                || Temp.contains("latitude") || Temp.contains("northing")
                || Temp.contains("lat") || Temp.contains("north"))) {
            Result = true;
        }
        return Result;
    }

    public static boolean IsPossibleZIndex(String Temp) {
        boolean Result = false;
        if (Temp != null) {
            Temp = Temp.toLowerCase();
        }
        // Only the exact headings "elevation" and "z", in any case, count as Z. A heading such as
        // "elev_m" is not picked.
        if ((Temp != null)
                && (Temp.equals("elevation")
                || Temp.equals("z"))) {
            Result = true;
        }
        return Result;
    }
}
