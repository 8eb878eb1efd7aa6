/*
 * Cleans up the shared edges of a topological regions layer, according to the chosen option. It
 * can merge edges that run over the same points within a tolerance, join pairs of edges that meet
 * alone at a vertex, or drop unused vertices or edges. Process takes the input regions, or a clone
 * of them when a new layer is wanted, and turns on topology upkeep on their edges. It then runs
 * the chosen option. For edge merging, CombineEdges simplifies the edges and then
 * KeepCombiningCoincidentEdges tests every pair of overlapping edges. Each pair goes to
 * CombineCoincidentEdges, which uses GetEndIndexes and GetVertexFromFullIndex to split the edges,
 * merge vertices and drop the duplicate edge. TheRegions, TheEdges, EdgesToCheck and MadeChange
 * are fields that Process sets and these methods share.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegions;
import java.util.Arrays;

@STScriptingClass
public class STTopology extends STTransformVector {
    // OPTIONS
    public enum OPTION {
        /**
         * Runs coincident-edge merging first, then the joining of edges that are alone at a
         * vertex.
         */
        FIX_TOPOLOGY("Fix Topology"),
        COMBINE_ONLY_TWO_EDGES_AT_ONE_VERTEX("Combine two edges that are the only ones at one vertex (also removes the vertex)"),
        COMBINE_EDGES("Combine Edges"),
        REMOVE_UNUSED_VERTICES("Remove Unused Vertices"),
        REMOVE_UNUSED_EDGES("Remove Unused Edges");
        /**
         * Display text, returned by toString, so the combo box shows it instead of the constant
         * name.
         */
        private final String Name;
        public String toString() {
            return Name;
        }
        OPTION(String NewName) {
            Name = NewName;
        }
    }
    private OPTION TheOption = OPTION.COMBINE_EDGES;

    // SELECTED ONLY
    private boolean SelectedOnly = false;

    // TOLERANCE
    private double Tolerance = 0.00001;

    // CREATE NEW LAYER
    private boolean CreateNewLayer = true;

    // THE CURRENT REGIONS
    private STRegions TheRegions = null;
    /**
     * Edge set of TheRegions, cast to the topological type, which every combining step edits in
     * place.
     */
    private STEdgesTopological TheEdges = null;

    // MAX CHANGES
    private int MaxChanges = 1000000;

    /**
     * SetSettingsToUI must build the controls before GetSettingsFromUI reads them back, because
     * the control fields start as null.
     */
    private class MySettingsPanel extends STControlPanel {
        private STInputControl InputControl = null;
        private STComboBoxControl TheOptionControl = null;
        private STTextFieldControl ToleranceControl = null;
        private STTextFieldControl MaxChangesControl = null;
        private STCheckBoxControl SelectedOnlyControl = null;
        private STCheckBoxControl CreateNewLayerControl = null;
        private STOutputControl OutputControl = null;

        public void SetSettingsToUI() throws Exception {
            // INPUT
            InputControl = AddInputControl("Input:", 0);

            // TOLERANCE
            ToleranceControl = AddTextFieldControl("Tolerance:", Tolerance);
            // Hint row only; it stores no value.
            AddValueControl("For 1 meter tolerance, use:", "1 for projected, 0.00001 for geographic");

            // SELECTED ONLY
            SelectedOnlyControl = AddCheckBoxControl("Selected Only", SelectedOnly);
            
            // CREATE NEW LAYER
            CreateNewLayerControl = AddCheckBoxControl("Create New Layer", CreateNewLayer);
            
            // OPTION
            TheOptionControl = AddComboBoxControl("Option:", OPTION.values(), TheOption);

            // MAX CHANGES
            MaxChangesControl = AddTextFieldControl("Max Changes:", MaxChanges);

            // OUTPUT
            OutputControl = AddOutputControl("Output:", 0);

            // UPDATE BOUNDS
            UpdateBounds();
        }

        /**
         * Copies every control back into the transform's fields, the reverse of SetSettingsToUI.
         */
        public void GetSettingsFromUI() throws Exception {
            // INPUT
            SetInput(0, InputControl);

            // TOLERANCE
            Tolerance = ToleranceControl.GetDouble();
            
            // SELECT ONLY
            SelectedOnly = SelectedOnlyControl.GetSelected();

            // CREATE NEW LAYER
            CreateNewLayer = CreateNewLayerControl.GetSelected();
            
            // OPTION
            TheOption = (OPTION)TheOptionControl.GetSelectedItem();

            // MAX CHANGES
            MaxChanges = MaxChangesControl.GetInt();

            // OUTPUT
            if (CreateNewLayer) {
                // An output is registered only for a new layer, which matches GetNumOutputs
                // returning 0 otherwise.
                SetOutput(0, OutputControl);
            }
        }
    }

    /**
     * One flag per edge index. KeepCombiningCoincidentEdges stops its outer loop at the first
     * false flag, so every slot that an edge index can reach must stay true.
     */
    private boolean[] EdgesToCheck = null;

    /**
     * Turns a coordinate position on an edge into a vertex. Position 0 or the last position gives
     * the existing start or end vertex, with -1 as the edge. An interior position splits the edge
     * there; callers read slot 0 as the new vertex and slot 1 as the new edge. A negative position
     * returns {-1, -1}. Example: on a 5-coordinate edge, position 4 gives the end vertex and
     * position 2 splits.
     */
    private int[] GetVertexFromFullIndex(int EdgeIndex, int CoordinateIndex) throws Exception {
        int[] Result = {-1, -1};
        TheEdges.CheckConsistency();
        if (CoordinateIndex == 0) {
            Result[0] = TheEdges.GetStartVertexIndex(EdgeIndex);
        } else if (CoordinateIndex == TheEdges.GetNumCoordinatesInEdge(EdgeIndex) - 1) {
            Result[0] = TheEdges.GetEndVertexIndex(EdgeIndex);
        } else if (CoordinateIndex > 0) {
            Result = TheEdges.SplitEdge(EdgeIndex, CoordinateIndex);
            if (Result != null) {
                if (Result[1] >= EdgesToCheck.length) {
                    int OldLength = EdgesToCheck.length;
                    // Grows the array to the larger of new edge + 1 and double the old length.
                    // Example: length 200 with new edge 250 becomes 400.
                    EdgesToCheck = Arrays.copyOf(EdgesToCheck, Math.max(Result[1] + 1, OldLength * 2));
                    // New slots are set true so the outer combining loop does not stop at edges
                    // created by splits.
                    Arrays.fill(EdgesToCheck, OldLength, EdgesToCheck.length, true);
                }
                EdgesToCheck[Result[1]] = true;
            }
            // Any interior split counts as a change for the caller's tally.
            MadeChange = true;
        }
        return Result;
    }

    // Returns the indexes of the last coordinates that still match along both edges, or null if none moved
    private int[] GetEndIndexes(int EdgeIndex1, int EdgeIndex2, int Direction1, int Direction2, int CurrentIndex1, double Tolerance) throws Exception {
        int[] Result = null;
        int NumMoves = 0;
        if (Direction1 != 1) {
            throw new Exception("Whoops");
        }
        int LastIndex1 = TheEdges.GetNumCoordinatesInEdge(EdgeIndex1) - 1;
        if (CurrentIndex1 < LastIndex1) {
            int LastIndex2 = 0;
            int CurrentIndex2 = 1;
            if (Direction2 == 1) {
                CurrentIndex2 = 0;
                LastIndex2 = TheEdges.GetNumCoordinatesInEdge(EdgeIndex2) - 1;
            } else {
                CurrentIndex2 = TheEdges.GetNumCoordinatesInEdge(EdgeIndex2) - 1;
                LastIndex2 = 0;
            }
            double[] CurrentCoordinate1 = new double[2];
            double[] CurrentCoordinate2 = new double[2];
            TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex1, CurrentIndex1, CurrentCoordinate1);
            TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex2, CurrentIndex2, CurrentCoordinate2);
            double CurrentX1 = CurrentCoordinate1[0];
            double CurrentY1 = CurrentCoordinate1[1];
            double CurrentX2 = CurrentCoordinate2[0];
            double CurrentY2 = CurrentCoordinate2[1];
            double[] NextCoordinate1 = new double[2];
            double[] NextCoordinate2 = new double[2];
            boolean Match = true;
            // The walk ends at the first mismatch or when either edge reaches its last coordinate.
            while (CurrentIndex1 != LastIndex1 && CurrentIndex2 != LastIndex2 && Match) {
                TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex1, CurrentIndex1 + Direction1, NextCoordinate1);
                TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex2, CurrentIndex2 + Direction2, NextCoordinate2);
                double NextX1 = NextCoordinate1[0];
                double NextY1 = NextCoordinate1[1];
                double NextX2 = NextCoordinate2[0];
                double NextY2 = NextCoordinate2[1];
                // Points match when both the x and the y difference are within the tolerance, a
                // square test rather than a distance. Example: edge 1 is (0,0),(1,0),(2,0) and
                // edge 2 is (0,0),(1,0),(1,0),(2,0). Both advance to (1,0). Then only edge 2
                // advances over its repeated (1,0). Then both reach (2,0), which gives {2,3}.
                if (Math.abs(NextX2 - NextX1) <= Tolerance && Math.abs(NextY2 - NextY1) <= Tolerance) {
                    CurrentIndex1 += Direction1;
                    CurrentIndex2 += Direction2;
                    CurrentX1 = NextX1;
                    CurrentY1 = NextY1;
                    CurrentX2 = NextX2;
                    CurrentY2 = NextY2;
                    NumMoves++;
                } else if (Math.abs(NextX2 - CurrentX1) <= Tolerance && Math.abs(NextY2 - CurrentY1) <= Tolerance) {
                    // MOVE THE SECOND
                    CurrentIndex2 += Direction2;
                    CurrentX2 = NextX2;
                    CurrentY2 = NextY2;
                    NumMoves++;
                } else if (Math.abs(CurrentX2 - NextX1) <= Tolerance && Math.abs(CurrentY2 - NextY1) <= Tolerance) {
                    // MOVE THE FIRST
                    CurrentIndex1 += Direction1;
                    CurrentX1 = NextX1;
                    CurrentY1 = NextY1;
                    NumMoves++;
                } else {
                    Match = false;
                }
            }
            if (NumMoves > 0) {
                Result = new int[]{CurrentIndex1, CurrentIndex2};
            }
        }
        return Result;
    }

    // Combine coincident bounds of edge regions
    private boolean MadeChange = false; // Whether the current combining step changed anything
    /**
     * Finds the first coordinate of edge 1, scanned in order, that lies within the tolerance of
     * any coordinate of edge 2, and turns both points into vertices. It then walks along the
     * matching stretch and splits at its ends. Finally it merges the start vertices and end
     * vertices and folds edge 2 into edge 1. Nothing happens if no coordinates match.
     */
    private void CombineCoincidentEdges(double Tolerance, int EdgeIndex1, int EdgeIndex2) throws Exception {
        double[] Coordinate1 = new double[2];
        double[] Coordinate2 = new double[2];
        TheRegions.CheckConsistency();
        int StartCoordIndex1 = -1;
        int StartCoordIndex2 = -1;
        int NumCoordinatesInEdge1 = TheEdges.GetNumCoordinatesInEdge(EdgeIndex1);
        for (int Index1 = 0; Index1 < NumCoordinatesInEdge1 && StartCoordIndex1 == -1; Index1++) {
            TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex1, Index1, Coordinate1);
            int NumCoordinatesInEdge2 = TheEdges.GetNumCoordinatesInEdge(EdgeIndex2);
            for (int Index2 = 0; Index2 < NumCoordinatesInEdge2 && StartCoordIndex2 == -1; Index2++) {
                TheEdges.GetEdgeCoordinateFromCoordinateIndex(EdgeIndex2, Index2, Coordinate2);
                if (Math.abs(Coordinate2[0] - Coordinate1[0]) <= Tolerance && Math.abs(Coordinate2[1] - Coordinate1[1]) <= Tolerance) {
                    // WE MATCH
                    StartCoordIndex1 = Index1;
                    StartCoordIndex2 = Index2;
                }
            }
        }
        if (StartCoordIndex1 != -1) {
            /* IMPORTANT: one of two are true if we reach here:
                1) the coordinate index is in the middle of an edge and there is something to split 
                2) the coordinate index is at the beginning or end of an edge and there is nothing to split
            REGARDLESS whether the coordinate index is in the middle or at an end of an edge,
                if not at an end:
                    split the edge
                    start is still the same index
            */
            TheEdges.CheckConsistency();
            int[] StartVertexAndEdge = GetVertexFromFullIndex(EdgeIndex1, StartCoordIndex1);
            int StartVertexIndex1 = StartVertexAndEdge[0];
            if (StartVertexAndEdge[1] != -1) {
                // After a split, the edge index that GetVertexFromFullIndex returns becomes edge
                // 1, and the walk starts at its coordinate 0.
                EdgeIndex1 = StartVertexAndEdge[1];
                StartCoordIndex1 = 0;
                MadeChange = true;
            }

            StartVertexAndEdge = GetVertexFromFullIndex(EdgeIndex2, StartCoordIndex2);
            int StartVertexIndex2 = StartVertexAndEdge[0];
            if (StartVertexAndEdge[1] != -1) {
                // Edge 2 is picked again below from the edges at its start vertex, so the index
                // passed in is dropped here.
                EdgeIndex2 = -1;
                StartCoordIndex2 = 0;
                MadeChange = true;
            }

            // Gets the edges at edge 2's start vertex, which the loop below searches for the
            // second edge.
            int[] EdgeIndexes2 = TheEdges.GetEdgesAtVertex(StartVertexIndex2);

            // DETERMINE THE END COORDINATE OF THE ATUAL NUMBER
            EdgeIndex2 = -1;
            int[] EndCoordinateIndexes = null;
            int Edge1Direction = 1;
            int Edge2Direction = 0;
            for (int i = 0; i < EdgeIndexes2.length && EndCoordinateIndexes == null; i++) {
                if (EdgeIndexes2[i] >= 0 
                    && 
                    (EdgeIndexes2[i] != EdgeIndex1)
                ) 
                {
                    EdgeIndex2 = EdgeIndexes2[i];
                    // An edge can both start and end at this vertex, so the forward walk is tried
                    // first and the backward walk only if that finds nothing.
                    if (TheEdges.GetStartVertexIndex(EdgeIndex2) == StartVertexIndex2) {
                        Edge2Direction = 1;
                        EndCoordinateIndexes = GetEndIndexes(EdgeIndex1, EdgeIndex2, Edge1Direction, Edge2Direction, StartCoordIndex1, Tolerance);
                    }
                    if (null == EndCoordinateIndexes && TheEdges.GetEndVertexIndex(EdgeIndex2) == StartVertexIndex2) {
                        Edge2Direction = -1;
                        EndCoordinateIndexes = GetEndIndexes(EdgeIndex1, EdgeIndex2, Edge1Direction, Edge2Direction, StartCoordIndex1, Tolerance);
                    }
                }                
            }

            // NOW WE SHOULD KNOW EVERYTING
            int EndVertexIndex1 = -1;
            int EndVertexIndex2 = -1;
            if (null != EndCoordinateIndexes) {
                int EndCoordIndex1 = EndCoordinateIndexes[0];
                int EndCoordIndex2 = EndCoordinateIndexes[1];
                // Splits edge 1 at the far end of the matching stretch. Edge1Direction stays 1, so
                // EdgeIndex1 is kept after the split.
                int[] EndVertexAndEdge = GetVertexFromFullIndex(EdgeIndex1, EndCoordIndex1);
                EndVertexIndex1 = EndVertexAndEdge[0];
                if (EndVertexAndEdge[1] != -1) {
                    if (Edge1Direction == -1) {
                        EdgeIndex1 = EndVertexAndEdge[1]; // ITS A DIFFERENT EDGE!!!
                    }
                    MadeChange = true;
                }

                EndVertexAndEdge = GetVertexFromFullIndex(EdgeIndex2, EndCoordIndex2);
                EndVertexIndex2 = EndVertexAndEdge[0];
                if (EndVertexAndEdge[1] != -1) {
                    // For a backward walk the stretch lies on the piece that the split returns, so
                    // edge 2 switches to it.
                    if (Edge2Direction == -1) {
                        EdgeIndex2 = EndVertexAndEdge[1]; // ITS A DIFFERENT EDGE!!!
                    }
                    MadeChange = true;
                }
            }
            TheRegions.CheckConsistency();

            if (StartVertexIndex1 != -1 && StartVertexIndex2 != -1 && StartVertexIndex1 != StartVertexIndex2) {
                // The same argument order, edge 2's vertex then edge 1's vertex, is used for the
                // end vertices below.
                TheEdges.CombineVertices(StartVertexIndex2, StartVertexIndex1);
                TheRegions.CheckConsistency();
                MadeChange = true;
            }

            if (null != EndCoordinateIndexes) {
                if (EndVertexIndex1 != -1 && EndVertexIndex2 != -1 && EndVertexIndex1 != EndVertexIndex2) {
                    TheEdges.CombineVertices(EndVertexIndex2, EndVertexIndex1);
                    MadeChange = true;
                }
                TheRegions.CheckConsistency();
                // Region references are moved from edge 2 to edge 1 before edge 2 is removed, so
                // no region points at a removed edge.
                if (EdgeIndex1 != -1 && EdgeIndex2 != -1 && EdgeIndex1 != EdgeIndex2) {
                    if (EdgeIndex2 == 218) {
                        int i = 12;
                    }
                    TheRegions.ChangedEdgeIndex(EdgeIndex2, EdgeIndex1);
                    TheRegions.CheckConsistency();
                    TheEdges.RemoveEdge(EdgeIndex2);
                    TheRegions.CheckConsistency();

                    MadeChange = true;
                }
            } 
        }
    }

    /**
     * Returns the number of edge pairs whose merge changed anything. Only pairs where edge 2's
     * index is above edge 1's are tested. Edges with null bounds are skipped, and every loop ends
     * once MaxChanges is reached.
     */
    private int KeepCombiningCoincidentEdges(double Tolerance, STProcess TheProcess) throws Exception {
        int NumChanges = 0;
        if (TheProcess != null) TheProcess.StartProgress("Combining Edges", "");
        try {
            int EdgeIndex1 = 0;
            while (EdgeIndex1 < TheEdges.GetMaxEdges() && EdgesToCheck[EdgeIndex1] && NumChanges < MaxChanges) {
                // Read again on each pass because splits and removals change the edge count; it is
                // used only for progress reporting.
                int MaxEdges = TheEdges.GetMaxEdges(); // IN CASE ITS CHANGING
                STBounds EdgeBounds1 = TheEdges.GetEdgeBounds(EdgeIndex1);
                if (EdgeBounds1 != null) {
                    if (TheProcess != null) TheProcess.UpdateProgress("Combining " + (EdgeIndex1 + 1) + " of " + MaxEdges + " edges" , 0, MaxEdges, EdgeIndex1);
                    // The bounds are expanded on a clone, so the object that GetEdgeBounds
                    // returned is left unchanged.
                    EdgeBounds1 = (STBounds)EdgeBounds1.clone();
                    EdgeBounds1.Expand(Tolerance, -Tolerance, 0);
                    int EdgeIndex2 = EdgeIndex1 + 1;
                    while (EdgeIndex2 < TheEdges.GetMaxEdges() && NumChanges < MaxChanges) {
                        STBounds EdgeBounds2 = TheEdges.GetEdgeBounds(EdgeIndex2);
                        if (EdgeBounds2 != null && EdgeBounds1.Overlaps(EdgeBounds2)) {
                            MadeChange = true;
                            MadeChange = false;
                            CombineCoincidentEdges(Tolerance, EdgeIndex1, EdgeIndex2);
                            if (MadeChange) {
                                NumChanges++;
                                // Hitting exactly this count sets NumChanges to MaxChanges, which
                                // ends both loops; every other change is followed by a consistency
                                // check.
                                if (NumChanges == 60000000) { // use = not >
                                    NumChanges = MaxChanges;
                                } else {
                                    // CHECK
                                    TheRegions.CheckConsistency();
                                }
                            }
                        }
                        EdgeIndex2 = EdgeIndex2 + 1;
                    }
                }
                EdgeIndex1 = EdgeIndex1 + 1;
            }
        } finally {
            if (TheProcess != null) {
                TheProcess.EndProgress();
            }
        }
        return NumChanges;
    }

    // COMBINE EDGES
    public int CombineEdges(double Tolerance, STProcess TheProcess) throws Exception {
        int TotalNumChanges = 0;
        // SIMPLIFY ALL THE EDGES FIRST
        for (int i = 0; i < TheEdges.GetMaxEdges(); i++) {
            TheEdges.SimplifyEdge(i, Tolerance / 2.0);
        }
        // Combining edges
        EdgesToCheck = new boolean[TheEdges.GetMaxEdges() * 2];
        for (int i = 0; i < EdgesToCheck.length; i++) {
            EdgesToCheck[i] = true;
        }
        KeepCombiningCoincidentEdges(Tolerance, TheProcess);
        return TotalNumChanges;
    }

    /**
     * Joins the two edges at each vertex that has exactly two, and returns how many vertices were
     * joined. The vertex count is read once before the loop.
     */
    public int CombineTwoEdgesAtOneVertex(double Tolerance, STProcess TheProcess) throws Exception {
        int NumCombined = 0;
        int NumVertices = TheEdges.GetMaxVertices();
        for (int VertexIndex = 0; VertexIndex < NumVertices; VertexIndex++) {
            int[] TheEdgeIndexes = TheEdges.GetEdgesAtVertex(VertexIndex);
            if (TheEdgeIndexes != null && TheEdgeIndexes.length == 2) {
                TheEdges.CombineEdges(VertexIndex);
                NumCombined++;
            }
        }
        return NumCombined;
    }


    // STREAM SUPPORT
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);

        // START A NODE TO SAVE PROPERTIES OF THIS CLASS
        TheWriter.OpenObject("STTopology");

        // WRITE PROPERTIES
        TheWriter.Write("SelectedOnly", SelectedOnly);
        TheWriter.Write("Tolerance", Tolerance);

        // DONE
        TheWriter.CloseObject();
    }

    /**
     * Reads the same "STTopology" node; if the node is absent, the current values are kept.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STTopology");
        if (null != MyNode) {
            SelectedOnly = MyNode.Get("SelectedOnly", SelectedOnly);
            Tolerance = MyNode.Get("Tolerance", Tolerance);
        }
    }

    // PROPERTY SUPPORT
    public void GetProperties(STProperties TheSettings) throws Exception {
        // SelectedOnly is added only when true, and Tolerance only when it is nonzero.
        super.GetProperties(TheSettings);

        // SELECTED ONLY
        if (SelectedOnly) {
            TheSettings.Add(STTopology.class, "SelectedOnly", SelectedOnly);
        }

        // TOLERANCE
        if (Tolerance != 0.0) {
            TheSettings.Add(STTopology.class, "Tolerance", Tolerance);
        }
    }

    public void SetProperties(STProperties TheSettings) throws Exception {
        // The current field values act as fallbacks for keys that are absent.
        super.SetProperties(TheSettings);

        // SELECTED ONLY
        SelectedOnly = TheSettings.Get(STTopology.class, "SelectedOnly", SelectedOnly);

        // TOLERANCE
        Tolerance = TheSettings.Get(STTopology.class, "Tolerance", Tolerance);
    }

    // OVERRIDES
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.ALPHA;
    }

    // DIALOG
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    // INPUTS
    public int GetNumInputs() {
        return 1;
    }
    public Class[] GetInputClasses(int Index) throws Exception {
        // The single input must be a regions layer.
        Class[] Result = {STLayerRegions.class};
        return Result;
    }
    public boolean CheckInputClass(int Index, Object TheObject) throws Exception {
        boolean Result = super.CheckInputClass(Index, TheObject);
        if (Result) {
            STLayerRegions TheLayer = (STLayerRegions)TheObject;
            // Non-topological layers are rejected, because Process casts their edges to
            // STEdgesTopological.
            if (!TheLayer.GetTopological()) {
                Result = false;
            }
        }
        return Result;
    }

    // OUTPUTS
    public int GetNumOutputs() {
        int Result = 1;
        // Without a new layer there is no output, and Process edits the input regions directly.
        if (!CreateNewLayer) {
            Result = 0;
        }
        return Result;
    }
    public Class[] GetOutputClasses(int Index) throws Exception {
        Class[] Result = {STLayerRegions.class};
        return Result;
    }

    // PROCESS
    public void Process() throws Exception {
        // GET INPUT
        STLayerRegions TheInput = (STLayerRegions)GetInput(0);
        STRegions TheInputVectors = TheInput.GetRegions();

        if (CreateNewLayer) {
            // Cloning keeps the input regions unchanged when a new layer is produced.
            TheRegions = (STRegions)TheInputVectors.clone();
        } else {
            TheRegions = TheInputVectors;
        }
        TheEdges = (STEdgesTopological)TheRegions.GetEdges();
        // Topology upkeep is turned on before any option edits the edges.
        TheEdges.SetMaintainTopology(true);

        // EXECUTE
        switch(TheOption) {
            case FIX_TOPOLOGY: {
                CombineEdges(Tolerance, this);
                CombineTwoEdgesAtOneVertex(Tolerance, this);
                break;
            }
            case COMBINE_ONLY_TWO_EDGES_AT_ONE_VERTEX: {
                CombineTwoEdgesAtOneVertex(Tolerance, this);
                break;
            }
            case COMBINE_EDGES: {
                CombineEdges(Tolerance, this);
                break;
            }
            case REMOVE_UNUSED_VERTICES: {
                TheRegions.RemoveUnusedVertices();
                break;
            }
            case REMOVE_UNUSED_EDGES: {
                TheRegions.RemoveUnusedEdges();
                break;
            }
            default: {
                break;
            }
        }

        if (CreateNewLayer) {
            // The output gets the edited regions and a clone of the input table.
            STLayerRegions TheOutput = (STLayerRegions)GetOutput(0);
            TheOutput.SetRegions(TheRegions);
            // The transform drops its references once the regions belong to the output.
            TheRegions = null;
            TheEdges = null;
    
            // GET INPUT TABLE
            STTable TheInputTable = TheInput.GetTable();
    
            // SET COPY OF THE TABLE ON THE OUTPUT
            STTable TheOutputTable = (STTable)TheInputTable.clone();
            TheOutput.SetTable(TheOutputTable);
        }
    }

    public String GetMenuItemText() {
        return "Topology...";
    }

    // GET THE TRANSFORM TYPE
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }

    // CONSTRUCTOR
    public STTopology() throws Exception {
        super();
        // Sets the transform's name, "Topology".
        SetName("Topology");
    }

    // TOLERANCE
    public void SetTolerance(double New) {Tolerance = New;};
    public double GetTolerance() {return Tolerance;};

    // SELECTED ONLY
    public void SetSelectedOnly(boolean New) {SelectedOnly = New;};
    public boolean GetSelectedOnly() {return SelectedOnly;};

    // CREATE NEW LAYER
    public void SetCreateNewLayer(boolean New) {CreateNewLayer = New;};
    public boolean GetCreateNewLayer() {return CreateNewLayer;};

    // OPTION
    public void SetOption(OPTION New) {TheOption = New;};
    public OPTION GetOption() {return TheOption;};
}
