/*
 * Holds a layer of regions that share one edge store: an array of STRegion slots, an optional
 * parallel array of styles, and an STEdges object (topological or simple) that keeps the
 * coordinates the regions reference by edge index. Mouse events go first to the edges, then to the
 * region that was hit or is selected, and with a drawing tool a press can append a new region;
 * selection changes are passed on to the registered listeners. Edge notifications from STEdges
 * (changed, removed, split, re-indexed) are forwarded to every non-null region so their stored
 * edge indexes stay consistent. State is stored either as JSON or through the STX property path,
 * where SetProperties has to run before SetContainedObjectProperties so the arrays are sized and
 * the loading indexes reset. Painting fills closed regions, strokes each poly, and can overlay
 * bounds and index labels.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * Region slots may be null. Most loops skip null slots, and GetRegion lazily creates a region,
 * plus a style when styles are allowed, for an empty slot.
 */
public class STRegions extends STArea implements STEdgesListener {
    /**
     * Capacity of the listener array. AddListener fills the first null slot, so at most this many
     * listeners can be registered.
     */
    private static int MAX_LISTENERS = 10;
    /**
     * Eight colours cycled by region index when a drawing tool creates a region with styles
     * allowed.
     */
    private static final Color[] DEFAULT_COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE};
    /**
     * Static and public, so it is shared by every instance. GetSelectionColor returns it.
     */
    public static Color SelectionColor = new Color(100, 100, 255);
    /**
     * Indexed by region row. The length is the maximum number of regions, including empty slots,
     * and the array is null when there are no regions.
     */
    private STRegion[] TheRegions = null;
    /**
     * Setup always assigns this, so most methods use it without a null check. All coordinates live
     * here, and regions refer to them by edge index.
     */
    private STEdges TheEdges = null;
    /**
     * Null means the type is not set yet (the settings panel shows "Mixed"). Once set, SetType
     * rejects a different type.
     */
    private STRegion.TYPE TheType = null;
    /**
     * Defaults to 2. Paint passes a third coordinate row only when this is above 2.
     */
    private int NumDimensions = 2;
    /**
     * Selects which STEdges subclass Setup builds.
     */
    private boolean Topological = false;
    private boolean DrawCurvedEdges = false;
    private boolean AllowStyles = false;
    /**
     * Parallel to TheRegions: entry i styles region i. It is only allocated when AllowStyles is
     * true, so code reading it checks for null.
     */
    private STStyle[] TheStyles = null;
    private boolean DrawBounds = false;
    private boolean DrawIndexes = false;

    /**
     * Fixed-size array in which null entries are free slots.
     */
    public STRegionListener[] TheListeners = new STRegionListener[STRegions.MAX_LISTENERS];
    /**
     * Settings tab for the layer. SetSettingsToUI creates the check boxes from the current fields
     * and GetSettingsFromUI reads them back, so the controls must exist, which means
     * SetSettingsToUI must have run, before GetSettingsFromUI is called.
     */
    private class InformationPanel extends STControlPanel {
        STCheckBoxControl DrawBoundsConrol = null;
        STCheckBoxControl DrawIndexesConrol = null;
        STCheckBoxControl DrawCurvesConrol = null;
        STCheckBoxControl DrawCurvesAtVerticesConrol = null;
        STCheckBoxControl PaintCoordinateIndexesConrol = null;
        STCheckBoxControl DrawEdgeIndexesConrol = null;

        public InformationPanel() {
        }

        @Override
        public void SetSettingsToUI() throws Exception {
            // Maximum regions and type are shown as values only and are not read back in
            // GetSettingsFromUI.
            AddValueControl("Maximum mumber of regions:", GetMaxRegions());
            String TypeString = "Mixed";
            if (TheType != null) {
                TypeString = TheType.toString();
            }
            AddValueControl("Type:", TypeString);
            DrawBoundsConrol = AddCheckBoxControl("Draw Bounds", DrawBounds);
            DrawIndexesConrol = AddCheckBoxControl("Draw Indexes", DrawIndexes);
            DrawCurvesConrol = AddCheckBoxControl("Draw Curves", DrawCurvedEdges);
            // The edge-index and coordinate-index flags are stored on TheEdges, not on this layer.
            DrawEdgeIndexesConrol = AddCheckBoxControl("Draw Edge Indexes", TheEdges.GetPaintEdgeIndexes());
            PaintCoordinateIndexesConrol = AddCheckBoxControl("Draw Coordinate Indexes", TheEdges.GetPaintCoordinateIndexes());
            // Calls the outer layer's UpdateBounds, which recomputes only when the bounds are
            // marked dirty.
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            // These control fields stay null until SetSettingsToUI has built them.
            DrawBounds = DrawBoundsConrol.GetSelected();
            DrawIndexes = DrawIndexesConrol.GetSelected();
            DrawCurvedEdges = DrawCurvesConrol.GetSelected();
            TheEdges.SetPaintEdgeIndexes(DrawEdgeIndexesConrol.GetSelected());
            TheEdges.SetPaintCoordinateIndexes(PaintCoordinateIndexesConrol.GetSelected());
        }

    }

    /**
     * Returns the index of the first selected non-null region, or -1. The loop condition stops at
     * the first hit, so when several regions are selected, only the lowest index is reported.
     */
    private int GetSelectedRegion() {
        int SelectedRegion = -1;

        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length && SelectedRegion == -1; i++) {
                if (TheRegions[i] != null) {
                    if (TheRegions[i].GetSelected()) {
                        SelectedRegion = i;
                    }
                }
            }
        }
        return SelectedRegion;
    }

    /**
     * Casts the parent to STRegionListener. It returns null when there is no parent, and the cast
     * throws ClassCastException when the parent does not implement that interface.
     */
    private STRegionListener GetParentListener() {
        STRegionListener TheListener = null;

        if (GetParent() != null) {
            TheListener = (STRegionListener) GetParent();
        }
        return TheListener;
    }

    /**
     * Accepts any type while none is set and accepts the same type again. A different type throws,
     * so one layer keeps a single region type.
     */
    private void SetType(STRegion.TYPE NewType) throws Exception {

        if ((TheType != null) && (TheType != NewType)) {
            throw new Exception("Sorry, the type does not match the existing type");
        }

        TheType = NewType;
    }

    /**
     * Returns the same field as GetRegionType.
     */
    public STRegion.TYPE GetType() {
        return TheType;
    }

    /**
     * Regions, styles and edges are cloned deeply and re-parented to the clone. The clone starts
     * with no listeners.
     */
    @Override
    public Object clone() {
        // If any step throws, the error is reported and the clone built so far is returned, or
        // null if super.clone itself failed.
        STRegions TheClone = null;

        try {
            TheClone = (STRegions) super.clone();
            // A new array of the same length with every entry null, so the clone shares no
            // listeners with the source.
            TheClone.TheListeners = new STRegionListener[TheListeners.length];
            if (TheRegions != null) {
                TheClone.TheRegions = new STRegion[TheRegions.length];
                for (int i = 0; i < TheRegions.length; i++) {
                    if (TheRegions[i] != null) {
                        TheClone.TheRegions[i] = (STRegion) TheRegions[i].clone();
                        TheClone.TheRegions[i].SetParent(TheClone);
                    }
                }
            }
            if (TheStyles != null) {
                TheClone.TheStyles = new STStyle[TheStyles.length];
                for (int i = 0; i < TheStyles.length; i++) {
                    if (TheStyles[i] != null) {
                        TheClone.TheStyles[i] = (STStyle) TheStyles[i].clone();
                        TheClone.TheStyles[i].SetParent(TheClone);
                    }
                }
            }
            // TheEdges is cloned without a null check, relying on Setup having always created one.
            TheClone.TheEdges = (STEdges) TheEdges.clone();
            TheClone.TheEdges.SetParent(TheClone);
        } catch (Exception e) {
            STReport.Error(e);
        }
        return TheClone;
    }

    @Override
    public boolean equals(Object TheTarget) {
        // The cast below happens only after super.equals has returned true.
        boolean Result = super.equals(TheTarget);

        if (Result == true) {
            STRegions TargetRegions = (STRegions) TheTarget;

            // Type, dimension count and topology flag must all match before regions and edges are
            // compared.
            if (TheType != TargetRegions.TheType) {
                Result = false;
            }

            if (NumDimensions != TargetRegions.NumDimensions) {
                Result = false;
            }

            if (Topological != TargetRegions.Topological) {
                Result = false;
            }

            if (Result == true) {
                // Only slots that are non-null in this object are compared, by position. For
                // example, this {A, null} against a target {A, B} stays equal at this step. If
                // this object has regions and the target has none, the result is false.
                if (TheRegions != null) {
                    if (TargetRegions.TheRegions != null) {
                        for (int i = 0; i < TheRegions.length && Result == true; i++) {
                            if (TheRegions[i] != null) {
                                if (TargetRegions.TheRegions[i] != null) {
                                    Result = TheRegions[i].equals(TargetRegions.TheRegions[i]);
                                } else {
                                    Result = false;
                                }
                            }
                        }
                    } else {
                        Result = false;
                    }
                }
            }

            if (Result == true) {
                // Edges are compared only when this object has edges.
                if (TheEdges != null) {
                    Result = TheEdges.equals(TargetRegions.TheEdges);
                }
            }
        }

        return Result;
    }

    // J S O N   M E T H O D S
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // The superclass writes its properties first. This layer then writes its own nested object
        // named "STRegions", which ReadProperties looks up by the same name.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STRegions");
        TheWriter.OpenArray("TheRegions");
        // A layer without regions or styles writes an empty array.
        for (int i = 0; (TheRegions != null) && (i < TheRegions.length); i++) {
            // Array entries have no name. Each slot is passed as is, including null slots.
            TheWriter.WriteObject(null, TheRegions[i]);
        }
        TheWriter.CloseArray();
        TheWriter.WriteObject("TheEdges", TheEdges);
        TheWriter.Write("TheType", TheType);
        TheWriter.Write("NumDimensions", NumDimensions);
        TheWriter.Write("Topological", Topological);
        TheWriter.Write("DrawCurvedEdges", DrawCurvedEdges);
        TheWriter.Write("AllowStyles", AllowStyles);
        // The styles array is written even when AllowStyles is false; it is empty when TheStyles
        // is null.
        TheWriter.OpenArray("TheStyles");
        for (int i = 0; (TheStyles != null) && (i < TheStyles.length); i++) {
            TheWriter.Write(null, TheStyles[i]);
        }
        TheWriter.CloseArray();
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode)
            throws Exception {
        // The superclass reads its part first, mirroring the order in WriteProperties.
        super.ReadProperties(ParentNode);

        // When the "STRegions" node is absent, every field keeps its current value.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STRegions");
        if (MyNode != null) {
            STJSONReaderNode TheAreasArray = MyNode.GetChildNode("TheRegions");
            // The region array is rebuilt with exactly as many slots as there are entries, and
            // each entry is read into a fresh STRegion parented to this layer.
            int NumAreas = TheAreasArray.GetNumContent();
            TheRegions = new STRegion[NumAreas];
            for (int i = 0; i < NumAreas; i++) {
                STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);

                TheRegions[i] = new STRegion(this);
                TheRegions[i].ReadProperties(TheArrayEntry);
            }
            // The current edges are passed as the default, so they are kept when "TheEdges" is
            // absent.
            TheEdges = (STEdges) MyNode.GetObject("TheEdges", TheEdges);
            // ELEMENTS is the fallback type when none is stored.
            TheType = (STRegion.TYPE) MyNode.Get("TheType", STRegion.TYPE.ELEMENTS);
            NumDimensions = MyNode.Get("NumDimensions", NumDimensions);
            Topological = MyNode.Get("Topological", Topological);
            DrawCurvedEdges = MyNode.Get("DrawCurvedEdges", DrawCurvedEdges);
            AllowStyles = MyNode.Get("AllowStyles", AllowStyles);
            TheAreasArray = MyNode.GetChildNode("TheStyles");
            NumAreas = TheAreasArray.GetNumContent();
            // With zero style entries TheStyles is not reassigned, so it keeps any array it
            // already had.
            if (NumAreas > 0) TheStyles = new STStyle[NumAreas];
            for (int i = 0; i < NumAreas; i++) {
                STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);

                // Styles are created without a parent here, unlike regions.
                TheStyles[i] = new STStyle();
                TheStyles[i].ReadProperties(TheArrayEntry);
            }
        }
    }

    // G E T / S E T   P R O P E R T I E S   M E T H O D S
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        // Only values that differ from their defaults are added: MaxRegions only when the array
        // exists, NumDimensions only when it is not 2, and the boolean flags only when true.
        super.GetProperties(TheSettings);
        if (TheRegions != null) {
            TheSettings.Add(STRegions.class, "MaxRegions", GetMaxRegions());
        }
        if (TheType != null) {
            TheSettings.Add(STRegions.class, "TheType", TheType);
        }
        if (NumDimensions != 2) {
            TheSettings.Add(STRegions.class, "NumDimensions", NumDimensions);
        }
        if (Topological) {
            TheSettings.Add(STRegions.class, "Topological", Topological);
        }
        if (DrawCurvedEdges) {
            TheSettings.Add(STRegions.class, "DrawCurves", DrawCurvedEdges);
        }
        if (DrawBounds) {
            TheSettings.Add(STRegions.class, "DrawBounds", DrawBounds);
        }
        if (DrawIndexes) {
            TheSettings.Add(STRegions.class, "DrawIndexes", DrawIndexes);
        }
    }

    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String TheContent = "";

        // The superclass content comes first. Each non-null region, then each non-null style, then
        // the edges are appended, all tagged with STRegions as their container, and
        // SetContainedObjectProperties later dispatches on that tag.
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                if (TheRegions[i] != null) {
                    TheContent = TheRegions[i].WriteToSTX(STRegions.class, TheContent, TheLevel);
                }
            }
        }
        if (TheStyles != null) {
            for (int i = 0; i < TheStyles.length; i++) {
                if (TheStyles[i] != null) {
                    TheContent = TheStyles[i].WriteToSTX(STRegions.class, TheContent, TheLevel);
                }
            }
        }
        if (TheEdges != null) {
            TheContent = TheEdges.WriteToSTX(STRegions.class, TheContent, TheLevel);
        }

        return TheContent;
    }

    /**
     * MaxRegions only grows the arrays. Resetting the loading indexes starts the later
     * SetContainedObjectProperties calls filling from slot 0.
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        // Each Get takes the current value as its default, so missing keys leave fields unchanged.
        // TheType also gets ELEMENTS as a fallback.
        super.SetProperties(TheSettings);
        TheType = (STRegion.TYPE) TheSettings.Get(STRegions.class, "TheType", TheType, STRegion.TYPE.ELEMENTS);
        NumDimensions = TheSettings.Get(STRegions.class, "NumDimensions", NumDimensions);
        Topological = TheSettings.Get(STRegions.class, "Topological", Topological);
        DrawCurvedEdges = TheSettings.Get(STRegions.class, "DrawCurves", DrawCurvedEdges);
        DrawBounds = TheSettings.Get(STRegions.class, "DrawBounds", DrawBounds);
        DrawIndexes = TheSettings.Get(STRegions.class, "DrawIndexes", DrawIndexes);
        // SetNumRegions only grows the array. For example, a stored value of 5 with no current
        // regions creates 5 slots, while a stored value of 3 with 5 current slots keeps 5.
        int TempMaxRegions = TheSettings.Get(STRegions.class, "MaxRegions", GetMaxRegions());
        SetNumRegions(TempMaxRegions);
        LoadingRegionIndex = 0;
        LoadingStyleIndex = 0;
    }

    /**
     * Both start at -1 and are reset to 0 in SetProperties.
     */
    private int LoadingRegionIndex = -1;
    /**
     * Next style slot that SetContainedObjectProperties fills, advanced once per loaded style.
     */
    private int LoadingStyleIndex = -1;

    // G E T / S E T   C O N T E N T   M E T H O D S
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
        // Dispatches on the container and contained class simple names. Each branch parses
        // TheString from IndexStart and returns the position after what it consumed, and the
        // caller continues from that position.
        if (ContainerClassName.equals(STRegions.class.getSimpleName())) {
            if (ContainedObjectClassName.equals(STRegion.class.getSimpleName())) {
                STRegion TheRegion = new STRegion(this);

                // Regions fill consecutive slots in the order they are read. This relies on
                // SetProperties having sized TheRegions and reset LoadingRegionIndex to 0
                // beforehand.
                TheRegions[LoadingRegionIndex] = TheRegion;
                LoadingRegionIndex++;
                IndexStart = TheRegion.LoadFromString(TheString, IndexStart);
            } else {
                if (ContainedObjectClassName.equals(STEdgesTopological.class.getSimpleName())) {
                    // The edge store is replaced entirely, and the stored class name decides
                    // between the topological and simple subclasses. The parent is set before
                    // loading.
                    TheEdges = new STEdgesTopological();
                    TheEdges.SetParent(this);
                    IndexStart = TheEdges.LoadFromString(TheString, IndexStart);
                } else {
                    if (ContainedObjectClassName.equals(STEdgesSimple.class.getSimpleName())) {
                        TheEdges = new STEdgesSimple();
                        TheEdges.SetParent(this);
                        IndexStart = TheEdges.LoadFromString(TheString, IndexStart);
                    } else {
                        if (ContainedObjectClassName.equals(STStyle.class.getSimpleName())) {
                            STStyle TheStyle = new STStyle();

                            // Styles use the same consecutive-slot scheme as regions, with their
                            // own loading index.
                            TheStyles[LoadingStyleIndex] = TheStyle;
                            LoadingStyleIndex++;
                            IndexStart = TheStyle.LoadFromString(TheString, IndexStart);
                        }
                    }
                }
            }
        } else {
            // Content for any other container is handled by the superclass.
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }
        return IndexStart;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // The layer's own tab is added first, followed by whatever panels the edge store adds.
        TheDialog.AddTabPanel("Regions", new InformationPanel());
        if (TheEdges != null) {
            TheEdges.AddSettingsPanels(TheDialog);
        }
    }

    /**
     * Only selected regions are asked to clear their contents' selection. The edges are then
     * cleared unconditionally.
     */
    public void UnselectContents() throws Exception {
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                if (TheRegions[i] != null) {
                    if (TheRegions[i].GetSelected()) {
                        TheRegions[i].UnselectContents();
                    }
                }
            }
        }
        if (TheEdges != null) {
            TheEdges.UnselectContents();
        }
    }

    /**
     * Deletes every selected region and returns true if at least one was removed. The bounds are
     * marked dirty even when nothing was deleted.
     */
    public boolean DeleteSelection() throws Exception {
        boolean Used = false;

        if (TheRegions != null) {
            int RegionIndex = TheRegions.length - 1;
            // We traverse backwards so deleting regions does not shift the ones still to be checked
            while (RegionIndex >= 0) {
                if (TheRegions[RegionIndex] != null) {
                    if (TheRegions[RegionIndex].GetSelected()) {
                        DeleteRegion(RegionIndex);
                        Used = true;
                    }
                }
                RegionIndex--;
            }
        }
        SetBoundsDirty();

        return Used;
    }

    @Override
    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
        // Used starts false, so the edges always get the event first.
        boolean Used = false;

        if (Used == false) {
            Used = TheEdges.MouseMoved(TheView, TheEvent);
        }
        if (Used == false) {
            // Every selected region receives the move, and Used reflects only the last selected
            // region visited.
            if (TheRegions != null) {
                for (int i = 0; i < TheRegions.length; i++) {
                    if (TheRegions[i] != null) {
                        if (TheRegions[i].GetSelected()) {
                            Used = TheRegions[i].MouseMoved(TheView, TheEvent);
                            if (Used == true) {
                                RepaintViews();
                            }
                        }
                    }
                }
            }
        }
        return Used;
    }

    @Override
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        int RegionIndex = 0;
        // Converts the event's pixel position to reference coordinates. The hit tolerance is 8
        // pixels expressed in reference units, so it shrinks as the view zooms in.
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8);
        STTool TheTool = STApp.GetCurrentTool();

        if (Used == false) {
            // Priority order: the edges, then the first region under the cursor, then creation of
            // a new region.
            Used = TheEdges.MousePressed(TheView, TheEvent);
        }
        if (Used == false) {
            // InRegion returns the first region hit, with its index already stored in the
            // selection.
            STRegionSelection TheSelection = InRegion(TheView, RefX, RefY, Tolerance);
            if (TheSelection != null) {
                Used = TheRegions[TheSelection.GetRegionIndex()].MousePressed(TheView, TheEvent);
            }
        }
        if (Used == false) {
            // A new region is created only with the pencil or polygon tool, and only when nothing
            // else used the press.
            if ((TheTool == STToolsDrawing.TOOLS.TOOL_ADD_PENCIL) || (TheTool == STToolsDrawing.TOOLS.TOOL_ADD_POLYGON)) {
                // InsertRegion appends a slot at the end and returns its index; the empty slot is
                // filled on the next line.
                RegionIndex = InsertRegion(-1);
                TheRegions[RegionIndex] = new STRegion(this);
                if (AllowStyles) {
                    // Example: region 10 gives 10 % 8 = 2, which is blue. Alpha 128 makes the fill
                    // half transparent, and the pen is black.
                    int ColorIndex = RegionIndex % 8;
                    Color TheColor = DEFAULT_COLORS[ColorIndex];
                    Color Temp = new Color(TheColor.getRed(), TheColor.getGreen(), TheColor.getBlue(), 128);
                    TheStyles[RegionIndex] = new STStyle(Color.BLACK, Temp);
                }
                // The new region receives the same press, which starts its drawing.
                Used = TheRegions[RegionIndex].MousePressed(TheView, TheEvent);
            }
        }
        if (Used == true) {
            RepaintViews();
        }
        return Used;
    }

    @Override
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        if (Used == false) {
            // The edges see the drag first, but when a region is selected its result replaces
            // Used.
            Used = TheEdges.MouseDragged(TheView, TheEvent);
        }
        // Only the lowest-index selected region receives the drag.
        int SelectedRegionIndex = GetSelectedRegion();
        if (SelectedRegionIndex != -1) {
            Used = TheRegions[SelectedRegionIndex].MouseDragged(TheView, TheEvent);
            if (Used == true) {
                RepaintViews();
            }
        }
        return Used;
    }

    @Override
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        if (Used == false) {
            // The same pattern as MouseDragged: the edges first, then the first selected region,
            // whose result replaces Used.
            Used = TheEdges.MouseReleased(TheView, TheEvent);
        }

        int SelectedRegionIndex = GetSelectedRegion();
        if (SelectedRegionIndex != -1) {
            Used = TheRegions[SelectedRegionIndex].MouseReleased(TheView, TheEvent);
            if (Used == true) {
                RepaintViews();
            }
        }
        return Used;
    }

    @Override
    protected void UpdateBounds() throws Exception {
        // The union of all region bounds is recomputed only when the bounds are marked dirty.
        // Regions whose bounds are null do not seed the total; the first non-null bounds are
        // copied and later ones are included into that copy.
        if (GetBoundsDirty()) {
            STBounds TheBounds = null;
            if (TheRegions != null) {
                for (int RegionIndex = 0; RegionIndex < TheRegions.length; RegionIndex++) {
                    if (TheRegions[RegionIndex] != null) {
                        STRegion TheTargetRegion = TheRegions[RegionIndex];
                        if (TheTargetRegion != null) {
                            STBounds Temp = TheTargetRegion.GetBounds();
                            if (TheBounds == null) {
                                // The first region's bounds are copied into the accumulator, so
                                // Include does not grow that region's own bounds.
                                TheBounds = (Temp != null) ? (STBounds) Temp.clone() : null;
                            } else {
                                TheBounds.Include(Temp);
                            }
                        } else {
                            int i = 12;
                        }
                    }
                }
            }
            // The result is null when there are no regions.
            SetBounds(TheBounds);
        }
    }

    @Override
    public int GetMaxSubareas() throws Exception {
        return GetMaxRegions();
    }

    @Override
    public STArea GetSubarea(int Index) throws Exception {
        return GetRegion(Index);
    }

    @Override
    public final void EdgeChanged(int Index) throws Exception {
        if (TheRegions != null) {
            for (int RegionIndex = 0; RegionIndex < TheRegions.length; RegionIndex++) {
                if (TheRegions[RegionIndex] != null) {
                    TheRegions[RegionIndex].EdgeChanged(Index);
                }
            }
            for (int i = 0; i < TheListeners.length; i++) {
                if (TheListeners[i] != null) {
                    TheListeners[i].EdgeChanged(Index);
                }
            }
        }
    }

    /**
     * Same order as EdgeChanged: regions first, then listeners, and nothing is sent when there are
     * no regions.
     */
    public final void EdgeRemoved(int Index) throws Exception {
        if (TheRegions != null) {
            for (int RegionIndex = 0; RegionIndex < TheRegions.length; RegionIndex++) {
                if (TheRegions[RegionIndex] != null) {
                    TheRegions[RegionIndex].EdgeRemoved(Index);
                }
            }
            for (int i = 0; i < TheListeners.length; i++) {
                if (TheListeners[i] != null) {
                    TheListeners[i].EdgeRemoved(Index);
                }
            }
        }
    }

    @Override
    public boolean GetClosed() {
        boolean Result = true;

        if (TheType != null) {
            Result = TheType.Closed;
        }
        return Result;
    }

    /**
     * The old edge store is detached by clearing its parent, and a new empty store of the kind
     * chosen by Topological replaces it, so previously held coordinates are no longer referenced
     * by this layer.
     */
    private void Setup() {
        if (TheEdges != null) {
            TheEdges.SetParent(null);
        }
        if (Topological) {
            TheEdges = new STEdgesTopological();
        } else {
            TheEdges = new STEdgesSimple();
        }
        TheEdges.SetParent(this);
    }

    /**
     * Starts with simple edges, because Topological defaults to false, and with no regions.
     */
    public STRegions() throws Exception {
        Setup();
    }

    /**
     * Replacing the edges is allowed only while the current store has no edges allocated
     * (GetMaxEdges returns 0). Otherwise existing regions would point at edge indexes in a store
     * that is no longer there.
     */
    public void SetEdges(STEdges NewEdges) throws Exception {
        if (GetEdges().GetMaxEdges() > 0) {
            throw new Exception("Sorry, the edges cannot be replaced after some have been allocated.");
        }
        TheEdges = NewEdges;
        TheEdges.SetParent(this);
    }

    /**
     * Builds a layer holding one region from the given polygon array. SetNumRegions(1) makes one
     * empty slot, and GetRegion(0) creates the region lazily before its shape is set.
     */
    public STRegions(double[][][][] NewExtentPolgyon, STRegion.TYPE NewType, int NewNumDimensions) throws Exception {
        Setup();
        TheType = NewType;
        SetNumRegions(1);
        SetNumDimensions(NewNumDimensions);
        GetRegion(0).SetRegion(NewExtentPolgyon);
    }

    /**
     * Same sequence as the constructor above, for a polygon array with one fewer nesting level.
     */
    public STRegions(double[][][] NewExtentPolgyon, STRegion.TYPE NewType, int NewNumDimensions) throws Exception {
        Setup();
        TheType = NewType;
        SetNumRegions(1);
        SetNumDimensions(NewNumDimensions);
        GetRegion(0).SetRegion(NewExtentPolgyon);
    }

    /**
     * Same sequence again, for a two-level coordinate array.
     */
    public STRegions(double[][] NewExtentPolgyon, STRegion.TYPE NewType, int NewNumDimensions) throws Exception {
        Setup();
        TheType = NewType;
        SetNumRegions(1);
        SetNumDimensions(NewNumDimensions);
        GetRegion(0).SetRegion(NewExtentPolgyon);
    }

    /**
     * The number of dimensions is taken from the number of coordinate rows, so an array with rows
     * X, Y and Z gives 3.
     */
    public STRegions(double[][] Coordinates, int NumPoints, STRegion.TYPE NewType) throws Exception {
        Setup();
        TheType = NewType;
        SetNumRegions(1);
        SetNumDimensions(Coordinates.length);
        GetRegion(0).SetRegion(Coordinates, NumPoints);
    }

    public STEdges GetEdges() {
        return TheEdges;
    }

    /**
     * Setup is rerun, so switching modes replaces the edge store with an empty one. Calling this
     * after regions have edges leaves their edge indexes without coordinates.
     */
    public void SetTopological(boolean NewTopological) throws Exception {
        Topological = NewTopological;
        Setup();
    }

    /**
     * Unlike SetType, this lets a NONE type be overwritten. For example, NONE to ELEMENTS is
     * accepted, but ELEMENTS to any other type throws.
     */
    public void SetRegionType(STRegion.TYPE NewType) throws Exception {
        if ((TheType != null) && (TheType != STRegion.TYPE.NONE) && (TheType != NewType)) {
            throw new Exception("Sorry, the type is already set");
        }
        TheType = NewType;
    }

    /**
     * The type check runs first, so the dimension count is not changed when the type is rejected.
     */
    public void SetRegionType(STRegion.TYPE NewType, int NewDimensions) throws Exception {
        SetRegionType(NewType);
        NumDimensions = NewDimensions;
    }

    public STRegion.TYPE GetRegionType() {
        return TheType;
    }

    public final int GetNumDimensions() {
        return NumDimensions;
    }

    /**
     * Only the stored count changes; regions and edges are not converted.
     */
    public final void SetNumDimensions(int NewNumDimensions) {
        if (NewNumDimensions != NumDimensions) {
            NumDimensions = NewNumDimensions;
        }
    }

    /**
     * If this layer is not already selected, everything in the application is unselected first. A
     * null selection then just deselects the layer.
     */
    protected void SetSelection(STRegionSelection NewSelection) throws Exception {

        if (GetSelected() == false) {
            STApp.UnselectAll();
        }
        if (NewSelection == null) {
            SetSelected(false);
            return;
        }

        // A null selection has already returned above, so the index can be read here.
        int RegionIndex = NewSelection.GetRegionIndex();

        // Make sure there is only one region selected
        for (int i = 0; i < TheRegions.length; i++) {
            if (TheRegions != null) {
                if (i == RegionIndex) {
                    // The region at the selection's index receives the full selection and every
                    // other non-null region is deselected, so exactly one region stays selected.
                    // The edges are deselected after the loop.
                    TheRegions[i].SetSelection(NewSelection);
                } else {
                    if (TheRegions[i] != null) {
                        TheRegions[i].SetSelected(false);
                    }
                }
            }
        }
        TheEdges.SetSelected(false);
        SetSelected(true);
        // Listeners get the same region selection object that was applied here.
        for (int i = 0; i < TheListeners.length; i++) {
            if (TheListeners[i] != null) {
                TheListeners[i].SetSelection(NewSelection);
            }
        }
        RepaintViews();
    }

    /**
     * An edge selection selects the layer and the edges, and clears every region's selection, the
     * opposite of the region overload.
     */
    protected void SetSelection(STEdgeSelection NewSelection) throws Exception {
        if (GetSelected() == false) {
            STApp.UnselectAll();
        }
        SetSelected(true);
        TheEdges.SetSelection(NewSelection);
        for (int i = 0; i < TheRegions.length; i++) {
            if (TheRegions[i] != null) {
                TheRegions[i].SetSelected(false);
            }
        }
        for (int i = 0; i < TheListeners.length; i++) {
            if (TheListeners[i] != null) {
                TheListeners[i].SetSelection(NewSelection);
            }
        }
        RepaintViews();
    }

    private enum SELECT_ACTION {

        NOTHING, MAKE_TRUE, MAKE_FALSE
    };

    /**
     * RowsSelected lists region indexes and is turned into a mask. For example, {0, 2} with 4
     * regions gives true, false, true, false. Only regions whose flag differs from the mask are
     * changed. A null array deselects the layer but leaves the individual region flags as they
     * are.
     */
    public void SetSelectedRegions(int[] RowsSelected) throws Exception {
        if (RowsSelected != null) {
            boolean[] NewSelectedRows = new boolean[TheRegions.length];
            for (int i = 0; i < RowsSelected.length; i++) {
                NewSelectedRows[RowsSelected[i]] = true;
            }
            for (int i = 0; i < TheRegions.length; i++) {
                if (TheRegions[i] != null) {
                    if (NewSelectedRows[i] != TheRegions[i].GetSelected()) {
                        TheRegions[i].SetSelected(NewSelectedRows[i]);
                    }
                }
            }
            SetSelected(true);
        } else {
            SetSelected(false);
        }
        // Listeners always receive the array as passed, including null.
        for (int i = 0; i < TheListeners.length; i++) {
            if (TheListeners[i] != null) {
                TheListeners[i].SetSelectedRegions(RowsSelected);
            }
        }
    }

    /**
     * Zero drops both arrays. A larger count copies the existing slots into new arrays. A smaller
     * non-zero count changes nothing. For example, with 5 slots, a request for 3 keeps 5, and a
     * request for 7 gives 7 slots with slots 5 and 6 null.
     */
    public final void SetNumRegions(int NewNumRegions) throws Exception {
        // We resize the array, expand not contract it
        if (NewNumRegions == 0) {
            TheRegions = null;
            TheStyles = null;
        } else {
            if (TheRegions == null) {
                TheRegions = new STRegion[NewNumRegions];
                if (AllowStyles) {
                    TheStyles = new STStyle[NewNumRegions];
                }
            } else {
                if (TheRegions.length < NewNumRegions) {
                    STRegion[] NewRegions = new STRegion[NewNumRegions];
                    for (int i = 0; i < TheRegions.length; i++) {
                        NewRegions[i] = TheRegions[i];
                    }
                    TheRegions = NewRegions;
                    if (AllowStyles) {
                        STStyle[] NewStyles = new STStyle[NewNumRegions];
                        for (int i = 0; i < TheStyles.length; i++) {
                            NewStyles[i] = TheStyles[i];
                        }
                        TheStyles = NewStyles;
                    }
                }
            }
        }
    }

    /**
     * Counts slots, including empty ones. It returns 0 when the array is null.
     */
    public int GetMaxRegions() throws Exception {
        int Result = 0;

        if (TheRegions != null) {
            Result = TheRegions.length;
        }
        return Result;
    }

    /**
     * The Index argument is replaced, so the new slot always goes at the end. For example, with 3
     * slots the result is 3 and the array grows to 4. The parent is told through
     * GetParentListener, whose result is used directly, so a missing parent raises
     * NullPointerException.
     */
    public int InsertRegion(int Index) throws Exception {
        if (TheRegions == null) {
            TheRegions = new STRegion[1];
            if (AllowStyles) {
                TheStyles = new STStyle[1];
            }
            Index = 0;
        } else {
            Index = TheRegions.length;
            SetNumRegions(TheRegions.length + 1);
            for (int i = TheRegions.length - 1; i > Index; i--) {
                TheRegions[i] = TheRegions[i - 1];
                if (AllowStyles) {
                    TheStyles[i] = TheStyles[i - 1];
                }
            }
        }
        GetParentListener().RegionInserted(Index);
        SetBoundsDirty();
        return Index;
    }

    /**
     * Builds an array one slot shorter that skips Row and detaches the removed region. For
     * example, 4 slots with Row 1 become the old slots 0, 2 and 3. Styles are shifted the same way
     * when allowed, so they stay aligned with their regions.
     */
    public void DeleteRegion(int Row) throws Exception {
        if (TheRegions != null) {
            STRegion[] NewRegions = new STRegion[TheRegions.length - 1];
            for (int i = 0; i < Row; i++) {
                NewRegions[i] = TheRegions[i];
            }
            try {
                if (TheRegions[Row] != null) {
                    TheRegions[Row].SetParent(null);
                }
            } catch (Exception e) {
                throw new Exception("Shwoops");
            }

            for (int i = Row; i < TheRegions.length - 1; i++) {
                NewRegions[i] = TheRegions[i + 1];
            }
            TheRegions = NewRegions;
            if (AllowStyles) {
                STStyle[] NewStyles = new STStyle[TheStyles.length - 1];
                for (int i = 0; i < Row; i++) {
                    NewStyles[i] = TheStyles[i];
                }
                try {
                    if (TheStyles[Row] != null) {
                        TheStyles[Row].SetParent(null);
                    }
                } catch (Exception e) {
                    throw new Exception("Shwoops");
                }

                for (int i = Row; i < TheStyles.length - 1; i++) {
                    NewStyles[i] = TheStyles[i + 1];
                }
                TheStyles = NewStyles;
            }
            SetBoundsDirty();
        }
    }

    /**
     * Returns null when there is no array, and throws for an index past the end. An empty slot is
     * filled with a new region parented here, plus a new style when styles are allowed, so callers
     * always get a usable region for a valid index.
     */
    public final STRegion GetRegion(int Index) throws Exception {
        STRegion TheResult = null;

        try {
            if (TheRegions != null) {
                if (Index >= TheRegions.length) {
                    throw new Exception("Sorry, the region index is beyond the number of regions (STRegions.GetRegion())");
                }
                if (TheRegions[Index] == null) {
                    TheRegions[Index] = new STRegion(this);
                    if (AllowStyles) {
                        TheStyles[Index] = new STStyle();
                    }
                }
                TheResult = TheRegions[Index];
            }
        } catch (Exception e) {
            throw e;
        }
        return TheResult;
    }

    /**
     * Matches by identity (==), not equals, and returns -1 when the region is not in the array.
     */
    protected int GetRegionIndex(STRegion TheRegion) {
        int RegionIndex = -1;
        for (int i = 0; i < TheRegions.length && RegionIndex == -1; i++) {
            if (TheRegions[i] == TheRegion) {
                RegionIndex = i;
            }
        }
        return RegionIndex;
    }

    /**
     * Copies each area of the input region into the region at RegionIndex, using CopyArea for each
     * area. A null input empties that slot instead.
     */
    public void CopyRegion(int RegionIndex, STRegion InputRegion) throws Exception {
        if (InputRegion != null) {
            if (TheType != STRegion.TYPE.NONE) {
                SetType(InputRegion.GetType());
            }

            // Unless TheType is NONE, SetType has just made TheType equal to the input type, so
            // this check only matters when the type was already set.
            if ((TheType != STRegion.TYPE.NONE) && (InputRegion.GetType() != TheType)) {
                throw new Exception("Sorry, the region types do not match");
            }
            int NumAreas = InputRegion.GetNumAreas();
            for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
                CopyArea(RegionIndex, AreaIndex, InputRegion);
            }
        } else {
            if (TheRegions != null) {
                TheRegions[RegionIndex] = null;
            }
        }
        SetBoundsDirty();
    }

    /**
     * Regions are tested in index order and the first hit wins. Its slot index is stored in the
     * returned selection, because the region itself does not know its index.
     */
    public STRegionSelection InRegion(STView TheView, double RefX, double RefY, double Tolerance) throws Exception {
        STRegionSelection RegionSelection = null;

        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length && RegionSelection == null; i++) {
                STRegion TheRegion = TheRegions[i];
                if (TheRegion != null) {
                    RegionSelection = TheRegion.In(TheView, RefX, RefY, Tolerance);
                    if (RegionSelection != null) {
                        RegionSelection.SetRegionIndex(i);
                    }
                }
            }
        }
        return RegionSelection;
    }

    /**
     * All coordinates live in the shared edge store, so the count covers every edge, not each
     * region separately.
     */
    public int GetNumCoordinates() throws Exception {
        int NumPoints = 0;

        NumPoints = TheEdges.GetNumCoordinates();
        return NumPoints;
    }

    /**
     * The caller supplies the destination array, and filling starts at offset 0.
     */
    public void GetCoordinates(double Coordinates[][]) throws Exception {
        TheEdges.GetCoordinates(Coordinates, 0);
    }

    public void CopyCoordinates(double Coordinates[][]) throws Exception {
        TheEdges.CopyCoordinates(Coordinates, 0);
    }

    /**
     * The overload without a table passes null.
     */
    @Override
    public void PaintHandles(STView TheView) throws Exception {
        PaintHandles(TheView, null);
    }

    /**
     * The repaint and position-check blocks are raised first and lowered in finally, so they stay
     * balanced even when painting throws.
     */
    public void PaintHandles(STView TheView, STTable TheTable) throws Exception {
        try {
            TheView.IncrementRepaintBlocks();
            TheView.IncrementCheckPositionBlocks();

            STStyle OldStyle = TheView.GetStyle();

            // The layer bounds are drawn in red, and each region's bounds in blue or in that
            // region's own style when one exists.
            if (DrawBounds) {
                TheView.SetStyle(new STStyle(Color.RED, null));
                TheView.DrawRefBounds(GetBounds());

                if (TheRegions != null) {
                    TheView.SetStyle(new STStyle(Color.BLUE, null));
                    for (int i = 0; i < TheRegions.length; i++) {
                        STRegion TheRegion = TheRegions[i];
                        if (TheRegion != null) {
                            if (TheStyles != null) {
                                if (TheStyles[i] != null) {
                                    TheView.SetStyle(TheStyles[i]);
                                }
                            }
                            TheView.DrawRefBounds(TheRegion.GetBounds());
                        }
                    }
                }
            }

            // A red pen is set for the selected regions' handles. The edge handles are drawn last,
            // and the caller's style is restored afterwards.
            STStyle TheSelectionSettings = new STStyle();

            TheSelectionSettings.SetPenColor(new Color(255, 0, 0));
            TheView.SetStyle(TheSelectionSettings);
            // Selected regions draw their own handles.
            for (int i = 0; (TheRegions != null) && (i < TheRegions.length); i++) {
                STRegion TheBorder = TheRegions[i];
                if (TheBorder != null) {
                    if (TheBorder.GetSelected()) {
                        TheBorder.PaintHandles(TheView);
                    }
                }
            }
            TheEdges.PaintHandles(TheView);
            TheView.SetStyle(OldStyle);
        } finally {
            TheView.DecrementCheckPositionBlocks();
            TheView.DecrementRepaintBlocks();
        }
    }

    /**
     * RowsToRender is a per-region mask in which null means every region. Regions past the end of
     * the mask are skipped, and only regions whose bounds are visible in the view are drawn.
     */
    public void Paint(STView TheView, STPainter ThePainter, boolean RowsToRender[], STTable TheTable) throws Exception {
        double StartTime = STSystemUtil.GetSeconds();
        double StartTime2 = 0;
        double Duration_Fill = 0;

        if (GetParent() == null) {
            int i = 12;
        }

        if (TheRegions != null) {
            try {
                TheView.IncrementCheckPositionBlocks();
                TheView.IncrementRepaintBlocks();
                for (int RegionIndex = 0; RegionIndex < TheRegions.length; RegionIndex++) {
                    if (RowsToRender != null && RegionIndex >= RowsToRender.length) {
                        int i = 12;
                    } else {
                        if (RowsToRender == null || RowsToRender[RegionIndex]) {
                            STRegion TheTargetRegion = TheRegions[RegionIndex];
                            if (TheTargetRegion != null) {
                                STBounds TheBounds = TheTargetRegion.GetBounds();
                                if (TheBounds != null && TheView.IsVisible(TheBounds)) {
                                    if (TheStyles != null) {
                                        if (TheStyles[RegionIndex] != null) {
                                            TheView.SetStyle(TheStyles[RegionIndex]);
                                        }
                                    }

                                    try {
                                        TheTargetRegion.GetType();
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                    // A closed region is filled first, so its outline is drawn
                                    // over the fill afterwards.
                                    boolean Closed = TheTargetRegion.GetClosed();

                                    if (Closed) {
                                        if (TheStyles != null) {
                                            if (TheStyles[RegionIndex] != null) {
                                                ThePainter.SetStyle(TheStyles[RegionIndex]);
                                            }
                                        }
                                        ThePainter.FillRefRegion(TheView, TheTargetRegion, TheTable, RegionIndex);
                                    }

                                    // The single-element arrays wrap one poly so it fits the
                                    // multi-line DrawRefLines call.
                                    double[][] TheCoordinates = null;
                                    double[][] Xs = new double[1][];
                                    double[][] Ys = new double[1][];
                                    double[][] Zs = null;
                                    int[] NumPoints = new int[1];
                                    // The Z array exists only for more than 2 dimensions.
                                    // Otherwise null is passed.
                                    if (NumDimensions > 2) {
                                        Zs = new double[1][];
                                    }
                                    int NumAreas = TheTargetRegion.GetNumAreas();
                                    for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
                                        int NumPoly = TheTargetRegion.GetNumPolys(AreaIndex);
                                        if (NumPoly > 0) {
                                            for (int PolyIndex = 0; PolyIndex < NumPoly; PolyIndex++) {
                                                // Rows 0, 1 and 2 of the returned coordinates are X,
                                                // Y and Z.
                                                TheCoordinates = TheTargetRegion.GetPointsInPoly(AreaIndex, PolyIndex);
                                                if ((TheCoordinates != null) && (TheCoordinates[0] != null)) {
                                                    Xs[0] = TheCoordinates[0];
                                                    Ys[0] = TheCoordinates[1];
                                                    if (Zs != null) {
                                                        Zs[0] = TheCoordinates[2];
                                                    }
                                                    // The point count is taken from the length of the X
                                                    // row.
                                                    NumPoints[0] = Xs[0].length;
                                                    ThePainter.DrawRefLines(TheView, Xs, Ys, Zs, NumPoints, TheTable, RegionIndex, Closed);
                                                }
                                                if (DrawIndexes) {
                                                    STStyle OldStyle = TheView.GetStyle();
                                                    // The label is centred on the poly's bounding box in
                                                    // pixel space and reads, for example, "R2,A0,P1". A
                                                    // white 60 by 11 pixel box outlined in black is
                                                    // drawn behind the text.
                                                    STBounds ThePolyBounds = STPolyUtil.GetBounds(Xs[0], Ys[0], Xs[0].length);
                                                    double X = ThePolyBounds.GetCenterX();
                                                    double Y = ThePolyBounds.GetCenterY();
                                                    int x = STBase.Round(TheView.GetPixelXFromRefX(X));
                                                    int y = STBase.Round(TheView.GetPixelYFromRefY(Y));
                                                    String TheMessage = "R" + Integer.toString(RegionIndex) + ",A" + Integer.toString(AreaIndex) + ",P" + Integer.toString(PolyIndex);
                                                    Graphics2D TheGraphics = TheView.GetGraphics();
                                                    TheGraphics.setColor(Color.WHITE);
                                                    TheGraphics.fillRect(x - 10, y - 5, 60, 11);
                                                    TheGraphics.setColor(Color.BLACK);
                                                    TheGraphics.drawRect(x - 10, y - 5, 60, 11);
                                                    TheGraphics.setFont(new Font("Arial", Font.PLAIN, 10));
                                                    TheGraphics.drawString(TheMessage, x - 9, y + 4);
                                                    TheView.SetStyle(OldStyle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Restores both blocks whatever happened in the loop.
                TheView.DecrementCheckPositionBlocks();
                TheView.DecrementRepaintBlocks();
                double Duration = STSystemUtil.GetSeconds() - StartTime;

                double Duration_GetPixelShapeFromRefCoordinates = STShapeUtil.Duration_GetPixelShapeFromRefCoordinates;
                double Duration_GetShapeFromRegions = STShapeUtil.Duration_GetShapeFromRegions;
            }
        }
    }

    /**
     * Appends one new area to the output region and adds one new poly for each input poly. The
     * coordinates of each input poly's edges are merged into a single new edge in this layer's
     * store. An unset type adopts the input's type, and the output region index is returned
     * unchanged.
     */
    public int CopyArea(int OutputRegionIndex, int InputAreaIndex, STRegion InputRegion) throws Exception {
        if (InputRegion != null) {

            if (TheType == null) {
                TheType = InputRegion.GetType();
            }

            if ((TheType != STRegion.TYPE.NONE) && (InputRegion.GetType() != TheType)) {
                throw new Exception("Sorry, the region types do not match");
            }

            STRegion TheOutputRegion = GetRegion(OutputRegionIndex);
            if (TheOutputRegion == null) {
                int i = 12;
            }

            if (TheOutputRegion != null) {
                // An index of -1 appends a new area
                int OutputAreaIndex = TheOutputRegion.InsertArea(-1);
                int InputNumPolys = InputRegion.GetNumPolys(InputAreaIndex);
                for (int InputPolyIndex = 0; InputPolyIndex < InputNumPolys; InputPolyIndex++) {
                    // An index of -1 appends a new poly
                    int OutputPolyIndex = TheOutputRegion.InsertPoly(OutputAreaIndex, -1, null);

                    int[] InputEdgeIndexes = InputRegion.GetEdgeIndexes(InputAreaIndex, InputPolyIndex);
                    if (InputEdgeIndexes != null) {
                        double[][] InputCoordinates = InputRegion.GetEdges().GetCoordinatesInEdges(InputEdgeIndexes);
                        double[][] OutputCoordinates = null;
                        if (InputCoordinates != null) {
                            // clone on a 2-D array copies only the outer array, so the coordinate
                            // rows are still shared with the input edges.
                            OutputCoordinates = InputCoordinates.clone();
                        }
                        int OutputEdgeIndex = TheEdges.AddEdge(OutputCoordinates, false);
                        // Passing -1 appends the new edge index at the end of the poly.
                        TheOutputRegion.InsertEdgeIndexIntoPoly(OutputAreaIndex, OutputPolyIndex, -1, OutputEdgeIndex);
                    }
                }
            }
        }
        return OutputRegionIndex;
    }

    /**
     * Tests the regions at the centre of the given bounds and describes only the first region hit.
     * The type is reported as Polygon for ELEMENTS and as Polyline otherwise, with HTML line
     * breaks between parts.
     */
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
        String Info = "";
        int FeatureIndex = -1;

        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length && FeatureIndex == -1; i++) {
                STRegion TheRegion = TheRegions[i];
                if (TheRegion != null) {
                    STRegionSelection SelectionIndexes = null;

                    SelectionIndexes = TheRegion.In(TheView, TheBounds.GetCenterX(), TheBounds.GetCenterY(), (TheBounds.GetWidth() - TheBounds.GetHeight()) / 2);
                    if (SelectionIndexes != null) {
                        FeatureIndex = i;
                        if (TheType == STRegion.TYPE.ELEMENTS) {
                            Info += " Polygon";
                        } else {
                            Info += " Polyline";
                        }
                        if (SelectionIndexes.AreaSelected()) {
                            Info += " AreaIndex: " + SelectionIndexes.GetAreaIndex() + "<br>\n";
                        }
                        if (SelectionIndexes.PolySelected()) {
                            Info += "AreaIndex=" + SelectionIndexes.GetAreaIndex() + ", PolyIndex=" + SelectionIndexes.GetPolyIndex() + "<br>\n";
                        }
                        if (SelectionIndexes.EdgeIndexSelected()) {
                            Info += "AreaIndex=" + SelectionIndexes.GetAreaIndex() + ", PolyIndex=" + SelectionIndexes.GetPolyIndex() + ", EdgeIndexIndex=" + SelectionIndexes.GetEdgeIndexIndex() + "<br>\n";
                        }
                    }
                }
            }
        }
        return Info;
    }

    /**
     * The range check applies only when the array exists. An empty slot in range gives null.
     */
    public Geometry GetGeometry(int RegionIndex) throws Exception {
        Geometry Result = null;

        if (TheRegions != null) {
            if ((RegionIndex < 0) || (RegionIndex >= TheRegions.length)) {
                throw new Exception("Sorry, the index is out of bounds");
            }
            if (TheRegions[RegionIndex] != null) {
                Result = TheRegions[RegionIndex].GetGeometry();
            }
        }
        return Result;
    }

    /**
     * Entry i of the result is the region at DataRowIndexes2[i]. For example, {2, 0, 1} turns
     * regions A, B, C into C, A, B.
     */
    public void Sort(int[] DataRowIndexes2) throws Exception {
        if (TheRegions != null) {
            STRegion[] NewRegions = new STRegion[TheRegions.length];
            for (int i = 0; i < DataRowIndexes2.length; i++) {
                STRegion TheRegion = TheRegions[DataRowIndexes2[i]];

                NewRegions[i] = TheRegion;
            }
            TheRegions = NewRegions;
        }
    }

    // Creates a gray raster of the region at the specified pixel resolution
    public STRaster GetRegionRaster(int Row, double PixelRefWidth) throws Exception {
        STRaster TheFeatureRaster = null;
        // GetRegion creates a region for an empty slot, so an empty row yields a raster of a new,
        // empty region.
        STRegion TheRegion = GetRegion(Row);

        if (TheRegion != null) {
            TheFeatureRaster = TheRegion.GetRaster(PixelRefWidth, STRaster.PIXEL_TYPE.GRAY);
        }
        return TheFeatureRaster;
    }

    /**
     * Only region 0 is used. With no regions GetRegion returns null, and so does this method.
     */
    public Shape GetShape() throws Exception {
        Shape TheRefShape = null;

        STRegion TheRegion = GetRegion(0);
        if (TheRegion != null) {
            TheRefShape = TheRegion.GetShape();
        }
        return TheRefShape;
    }

    /**
     * Only reads the flag; the setter below repaints the views because the flag changes the
     * drawing.
     */
    protected boolean GetDrawCurves() {
        return DrawCurvedEdges;
    }

    protected void SetDrawCurves(boolean New) throws Exception {
        DrawCurvedEdges = New;
        RepaintViews();
    }

    public boolean GetTopological() {
        return Topological;
    }

    /**
     * Only the two accessors below read or write it in this class.
     */
    private boolean Dragging = false;

    protected boolean GetDragging() {
        return Dragging;
    }

    protected void SetDragging(boolean New) {
        Dragging = New;
    }

    /**
     * As with Dragging, this is touched only through its accessors.
     */
    private boolean Creating = false;

    protected boolean GetCreating() {
        return Creating;
    }

    protected void SetCreating(boolean New) {
        Creating = New;
    }

    /**
     * The anchor point is stored through SetAnchor and read back through GetAnchorX and
     * GetAnchorY.
     */
    private double AnchorX, AnchorY;

    protected double GetAnchorX() {
        return AnchorX;
    }

    protected double GetAnchorY() {
        return AnchorY;
    }

    protected void SetAnchor(double X, double Y) {
        AnchorX = X;
        AnchorY = Y;
    }

    protected Color GetSelectionColor() {
        return SelectionColor;
    }

    /**
     * Region arrays created while this is false get no styles array. SetNumRegions, InsertRegion
     * and GetRegion create styles only when the flag is true.
     */
    protected void SetAllowStyles(boolean New) {
        AllowStyles = New;
    }

    /**
     * Empty slots are skipped.
     */
    public void ChangedEdgeIndex(int PreviousEdgeIndex, int NewEdgeIndex) {
        // Passes the re-indexing to every region, so each can update its references from the old
        // edge index to the new one.
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                STRegion TheRegion = TheRegions[i];

                if (TheRegion != null) {
                    TheRegion.ChangedEdgeIndex(PreviousEdgeIndex, NewEdgeIndex);
                }
            }
        }

    }

    /**
     * Every non-null region is told that an edge was split, so the polys that used the existing
     * edge can take the new edge into account.
     */
    protected final void EdgeSplit(int ExistingEdgeIndex, int NewEdgeIndex) throws Exception {
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                STRegion TheRegion = TheRegions[i];

                if (TheRegion != null) {
                    TheRegion.EdgeSplit(ExistingEdgeIndex, NewEdgeIndex);
                }
            }
        }
    }

    /**
     * Sums over all regions. For example, 2 polys in region 0 and 1 poly in region 3 give 3.
     */
    protected final int GetNumPolysUsingEdge(int EdgeIndex) {
        int Result = 0;

        if (TheRegions != null) {
            for (int RegionIndex = 0; RegionIndex < TheRegions.length; RegionIndex++) {
                STRegion TheRegion = TheRegions[RegionIndex];

                if (TheRegion != null) {
                    Result += TheRegion.GetNumPolysUsingEdge(EdgeIndex);
                }
            }
        }
        return Result;

    }

    /**
     * The search resumes at the starting selection's region and returns the first match with its
     * region index filled in. For example, a start in region 2 searches regions 2 onward.
     */
    protected final STRegionSelection GetPolyThatUsesEdge(int EdgeIndex, STRegionSelection StartingPolyIndexes) {
        STRegionSelection Result = null;

        if (TheRegions != null) {
            int RegionIndex = 0;

            if (StartingPolyIndexes != null) {
                RegionIndex = StartingPolyIndexes.GetRegionIndex();
            }

            for (; RegionIndex < TheRegions.length && Result == null; RegionIndex++) {
                STRegion TheRegion = TheRegions[RegionIndex];
                if (TheRegion != null) {
                    Result = TheRegion.GetPolyThatUsesEdge(EdgeIndex, StartingPolyIndexes);
                }
                if (Result != null) {
                    Result.SetRegionIndex(RegionIndex);
                }
            }
        }
        return Result;
    }

    /**
     * The region is chosen by the selection's region index, and that region resolves the area and
     * poly.
     */
    protected final int[] GetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes) {
        int[] Result = null;

        if (TheRegions != null) {
            STRegion TheRegion = TheRegions[StartingPolyIndexes.GetRegionIndex()];
            Result = TheRegion.GetPolyEdgeIndexes(StartingPolyIndexes);
        }
        return Result;
    }

    /**
     * Like GetPolyEdgeIndexes, the target region comes from the selection's region index.
     */
    protected final void SetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes, int[] NewEdgeIndexes) {
        if (TheRegions != null) {
            STRegion TheRegion = TheRegions[StartingPolyIndexes.GetRegionIndex()];
            TheRegion.SetPolyEdgeIndexes(StartingPolyIndexes, NewEdgeIndexes);
        }
    }

    /**
     * Removes one poly, chosen by the selection's area and poly indexes, from the region that the
     * selection names.
     */
    protected final void DeletePoly(STRegionSelection StartingPolyIndexes) throws Exception {
        if (TheRegions != null) {
            STRegion TheRegion = TheRegions[StartingPolyIndexes.GetRegionIndex()];
            TheRegion.DeletePoly(StartingPolyIndexes.GetAreaIndex(), StartingPolyIndexes.GetPolyIndex());
        }

    }

    /**
     * Every non-null region writes into the same caller-supplied array, so the results from all
     * regions accumulate in it.
     */
    public final void GetEdgesInPolys(int[] EdgesInPolys) throws Exception {
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                if (TheRegions[i] != null) {
                    TheRegions[i].GetEdgesInPolys(EdgesInPolys);
                }
            }
        }
    }

    /**
     * The loop stops at the first null slot, and the new listener is stored there.
     */
    public void AddListener(STRegionListener NewListener) {
        int Index;

        for (Index = 0; Index < TheListeners.length && TheListeners[Index] != null; Index++);
        TheListeners[Index] = NewListener;
    }

    /**
     * Clears the first slot that holds this exact listener, matched by identity.
     */
    public void RemoveListener(STRegionListener NewListener) {
        int Index;

        for (Index = 0; Index < TheListeners.length && TheListeners[Index] != NewListener; Index++);
        TheListeners[Index] = null;
    }

    public void RemoveUnusedVertices() throws Exception {
        throw new Exception("not finished");
    }

    public void RemoveUnusedEdges() throws Exception {
        throw new Exception("not finished");
    }

    /**
     * Each non-null region is checked first, then the shared edge store.
     */
    public final void CheckConsistency() throws Exception {
        if (TheRegions != null) {
            for (int i = 0; i < TheRegions.length; i++) {
                if (TheRegions[i] != null) {
                    TheRegions[i].CheckConsistency();
                }
            }
        }
        TheEdges.CheckConsistency();
    }

}
