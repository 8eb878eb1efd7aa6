/*
 * Stores polygon edges topologically. Each edge is a start vertex index, an end vertex index and a
 * run of inner coordinates kept in an STEdgesCoordinates, while vertex coordinates sit in one
 * shared array, so edges meeting at a point share a single vertex. Public coordinate indexes count
 * the start vertex as 0 and the end vertex as the last, so calls into the inner store shift
 * indexes down by one, and moving or setting a vertex notifies the edges that use it. Mouse
 * handlers drive drawing and editing: presses select, add points, close, split or complete
 * polygons; drags move the selection; popup menus offer vertex settings, insertion, splitting and
 * combining. Poly bookkeeping goes through GetRegions(), which is asked for the polys using an
 * edge and updated when edges split, merge or go. A per-edge bounds cache is cleared through
 * EdgeCoordinatesChanged, and CheckConsistency checks vertex references unless a counter suspends
 * it.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Extends STEdges, overriding its edge operations so that they act on vertex pairs plus inner
 * points. Edge slot indexes are shared by Edge_VertexIndexes, EdgeCoordinates and EdgeBounds, so
 * any code that adds, moves or frees an edge must keep all three in step.
 */
public class STEdgesTopological extends STEdges {

    /////////////////////////////////////////////////////////////////////////////////////////
    // MyLineSegmentPopupMenuListener Class
    /////////////////////////////////////////////////////////////////////////////////////////
    private class MyLineSegmentPopupMenuListener extends STActionListener {

    /**
     * Edge and segment are captured when the menu is built, so the action works on the segment
     * that was right-clicked even if the selection changes before the item is chosen.
     */
    private int EdgeIndex;
    private int SegmentIndex;
    /**
     * Reference-space point of the click, converted from pixels when the menu was built; the new
     * coordinate is placed exactly there rather than at any point computed from the segment.
     */
    private double MyRefX = 0;
    private double MyRefY = 0;

        public MyLineSegmentPopupMenuListener ( int NewEdgeIndex, int NewSegmentIndex, double NewRefX, double NewRefY ) {
            EdgeIndex = NewEdgeIndex;
            SegmentIndex = NewSegmentIndex;
            MyRefX = NewRefX;
            MyRefY = NewRefY;
        }

        /////////////////////////////////////////////////////////////////////////////////////////
        // The ActionEvent being handled.
        /////////////////////////////////////////////////////////////////////////////////////////
        @Override public void ActionPerformed(ActionEvent evt) throws Exception {
            // Segment i runs from full coordinate i to i+1, so inserting at i+1 puts the new point
            // between them. E.g. segment 0 gives index 1, just after the start vertex, which
            // InsertCoordinateInEdge turns into inner index 0.
            int CoordinateIndex = SegmentIndex+1;
            // The trailing 0 is the Z value; views are repainted at once so the new point shows
            // without waiting for another event.
            InsertCoordinateInEdge(EdgeIndex,CoordinateIndex,MyRefX,MyRefY,0); RepaintViews();
        } // End of ActionPerformed
    } // End of MyLineSegmentPopupMenuListener Class

    /**
     * Where the shape being drawn began: UNKNOWN until the first click of a drawing, then INSIDE
     * when that click fell within an existing region and OUTSIDE otherwise. StopCreating resets it
     * for the next drawing.
     */
    private static enum CREATING_TYPE {UNKNOWN,INSIDE,OUTSIDE}
        
    /**
     * Starting length of the vertex array, and also the smallest length the array grows to when it
     * is full.
     */
    private final int INITIAL_MAX_VERRTICES = 256;
    /**
     * Holds each edge's inner coordinates only, without the two vertex ends; its edge slots line
     * up index for index with Edge_VertexIndexes and EdgeBounds.
     */
    private STEdgesCoordinates EdgeCoordinates;
    /**
     * One coordinate array per vertex, GetNumDimensions() values long; a null slot is free for
     * reuse. Stays null until FindFreeVertexIndex allocates the first vertex.
     */
    private double[][] TheVertices = null;
    /**
     * Per edge, {start vertex index, end vertex index}; a null entry is an unused edge slot. A
     * closed edge has both entries equal to one vertex.
     */
    private int[][] Edge_VertexIndexes = null;
    /**
     * Stored and serialized with the object; setting it also stops any drawing in progress.
     */
    private boolean MaintainTopology = false;
    /**
     * Hint for the slot FindFreeVertexIndex tries first; -1 means no hint. A freed vertex sets it
     * to its own slot, and an allocation sets it to the slot after the one used.
     */
    private int LastFreeVertex = -1;
    private STEdgesTopological.CREATING_TYPE CreatingType = STEdgesTopological.CREATING_TYPE.UNKNOWN;
    /**
     * Cache of per-edge bounds, filled lazily by GetEdgeBounds and cleared for one edge, or
     * entirely for -1, by EdgeCoordinatesChanged.
     */
    private STBounds[] EdgeBounds = null;
    /**
     * Region hit by the first click of a drawing that began inside a region; MouseDragged compares
     * later hits with it to see whether the pointer has moved into a different region.
     */
    private STRegionSelection CreatingRegionSelection = null;
    /**
     * Nesting counter: CheckConsistency returns without checking while it is above zero, which
     * lets RemoveEdge clear the vertex pair and the inner coordinates as two separate steps.
     */
    private int BlockConsistencyChecks = 0;
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Frees up an entry for an edge
    ////////////////////////////////////////////////////////////////////////////////////
    private void MoveEdgeEntry (int CurrentEdgeIndex, int NewEdgeIndex ) {

        // Both stores move the entry together so that edge slot indexes stay aligned between them.
        EdgeCoordinates.MoveEdgeEntry(CurrentEdgeIndex,NewEdgeIndex);
        // The vertex pair is handed over and the old slot nulled, leaving it free for a later
        // edge.
        Edge_VertexIndexes[NewEdgeIndex] = Edge_VertexIndexes[CurrentEdgeIndex];
        Edge_VertexIndexes[CurrentEdgeIndex] = null;
        // Both bounds entries are dropped rather than moved, so the next GetEdgeBounds recomputes
        // the bounds for the new slot.
        EdgeBounds[NewEdgeIndex] = null;
        EdgeBounds[CurrentEdgeIndex] = null;
    } // End of MoveEdgeEntry

    ////////////////////////////////////////////////////////////////////////////////////
    // Shows the popup menu when a line segment is right clicked.
    ////////////////////////////////////////////////////////////////////////////////////
    private void ShowLineSegementPopupMenu ( STView TheView, int X, int Y, int EdgeIndex, int SegmentIndex ) throws Exception {

    JPopupMenu ThePopupMenu = new JPopupMenu ();
    double MyRefX = 0;
    double MyRefY = 0;

        // Pixel position is converted to reference units here, once, so the listener inserts the
        // coordinate where the user clicked regardless of later view changes.
        MyRefX = TheView.GetRefXFromPixelX(X);
        MyRefY = TheView.GetRefYFromPixelY(Y);
        
        // The listener captures edge, segment and reference point by value, so the menu item acts
        // on this particular click.
        STSystemUtil.AddMenuItem( ThePopupMenu, "", "Insert Coordinate", new MyLineSegmentPopupMenuListener (EdgeIndex, SegmentIndex, MyRefX, MyRefY) );

        TheView.ShowPopupMenu(ThePopupMenu,X,Y);

    } // End of ShowLineSegementPopupMenu

    /**
     * Dialog panel for one vertex: SetSettingsToUI builds X and Y fields, plus Z when there are
     * more than two dimensions, from TheVertices, and GetSettingsFromUI writes the edited values
     * back through SetVertex. VertexIndex must be set before the dialog fills the panel.
     */
    private class VertexSettingsPanel extends STControlPanel {
        private STTextFieldControl RefXControl = null;
        private STTextFieldControl RefYControl = null;
        /**
         * Stays null in two dimensions, which GetSettingsFromUI uses to leave Z at 0.
         */
        private STTextFieldControl RefZControl = null;
        public  int VertexIndex = 0;
        
        @Override public void  SetSettingsToUI() throws Exception { 
            RefXControl = AddTextFieldControl("X:",TheVertices[VertexIndex][0]);
            RefYControl = AddTextFieldControl("Y:",TheVertices[VertexIndex][1]);
            if ( GetNumDimensions() > 2 ) {
                RefZControl = AddTextFieldControl("Z:",TheVertices[VertexIndex][2]);
            } // End of if
            UpdateBounds();
        } // End of SetSettingsToUI
        
        @Override public void  GetSettingsFromUI() throws Exception {
            double RefX = 0;
            double RefY = 0;
            double RefZ = 0;
            
            RefX = RefXControl.GetDouble();
            RefY = RefYControl.GetDouble();
            // Z defaults to 0 when no Z field exists; SetVertex writes Z only when the vertex
            // itself holds a third value.
            if ( RefZControl != null ) {
                RefZ = RefZControl.GetDouble();
             } // End of if
            
            // SetVertex has no effect unless the regions are topological, so edits made otherwise
            // are not stored.
            SetVertex(VertexIndex,RefX,RefY,RefZ);
        } // End of GetSettingsFromUI
    } // End of VertexSettingsPanel

    ////////////////////////////////////////////////////////////
    // Vertex Settings Dialog
    ////////////////////////////////////////////////////////////
    private class Settings_MenuActionListener extends STActionListener {

    /**
     * Vertex captured when the popup was built, so the dialog edits that vertex even if the
     * selection changes.
     */
    private int VertexIndex = 0;

        public Settings_MenuActionListener ( int NewVertexIndex ) {
            VertexIndex = NewVertexIndex;
        } // Settings_MenuActionListener

        @Override public void ActionPerformed(ActionEvent evt) throws Exception {

        STSettingsDialog TheDialog = new STSettingsDialog(null,false,null,null,false);
        VertexSettingsPanel ThePanel = new VertexSettingsPanel();

            // Set before the panel is added to the dialog, since SetSettingsToUI reads TheVertices
            // at this index.
            ThePanel.VertexIndex = VertexIndex;
            
            TheDialog.setTitle("Vertex Settings");

            TheDialog.AddTabPanel("Coordinate Settings",ThePanel,true); 

            TheDialog.setVisible(true);
            // Repaints so an edited vertex shows in every view, along with each edge that shares
            // it.
            RepaintViews();
        } // End of ActionPerformed
    } // End of Settings_MenuActionListener
    
    /**
     * Offers only the vertex Settings item; ShowCoordinatePopupMenu builds the fuller menu with
     * delete, combine and breakup actions.
     */
    private void ShowVertexPopupMenu ( STView TheView, int X, int Y, int VertexIndex ) throws Exception  {
        JPopupMenu ThePopupMenu = new JPopupMenu ();
        
        STSystemUtil.AddMenuItem( ThePopupMenu, "", "Settings", new Settings_MenuActionListener (VertexIndex) );
        TheView.ShowPopupMenu(ThePopupMenu,X,Y);
    }

    /**
     * Scans every edge slot and calls EdgeCoordinatesChanged for each live edge that starts or
     * ends at the vertex, which drops that edge's cached bounds. The cost grows with the edge
     * array length, not with how many edges use the vertex.
     */
    private void NotifyEdgesOfVertexChange ( int VertexIndex ) throws Exception {
        
        for ( int i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
            // Null slots are unused edges and are skipped before their vertex pair is read.
            if ( Edge_VertexIndexes[i] != null ) {
                if ( (Edge_VertexIndexes[i][0] == VertexIndex) || (Edge_VertexIndexes[i][1] == VertexIndex) ) {
                    EdgeCoordinatesChanged (i);
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Removes a vertex for an edge, without removing the edges
    ////////////////////////////////////////////////////////////////////////////////////
    private void RemoveVertex_LowLevel ( int VertexIndex, boolean Notify ) throws Exception {
        // Freeing a slot only nulls it; edges still naming this index are left untouched, so
        // callers either repoint those edges or remove them.
        TheVertices[VertexIndex] = null;
        // The freed slot becomes the allocation hint, so the next new vertex reuses it first.
        LastFreeVertex = VertexIndex;

        // Notification is wanted when edges may still reference this index and must drop their
        // cached bounds.
        if ( Notify == true ) {
            NotifyEdgesOfVertexChange( VertexIndex );
        }
    } // End of RemoveVertex_LowLevel
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Moves a vertex
    ////////////////////////////////////////////////////////////////////////////////////
    private void MoveVertex ( int VertexIndex, double DeltaRefX, double DeltaRefY ) throws Exception {
        // Only X and Y shift; any Z value is untouched. Every edge using the vertex sees the move,
        // because edges hold the vertex index rather than a copy of its coordinates.
        TheVertices[VertexIndex][0] += DeltaRefX;
        TheVertices[VertexIndex][1] += DeltaRefY;

        NotifyEdgesOfVertexChange( VertexIndex );
    } // End of MoveVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Sets a vertex to a coordinate
    ////////////////////////////////////////////////////////////////////////////////////
    private void SetVertex ( int VertexIndex, double RefX, double RefY, double RefZ ) throws Exception {

        // Outside topological regions the call changes nothing and sends no notification.
        if ( GetRegions().GetTopological() == true ) {
            TheVertices[VertexIndex][0] = RefX; TheVertices[VertexIndex][1] = RefY;
            // Z is written only when the vertex holds a third value, so a two-dimensional vertex
            // ignores RefZ.
            if ( TheVertices[VertexIndex].length > 2 ) {
                TheVertices[VertexIndex][2] = RefZ;
            } // End of if
                        
            NotifyEdgesOfVertexChange( VertexIndex );
        } // End of if
    } // End of SetVertex
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Finds a free vertex
    ////////////////////////////////////////////////////////////////////////////////////
    private int FindFreeVertexIndex () {
        
    // Search order is the LastFreeVertex hint, then a scan from slot 0, then growth of the array;
    // each path ends with the chosen slot receiving a fresh zeroed array of GetNumDimensions()
    // values.
    int VertexIndex = 0;
    int NewVertexIndex = -1;
    double[][] Temp;
        
        // The first allocation creates the vertex array and the edge vertex-index array together,
        // so Edge_VertexIndexes stays null until some vertex exists.
        if ( TheVertices == null ) {
            TheVertices = new double[INITIAL_MAX_VERRTICES][];
            NewVertexIndex = 0;
            // Slot 0 is taken by this call, so the hint points at slot 1.
            LastFreeVertex = 1;
            Edge_VertexIndexes = new int[STEdgesCoordinates.INITIAL_MAX_EDGES][];
        } else {
            // The hint is used only when it is in range and still empty; afterwards it advances by
            // one, so a run of additions fills consecutive slots without scanning.
            if ( (LastFreeVertex != -1) && (LastFreeVertex < TheVertices.length) && (TheVertices[LastFreeVertex] == null) ) {
                NewVertexIndex = LastFreeVertex;
                LastFreeVertex = LastFreeVertex+1;
            } // End of if
            if ( NewVertexIndex == -1 ) {
                // The loop stops at the first null slot, and the hint then points just past it.
                for ( VertexIndex=0;(VertexIndex<TheVertices.length) && (NewVertexIndex==-1);VertexIndex=VertexIndex+1 ) {
                    if ( TheVertices[VertexIndex] == null ) {
                        NewVertexIndex = VertexIndex;
                        LastFreeVertex = NewVertexIndex+1;
                    }
                } // End of for
            } // End of if	
        
            // No free slot: the array doubles, but never below INITIAL_MAX_VERRTICES, and the
            // first new slot is used. E.g. a full array of 256 grows to 512 and returns index 256,
            // with the hint at 257.
            if ( NewVertexIndex == -1 ) {
                Temp = new double[Math.max(TheVertices.length*2, INITIAL_MAX_VERRTICES)][];
                System.arraycopy(TheVertices,0,Temp,0,TheVertices.length);
                NewVertexIndex = TheVertices.length;
                LastFreeVertex = NewVertexIndex+1;
                Temp[NewVertexIndex] = null; // No coordinates as yet.
                TheVertices = Temp;
            }	
        } // End of if.
        if ( NewVertexIndex != -1 ) {
            TheVertices[NewVertexIndex] = new double[GetNumDimensions()];
        }
        return(NewVertexIndex);
    } // End of FindFreeVertexIndex


    ////////////////////////////////////////////////////////////////////////////////////
    // Removes a vertex and unlinks edge that use it.
    ////////////////////////////////////////////////////////////////////////////////////
    private void RemoveVertex ( int VertexIndex ) throws Exception {

    int EdgeIndex = 0;
    int NumEdgesAtVertex = 0;

        // Counted first so that a vertex no edge uses is freed directly, without the edge scan or
        // RemoveUnused.
        NumEdgesAtVertex = GetNumEdgesAtVertex(VertexIndex);

        if ( NumEdgesAtVertex > 0 ) {
            // Each edge touching the vertex goes through RemoveEdge, which merges the two polys
            // sharing that edge when there are two.
            for ( EdgeIndex=0;EdgeIndex<Edge_VertexIndexes.length;EdgeIndex=EdgeIndex+1 ) {
                try {
                    if ( (Edge_VertexIndexes[EdgeIndex] != null) &&
                         ((Edge_VertexIndexes[EdgeIndex][0] == VertexIndex) || (Edge_VertexIndexes[EdgeIndex][1] == VertexIndex)) ) {
                        RemoveEdge(EdgeIndex);
                    } // End of if
                } catch ( Exception e) {
                    throw(e);
                }
            } // End of for

            // After the removals, RemoveUnused clears any edge that no poly refers to any more.
            RemoveUnused();
        } // End of if
        // The slot is freed without notification because the edges that used it were removed
        // above.
        RemoveVertex_LowLevel(VertexIndex,false);
    } // End of RemoveVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the number of edges at a vertex
    ////////////////////////////////////////////////////////////////////////////////////
    private int GetNumEdgesAtVertex ( int VertexIndex ) {

    // An edge whose start and end are both this vertex counts once, because the end test sits in
    // an else branch.
    int NumEdges = 0;

        // Gives 0 before any vertex exists, when the pair array is still null.
        if ( Edge_VertexIndexes != null ) {
            for ( int i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
                if ( Edge_VertexIndexes[i] != null ) {
                    if ( Edge_VertexIndexes[i][0] == VertexIndex ) {
                        NumEdges = NumEdges+1;
                    } else if ( Edge_VertexIndexes[i][1] == VertexIndex ) {
                        NumEdges = NumEdges+1;
                    } // End of if
                } // End of if
            } // End of for
        } // End of if

        return(NumEdges);
    } // End of GetNumEdgesAtVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the vertex index from a coorsponding edge's coordinate index.
    // Returns -1 if not a vertex
    ////////////////////////////////////////////////////////////////////////////////////
    private int GetVertexIndexFromCoordinateIndex ( int EdgeIndex, int CoordinateIndex ) throws Exception  {
    
    // Coordinate 0 maps to the start vertex and the last coordinate to the end vertex; any other
    // index is an inner point and gives -1. E.g. for an edge with 2 inner points (4 coordinates),
    // index 3 gives the end vertex and index 2 gives -1.
    int NumCoordinatesInEdge = -1;
    int VertexIndex = -1;

        NumCoordinatesInEdge = GetNumCoordinatesInEdge(EdgeIndex);
        // For a closed edge both branches name the same vertex, so either end resolves to it.
        if ( CoordinateIndex == 0 ) {
            VertexIndex = Edge_VertexIndexes[EdgeIndex][0];
        } else if ( CoordinateIndex == (NumCoordinatesInEdge-1) ) {
            VertexIndex = Edge_VertexIndexes[EdgeIndex][1];
            } // End of if
        return(VertexIndex);
    } // End of GetVertexIndexFromCoordinateIndex

    ////////////////////////////////////////////////////////////////////////////////////
    // Adds the coordinates for an edge onto an array of coordinatres. Also points.
    // This does not do all of the checking that Get Points in Edges does. Fewer "bells and whistles"
    ////////////////////////////////////////////////////////////////////////////////////
    private int AddCoordinatesOrPointsFromEdge ( int EdgeIndex, double[][] TheCoordinates, int Index, boolean Forward, boolean PointsFlag ) throws Exception {

    // Writes one edge's full run, start vertex, inner points, end vertex, into the per-dimension
    // rows from Index on, and returns the index just past what it wrote. TheCoordinates must have
    // room for GetNumCoordinatesInEdge(EdgeIndex) more entries after Index.
    double[][] TheInnerEdgeCoordinates = null;
    int i=0;
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;
    int Temp = 0;

        try {
        
            StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
            EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];

            // Backward copying swaps the two vertices and walks the inner points from last to
            // first, so the run reads from the edge's end to its start.
            if ( !Forward ) {
                Temp = StartVertexIndex; StartVertexIndex = EndVertexIndex; EndVertexIndex = Temp;
            } // End of if

            // Add coordinates at the start vertex on this edge.

            try {
                TheCoordinates[0][Index] = TheVertices[StartVertexIndex][0];
                TheCoordinates[1][Index] = TheVertices[StartVertexIndex][1];
                // A third row is filled only when the output has one, so two-dimensional output
                // simply ignores Z.
                if ( TheCoordinates.length > 2 ) {
                    TheCoordinates[2][Index] = TheVertices[StartVertexIndex][2];
                }
                Index++;
            } catch (Exception e ) {
                throw(e);
            }

            if ( PointsFlag == true ) {
                throw new Exception("Not supported yet");
            } else {
                // A null result from the inner store is treated as no inner points, so only the
                // two vertices are written.
                TheInnerEdgeCoordinates = EdgeCoordinates.GetCoordinatesInEdge(EdgeIndex);
            }

            if ( TheInnerEdgeCoordinates != null ) {
                if ( Forward == true ) {
                    for (i=0;i<TheInnerEdgeCoordinates[0].length;i=i+1) {
                        try {
                            TheCoordinates[0][Index] = TheInnerEdgeCoordinates[0][i];
                            TheCoordinates[1][Index] = TheInnerEdgeCoordinates[1][i];
                            if ( TheCoordinates.length > 2 ) {
                                TheCoordinates[2][Index] = TheInnerEdgeCoordinates[2][i];
                            }
                        } catch (Exception e ) {
                            throw(e);
                        }
                        Index++;
                    } // End of for
                } else {
                for (i=TheInnerEdgeCoordinates[0].length-1;i>=0;i=i-1) {
                        TheCoordinates[0][Index] = TheInnerEdgeCoordinates[0][i];
                        TheCoordinates[1][Index] = TheInnerEdgeCoordinates[1][i];
                        if ( TheCoordinates.length > 2 ) {
                            TheCoordinates[2][Index] = TheInnerEdgeCoordinates[2][i];
                        }
                        Index++;
                    } // End of for
                } // End of if
            } // End of if

            // The end vertex is written at Index and the increment after the try accounts for it.
            // E.g. an edge with 2 inner points written from 10 fills 10 to 13 and returns 14.
            TheCoordinates[0][Index] = TheVertices[EndVertexIndex][0];
            TheCoordinates[1][Index] = TheVertices[EndVertexIndex][1];
            if ( TheCoordinates.length > 2 ) {
                TheCoordinates[2][Index] = TheVertices[EndVertexIndex][2];
            }
            
        } catch (Exception e ) {
            throw(e);
        }

        Index++;

        return(Index);
    } // AddCoordinatesOrPointsFromEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Calculates and array of flag if a series of edges are facing in the poritive
    // direction or not.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean[] GetEdgesDirections ( int[] EdgeIndexes ) throws Exception {
    
    // For a poly's ordered edge list, gives per edge whether it is walked start to end (true) or
    // reversed (false) so consecutive edges join. The first edge's direction comes from which of
    // its ends touches the next edge (wrapping to the first); after that each edge must start or
    // end where the previous one finished, or an exception is thrown.
    int i = 0;
    int EdgeIndex = 0;
    int LastEndVertex = -1;
    int EdgeVertexStartIndex = 0;
    int EdgeVertexEndIndex = 0;
    int SecondEdgeIndex = 0;
    int SecondEdgeIndexIndex = 0;
    
    int SecondEdgeVertexStartIndex = 0;
    int SecondEdgeVertexEndIndex = 0;
    boolean Forward = true;
    boolean[] Result = null;
    
        Result = new boolean[EdgeIndexes.length];
        LastEndVertex = -1;

    for ( i=0;i<EdgeIndexes.length;i=i+1 ) {

        EdgeIndex = EdgeIndexes[i];
        // A one-edge list, whose edge is its own successor, skips the test and reports true.
        if ( LastEndVertex == -1 ) {
            SecondEdgeIndexIndex = i + 1;
            if ( SecondEdgeIndexIndex == EdgeIndexes.length ) {
                SecondEdgeIndexIndex = 0;
            }
            SecondEdgeIndex = EdgeIndexes[SecondEdgeIndexIndex];
            if ( EdgeIndex != SecondEdgeIndex ) {
                // The detection is done by seeing which two calls match. That will infer the flipping
                // of all the remaining.
                EdgeVertexStartIndex = Edge_VertexIndexes[EdgeIndex][0];
                EdgeVertexEndIndex = Edge_VertexIndexes[EdgeIndex][1];

                SecondEdgeVertexStartIndex = Edge_VertexIndexes[SecondEdgeIndex][0];
                SecondEdgeVertexEndIndex = Edge_VertexIndexes[SecondEdgeIndex][1];

                // The end vertex is tested first, so when both ends touch the next edge the edge
                // reads as forward. E.g. edges A(1→2) and B(2→1): A is forward with 2 as the last
                // end, then B starts at 2 and is forward too.
                if ( (EdgeVertexEndIndex == SecondEdgeVertexStartIndex) || (EdgeVertexEndIndex == SecondEdgeVertexEndIndex) ) {
                    Forward = true; LastEndVertex = EdgeVertexEndIndex;
                } else if ( (EdgeVertexStartIndex == SecondEdgeVertexStartIndex) || (EdgeVertexStartIndex == SecondEdgeVertexEndIndex) ) {
                    Forward = false;
                    LastEndVertex = EdgeVertexStartIndex;
                } else {
                    throw new Exception("Sorry, the edges are not linked");
                } // End of if
            } // End of if
        } else {
            EdgeVertexStartIndex = Edge_VertexIndexes[EdgeIndex][0];
            EdgeVertexEndIndex = Edge_VertexIndexes[EdgeIndex][1];
            // Start is tested before end, so a closed edge whose single vertex is the joining
            // vertex reads as forward.
            if ( LastEndVertex == EdgeVertexStartIndex ) {
                Forward = true; LastEndVertex = EdgeVertexEndIndex;
            } else if ( LastEndVertex == EdgeVertexEndIndex ) {
                Forward = false;
                LastEndVertex = EdgeVertexStartIndex;
            } else {
                throw new Exception("Sorry, the edges are not linked");
            } // End of if
        } // End of if

        Result[i] = Forward;
    } // End of for

    return(Result);
    } // End of GetEdgesDirections

    ////////////////////////////////////////////////////////////////////////////////////
    // Adds the coordinates for a series of edges onto an array of coordinatres.
    // This does not do all of the checking that Get Points in Edges does. Fewer
    // bells and whistles.
    ////////////////////////////////////////////////////////////////////////////////////
    private void AddCoordinatesOrPointsToArray ( int[] EdgeIndexes, double[][] TheCoordinates, boolean PointsFlag ) throws Exception {

    int i = 0;
    int EdgeIndex = 0;
    int CoordinateIndex = 0;
    boolean Forward = true;
    boolean[] Forwards = null;
    
        // Directions are worked out for the whole list before anything is written, so unlinked
        // edges throw before the output is touched.
        Forwards = GetEdgesDirections(EdgeIndexes);

        for ( i=0;i<EdgeIndexes.length;i=i+1 ) {

            EdgeIndex = EdgeIndexes[i];
            Forward = Forwards[i];
            // Each edge's run is appended after the previous one, so a vertex shared by
            // consecutive edges appears twice, once as the end of one run and once as the start of
            // the next.
            CoordinateIndex = AddCoordinatesOrPointsFromEdge(EdgeIndex,TheCoordinates,CoordinateIndex,Forward,PointsFlag);

            } // End of for

    } // End of AddCoordinatesOrPointsToArray

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the edge to the left and right of a vertex being created. This is need
    // to find the other polys. (insides, holes) in the model.
    ////////////////////////////////////////////////////////////////////////////////////
    private int GetAdjacentEdgeAtVertex ( int CreatingEdgeEndVertex, int CreatingEdgeIndex, boolean LeftHand ) throws Exception {

    // Picks, among the other edges at a vertex, the one with the smallest angle from
    // STGeometryUtil.FindVertexAngle on the requested side; GetEdgeIndexesForCreatedPoly uses it
    // to walk around a face.
    int[] EdgesUsingVertex = null;
    int TargetEdgeIndex = 0;
    int TempIndex = 0;
    int EdgeToTheLeft = -1;

    double[][] CreatingEdgeCoordinates = null;
    int NumCreatingEdgeCoordinates = 0;
    double CreatingX1 = 0;
    double CreatingY1 = 0;

    double[][] TempCoordinates = null;
    int NumTempCoordinates = 0;

    double TargetEdgeX1 = 0;
    double TargetEdgeY1 = 0;

    double X = 0;
    double Y = 0;

    double TempAngle = 0;
    double MinAngle = -1;

        // The creating edge's second-to-last full coordinate is the point just before its end
        // vertex, so the angle is taken at the vertex between that incoming segment and each
        // candidate.
        CreatingEdgeCoordinates = GetCoordinatesInEdge(CreatingEdgeIndex);

        NumCreatingEdgeCoordinates = CreatingEdgeCoordinates[0].length;
        CreatingX1 = CreatingEdgeCoordinates[0][NumCreatingEdgeCoordinates-2];
        CreatingY1 = CreatingEdgeCoordinates[1][NumCreatingEdgeCoordinates-2];

        EdgesUsingVertex = GetEdgesAtVertex(CreatingEdgeEndVertex);
        X = TheVertices[CreatingEdgeEndVertex][0];
        Y = TheVertices[CreatingEdgeEndVertex][1];

        // Every edge at the vertex is a candidate except the creating edge itself.
        for ( TempIndex=0;TempIndex<EdgesUsingVertex.length;TempIndex=TempIndex+1 ) {
            TargetEdgeIndex = EdgesUsingVertex[TempIndex];
            if ( TargetEdgeIndex != CreatingEdgeIndex ) {
                TempCoordinates = GetCoordinatesInEdge(TargetEdgeIndex);
                    // The neighbour's second coordinate is used when it starts at the vertex and
                    // its second to last otherwise. Both are the next coordinate along that edge
                    // away from the vertex, so the angle is measured along that edge.
                    if ( Edge_VertexIndexes[TargetEdgeIndex][0] == CreatingEdgeEndVertex ) {
                        TargetEdgeX1 = TempCoordinates[0][1];
                        TargetEdgeY1 = TempCoordinates[1][1];
                    } else {
                        NumTempCoordinates = TempCoordinates[0].length;
                        TargetEdgeX1 = TempCoordinates[0][NumTempCoordinates-2];
                        TargetEdgeY1 = TempCoordinates[1][NumTempCoordinates-2];
                    } // End of if

                    TempAngle = STGeometryUtil.FindVertexAngle(CreatingX1,CreatingY1,
                        X,Y,TargetEdgeX1,TargetEdgeY1,LeftHand);

                    // The first candidate is taken unconditionally and later ones replace it only
                    // with a strictly smaller angle, so ties keep the lower edge index.
                    if ( (TempAngle < MinAngle ) || (EdgeToTheLeft == -1) ) {
                        MinAngle = TempAngle;
                        EdgeToTheLeft = TargetEdgeIndex;
                    } // End of if
            } // End of if
        } // End of for loop

        // Reaching here with -1 means no other edge touches the vertex.
        if ( EdgeToTheLeft == -1 ) {
            throw new STExceptionProgramming ("Not sure what happened here");
        } // End of if
        
        return(EdgeToTheLeft);
    } // End of GetAdjacentEdgeAtVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the edge indexes, on the left or right, for a new created polygon
    ////////////////////////////////////////////////////////////////////////////////////
    private int[] GetEdgeIndexesForCreatedPoly ( int CreatingEdgeIndex, int CreatingEdgeStartVertex,
            int CreatingEdgeEndVertex, boolean LeftHand ) throws Exception {

    // Walks from the creating edge's end vertex, repeatedly taking the adjacent edge on the chosen
    // side and moving to that edge's far vertex, until an edge touches the creating edge's start
    // vertex. The collected list, creating edge first, bounds one face.
    int EdgeIndexes[] = null;
    int NumEdgesInCreatedPoly = 0;
    int CurrentVertexIndex = 0;
    int CurrentEdgeIndex = 0;
    boolean AtStart = false;
    int AdjacentEdgeIndex = 0;

        // Sized to the inner store's maximum edge count as an upper bound on the walk's length,
        // then trimmed to the edges found.
        EdgeIndexes = new int[this.EdgeCoordinates.GetMaxEdges()];
        NumEdgesInCreatedPoly = 0;

        CurrentVertexIndex = CreatingEdgeEndVertex;
        CurrentEdgeIndex = CreatingEdgeIndex;
        EdgeIndexes[NumEdgesInCreatedPoly] = CreatingEdgeIndex;
        NumEdgesInCreatedPoly = NumEdgesInCreatedPoly + 1;

        while ( AtStart == false ) {
            AdjacentEdgeIndex = GetAdjacentEdgeAtVertex(CurrentVertexIndex,CurrentEdgeIndex,LeftHand);
            EdgeIndexes[NumEdgesInCreatedPoly] = AdjacentEdgeIndex;
            NumEdgesInCreatedPoly = NumEdgesInCreatedPoly + 1;
            // The walk stops as soon as the adjacent edge touches the start vertex, at either of
            // its ends.
            if ( (Edge_VertexIndexes[AdjacentEdgeIndex][0] != CreatingEdgeStartVertex) &&
                 (Edge_VertexIndexes[AdjacentEdgeIndex][1] != CreatingEdgeStartVertex) ) {
                
                // The next vertex is the adjacent edge's other end; if neither end is the current
                // vertex the walk has lost its place and throws.
                if ( Edge_VertexIndexes[AdjacentEdgeIndex][0] == CurrentVertexIndex ) {
                    CurrentVertexIndex = Edge_VertexIndexes[AdjacentEdgeIndex][1];
                } else if ( Edge_VertexIndexes[AdjacentEdgeIndex][1] == CurrentVertexIndex ) {
                    CurrentVertexIndex = Edge_VertexIndexes[AdjacentEdgeIndex][0];
                }else {
                    throw new STExceptionProgramming ("Problem");
                } // End of if
            } else {
                AtStart = true;
            } // End of if.
        } // End of while

        
        EdgeIndexes = STArrayUtil.ResizeArray( EdgeIndexes,NumEdgesInCreatedPoly );
        return(EdgeIndexes);
    } // End of GetEdgeIndexesForCreatedPoly

    ////////////////////////////////////////////////////////////////////////////////////
    // Given a poly, this find the edge index index(index in this not edge index) that
    // starts with a given vertex.
    ////////////////////////////////////////////////////////////////////////////////////
    private int FindEdgeIndexIndexThatStartsWithVertex ( int[] TheEdgeIndexes, int VertexClickedIn ) throws Exception {

        // Returns the position in the list, not the edge index, of the first edge that starts at
        // the vertex once its direction is applied; -1 when none does.
        int EdgeIndexIndex = -1;
        int i = 0;
        int EdgeIndex = 0;
        boolean Forward = true;

        for ( i=0;(i<TheEdgeIndexes.length)&&(EdgeIndexIndex==-1);i=i+1 ) {
        
            EdgeIndex = TheEdgeIndexes[i];
            // EdgeForward judges direction from the neighbouring edge, so for a reversed edge its
            // stored end vertex is the one it starts from.
            Forward = EdgeForward(i,TheEdgeIndexes);
            if ( Forward == true ) {
                if ( VertexClickedIn == Edge_VertexIndexes[EdgeIndex][0] ) {
                    EdgeIndexIndex = i;
                } // End of if
            } else {
                if ( VertexClickedIn == Edge_VertexIndexes[EdgeIndex][1] ) {
                    EdgeIndexIndex = i;
                } // End of if
            } // End of if
        } // End of for

        return(EdgeIndexIndex);
    } // End of FindEdgeIndexIndexThatStartsWithVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Given a edge creating a poly in on click, complete the polygon
    ////////////////////////////////////////////////////////////////////////////////////
    private boolean CompletePolyFromCreatedEdge ( STEdgeSelection NewSelection, int CreatingEdgeIndex ) throws Exception {

        // Used when a drawn edge ends on an existing vertex and MousePressed found no region
        // around the drawing. It builds the faces on both sides of the new edge, keeps one, points
        // the edge's end at the clicked vertex and stores the kept face in the poly already using
        // the creating edge. Returns false with no change when the click is not on a vertex or no
        // poly uses the edge.
        boolean Used = false;
        int CreatingEdgeStartVertex = 0;
        int CreatingEdgeEndVertex = 0;

        STRegionSelection CreatingPolyIndexes = null;
        int[] EdgeIndexesForLeftPoly = null;
        int[] EdgeIndexesForRightPoly = null;
        double[][] LeftHandPolyCoordinates = null;
        double[][] RightHandPolyCoordinates = null;

        double X = 0;
        double Y = 0;

        boolean FoundPointInLeftPoly = false;
        int EndVertex = 0;
        int RegionIndex = 0;
        int AreaIndex = 0;
        int PolyIndex = 0;
        int[] CreatedPolyEdgeIndexes = null;
        STRegion TheRegion = null;
        STRegionArea TheArea = null;

        STEdgeSelection TheSelection = null;
        int  VertexClickedIn = -1;

            CreatingEdgeStartVertex = Edge_VertexIndexes[CreatingEdgeIndex][0];

            // A click on an inner point of an edge gives -1, leaving the method with nothing
            // changed.
            VertexClickedIn = GetVertexIndexFromCoordinateIndex(NewSelection.GetEdgeIndex(),NewSelection.GetCoordinateIndex());
            // In this case, you just completed the last point of a poly.
            if ( VertexClickedIn != -1 ) {
                // The clicked vertex becomes the new end of the creating edge further down.
                CreatingEdgeEndVertex = GetVertexIndexFromCoordinateIndex(NewSelection.GetEdgeIndex(),NewSelection.GetCoordinateIndex());

                // The creating poly indexes represent around what poly is this new edge being created.
                CreatingPolyIndexes = GetRegions().GetPolyThatUsesEdge(CreatingEdgeIndex,null);

                if ( CreatingPolyIndexes != null ) {
                    EdgeIndexesForLeftPoly = GetEdgeIndexesForCreatedPoly (CreatingEdgeIndex,CreatingEdgeStartVertex,CreatingEdgeEndVertex,true);
                    EdgeIndexesForRightPoly = GetEdgeIndexesForCreatedPoly (CreatingEdgeIndex,CreatingEdgeStartVertex,CreatingEdgeEndVertex,false);
                    LeftHandPolyCoordinates = GetCoordinatesInEdges(EdgeIndexesForLeftPoly);
                    RightHandPolyCoordinates = GetCoordinatesInEdges(EdgeIndexesForRightPoly);

                    // We just need a single coordinate to determine which polygon we
                    // are floating around inside.
                    X = RightHandPolyCoordinates[0][1];
                    Y = RightHandPolyCoordinates[1][1];
                    FoundPointInLeftPoly = false;
                    // The kept face is the right-hand one when the sampled right-hand point tests
                    // inside the left-hand face, and the left-hand one otherwise.
                    if ( STGeometryUtil.InsideAPolygon(X,Y,LeftHandPolyCoordinates[0],LeftHandPolyCoordinates[1],
                            LeftHandPolyCoordinates[0].length) == true ) {
                        FoundPointInLeftPoly = true;
                    } // End of if

                    CreatedPolyEdgeIndexes = EdgeIndexesForLeftPoly;
                    if ( FoundPointInLeftPoly == true ) {
                        CreatedPolyEdgeIndexes = EdgeIndexesForRightPoly;
                    } // End of if

                    // This cleans up the edge that we ending moving, but in
                    // the end already exists
                    EndVertex = Edge_VertexIndexes[CreatingEdgeIndex][1];
                    // The temporary end vertex that followed the mouse is freed, with its edges
                    // notified, before the edge is pointed at the clicked vertex.
                    RemoveVertex_LowLevel(EndVertex,true);

                    Edge_VertexIndexes[CreatingEdgeIndex][1] = CreatingEdgeEndVertex;

                    TheSelection = STEdgeSelection.SelectEdge(CreatingEdgeIndex);
                    SetSelection (TheSelection);
                    // Drawing stops before the poly is updated, with the creating edge left
                    // selected.
                    StopCreating();

                    RegionIndex = CreatingPolyIndexes.GetRegionIndex();
                    AreaIndex = CreatingPolyIndexes.GetAreaIndex();
                    PolyIndex = CreatingPolyIndexes.GetPolyIndex();
                    TheRegion = GetRegions().GetRegion(RegionIndex);
                    // The subarea is cast to STRegionArea, so the poly must live in an area of
                    // that type.
                    TheArea = (STRegionArea) TheRegion.GetSubarea(AreaIndex);

                    // The poly's edge list is replaced wholesale by the chosen face.
                    TheArea.SetEdgeIndexes(PolyIndex,CreatedPolyEdgeIndexes);

                    Used = true;
                } // End of if
            } // End of if

        return(Used);
    } // End of CompletePolyFromCreatedEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Finds is a mouse click occurred on a vertex or not
    ////////////////////////////////////////////////////////////////////////////////////
    private STEdgeSelection InEdgeSelection (double RefX, double RefY, double Tolerance,
            boolean Topological) throws Exception {

    // Hit-tests a reference point against the edges. The inner store is asked first and its index
    // shifted up by one to count the start vertex. Otherwise each live edge is tested for its
    // start vertex, its end vertex, the segments next to each vertex and, with no inner points,
    // the straight line between vertices. A vertex hit on a later edge replaces an earlier result,
    // while segment tests run only while nothing has been found.
    int i = 0;
    double StartX = 0;
    double StartY = 0;
    double EndX = 0;
    double EndY = 0;
    double Distance = 0;
    int StartVertexIndex = -1;
    int EndVertexIndex = -1;
    STEdgeSelection Result = null;
    double[][] MiddleEdgeCoordinates = null;
    int NumMiddleEdgeCoordinates = 0;
    int CreatingEdgeIndex = -1;
    int CreatingEndVertexIndex = -1;
    STEdgeSelection CreatingSelection = null;

        Result = EdgeCoordinates.InEdgeSelection(RefX,RefY,Tolerance,Topological);
        
        if ( Result != null ) {
            if ( Result.CoordinateSelected() ) {
                Result = STEdgeSelection.SelectCoordinate(Result.GetEdgeIndex(), Result.GetCoordinateIndex()+1);
            } else if ( Result.SegmentSelected() ) {
                Result = STEdgeSelection.SelectSegment(Result.GetEdgeIndex(), Result.GetSegmentIndex()+1);
            } // End of if
        } else if ( Edge_VertexIndexes != null ) {
        
            
            // While drawing, the creating edge's moving end vertex is remembered so the pointer
            // does not select the vertex it is dragging along.
            if (  GetRegions().GetCreating() == true ) {
                CreatingSelection = this.GetSelection();
                if ( CreatingSelection != null ) {
                    CreatingEdgeIndex = CreatingSelection.GetEdgeIndex();
                    CreatingEndVertexIndex = Edge_VertexIndexes[CreatingEdgeIndex][1];
                } // End of if
            } // End of if

            for ( i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
                if ( Edge_VertexIndexes[i] != null ) {
                        StartVertexIndex = Edge_VertexIndexes[i][0];
                        EndVertexIndex = Edge_VertexIndexes[i][1];

                        StartX = TheVertices[StartVertexIndex][0];
                        StartY = TheVertices[StartVertexIndex][1];
                        EndX = TheVertices[EndVertexIndex][0];
                        EndY = TheVertices[EndVertexIndex][1];

                    if ( ( Math.abs(StartX-RefX) <= Tolerance ) && ( Math.abs(StartY-RefY) < Tolerance ) ) {
                        Result = STEdgeSelection.SelectCoordinate(i,0);
                    } else if ( ( Math.abs(EndX-RefX) <= Tolerance) && ( Math.abs(EndY-RefY) < Tolerance ) ) {
                        // For the creating edge its end vertex is the remembered one, so only that
                        // end is excluded; other edges' ends can still be picked.
                        if ( ( i != CreatingEdgeIndex ) || ( EndVertexIndex != CreatingEndVertexIndex ) ) {
                            // The end vertex is reported as the edge's last full coordinate index,
                            // GetNumCoordinatesInEdge(i)-1.
                            Result = STEdgeSelection.SelectCoordinate(i,GetNumCoordinatesInEdge (i)-1);
                        }
                    } // End of if

                    if ( Result == null ) {
                        // Be sure to check the middle segments too.
                        MiddleEdgeCoordinates = EdgeCoordinates.GetCoordinatesInEdge(i);
                        if ( MiddleEdgeCoordinates != null ) {
                            NumMiddleEdgeCoordinates = MiddleEdgeCoordinates[0].length;
                            if ( NumMiddleEdgeCoordinates > 0 ) {
                                // Checks segment at the vertex
                                Distance = STGeometryUtil.DistanceToSegment(StartX,StartY,MiddleEdgeCoordinates[0][0],MiddleEdgeCoordinates[1][0],RefX,RefY);
                                if ( Distance <= Tolerance ) {
                                    Result = STEdgeSelection.SelectSegment(i,0);
                                } // End of if

                                // Checks segment at the vertex
                                Distance = STGeometryUtil.DistanceToSegment(EndX,EndY,MiddleEdgeCoordinates[0][NumMiddleEdgeCoordinates-1],
                                        MiddleEdgeCoordinates[1][NumMiddleEdgeCoordinates-1],RefX,RefY);
                                if ( Distance <= Tolerance ) {
                                    Result = STEdgeSelection.SelectSegment(i,GetNumCoordinatesInEdge (i)-2);
                                } // End of if

                            } // end of if
                        } // End of if

                        // With no inner points the edge is one straight segment, reported as
                        // segment 0.
                        if ( (Result == null) && ((MiddleEdgeCoordinates == null) || (NumMiddleEdgeCoordinates == 0)) ) {
                            Distance = STGeometryUtil.DistanceToSegment(StartX,StartY,EndX,EndY,RefX,RefY);
                            if ( Distance <= Tolerance ) {
                                Result = STEdgeSelection.SelectSegment(i,0);
                            } // End of if
                        } // end of if
                    } // End of if
                } // End of if
            } // End of for
        } // End of if
        
        return(Result);
        
    } // End of InEdgeSelection
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Splits a poly if not complete
    ////////////////////////////////////////////////////////////////////////////////////
    private void SplitPolyFromCreatedEdge (STRegionSelection NewRegionSelection, int CreatingEdgeIndex,
                                             int StartVertexIndex, int VertexClickedIn ) throws Exception {

        // Splits an existing poly along a drawn edge that joins two of its vertices. The poly's
        // list is cut at the edges starting at those vertices: the old poly keeps the edges before
        // the first cut, the new edge and the edges from the second cut on, while the new edge
        // plus the edges between the cuts become a new poly in a new area of the same region.
        STRegion TheRegion = null;
        STRegionArea TheArea = null;

        int[] TheEdgeIndexes = null;

        int FirstEdgeIndexIndexInExistingPoly = 0;
        int SecondEdgeIndexIndexInExistingPoly = 0;

        int Temp = 0;
        int TempIndex = 0;
        int i = 0;

    // New poly stuff, actually it is really one of the old polys
    int NumBefore = 0;
    int NumAfter = 0;
    int NumMiddle = 0;
    int NumNewExistingEdgeIndexes = 0;
    int NumCreatingEdgeIndexes = 0;
    int[] NewExistingEdgeIndexes = null;

    // Created poly stuff
    int[] CreatingEdgeIndexes = null;
    int CreatingAreaIndex = 0;
    STRegionArea CreatingArea = null;
    int CreatingPolyIndex = 0;
    int EndVertexIndex = 0;

        TheRegion = GetRegions().GetRegion(NewRegionSelection.GetRegionIndex());
        TheArea = TheRegion.GetArea(NewRegionSelection.GetAreaIndex());
        TheEdgeIndexes = TheArea.GetEdgeIndexes(NewRegionSelection.GetPolyIndex());

        FirstEdgeIndexIndexInExistingPoly = FindEdgeIndexIndexThatStartsWithVertex (TheEdgeIndexes,StartVertexIndex);
        SecondEdgeIndexIndexInExistingPoly = FindEdgeIndexIndexThatStartsWithVertex (TheEdgeIndexes,VertexClickedIn);

        // Either vertex missing from the poly means the drawn edge does not join two of its
        // vertices, so nothing is split and the user is told why.
        if ( (FirstEdgeIndexIndexInExistingPoly == -1) || (SecondEdgeIndexIndexInExistingPoly == -1) ) {
            throw new Exception ("Sorry, but to split a polygon into two polygons, you have to select " +
                "vertices that are both in the same polygon.");
        } else {

            // The cut positions are put in list order so the before, middle and after counts come
            // out non-negative.
            if ( FirstEdgeIndexIndexInExistingPoly > SecondEdgeIndexIndexInExistingPoly ) {
                Temp = SecondEdgeIndexIndexInExistingPoly;
                SecondEdgeIndexIndexInExistingPoly = FirstEdgeIndexIndexInExistingPoly;
                FirstEdgeIndexIndexInExistingPoly = Temp;
            } // End of if

            // E.g. a poly of 6 edges cut at positions 1 and 4: NumBefore 1, NumAfter 2, NumMiddle
            // 3, so the old poly gets 1+1+2 = 4 edges and the new one 1+3 = 4.
            NumBefore = FirstEdgeIndexIndexInExistingPoly;
            NumAfter = TheEdgeIndexes.length-SecondEdgeIndexIndexInExistingPoly;
            NumMiddle = TheEdgeIndexes.length-NumBefore-NumAfter;
            NumNewExistingEdgeIndexes = NumBefore+1+NumAfter;
            NumCreatingEdgeIndexes = 1+NumMiddle;
            NewExistingEdgeIndexes = new int[NumNewExistingEdgeIndexes];
            TempIndex = 0;
            for ( i=0;i<FirstEdgeIndexIndexInExistingPoly;i=i+1 ) {
                NewExistingEdgeIndexes[TempIndex] = TheEdgeIndexes[i];
                TempIndex++;
            } // End of for
            NewExistingEdgeIndexes[TempIndex++] = CreatingEdgeIndex;
            for ( i=SecondEdgeIndexIndexInExistingPoly;i<TheEdgeIndexes.length;i=i+1 ) {
                NewExistingEdgeIndexes[TempIndex] = TheEdgeIndexes[i];
                TempIndex++;
            } // End of for
            TheArea.SetEdgeIndexes(NewRegionSelection.GetPolyIndex(),NewExistingEdgeIndexes);

            CreatingEdgeIndexes = new int[NumCreatingEdgeIndexes];
            TempIndex = 0;
            CreatingEdgeIndexes[TempIndex++] = CreatingEdgeIndex;
            for ( i=FirstEdgeIndexIndexInExistingPoly;i<SecondEdgeIndexIndexInExistingPoly;i=i+1 ) {
                CreatingEdgeIndexes[TempIndex] = TheEdgeIndexes[i];
                TempIndex++;
            } // End of for

            // The new poly is placed in a freshly inserted area of the same region, addressed by
            // the indexes these calls return.
            CreatingAreaIndex = TheRegion.InsertArea(-1);
            CreatingArea = TheRegion.GetArea(CreatingAreaIndex);
            CreatingPolyIndex = CreatingArea.InsertPoly(-1,null);
            CreatingArea.SetEdgeIndexes(CreatingPolyIndex,CreatingEdgeIndexes);

            // This cleans up the edge that we ending moving, but in
            // the end already existed
            EndVertexIndex = Edge_VertexIndexes[CreatingEdgeIndex][1];
            // The edge is repointed to the clicked vertex before its temporary end vertex is
            // freed, and no notification is sent for that vertex.
            Edge_VertexIndexes[CreatingEdgeIndex][1] = VertexClickedIn;
            RemoveVertex_LowLevel(EndVertexIndex,false);
        } // End of if
    } // End of SplitPolyFromCreatedEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Paint the vertex labels
    ////////////////////////////////////////////////////////////////////////////////////
    private void PaintVertexLabel ( STView TheView, int VertexIndex, double X1, double Y1 ) throws Exception {

    // Draws "V" plus the vertex index just above the vertex's screen position.
    int x = 0;
    int y = 0;
    String TheMessage = null;
    
        x = STBase.Round(TheView.GetPixelXFromRefX(X1));
        y = STBase.Round(TheView.GetPixelYFromRefY(Y1));

        TheMessage = "V" + Integer.toString(VertexIndex);

        // Pixel Y grows downward, so subtracting 10 lifts the label above the vertex handle.
        y = y - 10;
        STEdgesCoordinates.PaintIndex(TheView,x,y,TheMessage);
    } // End of PaintVertexLabel

    ////////////////////////////////////////////////////////////////////////////////////
    // Paint the ordering of the coordinates with index numbers
    ////////////////////////////////////////////////////////////////////////////////////
    private void PaintVertexIndexes ( STView TheView ) throws Exception {

    // When coordinate indexes are shown, labels both vertices of every live edge in a 10-point
    // font sized in pixels. A vertex shared by several edges is labelled once per edge, each time
    // at the same spot.
    int EdgeIndex = 0;
    int[] TheEdgeVertexIndexes = null;
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;
    STStyle NewStyle = null;
    STStyle OldStyle = null;

        if ( (GetPaintCoordinateIndexes() == true) && (Edge_VertexIndexes != null) ) {
            OldStyle = TheView.GetStyle();

            NewStyle = new STStyle();
            NewStyle.SetFontSize(10);
            NewStyle.SetFontSizeInRefUnits(false);
            TheView.SetStyle(NewStyle);

            for ( EdgeIndex=0;EdgeIndex<Edge_VertexIndexes.length;EdgeIndex=EdgeIndex+1 ) {
                TheEdgeVertexIndexes = Edge_VertexIndexes[EdgeIndex];
                if ( TheEdgeVertexIndexes != null ) {
                    StartVertexIndex = TheEdgeVertexIndexes[0];
                    EndVertexIndex = TheEdgeVertexIndexes[1];
                    PaintVertexLabel (TheView,StartVertexIndex,TheVertices[StartVertexIndex][0],TheVertices[StartVertexIndex][1]);
                    PaintVertexLabel (TheView,EndVertexIndex,TheVertices[EndVertexIndex][0],TheVertices[EndVertexIndex][1]);
                } // End of if
            } // End of for

            // The saved style is restored so later painting is unaffected by the label font.
            TheView.SetStyle(OldStyle);
        } // End of if

    } // End of PaintVertexIndexes

    ///////////////////////////////////////////////////////////////
    // Adds vertex popup menu items to a popup menu.
    ///////////////////////////////////////////////////////////////
    private void AddVertexPopupMenuItems(JPopupMenu ThePopupMenu ) {
    
        // Builds the vertex actions for the current selection. Each listener rereads
        // GetSelectedVertex when chosen instead of capturing an index, so it acts on whatever is
        // selected at that moment.
        int VertexIndex = 0;
        int NumEdges = 0;

        STSystemUtil.AddMenuItem(ThePopupMenu,"","Delete Vertex",
            new STActionListener () {
                @Override public void ActionPerformed(ActionEvent evt) throws Exception {
                    int VertexIndex = GetSelectedVertex();
                    RemoveVertex(VertexIndex);
                    RepaintViews();
                } // End of ActionPerformed
            } // End of STActionListener
            );

        // Combine needs exactly two edges at the vertex and Breakup at least two; Delete Vertex is
        // offered in every case.
        VertexIndex = GetSelectedVertex();
        NumEdges = GetNumEdgesAtVertex(VertexIndex);

        if ( NumEdges == 2 ) {
            STSystemUtil.AddMenuItem(ThePopupMenu,"","Combine Edges (convert vertex to edge point)",
                new STActionListener () {
                    @Override public void ActionPerformed(ActionEvent evt) throws Exception {
                        int VertexIndex = GetSelectedVertex();
                        CombineEdges(VertexIndex);
                        RepaintViews();
                    } // End of ActionPerformed
                } // End of STActionListener
                );
        } // End of if

        if ( NumEdges > 1 ) {
            STSystemUtil.AddMenuItem(ThePopupMenu,"","Breakup Vertex",
                new STActionListener () {
                    @Override public void ActionPerformed(ActionEvent evt) throws Exception {
                        int VertexIndex = GetSelectedVertex();
                        BreakupVertex(VertexIndex);
                        RepaintViews();
                    } // End of ActionPerformed
                } // End of STActionListener
                );
        } // End of if

    } // End of AddVertexPopupMenuItems

    ///////////////////////////////////////////////////////////////
    // Adds Coordinate popup menu items to a popup menu.
    ///////////////////////////////////////////////////////////////
    private void AddCoordinatePopupMenuItems(JPopupMenu ThePopupMenu,int NewEdgeIndex, int NewCoordinateIndex ) {

    STEdgeSelection TheSelection = null;
        TheSelection = GetSelection();
        // Split Edge is withheld when coordinate 0, the start vertex, is selected.
        if ( TheSelection.GetCoordinateIndex() != 0 ) {
            STSystemUtil.AddMenuItem(ThePopupMenu,"","Split Edge",
                new STActionListener () {
                    @Override public void ActionPerformed(ActionEvent evt) throws Exception {
                        STEdgeSelection TheSelection = GetSelection();
                        SplitEdge(TheSelection.GetEdgeIndex(),TheSelection.GetCoordinateIndex());
                        RepaintViews();
                    }// End of ActionPerformed
                } // End of STActionListener
            );
        } // End of if

        STSystemUtil.AddMenuItem(ThePopupMenu,"","Delete Coordinate",
            new STActionListener () {
                @Override public void ActionPerformed(ActionEvent evt) throws Exception {
                    STEdgeSelection TheSelection = GetSelection();
                    DeleteCoordinateInEdge(TheSelection.GetEdgeIndex(),TheSelection.GetCoordinateIndex(),false);
                }// End of ActionPerformed
            } // End of STActionListener
        );
    } // End of AddCoordinatePopupMenuItems

    ///////////////////////////////////////////////////////////////
    // Shows the popup menu based on data under the
    // the mouse.
    ///////////////////////////////////////////////////////////////
    private void ShowCoordinatePopupMenu(STView TheView,int X, int Y) throws Exception {

    // Picks the menu by what is selected: an end of an edge (a vertex) gets Settings plus the
    // vertex actions, and an inner coordinate gets the coordinate actions.
    JPopupMenu ThePopupMenu = new JPopupMenu ();
    
    STEdgeSelection TheSelection = null;
    int EdgeIndex = 0;
    int VertexIndex = -1;
    int NewEdgeIndex = -1;
    int NewCoordinateIndex = -1;
    
        TheSelection = GetSelection();
        EdgeIndex = TheSelection.GetEdgeIndex();
        VertexIndex = GetSelectedVertex();

        if ( VertexIndex != -1 ) {
            STSystemUtil.AddMenuItem( ThePopupMenu, "", "Settings", new Settings_MenuActionListener (VertexIndex) );
            AddVertexPopupMenuItems(ThePopupMenu);
        } else {
            NewEdgeIndex = TheSelection.GetEdgeIndex();
            NewCoordinateIndex = TheSelection.GetCoordinateIndex();
            AddCoordinatePopupMenuItems(ThePopupMenu,NewEdgeIndex,NewCoordinateIndex);
        } // End of if

        TheView.ShowPopupMenu(ThePopupMenu,X,Y);
        
    } // End of ShowCoordinatePopupMenu

    ////////////////////////////////////////////////////////////////////////////////////
    // Paints the indexes which identify the edges
    ////////////////////////////////////////////////////////////////////////////////////
    private void PaintEdgeIndexes ( STView TheView ) throws Exception {

    // Labels each edge slot up to the inner store's maximum in a 10-point pixel-sized font, then
    // restores the style; the inner store decides what each label shows.
    int EdgeIndex = 0;

        STStyle NewStyle = null;
        STStyle OldStyle = null;

        if ( GetPaintEdgeIndexes() == true ) {
            OldStyle = TheView.GetStyle();

            NewStyle = new STStyle();
            NewStyle.SetFontSize(10);
            NewStyle.SetFontSizeInRefUnits(false);
            TheView.SetStyle(NewStyle);

            int MaxEdges = EdgeCoordinates.GetMaxEdges();
            for ( EdgeIndex=0;EdgeIndex<MaxEdges;EdgeIndex=EdgeIndex+1 ) {
                GetNumCoordinatesInEdge(EdgeIndex);
                EdgeCoordinates.PaintEdgeIndex(TheView,EdgeIndex);
            } // End of for

            TheView.SetStyle(OldStyle);
        } // End of if

    } // End of PaintEdgeIndexes

    /**
     * Direction of one edge in a poly's list, judged only against the next edge (wrapping to the
     * first). An edge followed by itself is reported forward.
     */
    private boolean EdgeForward (int EdgeIndexIndex, int[] EdgeIndexes) throws Exception {

    boolean Forward = true;
    int EdgeIndex = 0;
    int SecondEdgeIndexIndex = 0;
    int SecondEdgeIndex = 0;

    int EdgeVertexStartIndex = 0;
    int EdgeVertexEndIndex = 0;
    int SecondEdgeVertexStartIndex = 0;
    int SecondEdgeVertexEndIndex = 0;

        EdgeIndex = EdgeIndexes[EdgeIndexIndex];

        SecondEdgeIndexIndex = EdgeIndexIndex + 1;
        if ( SecondEdgeIndexIndex == EdgeIndexes.length ) {
            SecondEdgeIndexIndex = 0;
        }  // End of if
        SecondEdgeIndex = EdgeIndexes[SecondEdgeIndexIndex];
        if ( EdgeIndex != SecondEdgeIndex ) {
            try {
                EdgeVertexStartIndex = Edge_VertexIndexes[EdgeIndex][0];
                EdgeVertexEndIndex = Edge_VertexIndexes[EdgeIndex][1];

                SecondEdgeVertexStartIndex = Edge_VertexIndexes[SecondEdgeIndex][0];
                SecondEdgeVertexEndIndex = Edge_VertexIndexes[SecondEdgeIndex][1];

                // With two edges, the first is taken as forward and the second is forward when it
                // starts where the first ends. E.g. edges 1→2 and 2→1 give forward, forward; edges
                // 1→2 and 1→2 give forward, reversed.
                if ( EdgeIndexes.length == 2 ) {
                    if ( EdgeIndexIndex == 0 ) {
                        Forward = true;
                    } else {
                    // Based on the last edge, Does the first edge need to be flipped
                        if ( EdgeVertexStartIndex == SecondEdgeVertexEndIndex) {
                            Forward = true;
                        } else {
                            Forward = false;
                        }
                    } // End of if
                } else {
                // The detection is done by seeing which two calls match. That will infer the flipping
                // of all the remaining.
                    if ( (EdgeVertexEndIndex == SecondEdgeVertexStartIndex) || (EdgeVertexEndIndex == SecondEdgeVertexEndIndex) ) {
                        Forward = true;
                    } else if ( (EdgeVertexStartIndex == SecondEdgeVertexStartIndex) || (EdgeVertexStartIndex == SecondEdgeVertexEndIndex) ) {
                        Forward = false;
                    } else {
                        throw new Exception("Sorry, the edges are not linked");
                    } // End of if
                } // End of if
            } catch ( Exception e ) {
                throw(e);
            }
        } // End of if
        return(Forward);
    } // End of EdgeForward
    
    @Override
    public Object clone() {

        // Deep-copies the vertex and edge-pair arrays slot by slot and clones the inner store; the
        // bounds cache and creating region selection are not carried over.
        STEdgesTopological TheClone = null;

        try {
            TheClone = (STEdgesTopological) super.clone();
            // The creating region selection is not shared with the clone.
            TheClone.CreatingRegionSelection = null;

            TheClone.EdgeCoordinates = (STEdgesCoordinates) EdgeCoordinates.clone();
            // The cloned store's parent is set to the clone so the two objects stay paired.
            TheClone.EdgeCoordinates.SetParent(TheClone);

            if ( TheVertices != null ) {
                TheClone.TheVertices = new double[TheVertices.length][];
                for ( int VertexIndex=0;VertexIndex<TheVertices.length;VertexIndex++ ) {
                    if ( TheVertices[VertexIndex] != null ) {
                        TheClone.TheVertices[VertexIndex] = TheVertices[VertexIndex].clone();
                    } // End of if
                } // End of for
            } // End of if

            if ( Edge_VertexIndexes != null ) {
                TheClone.Edge_VertexIndexes = new int[Edge_VertexIndexes.length][];
                for ( int EdgeIndex=0;EdgeIndex<Edge_VertexIndexes.length;EdgeIndex++ ) {
                    if ( Edge_VertexIndexes[EdgeIndex] != null ) {
                        TheClone.Edge_VertexIndexes[EdgeIndex] = Edge_VertexIndexes[EdgeIndex].clone();
                    } // End of if
                } // End of for
            } // End of if
            
            // The clone rebuilds bounds on demand through GetEdgeBounds.
            TheClone.EdgeBounds = null;

        } catch (Exception e) {
            // A failure is reported and whatever was built so far, possibly null, is returned.
            STReport.Error(e);
        } // End of catch block.

        return(TheClone);
    } // End of clone

    ////////////////////////////////////////////////////////////
    // Writes the properties
    ////////////////////////////////////////////////////////////
    @Override
    public void WriteProperties ( STJSONWriter TheWriter ) throws Exception {
        // Writes the inner store, vertex array, edge pairs and topology flag under an
        // STEdgesTopological object, after the parent's properties. The allocation hint and bounds
        // cache are not written.
        super.WriteProperties(TheWriter);

        TheWriter.OpenObject("STEdgesTopological");
        TheWriter.WriteObject("EdgeCoordinates",EdgeCoordinates);
        TheWriter.Write("TheVertices",TheVertices);
        TheWriter.Write("Edge_VertexIndexes",Edge_VertexIndexes);
        TheWriter.Write("MaintainTopology",MaintainTopology);
        TheWriter.CloseObject();
    } // End of WriteProperties

    ////////////////////////////////////////////////////////////
    // Reads the properties
    ////////////////////////////////////////////////////////////
    @Override
    public void ReadProperties ( STJSONReaderNode ParentNode ) throws Exception {

    STJSONReaderNode MyNode = null;

        super.ReadProperties(ParentNode);

        // A missing node leaves the current fields as they are; each Get is passed the current
        // value as its fallback.
        MyNode = ParentNode.GetChildNode("STEdgesTopological");
        if ( MyNode != null ) {
            EdgeCoordinates = (STEdgesCoordinates) MyNode.GetObject("EdgeCoordinates",EdgeCoordinates);
            TheVertices = MyNode.Get("TheVertices",TheVertices);
            Edge_VertexIndexes = MyNode.Get("Edge_VertexIndexes",Edge_VertexIndexes);
            MaintainTopology = MyNode.Get("MaintainTopology",MaintainTopology);
        } // End of if
    } // End of ReadProperties

    ////////////////////////////////////////////////////////////
    // Gets the properties. Unused vertices and edges are stored as NaN and -1.
    ////////////////////////////////////////////////////////////
    @Override
    public void GetProperties ( STProperties TheSettings ) throws Exception {

    // Flattens the vertex array into per-dimension arrays and the edge pairs into start and end
    // arrays, one entry per slot including free slots, so indexes line up again when SetProperties
    // reads them back.
    int NumVertices = 0;
    double[] Vertex_Xs = null;
    double[] Vertex_Ys = null;
    double[] Vertex_Zs = null;
    double[] Vertex_Ts = null;
    int NumEdges = 0;
    int[] EdgeStartVertexIndexes = null;
    int[] EdgeEndVertexIndexes = null;

        super.GetProperties(TheSettings);

        NumVertices = 0;
        for ( int i=0;(TheVertices != null) && (i<TheVertices.length);i=i+1 ) {
            if ( TheVertices[i] != null ) {
                NumVertices++;
            } // End of if
        } // End of for
        // The count written is the array length, so free slots keep their place and every index
        // matches after reading.
        NumVertices = (TheVertices == null) ? 0 : TheVertices.length;

        Vertex_Xs = new double[NumVertices];
        Vertex_Ys = new double[NumVertices];
        // Z and T arrays are built only for three and four dimensions, matching what SetProperties
        // reads.
        if ( GetNumDimensions() > 2 ) {
            Vertex_Zs = new double[NumVertices];
        } // End of if
        if ( GetNumDimensions() > 3 ) {
            Vertex_Ts = new double[NumVertices];
        } // End of if

        for ( int i=0;i<NumVertices;i=i+1 ) {
            if ( TheVertices[i] == null ) {
                Vertex_Xs[i] = Double.NaN;
                Vertex_Ys[i] = Double.NaN;
                if ( GetNumDimensions() > 2 ) {
                    Vertex_Zs[i] = Double.NaN;
                } // End of if
                if ( GetNumDimensions() > 3 ) {
                    Vertex_Ts[i] = Double.NaN;
                } // End of if
            } else {
                Vertex_Xs[i] = TheVertices[i][0];
                Vertex_Ys[i] = TheVertices[i][1];
                if ( GetNumDimensions() > 2 ) {
                    Vertex_Zs[i] = TheVertices[i][2];
                } // End of if
                if ( GetNumDimensions() > 3 ) {
                    Vertex_Ts[i] = TheVertices[i][3];
                } // End of if
            } // End of if
        } // End of for

        TheSettings.Add(STEdgesTopological.class,"LastFreeVertex",LastFreeVertex);
        TheSettings.Add(STEdgesTopological.class,"NumVertices",NumVertices);
        TheSettings.Add(STEdgesTopological.class,"Vertex_Xs",Vertex_Xs);
        TheSettings.Add(STEdgesTopological.class,"Vertex_Ys",Vertex_Ys);
        if ( GetNumDimensions() > 2 ) {
            TheSettings.Add(STEdgesTopological.class,"Vertex_Zs",Vertex_Zs);
        } // End of if
        if ( GetNumDimensions() > 3 ) {
            TheSettings.Add(STEdgesTopological.class,"Vertex_Ts",Vertex_Ts);
        } // End of if

        NumEdges = 0;
        for ( int i=0;(Edge_VertexIndexes != null) && (i<Edge_VertexIndexes.length);i=i+1 ) {
            if ( Edge_VertexIndexes[i] != null ) {
                NumEdges++;
            } // End of if
        } // End of for
        NumEdges = (Edge_VertexIndexes == null) ? 0 : Edge_VertexIndexes.length;

        EdgeStartVertexIndexes = new int[NumEdges];
        EdgeEndVertexIndexes = new int[NumEdges];
        for ( int i=0;i<NumEdges;i=i+1 ) {
            if ( Edge_VertexIndexes[i] == null ) {
                EdgeStartVertexIndexes[i] = -1;
                EdgeEndVertexIndexes[i] = -1;
            } else {
                EdgeStartVertexIndexes[i] = Edge_VertexIndexes[i][0];
                EdgeEndVertexIndexes[i] = Edge_VertexIndexes[i][1];
            } // End of if
        } // End of for

        TheSettings.Add(STEdgesTopological.class,"NumEdges",NumEdges);
        TheSettings.Add(STEdgesTopological.class,"EdgeStartVertexIndexes",EdgeStartVertexIndexes);
        TheSettings.Add(STEdgesTopological.class,"EdgeEndVertexIndexes",EdgeEndVertexIndexes);
    } // End of GetProperties

    @Override
    public String GetContainedObjectsProperties ( int TheLevel ) throws Exception {

    String TheContent = "";

        // Adds nothing beyond the parent's contained-object properties.
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        return(TheContent);
    } // End of GetContainedObjectsProperties

    ////////////////////////////////////////////////////////////
    // Sets the properties
    ////////////////////////////////////////////////////////////
    @Override
    public void SetProperties ( STProperties TheSettings ) throws Exception {

    // Rebuilds both arrays from the flattened properties: a NaN X marks a free vertex slot and a
    // -1 start marks a free edge slot.
    int NumDimensions = 0;
    int NumVertices = 0;
    double[] Vertex_Xs = null;
    double[] Vertex_Ys = null;
    double[] Vertex_Zs = null;
    double[] Vertex_Ts = null;
    int NumEdges = 0;
    int[] EdgeStartVertexIndexes = null;
    int[] EdgeEndVertexIndexes = null;

        super.SetProperties(TheSettings);

        NumDimensions = GetNumDimensions();
        // The allocation hint is restored too, falling back to 0.
        LastFreeVertex = TheSettings.Get(STEdgesTopological.class,"LastFreeVertex",0);
        NumVertices = TheSettings.Get(STEdgesTopological.class,"NumVertices",0);
        Vertex_Xs = TheSettings.Get(STEdgesTopological.class,"Vertex_Xs",new double[1]);
        Vertex_Ys = TheSettings.Get(STEdgesTopological.class,"Vertex_Ys",new double[1]);
        if ( NumDimensions > 2 ) {
            Vertex_Zs = TheSettings.Get(STEdgesTopological.class,"Vertex_Zs",new double[1]);
        } // End of if
        if ( NumDimensions > 3 ) {
            Vertex_Ts = TheSettings.Get(STEdgesTopological.class,"Vertex_Ts",new double[1]);
        } // End of if

        // Each live vertex gets GetNumDimensions() values; Z and T are read only when the
        // dimensions call for them.
        TheVertices = new double[NumVertices][];
        for ( int i=0;i<NumVertices;i=i+1 ) {
            if ( Double.isNaN(Vertex_Xs[i]) ) {
                TheVertices[i] = null;
            } else {
                TheVertices[i] = new double[NumDimensions];
                TheVertices[i][0] = Vertex_Xs[i];
                TheVertices[i][1] = Vertex_Ys[i];
                if ( NumDimensions > 2 ) {
                    TheVertices[i][2] = Vertex_Zs[i];
                } // End of if
                if ( NumDimensions > 3 ) {
                    TheVertices[i][3] = Vertex_Ts[i];
                } // End of if
            } // End of if
        } // End of for

        NumEdges = TheSettings.Get(STEdgesTopological.class,"NumEdges",0);
        EdgeStartVertexIndexes = TheSettings.Get(STEdgesTopological.class,"EdgeStartVertexIndexes",new int[1]);
        EdgeEndVertexIndexes = TheSettings.Get(STEdgesTopological.class,"EdgeEndVertexIndexes",new int[1]);

        Edge_VertexIndexes = new int[NumEdges][];
        for ( int i=0;i<NumEdges;i=i+1 ) {
            if ( EdgeStartVertexIndexes[i] == -1 ) {
                Edge_VertexIndexes[i] = null;
            } else {
                Edge_VertexIndexes[i] = new int[2];
                Edge_VertexIndexes[i][0] = EdgeStartVertexIndexes[i];
                Edge_VertexIndexes[i][1] = EdgeEndVertexIndexes[i];
            } // End of if
        } // End of for
    } // End of SetProperties

    @Override
    public int SetContainedObjectProperties ( String ContainedObjectClassName, String ContainerClassName,
            String ObjectName, String TheString, int IndexStart ) throws Exception {

        // Handles only a contained STEdgesCoordinates inside an STEdgesTopological container,
        // loading a fresh store from the string and returning the position reached; other
        // containers go to the parent. Any failure, here or in the parent, becomes one generic
        // reading error.
        try {
            if ( ContainerClassName.equals(STEdgesTopological.class.getSimpleName()) ) {
                if ( ContainedObjectClassName.equals(STEdgesCoordinates.class.getSimpleName()) ) {
                    EdgeCoordinates = new STEdgesCoordinates();
                    // The new store's parent is set before loading, so it is paired with this
                    // object from the start.
                    EdgeCoordinates.SetParent(this);
                    IndexStart = EdgeCoordinates.LoadFromString(TheString,IndexStart);
                } // End of if
            } else {
                IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,
                        ObjectName,TheString,IndexStart);
            } // End of if
            return(IndexStart);
        } catch ( Exception e ) {
            throw new Exception("Sorry, there was an error reading the pattern from the file");
        }
    } // End of SetContainedObjectProperties

    ////////////////////////////////////////////////////////////
    // Updates the bounds to include every edge
    ////////////////////////////////////////////////////////////
    @Override
    public void UpdateBounds () throws Exception {

    // Starts from the parent's bounds and includes each edge's bounds, which GetEdgeBounds takes
    // from the cache or computes.
    STBounds TheBounds = null;
    STBounds Temp = null;

        super.UpdateBounds();
        TheBounds = GetBounds();

        if ( Edge_VertexIndexes != null ) {
            if ( EdgeBounds == null ) {
                // The cache is allocated once at a fixed size, here and in GetEdgeBounds, so edge
                // indexes must stay below that length.
                EdgeBounds = new STBounds[1000000];
            } // End of if

            for ( int EdgeIndex=0;EdgeIndex<Edge_VertexIndexes.length;EdgeIndex=EdgeIndex+1 ) {
                Temp = GetEdgeBounds(EdgeIndex);
                if ( TheBounds == null ) {
                    // Cloned so that growing the total does not change the first edge's cached
                    // bounds.
                    TheBounds = (STBounds) Temp.clone();
                } else {
                    TheBounds.Include(Temp);
                } // End of if
            } // End of for
        } // End of if

        SetBounds(TheBounds);
    } // End of UpdateBounds
    
    ///////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////
    public STEdgesTopological () {
        // The inner store is created with its parent set; the vertex and edge-pair arrays stay
        // null until FindFreeVertexIndex first runs.
        super();
        EdgeCoordinates = new STEdgesCoordinates();
        EdgeCoordinates.SetParent(this);
        int j=12;
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // Adds an edge, creating its start and end vertices when none are given.
    ////////////////////////////////////////////////////////////////////////////////////
    public final int AddEdge2 ( double[][] TheCoordinates, boolean DoUpdates, int StartVertexIndex, int EndVertexIndex ) throws Exception {
        
    int NewEdgeIndex = 0;
    int i = 0;
    int[][] Temp;
    double[][] MiddleCoordinates;
    int NumDimensions = 0;
    int LastCoordinateIndex = 0;

    int StartCoordinateIndex = 0;
    int EndCoordinateIndex = 0;
    int NumMiddleCoordinates = 0;
        // Adds an edge whose ends are either given vertex indexes or, when -1, new vertices made
        // from the first and last points; in ELEMENTS regions a missing end reuses the start,
        // making the edge closed. Points that coincide with the end vertices are trimmed so only
        // inner points reach the inner store.
        NumDimensions = GetNumDimensions();

        MiddleCoordinates = null;

        // A null coordinate array adds an edge with no inner points between the given vertices, as
        // SplitEdge does.
        if ( TheCoordinates != null ) {
            if ( StartVertexIndex == -1 ) {
                StartVertexIndex = AddVertex(TheCoordinates,0);
            }// End of if
            if ( EndVertexIndex == -1 ) {
                if ( GetRegions().GetType() == STRegion.TYPE.ELEMENTS ) {
                    EndVertexIndex = StartVertexIndex;
                } else {
                    LastCoordinateIndex = TheCoordinates[0].length-1;
                    EndVertexIndex = AddVertex(TheCoordinates,LastCoordinateIndex);
                } // End of if
            }
            NumMiddleCoordinates = TheCoordinates[0].length;
            StartCoordinateIndex = 0;
            EndCoordinateIndex = TheCoordinates[0].length-1;
            // Exact equality is used, so the first point is dropped only when it matches the start
            // vertex bit for bit; a vertex just made from that point does match.
            if ( (TheVertices[StartVertexIndex][0] == TheCoordinates[0][StartCoordinateIndex]) &&
                 (TheVertices[StartVertexIndex][1] == TheCoordinates[1][StartCoordinateIndex]) ) {
                StartCoordinateIndex = 1;
                NumMiddleCoordinates--;
            }
            // The same trim at the end; for an ELEMENTS edge the end vertex is the start vertex,
            // so a closing point equal to the first is dropped here.
            if ( (TheVertices[EndVertexIndex][0] == TheCoordinates[0][EndCoordinateIndex]) &&
                 (TheVertices[EndVertexIndex][1] == TheCoordinates[1][EndCoordinateIndex]) ) {
                EndCoordinateIndex--;
                NumMiddleCoordinates--;
            }
            // This check is needed to adjust for the special case that the segment is closed and the start and the end are meant to meet.
            if ( (EndCoordinateIndex > StartCoordinateIndex) &&
                (TheCoordinates[0][StartCoordinateIndex] == TheCoordinates[0][EndCoordinateIndex]) &&
                (TheCoordinates[1][StartCoordinateIndex] == TheCoordinates[1][EndCoordinateIndex]) ) {
                // E.g. given vertices matching neither end and points q0,q1,q2,q0: nothing is
                // trimmed at the ends, then the repeated closing point is dropped, leaving
                // q0,q1,q2 as inner points.
                NumMiddleCoordinates--;
            }

            // With no inner points MiddleCoordinates stays null and the inner store gets an edge
            // with none.
            if ( NumMiddleCoordinates > 0 ) {
                MiddleCoordinates = new double[NumDimensions][NumMiddleCoordinates];
                for ( i=0;i<NumMiddleCoordinates;i++ ) {
                    MiddleCoordinates[0][i] = TheCoordinates[0][i+StartCoordinateIndex];
                    MiddleCoordinates[1][i] = TheCoordinates[1][i+StartCoordinateIndex];
                    if ( NumDimensions > 2 ) {
                        MiddleCoordinates[2][i] = TheCoordinates[2][i+StartCoordinateIndex];
                    } // end of if
                } // End of for
            } // End of if
            } // End of if

        // Checks run before and after the change so a broken vertex reference is caught where it
        // appears.
        CheckConsistency();
        // The inner store chooses the slot and the pair array follows it, so a slot already
        // holding a pair means the two stores have fallen out of step.
        NewEdgeIndex = EdgeCoordinates.AddEdge(MiddleCoordinates,DoUpdates);
        if ( NewEdgeIndex < Edge_VertexIndexes.length ) {
            if ( Edge_VertexIndexes[NewEdgeIndex] != null ) {
                throw new Exception ("Sorry, there is a problem syncronizing the edges and vertex indexes");
            } // End of if
        } else {
            // The pair array grows to double its length, at least
            // STEdgesCoordinates.INITIAL_MAX_EDGES, copying each pair into a new array.
            Temp = new int[Math.max(Edge_VertexIndexes.length*2, STEdgesCoordinates.INITIAL_MAX_EDGES)][];
            for ( i=0;i<Edge_VertexIndexes.length;i++ ) {
                if ( Edge_VertexIndexes[i] != null ) {
                    Temp[i] = new int[Edge_VertexIndexes[i].length];
                    System.arraycopy(Edge_VertexIndexes[i],0,Temp[i],0,Edge_VertexIndexes[i].length);
                } // End of if
            } // End of for
            Edge_VertexIndexes = Temp;
        } // End of if

        Edge_VertexIndexes[NewEdgeIndex] = new int[2];
        
        Edge_VertexIndexes[NewEdgeIndex][0] = StartVertexIndex;
        Edge_VertexIndexes[NewEdgeIndex][1] = EndVertexIndex;
        
        CheckConsistency();
        return(NewEdgeIndex);
    } // End of AddEdge2

    ////////////////////////////////////////////////////////////////////////////////////
    // Goes through the edge and removes seconsectuive coordinates that are within a tolerance.
    ////////////////////////////////////////////////////////////////////////////////////
    public final boolean SimplifyEdge ( int EdgeIndex, double Tolerance ) throws Exception {

    // Repeatedly removes one inner point lying within Tolerance in both X and Y of its neighbour,
    // rereading the edge after each deletion, until a full pass finds none. Only inner positions
    // from 1 to N-2 are deleted, so vertices stay.
    boolean MadeChange = false;
    double[][] Coordinates = null;
    int i = 0;
    int NumCoordinates = 0;

        MadeChange = true;

        while (MadeChange == true) {
            MadeChange = false;
            NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);
            Coordinates = GetCoordinatesInEdge(EdgeIndex);
            
            // Edges with only their two vertices are left alone.
            if ( (Coordinates != null) && (NumCoordinates > 2) ) {
                if ( (Math.abs(Coordinates[0][0] - Coordinates[0][1]) <= Tolerance) &&
                    (Math.abs(Coordinates[1][0] - Coordinates[1][1]) <= Tolerance) ) {

                    DeleteCoordinateInEdge(EdgeIndex,1,false);
                    MadeChange = true;
                    // continue restarts the while loop with freshly read coordinates.
                    continue;
                } // End of if
                
                // E.g. (0,0),(5,0),(5.1,0),(9,0) with tolerance 0.2: the start is far from point
                // 1, the pair 1–2 matches and point 1 is deleted, and the next pass finds no close
                // pair.
                for ( i=1;i+1<NumCoordinates;i=i+1 ) {
                    if ( (Math.abs(Coordinates[0][i] - Coordinates[0][i+1]) <= Tolerance) &&
                            (Math.abs(Coordinates[1][i] - Coordinates[1][i+1]) <= Tolerance) ) {
                        DeleteCoordinateInEdge(EdgeIndex,i,false); NumCoordinates--;
                        MadeChange = true;
                        // break ends the pass after one deletion because Coordinates no longer
                        // matches the edge.
                        break;
                    } // End of if
                } // End of for
            } // End of if
        } // End of while

        return(MadeChange);
    } // End of SimplifyEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Takes the coordinate index, for an edge, abd returns the coordinate of the vertex(0,2)
    // ((1,N) are for the mid way points)
    ////////////////////////////////////////////////////////////////////////////////////
    public final void GetEdgeCoordinateFromCoordinateIndex ( int EdgeIndex, int CoordinateIndex, double[] Result ) throws Exception {

    // Maps a full index to X and Y: 0 gives the start vertex, M+1 with M inner points gives the
    // end vertex, as does any index when the inner store returns null, and other indexes read
    // inner point index-1. Result must hold at least two values.
    int VertexIndex = 0;

    double[][] MiddlePoints = null;
    double X1 = 0;
    double Y1 = 0;

        MiddlePoints = EdgeCoordinates.GetCoordinatesInEdge(EdgeIndex);

        try {
            if ( CoordinateIndex == 0 ) {
                VertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                X1 = TheVertices[VertexIndex][0];
                Y1 = TheVertices[VertexIndex][1];
            } else if ( (MiddlePoints != null) && (CoordinateIndex != MiddlePoints[0].length+1) ) {
                // The minus on is to get around the start vertex. The +1 is to get around
                // the end vertex.
                X1 = MiddlePoints[0][CoordinateIndex-1];
                Y1 = MiddlePoints[1][CoordinateIndex-1];
            } else {
                VertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                X1 = TheVertices[VertexIndex][0];
                Y1 = TheVertices[VertexIndex][1];
            } // End of if
        } catch ( Exception e ) {
            throw e;
        }

        Result[0] = X1; Result[1] = Y1;
        return;
       
    } // End of GetEdgeCoordinateFromCoordinateIndex

    public final void DeleteDownStream ( int OppositeVertexIndex, int EdgeIndex, int[] PastVertrices, int NumPastVertices )
            throws Exception {

    // Recursively removes what lies beyond an edge: from the edge's end opposite
    // OppositeVertexIndex, each other edge at that vertex is followed first and then removed. The
    // edge passed in is not removed. PastVertrices must have room for every vertex that can be
    // visited.
    int DeleteStartVertexIndex = -1;
    int[] EdgesUsedInVertex = null;
    boolean FoundMatch = false;

        DeleteStartVertexIndex = -1;
        if ( EdgeIndex != -1 ) {
            // For a closed edge both tests match and the second wins, giving its start vertex.
            if ( OppositeVertexIndex == GetStartVertexIndex(EdgeIndex) ) {
                DeleteStartVertexIndex = GetEndVertexIndex(EdgeIndex);
            } // End of if
            if ( OppositeVertexIndex == GetEndVertexIndex(EdgeIndex) ) {
                DeleteStartVertexIndex = GetStartVertexIndex(EdgeIndex);
            } // End of if

            if ( DeleteStartVertexIndex != -1 ) {
                FoundMatch = false;
                // A vertex already on the current path stops the recursion, which keeps loops from
                // recursing forever. Because the count is passed by value, vertices recorded by
                // deeper calls are not seen by sibling branches.
                for ( int i=0;i<NumPastVertices;i=i+1 ) {
                    if ( DeleteStartVertexIndex == PastVertrices[i] ) {
                        FoundMatch = true;
                    }
                } // End of for

                if ( FoundMatch == false ) {
                    // The list of edges at the vertex is read once, before any removal in the
                    // loop.
                    EdgesUsedInVertex = GetEdgesAtVertex(DeleteStartVertexIndex);
                    for ( int i=0;i<EdgesUsedInVertex.length;i=i+1 ) {
                        int NewEdgeIndex = EdgesUsedInVertex[i];
                        if ( NewEdgeIndex != EdgeIndex ) {
                            PastVertrices[NumPastVertices] = DeleteStartVertexIndex; NumPastVertices++;
                            DeleteDownStream(DeleteStartVertexIndex,NewEdgeIndex,PastVertrices,NumPastVertices);
                            RemoveEdge(NewEdgeIndex);
                        } // End of if
                    } // End of for
                } // End of if
            } else {
                throw new Exception("Sorry, cannot match the vertex index("+OppositeVertexIndex+
                    ") to the edge("+EdgeIndex+")");
            } // End of if
        } else {
            throw new Exception("Sorry, unknown edge index "+EdgeIndex);
        } // End of if
    } // End of DeleteDownStream

    public final double GetDifferenceInDirection (int EdgeIndex1, int EdgeIndex2) throws Exception {

    // Angle between two edges where they meet, from 0 to 180: each direction is taken at the end
    // touching the shared vertex, the second is turned by 180, and the absolute difference is
    // folded into range. With no shared vertex both start directions are used.
    double Direction1 = 0;
    double Direction2 = 0;
    double DifferenceInDirection = 0;

        Direction1 = GetStartDirection(EdgeIndex1);
        Direction2 = GetStartDirection(EdgeIndex2);

        if (  GetStartVertexIndex(EdgeIndex1) == GetEndVertexIndex(EdgeIndex2) ) {
            Direction1 = GetStartDirection(EdgeIndex1);
            Direction2 = GetEndDirection(EdgeIndex2);
        } else if (  GetEndVertexIndex(EdgeIndex1) == GetStartVertexIndex(EdgeIndex2) ) {
            Direction1 = GetEndDirection(EdgeIndex1);
            Direction2 = GetStartDirection(EdgeIndex2);
        } else if (  GetStartVertexIndex(EdgeIndex1) == GetStartVertexIndex(EdgeIndex2) ) {
            Direction1 = GetStartDirection(EdgeIndex1);
            Direction2 = GetStartDirection(EdgeIndex2);
        } else if (  GetEndVertexIndex(EdgeIndex1) == GetEndVertexIndex(EdgeIndex2) ) {
            Direction1 = GetEndDirection(EdgeIndex1);
            Direction2 = GetEndDirection(EdgeIndex2);
        } // End of if

        // Reverse the second direction and bring it back into the 0 to 360 range
        Direction2 = Direction2 - 180;
        while ( Direction2 < 0 ) {
            Direction2 += 360;
        } // End of while

        while ( Direction2 >= 360 ) {
            Direction2 -= 360;
        } // End of while

        // E.g. directions of 90 and 270 away from the shared vertex: the second becomes 90 and the
        // result is 0, meaning the edges continue straight on; 90 and 90 give 180.
        DifferenceInDirection = Math.abs(Direction2 - Direction1);
        if ( DifferenceInDirection >= 180 ) {
            // Get back to 0 to 180 range
            DifferenceInDirection = 360 - DifferenceInDirection;
        } // End of if
        return(DifferenceInDirection);
    } // End of GetDifferenceInDirection

    public final double GetStartDirection ( int EdgeIndex ) throws Exception {

    // Direction from the start vertex toward the next point of the full edge, which is the first
    // inner point or, with none, the end vertex.
    double Direction = 0;
    double X1 = 0;
    double Y1 = 0;
    double X2 = 0;
    double Y2 = 0;
    double[] VertexCoordinate = null;
    double[][] MiddleCoordinates = null;

        VertexCoordinate = GetVertexCoordinate(GetStartVertexIndex(EdgeIndex));
        X1 = VertexCoordinate[0]; Y1 = VertexCoordinate[1];

        X2 = 0; Y2 = 0;
        MiddleCoordinates = GetCoordinatesInEdge(EdgeIndex);
        // GetCoordinatesInEdge includes both vertices, so index 1 is the coordinate right after
        // the start vertex.
        if ( MiddleCoordinates[0].length > 0 ) {
            X2 = MiddleCoordinates[0][1]; Y2 = MiddleCoordinates[1][1];
         } else {
            VertexCoordinate = GetVertexCoordinate(GetEndVertexIndex(EdgeIndex));
            X2 = VertexCoordinate[0]; Y2 = VertexCoordinate[1];
        }

        Direction = STGeometryUtil.GetAngleBetweenPoints(X1, Y1, X2, Y2);
        return(Direction);
    } // End of GetStartDirection

    public final double GetEndDirection ( int EdgeIndex ) throws Exception {

    double Direction = 0;
    double X1 = 0;
    double Y1 = 0;
    double X2 = 0;
    double Y2 = 0;
    double[] VertexCoordinate = null;
    double[][] MiddleCoordinates = null;

        // Direction from the end vertex back toward the point before it, so both direction methods
        // point away from the vertex they measure at.
        VertexCoordinate = GetVertexCoordinate(GetEndVertexIndex(EdgeIndex));
        X1 = VertexCoordinate[0]; Y1 = VertexCoordinate[1];

        X2 = 0; Y2 = 0;
        MiddleCoordinates = GetCoordinatesInEdge(EdgeIndex);
        // This tests that the coordinate list holds a point before the end vertex.
        if ( MiddleCoordinates[0].length > 1 ) {
            X2 = MiddleCoordinates[0][MiddleCoordinates[0].length-2]; Y2 = MiddleCoordinates[1][MiddleCoordinates[0].length-2];
         } else {
            VertexCoordinate = GetVertexCoordinate(GetStartVertexIndex(EdgeIndex));
            X2 = VertexCoordinate[0]; Y2 = VertexCoordinate[1];
        }

        Direction = STGeometryUtil.GetAngleBetweenPoints(X1, Y1, X2, Y2);
        return(Direction);
    } // End of GetEndDirection
    
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Adds a single vertex
    ////////////////////////////////////////////////////////////////////////////////////
    public final int AddVertex ( double[][] TheCoordinates, int CoordinateIndex ) throws Exception {
        
    int NewVertexIndex = 0;
        
        // FindFreeVertexIndex supplies a zeroed slot; X, Y and, when the input has a third row, Z
        // are copied from column CoordinateIndex. A fourth dimension keeps 0.
        NewVertexIndex = FindFreeVertexIndex();
        
        try {
            TheVertices[NewVertexIndex][0] = TheCoordinates[0][CoordinateIndex];
            TheVertices[NewVertexIndex][1] = TheCoordinates[1][CoordinateIndex];
            if ( TheCoordinates.length > 2 ) {
                TheVertices[NewVertexIndex][2] = TheCoordinates[2][CoordinateIndex];
            } // End of if
        } catch (Exception e ) {
            throw(e);
        }
    
        return(NewVertexIndex);
    
    } // End of AddVertex 

    public final int AddVertex (double RefX, double RefY ) throws Exception {
    
    // A one-column, two-row array lets the general overload do the work, leaving Z at 0.
    double[][] TheCoordinates = { {RefX}, {RefY} };
    int VertexIndex = 0;
    
        VertexIndex = AddVertex(TheCoordinates,0);
        return(VertexIndex);
    } // End of AddVertex

    public final double[] GetVertexCoordinate ( int VertexIndex ) {
        // Returns the stored array itself, so writes through it change the vertex without
        // notifying edges; a free slot gives null.
        return(TheVertices[VertexIndex]);
    } // End of GetVertexCoordinate

    public final void AddVerticesUsed ( int[] VerticesUsedInSelected ) {

    // Adds one to the counter of each end vertex of every live edge, so a closed edge adds two to
    // its single vertex. The array must be at least as long as the vertex array.
    int i = 0;
        
        if ( Edge_VertexIndexes != null ) {
            for ( i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
                if ( Edge_VertexIndexes[i] != null ) {
                    VerticesUsedInSelected[Edge_VertexIndexes[i][0]]++;
                    VerticesUsedInSelected[Edge_VertexIndexes[i][1]]++;
                } // End of if
            } // End of for
        } // End of if
    } // End of AddVerticesUsed

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the edges which use a vertex
    ////////////////////////////////////////////////////////////////////////////////////
    public final int[] GetEdgesAtVertex ( int VertexIndex ) {

    int i = 0;
    int[] EdgeIndexes = null;
    int Index = 0;
    int NumEdges = 0;

        // Counts first to size the array exactly, then fills it in edge-index order; returns null,
        // not an empty array, when no edge uses the vertex.
        NumEdges = GetNumEdgesAtVertex(VertexIndex);

        if ( NumEdges > 0 ) {
            EdgeIndexes = new int[NumEdges];
            Index = 0;

            for ( i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
                if ( Edge_VertexIndexes[i] != null ) {

                    if ( Edge_VertexIndexes[i][0] == VertexIndex ) {
                        EdgeIndexes[Index] = i; Index++;
                    } else if ( Edge_VertexIndexes[i][1] == VertexIndex ) {
                        EdgeIndexes[Index] = i; Index++;
                    } // End of if
                } // End of if
            } // End of for
        } // End if

        return(EdgeIndexes);
    } // End of GetEdgesAtVertex
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the vertex index
    ////////////////////////////////////////////////////////////////////////////////////
    public final int GetStartVertexIndex ( int EdgeIndex) {
    
    int VertexIndex = -1;
        
        // An unused edge slot holds null, so asking for its vertex throws.
        VertexIndex = Edge_VertexIndexes[EdgeIndex][0];
        
        return(VertexIndex);
        
    } // End of GetStartVertexIndex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the vertex index
    ////////////////////////////////////////////////////////////////////////////////////
    public final int GetEndVertexIndex ( int EdgeIndex) {
    
    int VertexIndex = -1;
        
        VertexIndex = Edge_VertexIndexes[EdgeIndex][1];

       return(VertexIndex);
    } // End of GetEndVertexIndex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets index of a seleted vertex
    ////////////////////////////////////////////////////////////////////////////////////
    public final int GetSelectedVertex () {
        
        // Turns the current selection into a vertex index: coordinate 0 gives the start vertex,
        // the last coordinate the end vertex, anything else -1. A selection must exist.
        int SelectedVertex = -1;

        int NumCoordinates = 0;
        int EdgeIndex = 0;

        STEdgeSelection TheSelection = null;

        TheSelection = GetSelection();
        EdgeIndex = TheSelection.GetEdgeIndex();
        
        NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);

        if ( TheSelection.GetCoordinateIndex() == 0 ) {
            SelectedVertex = Edge_VertexIndexes[EdgeIndex][0];
        } else if ( TheSelection.GetCoordinateIndex() == (NumCoordinates-1) ) {
            SelectedVertex = Edge_VertexIndexes[EdgeIndex][1];
        } // End of if
        
        return(SelectedVertex);
    } // End of GetSelectedVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the max vertices
    ////////////////////////////////////////////////////////////////////////////////////
    public final int GetMaxVertices () {
    
    int Result = 0;
        
        // This is the capacity of the vertex array, free slots included, or 0 before any vertex
        // exists.
        if ( TheVertices != null ) {
            Result = TheVertices.length;
        } // End of if

        return(Result);
    } // End of GetMaxVertices

    ////////////////////////////////////////////////////////////////////////////////////
    // Finds is a mouse click occurred on a vertex or not
    ////////////////////////////////////////////////////////////////////////////////////
    public final int InVertex ( STView TheView, double RefX, double RefY, double Tolerance ) throws Exception {

    // Scans every allocated vertex and keeps the last one within tolerance, so with overlapping
    // vertices the highest index wins; -1 when none is close.
    int VertexIndex = -1;

    double X = 0;
    double Y = 0;
    int Result = -1;

        if ( TheVertices != null ) {
            for ( VertexIndex=0;VertexIndex<TheVertices.length;VertexIndex=VertexIndex+1 ) {
                if ( TheVertices[VertexIndex] != null ) {
                    X = TheVertices[VertexIndex][0]; Y = TheVertices[VertexIndex][1];
                    if ( ( Math.abs(X-RefX) <= Tolerance) && ( Math.abs(Y-RefY) < Tolerance) ) {
                        Result = VertexIndex;
                    } // End of if
                } // End of if
            } // End of for
        } // End of if
        return(Result);
    } // End of InVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Replaces one vertex with another in every edge
    ////////////////////////////////////////////////////////////////////////////////////
    public final void CombineVertices ( int OriginalVertexIndex, int NewVertexIndex ) throws Exception {

    // Redirects each edge end naming the original vertex to the new one; the original slot stays
    // allocated and no bounds are cleared here.
    int i = 0;
        for ( i=0;i<Edge_VertexIndexes.length;i=i+1 ) {
            try {
                if ( Edge_VertexIndexes[i] != null ) {
                    if ( Edge_VertexIndexes[i][0] == OriginalVertexIndex ) {
                        Edge_VertexIndexes[i][0] = NewVertexIndex ;
                    } // end of if
                    if ( Edge_VertexIndexes[i][1] == OriginalVertexIndex ) {
                        Edge_VertexIndexes[i][1] = NewVertexIndex;
                    } // End of if
                } // End of if
            } catch (Exception e ) {
                throw(e);
            }
        } // End of for loop
    } // End of CombineVertices

    public final void BreakupVertex ( int VertexIndex ) throws Exception {
        throw (new Exception("not finished"));
    } // End of BreakupVertex

    ////////////////////////////////////////////////////////////////////////////////////
    // Removes and vertecies which are not used.
    ////////////////////////////////////////////////////////////////////////////////////
    public final void RemoveUnusedVertices () throws Exception {

    // Counts edge references per vertex and removes each allocated vertex with none; such a vertex
    // has no edges, so RemoveVertex only frees its slot.
    int[] VerticesUsedInSelected = null;

        VerticesUsedInSelected = new int[TheVertices.length];

        AddVerticesUsed (VerticesUsedInSelected);

        for ( int i=0;i<TheVertices.length;i=i+1 ) {
            if ( (VerticesUsedInSelected[i] == 0) && (TheVertices[i] != null) )  {
                RemoveVertex(i);
            } // End of if
        } // End of for
    } // End of RemoveUnusedVertices

    ////////////////////////////////////////////////////////////////////////////////////
    // Splits an edge a a coordinate
    ////////////////////////////////////////////////////////////////////////////////////
    public final int[] SplitEdge(int EdgeIndex,int CoordinateIndex) throws Exception {

    // Splits an edge at an inner point, which becomes a new vertex: the original edge keeps its
    // start and the points before the split, and a new edge runs from the new vertex to the old
    // end with the points after. Returns {new vertex, new edge}.
    int NewVertexIndex = -1;
    int NumDimensions = 0;
    int i = 0;
    double[][] TheCoordinates = null;

        // Make a temporary copy of this to fix up.
    double[][] FirstEdge_InnerCoordinates = null;
    int FirstEdge_NumInnerCoordinates = 0;

        // Make a temporary copy of this to fix up.
    double[][] SecondEdge_InnerCoordinates = null;
    int SecondEdge_NumInnerCorodinates = 0;
        
    int SecondEdgeIndex = -1;

    int Result[] = null;
        CheckConsistency();

        // Only topological regions allow a split; otherwise the user is told and nothing changes.
        if ( GetRegions().GetTopological() == false ) {
            throw new Exception("Sorry, spliting edges is only allowed for topological regions");
        } else {
            NumDimensions = GetNumDimensions();

            TheCoordinates = GetCoordinatesInEdge(EdgeIndex);

            NewVertexIndex = AddVertex(TheCoordinates,CoordinateIndex);
            
            // COmpute the values inside the first edge. Note, skip over a start vertex.
            FirstEdge_NumInnerCoordinates = CoordinateIndex-1;
            // A 2-by-0 array stands for no inner points when the split is at index 1.
            FirstEdge_InnerCoordinates = new double[2][0];

            if ( FirstEdge_NumInnerCoordinates > 0 ) {
                FirstEdge_InnerCoordinates = new double[NumDimensions][FirstEdge_NumInnerCoordinates];

                if ( FirstEdge_NumInnerCoordinates > 0 ) {
                    for ( i=0;i<FirstEdge_NumInnerCoordinates;i=i+1 ) {
                        FirstEdge_InnerCoordinates[0][i] = TheCoordinates[0][i+1];
                        FirstEdge_InnerCoordinates[1][i] = TheCoordinates[1][i+1];
                        if ( NumDimensions > 2 ) {
                            FirstEdge_InnerCoordinates[2][i] = TheCoordinates[2][i+1];
                        } // End of if
                    } // End of for
                }
            } // End of if

            // Compute the values inside the second edge
            SecondEdge_NumInnerCorodinates = TheCoordinates[0].length-CoordinateIndex-2;

            SecondEdge_InnerCoordinates = new double[NumDimensions][SecondEdge_NumInnerCorodinates];
            if ( SecondEdge_NumInnerCorodinates > 0 ) {
                for ( i=0;i<SecondEdge_NumInnerCorodinates;i=i+1 ) {
                    SecondEdge_InnerCoordinates[0][i] = TheCoordinates[0][i+CoordinateIndex+1];
                    SecondEdge_InnerCoordinates[1][i] = TheCoordinates[1][i+CoordinateIndex+1];
                    if ( NumDimensions > 2 ) {
                        SecondEdge_InnerCoordinates[2][i] = TheCoordinates[2][i+CoordinateIndex+1];
                    } // End of if
                } // End of for
            } // End of if

            CheckConsistency();
            // The first edge's inner points are replaced before the second edge is added, with
            // checks on either side.
            EdgeCoordinates.TakeCoordinatesForEdge(EdgeIndex,FirstEdge_InnerCoordinates,true);
            CheckConsistency();
            // AddEdge2 with null coordinates only links the vertices in a new slot; the old end is
            // read from the original edge before that edge is cut short below.
            SecondEdgeIndex = AddEdge2(null,false,NewVertexIndex,Edge_VertexIndexes[EdgeIndex][1]);
            EdgeCoordinates.TakeCoordinatesForEdge(SecondEdgeIndex,SecondEdge_InnerCoordinates,true);
            // Only now is the original edge ended at the new vertex, once the second edge owns the
            // old end.
            Edge_VertexIndexes[EdgeIndex][1] = NewVertexIndex;

            // Regions are told about the split last, once both edges are complete.
            GetRegions().EdgeSplit(EdgeIndex,SecondEdgeIndex);
            Result = new int[] { NewVertexIndex, SecondEdgeIndex };
        } // End of if

        return(Result);
    } // End of SplitEdge

    /**
     * Joins the two edges that meet at a vertex into one, and the vertex becomes an inner
     * coordinate. The result runs from the first edge's far end through the vertex to the second
     * edge's far end, whichever way each edge ran. For example, edges of 4 and 3
     * coordinates give 2+1+1 = 4 inner coordinates. It throws unless exactly two edges use the
     * vertex.
     */
    public final void CombineEdges (int VertexIndex) throws Exception {

    int[] TheEdges = null;
    double[][]FirstEdgeCoordinates = null;
    double[][]SecondCoordinates = null;
    int NumDimensions = 0;
    int FirstEdgeIndex = 0;
    int SecondEdgeIndex = 0;
    int FirstEdgeNumInnerCoordinates = 0;
    int SecondEdgeNumInnerCoordinates = 0;
    double[][] FirstEdge_InnerCoordinates = null;
    int NewEdge_NumInnerCoordinates = 0;

    int Index = 0;

        TheEdges = GetEdgesAtVertex(VertexIndex);

        if ( (TheEdges != null) && ( TheEdges.length == 2) ) {
            NumDimensions = GetNumDimensions();

            FirstEdgeIndex = TheEdges[0];
            SecondEdgeIndex = TheEdges[1];
            FirstEdgeCoordinates = GetCoordinatesInEdge(FirstEdgeIndex);
            SecondCoordinates = GetCoordinatesInEdge(SecondEdgeIndex);

            // Either edge may start or end at the vertex. Turn the first edge to end there and the
            // second to start there, so the far end of each is at [0] and [1] respectively.
            if ( Edge_VertexIndexes[FirstEdgeIndex][1] != VertexIndex ) {
                // ReverseArrayEntries works on arrays GetCoordinatesInEdge built fresh, so the
                // stored edge is unchanged until TakeCoordinatesForEdge.
                for ( int i=0;i<NumDimensions;i=i+1 ) STArrayUtil.ReverseArrayEntries(FirstEdgeCoordinates[i],FirstEdgeCoordinates[i].length);
                // Only the start entry takes the old end, the far vertex; the end entry is
                // overwritten below.
                Edge_VertexIndexes[FirstEdgeIndex][0] = Edge_VertexIndexes[FirstEdgeIndex][1];
            } // End of if
            if ( Edge_VertexIndexes[SecondEdgeIndex][0] != VertexIndex ) {
                for ( int i=0;i<NumDimensions;i=i+1 ) STArrayUtil.ReverseArrayEntries(SecondCoordinates[i],SecondCoordinates[i].length);
                // The second edge's far vertex moves into its end entry, which the first edge then
                // takes as its new end.
                Edge_VertexIndexes[SecondEdgeIndex][1] = Edge_VertexIndexes[SecondEdgeIndex][0];
            } // End of if

            // Change the ending vertex of the first index to equal the end of the second edge

            Edge_VertexIndexes[FirstEdgeIndex][1] = Edge_VertexIndexes[SecondEdgeIndex][1];

            // Each count leaves out its edge's two vertices; the shared vertex is then added back
            // once as an inner point.
            FirstEdgeNumInnerCoordinates = (FirstEdgeCoordinates[0].length-2);
            SecondEdgeNumInnerCoordinates = (SecondCoordinates[0].length-2);
            NewEdge_NumInnerCoordinates = FirstEdgeNumInnerCoordinates+SecondEdgeNumInnerCoordinates+1;
            FirstEdge_InnerCoordinates = new double[NumDimensions][NewEdge_NumInnerCoordinates];

            if ( NewEdge_NumInnerCoordinates > 0 ) {
                Index = 0;
                // N.B SKIPS START VERTEX AND END VERTEX 
                for ( int i=0;i<FirstEdgeNumInnerCoordinates;i=i+1 ) {
                    FirstEdge_InnerCoordinates[0][Index] = FirstEdgeCoordinates[0][i+1];
                    FirstEdge_InnerCoordinates[1][Index] = FirstEdgeCoordinates[1][i+1];
                    if ( NumDimensions > 2 ) {
                        FirstEdge_InnerCoordinates[2][Index] = FirstEdgeCoordinates[2][i+1];
                    } // End of if
                    Index++;
                } // End of for

                FirstEdge_InnerCoordinates[0][Index] = TheVertices[VertexIndex][0];
                FirstEdge_InnerCoordinates[1][Index] = TheVertices[VertexIndex][1];
                if ( NumDimensions > 2 ) {
                    FirstEdge_InnerCoordinates[2][Index] = TheVertices[VertexIndex][2];
                } // End of if
                Index++;
                
                // N.B SKIPS START VERTEX AND END VERTEX 
                for ( int i=0;i<SecondEdgeNumInnerCoordinates;i=i+1 ) {
                    FirstEdge_InnerCoordinates[0][Index] = SecondCoordinates[0][i+1];
                    FirstEdge_InnerCoordinates[1][Index] = SecondCoordinates[1][i+1];
                    if ( NumDimensions > 2 ) {
                        FirstEdge_InnerCoordinates[2][Index] = SecondCoordinates[2][i+1];
                    } // End of if
                    Index++;
                } // End of for
            } // End of if

            EdgeCoordinates.TakeCoordinatesForEdge(FirstEdgeIndex,FirstEdge_InnerCoordinates,true);

            // The first edge now covers the second, so the polys drop the second edge before it
            // goes, and the vertex slot is freed only once no edge refers to it.
            GetRegions().EdgeRemoved(SecondEdgeIndex);
            RemoveEdge(SecondEdgeIndex);

            // No notification is sent, since no edge refers to the vertex any more.
            RemoveVertex_LowLevel(VertexIndex,false);
        } else {
            throw new Exception("Sorry, the vertex must have only two edges " +
            "attached to it to have the edges combined.");
        } // End of if

    } // End of CombineEdges
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Sets the Maintain Topology Flag.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void SetMaintainTopology ( boolean New ) {

        // Any drawing in progress is stopped before the flag changes.
        super.StopCreating(); MaintainTopology = New;
    } // End of SetMaintainTopology

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets if there is a maintain topology flag
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final boolean GetMaintainTopology () {

    boolean Result = true;
        Result = MaintainTopology;
        return(Result);
    } // End of GetMaintainTopology
    
    ////////////////////////////////////////////////////////////
    // Deletes a coordinate to an edge.
    ////////////////////////////////////////////////////////////
    @Override public void DeleteCoordinateInEdge (int EdgeIndex,int CoordinateIndex, boolean DeleteEmptyEdge) throws Exception  {

    // Refuses edges with only their two vertices and refuses vertex positions, then deletes inner
    // point CoordinateIndex-1.
    int NumCoordinates = 0;
    int VertexIndex = -1;
    
        NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);
        // This comment helps identify the 2 here as the number of coordinates in a topological edge.
        if ( NumCoordinates <= 2 )  {
            throw new Exception ("Sorry, topological edges must have at least two coordinates");
        } else {
            VertexIndex = GetVertexIndexFromCoordinateIndex(EdgeIndex,CoordinateIndex);
            if ( VertexIndex != -1 ) {
                throw new Exception ( "Sorry, the vertices cannot be deleted");
            } // End of if
            EdgeCoordinates.DeleteCoordinateInEdge(EdgeIndex,CoordinateIndex-1,false);
            // Clears the edge's cached bounds after the deletion.
            EdgeCoordinatesChanged(EdgeIndex);
        } // End of if
    } // End of DeleteCoordinateInEdge

    ////////////////////////////////////////////////////////////
    // Inserts a coordinate to an edge.
    ////////////////////////////////////////////////////////////
    @Override protected int InsertCoordinateInEdge (int EdgeIndex,int CoordinateIndex, double X, double Y, double Z ) throws Exception  {
        
        // Maps a full index to the inner store and back: index k inserts at inner k-1 and returns
        // the result plus one. The end-vertex index, or -1, passes -1 to the store and returns its
        // result unshifted, which is why MousePressed adds one itself. E.g. index 2 on an edge
        // with 1 inner point (3 coordinates) takes the end-vertex branch.
        if ( CoordinateIndex == 0 ) {
            throw new Exception ("Sorry, cannot insert a coordinate at the vertex position.");
        } else if ( CoordinateIndex == GetNumCoordinatesInEdge(EdgeIndex)-1 ) {
            CoordinateIndex = EdgeCoordinates.InsertCoordinateInEdge(EdgeIndex,-1,X,Y,Z);
        } else if ( CoordinateIndex == -1 ) {
            CoordinateIndex = EdgeCoordinates.InsertCoordinateInEdge(EdgeIndex,-1,X,Y,Z);
        } else {
            CoordinateIndex = EdgeCoordinates.InsertCoordinateInEdge(EdgeIndex,CoordinateIndex-1,X,Y,Z)+1;
        } // End if
        return(CoordinateIndex);
    } // end if InsertCoordinateInEdge 

    ////////////////////////////////////////////////////////////
    // Sets a coordinate being changed to an given value
    ////////////////////////////////////////////////////////////
    @Override
    public void SetCoordinateInEdge ( int EdgeIndex, int CoordinateIndex, double X, double Y, double Z ) throws Exception {

    // Vertex positions go through SetVertex so each edge sharing the vertex is notified; inner
    // positions go to the store at index-1.
    int VertexIndex = -1;

        VertexIndex = GetVertexIndexFromCoordinateIndex(EdgeIndex,CoordinateIndex);
        if ( VertexIndex != -1 ) {
            SetVertex(VertexIndex,X,Y,Z);
        } else {
            EdgeCoordinates.SetCoordinateInEdge(EdgeIndex,CoordinateIndex-1,X,Y,Z);
        } 

        // The edge's cached bounds are cleared in both cases.
        EdgeCoordinatesChanged(EdgeIndex);

    } // End of SetCoordinateInEdge

    ////////////////////////////////////////////////////////////
    // Move a selment in an edge by a delt.
    ////////////////////////////////////////////////////////////
    private void MoveSegementInEdge (int EdgeIndex,int SegmentIndex,double DeltaRefX,double DeltaRefY) throws Exception {

    // Moves one segment by a delta. Index 0 moves the start vertex and first inner point, or both
    // vertices with no inner points; an index at or past N-1, N being the full count, moves the
    // end vertex and last inner point; others move inner segment index-1.
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;
    int NumMiddleCoordinatesInEdge = 0;
        
        try {
            if ( SegmentIndex == 0 ) {
                StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                MoveVertex(StartVertexIndex,DeltaRefX,DeltaRefY);
                if ( EdgeCoordinates.GetNumCoordinatesInEdge(EdgeIndex) > 0 ) {
                    EdgeCoordinates.MoveCoordinateInEdge(EdgeIndex,0,DeltaRefX,DeltaRefY);
                } else {
                    EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                    MoveVertex(EndVertexIndex,DeltaRefX,DeltaRefY);
                } // End of if
            } else if ( SegmentIndex >= GetNumCoordinatesInEdge(EdgeIndex)-1 ) {
                EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                MoveVertex(EndVertexIndex,DeltaRefX,DeltaRefY);
                NumMiddleCoordinatesInEdge = EdgeCoordinates.GetNumCoordinatesInEdge(EdgeIndex);
                if ( NumMiddleCoordinatesInEdge > 0 ) {
                    EdgeCoordinates.MoveCoordinateInEdge(EdgeIndex,NumMiddleCoordinatesInEdge-1,DeltaRefX,DeltaRefY);
                } else {
                    StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                    MoveVertex(StartVertexIndex,DeltaRefX,DeltaRefY);
                } // End of if
            } else {
                EdgeCoordinates.MoveSegementInEdge(EdgeIndex,SegmentIndex-1,DeltaRefX,DeltaRefY);
            } // End of if

            // Clears this edge's cached bounds; edges sharing a moved vertex were notified by
            // MoveVertex.
            EdgeCoordinatesChanged(EdgeIndex);

        } catch (Exception e) {
            throw(e);
        } // End of try
    

    } // End of MoveSegementInEdge
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Adds an edge with new start and end vertices.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int AddEdge ( double[][] TheCoordinates, boolean DoUpdates ) throws Exception {

    int NewEdgeIndex = -1;
    
        // Both ends become new vertices, except in ELEMENTS regions where the end reuses the
        // start.
        NewEdgeIndex = AddEdge2(TheCoordinates,DoUpdates,-1,-1);
        return(NewEdgeIndex);
    } // End of AddEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Removes an edge, merging the polygons that share it.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void RemoveEdge ( int EdgeIndex ) throws Exception {

    // An edge used by at most one poly is simply dropped. An edge shared by two polys merges them:
    // each poly's list is rotated to start at the position its selection reports, the second
    // appended to the first, and the second poly deleted. The vertices are not freed here.
    int i = 0;
    int[] EdgeIndexes1 = null;
    int[] EdgeIndexes2 = null;
    STRegionSelection IndexesToPoly1 = null;
    STRegionSelection IndexesToPoly2 = null;
    int IndexToEdgeIndex1 = 0;
    int IndexToEdgeIndex2 = 0;
    int[] NewEdges = null;
    int NumNewEdges = 0;
    int NumPolysUsingEdge = 0;

        CheckConsistency();
        
        NumPolysUsingEdge = GetRegions().GetNumPolysUsingEdge(EdgeIndex);
        IndexesToPoly1 = GetRegions().GetPolyThatUsesEdge(EdgeIndex,null);

        if ( NumPolysUsingEdge <= 1 ) {
            // Checks are suspended across the two-step removal so one run in between does not see
            // the stores out of step.
            BlockConsistencyChecks++;
            Edge_VertexIndexes[EdgeIndex] = null;
            EdgeCoordinates.RemoveEdge(EdgeIndex);
            BlockConsistencyChecks--;
        } else {
            while ( IndexesToPoly1 != null ) {
                EdgeIndexes1 = GetRegions().GetPolyEdgeIndexes(IndexesToPoly1);
                IndexesToPoly2 = GetRegions().GetPolyThatUsesEdge(EdgeIndex,IndexesToPoly1);
                EdgeIndexes2 = GetRegions().GetPolyEdgeIndexes(IndexesToPoly2);

                NewEdges = new int[EdgeIndexes1.length+EdgeIndexes2.length];
                NumNewEdges = 0;

                IndexToEdgeIndex1 = IndexesToPoly1.GetEdgeIndexIndex();
                EdgeForward(IndexToEdgeIndex1,EdgeIndexes1);
                // E.g. lists [a,b,c] at position 1 and [d,e] at position 0 give [b,c,a,d,e].
                for ( i=IndexToEdgeIndex1;i<EdgeIndexes1.length;i=i+1 ) {
                    NewEdges[NumNewEdges] = EdgeIndexes1[i]; NumNewEdges = NumNewEdges+1;
                } // End of for
                for ( i=0;i<IndexToEdgeIndex1;i=i+1 ) {
                    NewEdges[NumNewEdges] = EdgeIndexes1[i]; NumNewEdges = NumNewEdges+1;
                } // End of for

                IndexToEdgeIndex2 = IndexesToPoly2.GetEdgeIndexIndex();

                for ( i=IndexToEdgeIndex2;i<EdgeIndexes2.length;i=i+1 ) {
                    NewEdges[NumNewEdges] = EdgeIndexes2[i]; NumNewEdges = NumNewEdges+1;
                } // End of for
                for ( i=0;i<IndexToEdgeIndex2;i=i+1 ) {
                    NewEdges[NumNewEdges] = EdgeIndexes2[i]; NumNewEdges = NumNewEdges+1;
                } // End of for

                NewEdges = STArrayUtil.ResizeArray(NewEdges,NumNewEdges);

                // The merged list is stored in the first poly before the second is deleted.
                GetRegions().SetPolyEdgeIndexes(IndexesToPoly1,NewEdges);

                CheckConsistency();
                GetRegions().DeletePoly(IndexesToPoly2);
                CheckConsistency();
                // An edge borders at most two polygons, so one merge is enough.
                IndexesToPoly1 = null;
            } // End of while

            BlockConsistencyChecks++;
            Edge_VertexIndexes[EdgeIndex] = null;
            EdgeCoordinates.RemoveEdge(EdgeIndex);
            BlockConsistencyChecks--;
        } // End of if

        CheckConsistency();
        
    } // End of RemoveEdge
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Moves an edge
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void MoveEdge ( int EdgeIndex, double DeltaRefX, double DeltaRefY ) throws Exception {
        // Moves both vertices and the inner points; for a closed edge the single vertex moves
        // once. Edges sharing a moved vertex change shape too.
        MoveVertex(Edge_VertexIndexes[EdgeIndex][0],DeltaRefX,DeltaRefY);
        if ( Edge_VertexIndexes[EdgeIndex][1] != Edge_VertexIndexes[EdgeIndex][0] ) {
            MoveVertex(Edge_VertexIndexes[EdgeIndex][1],DeltaRefX,DeltaRefY);
        }
        EdgeCoordinates.MoveEdge(EdgeIndex,DeltaRefX,DeltaRefY);
           
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Gets if and edge is closed
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean GetEdgeClosed ( int EdgeIndex ) throws Exception {

    boolean Result = false;

        // An edge counts as closed only when it starts and ends at one vertex and the regions are
        // closed.
        if ( Edge_VertexIndexes[EdgeIndex][0] == Edge_VertexIndexes[EdgeIndex][1] ) {
            Result = GetRegions().GetClosed();
        } // EndOf if

        return (Result);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the bounds for an edge
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public STBounds GetEdgeBounds ( int EdgeIndex ) throws Exception {

    // Computes and caches the bounds of the inner points widened by both vertices; an edge with no
    // inner bounds starts from a box built at the start vertex.
    int StartEdgeVertexIndex = 0;
    int EndEdgeVertexIndex = 0;
    STBounds TheBounds = null;
    double StartX = 0;
    double StartY = 0;

        // Gives null before any vertex exists.
        if ( Edge_VertexIndexes != null ) {
            if ( EdgeBounds == null ) {
                EdgeBounds = new STBounds[1000000];
            } // End of if

            // A cached entry is returned as is until EdgeCoordinatesChanged clears it.
            if ( EdgeBounds[EdgeIndex] == null ) {
                TheBounds = EdgeCoordinates.GetEdgeBounds(EdgeIndex);
                if ( Edge_VertexIndexes[EdgeIndex] != null ) {
                    try {
                        StartEdgeVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                        EndEdgeVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                    
                        StartX = TheVertices[StartEdgeVertexIndex][0];
                        StartY = TheVertices[StartEdgeVertexIndex][1];
                        if ( TheBounds == null ) {
                            TheBounds = new STBounds(StartX,StartY,0,0);
                        } else {
                            TheBounds.Include(StartX,StartY);
                        } // End of if
                        TheBounds.Include(TheVertices[EndEdgeVertexIndex][0],TheVertices[EndEdgeVertexIndex][1]);

                        EdgeBounds[EdgeIndex] = TheBounds;
                    } catch ( Exception e ) {
                        throw(e);
                    }
                } // End of if
            } // End of if
            TheBounds = EdgeBounds[EdgeIndex];
        } // End of if

        return(TheBounds);
    } // End of GetEdgeBounds

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets the number of coordinates in an edge. Note this include the two vertex Ends.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int GetNumCoordinatesInEdge ( int EdgeIndex ) {

    int NumCoordinatesInEdge = 0;

        // Inner points plus two for the vertices, even when both are one vertex; a free slot gives
        // 0. E.g. a closed edge with 3 inner points reports 5.
        if ( Edge_VertexIndexes[EdgeIndex] != null ) {
            NumCoordinatesInEdge = EdgeCoordinates.GetNumCoordinatesInEdge(EdgeIndex)+2;
        } // End of if

        return(NumCoordinatesInEdge);
    } // End of GetNumCoordinatesInEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets an array of coordinates in an Edge
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public double[][] GetCoordinatesInEdge ( int EdgeIndex ) throws Exception {

    int NumCoordinates = 0;
    double[][] TheCoordinates = null;

        // A fresh array is built on each call, so changing it does not affect the edge; a free
        // slot gives null.
        NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);

        if ( NumCoordinates > 0 ) {
            TheCoordinates = new double[GetNumDimensions()][NumCoordinates];
            AddCoordinatesOrPointsFromEdge(EdgeIndex,TheCoordinates,0,true,false);
        } // End of if

        return(TheCoordinates);
    } // End of GetCoordinatesInEdge

    ////////////////////////////////////////////////////////////////////////////////////
    // Gets an array of coordinates in a series edges. Note the coordinates may not match
    // up with the visible coordinates.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public double[][] GetCoordinatesInEdges ( int[] EdgeIndexes ) throws Exception {

    // Sizes the output as the sum of full counts, so a vertex shared by consecutive edges appears
    // once per edge, then fills it in list order with each edge turned to join its neighbour.
    int NumCoordinates = 0;
    int NumDimensions = 0;

        NumDimensions = GetNumDimensions();

        try {
            
            for ( int i=0;i<EdgeIndexes.length;i=i+1 ) {
                NumCoordinates = NumCoordinates + GetNumCoordinatesInEdge(EdgeIndexes[i]);
            } // End of for

        } catch ( Exception e ) {
            throw(e);
        }

        double[][] TheCoordinates = new double[NumDimensions][NumCoordinates];
        AddCoordinatesOrPointsToArray(EdgeIndexes,TheCoordinates,false);

        return(TheCoordinates);

    } // End of GetCoordinatesInEdges

        // This assumes the count of edges points is the same as the count of the coordinates
    @Override
    public double[][] GetPointsInEdges ( int[] EdgeIndexes ) throws Exception {
        
    // Uses the parent's point generation per edge and copies X and Y only, reversing an edge's
    // points when EdgeForward says it runs backward. The output is sized from GetNumPointsInEdge,
    // so each edge's points array must be at least that long.
    double[][] ThePoints = null;
    int EdgeIndex = 0;
    int PointIndex = 0;
    int NumPoints = 0;
    int NumDimensions = 0;
    int ThisEdgesNumPoints = 0;
    double[][] Temp = null;

    boolean Closed = false;
    boolean Forward = true;

        NumDimensions = GetNumDimensions();

        Closed = GetRegions().GetRegionType().Closed;

        for ( int i=0;i<EdgeIndexes.length;i=i+1 ) {
            NumPoints = NumPoints + super.GetNumPointsInEdge(EdgeIndexes[i],false);
        } // End of for

        try {
            ThePoints = new double[NumDimensions][NumPoints];

            PointIndex = 0;
            for ( int i=0;i<EdgeIndexes.length;i=i+1 ) {
                EdgeIndex = EdgeIndexes[i];
                Forward = EdgeForward(i,EdgeIndexes);
                ThisEdgesNumPoints = super.GetNumPointsInEdge(EdgeIndex,false);
                Temp = super.GetPointsInEdge(EdgeIndex,false);
                if ( ThisEdgesNumPoints != Temp[0].length ) {
                    int i1 = 12;
                }

                if ( Forward == true ) {
                    for ( int j=0;j<ThisEdgesNumPoints;j=j+1 ) {
                        ThePoints[0][PointIndex] = Temp[0][j];
                        ThePoints[1][PointIndex] = Temp[1][j];
                        PointIndex++;
                    } // End of for
                } else {
                    for ( int j=ThisEdgesNumPoints-1;j>=0;j=j-1 ) {
                        ThePoints[0][PointIndex] = Temp[0][j];
                        ThePoints[1][PointIndex] = Temp[1][j];
                        PointIndex++;
                    } // End of for
                }
            } // End of for loop
        } catch ( Exception e ) {
            throw(e);
        } // End of catch
        
        return(ThePoints);
        
    } // End of GetPointsInEdges

    ////////////////////////////////////////////////////////////////////////////////////
    // Moves an array of edges.
    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void MoveEdges ( int[] EdgeIndexes, double DeltaX, double DeltaY ) throws Exception {

    // Moves a set of edges by one delta; VerticesThatMoved makes a vertex shared by several of
    // them move once, not once per edge. Inner points move per edge.
    boolean[] VerticesThatMoved = null;
    int i = 0;
    int EdgeIndex = 0;
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;
    
        VerticesThatMoved = new boolean[TheVertices.length];

        for ( i=0;i<EdgeIndexes.length;i=i+1 ) {
            EdgeIndex = EdgeIndexes[i];
            StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
            EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
            if ( VerticesThatMoved[StartVertexIndex] == false ) {
                MoveVertex(StartVertexIndex,DeltaX,DeltaY);
                VerticesThatMoved[StartVertexIndex] = true;
            } // End of if
            if ( VerticesThatMoved[EndVertexIndex] == false ) {
                MoveVertex(EndVertexIndex,DeltaX,DeltaY);
                VerticesThatMoved[EndVertexIndex] = true;
            } // End of if
            
            EdgeCoordinates.MoveEdge(EdgeIndex,DeltaX,DeltaY);
           
        } // End of for loop
        
    } // End of MoveEdges 
    
    ////////////////////////////////////////////////////////////
    // Returns the number of coordinates.
    ////////////////////////////////////////////////////////////
    @Override
    public int GetNumCoordinates () throws Exception {

    // Inner points from the store plus one per allocated vertex, so a shared vertex counts once;
    // GetCoordinates and CopyCoordinates walk in the same order.
    int NumCoordinates = 0;

        NumCoordinates = EdgeCoordinates.GetNumCoordinates();

        if ( TheVertices != null ) {
            for ( int VertexIndex=0;VertexIndex<TheVertices.length;VertexIndex++ ) {
                if ( TheVertices[VertexIndex] != null ) {
                    NumCoordinates++;
                } // End of if
            } // End of for
        } // End of if

        return(NumCoordinates);
    } // End of GetNumCoordinates

    ////////////////////////////////////////////////////////////
    // Returns the all coordinatess.
    ////////////////////////////////////////////////////////////
    @Override
    public int GetCoordinates ( double[][] OutputCoordinates, int Index ) throws Exception {

    // Writes all inner points first, then allocated vertices in slot order; CopyCoordinates reads
    // back in this order, so the two must stay in step.
    int VertexIndex = 0;
    int NumVerticies = 0;
        Index = EdgeCoordinates.GetAllCoordinates(OutputCoordinates,Index);

        if ( TheVertices != null ) {
            NumVerticies = TheVertices.length;
            for ( VertexIndex=0;VertexIndex<NumVerticies;VertexIndex=VertexIndex+1 ) {
                if ( TheVertices[VertexIndex] != null ) {
                    OutputCoordinates[0][Index] = TheVertices[VertexIndex][0];
                    OutputCoordinates[1][Index] = TheVertices[VertexIndex][1];
                    if ( OutputCoordinates.length > 2 ) {
                        OutputCoordinates[2][Index] = TheVertices[VertexIndex][2];
                    } // End of if
                    Index++;
                } // End of if
            } // End of for
        } // End of if

        return(Index);
    } // End of GetCoordinates

    ////////////////////////////////////////////////////////////
    // Copies the all coordinatess.
    ////////////////////////////////////////////////////////////
    @Override
    public int CopyCoordinates ( double[][] InputCoordinates, int Index ) throws Exception {

    int VertexIndex = 0;
    int NumVerticies = 0;

        // Reads values in the layout GetCoordinates writes and returns the next index.
        Index = EdgeCoordinates.CopyAllCoordinates(InputCoordinates,Index);

        if ( TheVertices != null ) {
            NumVerticies = TheVertices.length;
            for ( VertexIndex=0;VertexIndex<NumVerticies;VertexIndex=VertexIndex+1 ) {
                if ( TheVertices[VertexIndex] != null ) {
                    TheVertices[VertexIndex][0] = InputCoordinates[0][Index];
                    TheVertices[VertexIndex][1] = InputCoordinates[1][Index];
                    if ( InputCoordinates.length > 2 ) {
                        TheVertices[VertexIndex][2] = InputCoordinates[2][Index];
                    } // End of if
                    Index++;
                } // End of if
            } // End of for
            // -1 clears the whole bounds cache, since any edge may have moved.
            EdgeCoordinatesChanged(-1);
            SetBoundsDirty ();
        } // End of if

        return(Index);
    } // End of CopyCoordinates

    ////////////////////////////////////////////////////////////
    // Makes sure everything if right in the topology.
    ////////////////////////////////////////////////////////////
    @Override
    public void CheckConsistency () throws Exception {

    // Verifies that each live edge's start and end vertex slots hold coordinates; negative indexes
    // are not checked. The whole check is skipped while BlockConsistencyChecks is above zero.
    int EdgeIndex = 0;
    int MaxEdges = 0;
    double[][] TheCoordinates = null;
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;

        if ( BlockConsistencyChecks == 0 ) {
            MaxEdges = GetMaxEdges();
            for ( EdgeIndex=0;EdgeIndex<MaxEdges;EdgeIndex=EdgeIndex+1 ) {
                TheCoordinates = EdgeCoordinates.GetCoordinatesInEdge(EdgeIndex);
                if ( Edge_VertexIndexes[EdgeIndex] != null ) {
                    StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                    EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                    
                    if ( StartVertexIndex >= 0 ) {
                        if ( TheVertices[StartVertexIndex] == null ) {
                            throw new Exception ("Start vertex points to an unallocated vertex");
                        } // End of if
                    } // End of if
                    
                    if ( EndVertexIndex >= 0 ) {
                        if ( TheVertices[EndVertexIndex] == null ) {
                            throw new Exception ("Start vertex points to an unallocated vertex");
                        } // End of if
                    } // End of if
                } // End of if
            } // End of for
        } // End of if
    } // End of CheckConsistency

    ////////////////////////////////////////////////////////////
    // Gets the maximum number of edges.
    ////////////////////////////////////////////////////////////
    @Override
    public int GetMaxEdges () throws Exception {
        
    int MaxEdges = 0;
        
        MaxEdges = EdgeCoordinates.GetMaxEdges();
        
        return(MaxEdges);
    } // End of GetMaxEdges

    ////////////////////////////////////////////////////////////
    // Some of the edges, are not being used by any areas. Go through
    // and remove them.
    ////////////////////////////////////////////////////////////
    @Override
    public void RemoveUnused () throws Exception {
        
    // Removes edges no poly refers to, in two passes: first directly in the inner store and pair
    // array over GetMaxEdges slots, clearing a selection on a removed edge, then through
    // RemoveEdge for each unused slot of the inner edges array that is still filled.
    int[] EdgesInPolys = null;
    int i = 0;
    double[][][] TheCoordinates = null;
    STEdgeSelection TheSelection = null;

        CheckConsistency();

        if ( this.EdgeCoordinates.GetMaxEdges() > 0 ) {
            EdgesInPolys = new int[this.EdgeCoordinates.GetMaxEdges()];
            // A zero count for an edge index is taken as no poly using that edge.
            GetRegions().GetEdgesInPolys(EdgesInPolys);

            for ( i=0;i<EdgesInPolys.length;i=i+1 ) {
                if ( EdgesInPolys[i] == 0 ) {
                    this.EdgeCoordinates.RemoveEdge(i);
                    // The pair array can be shorter than the inner store's slot count, hence the
                    // bound.
                    if ( i < Edge_VertexIndexes.length ) {
                        Edge_VertexIndexes[i] = null;
                    }
                    TheSelection = GetSelection();
                    if ( (TheSelection != null) && (TheSelection.GetEdgeIndex() == i) ) {
                        SetSelection(null);
                    } // End of if
                } // End of if
            } // End of for

        } // End of if

        TheCoordinates = this.EdgeCoordinates.GetTheEdgesArray();
            // No need to remove unused vertices, that happens on the fly.
            for ( i=0;i<TheVertices.length;i=i+1 ) {

            } // End of for
            
        if ( TheCoordinates != null ) {
            EdgesInPolys = new int[TheCoordinates.length];
            GetRegions().GetEdgesInPolys(EdgesInPolys);

            for ( i=0;i<EdgesInPolys.length;i=i+1 ) {
                if ( (EdgesInPolys[i] == 0)&&(TheCoordinates[i] != null) ) {
                    RemoveEdge(i);
                } // End of if
            } // End of for
        } // End of if
        CheckConsistency();
    } // End of RemoveUnused

    private void PaintVertexHandle (STView TheView, int VertexIndex) throws Exception {
        // An 8-pixel square mark, converted to reference units, at the vertex's X and Y, with Z
        // passed as 0.
        double MarkRefSize = TheView.GetRefWidthFromPixelWidth(8.0);
        double X = 0;
        double Y = 0;
        double Z = 0;

        X = TheVertices[VertexIndex][0]; Y = TheVertices[VertexIndex][1];
        TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE,MarkRefSize,X,Y,Z);
    } // End of PaintVertexHandle
    
    ////////////////////////////////////////////////////////////
    // Paint the handles for eac edge, including the vertices rather than
    // than just theedge middle
    ////////////////////////////////////////////////////////////
    @Override public final void PaintEdgeHandles ( STView TheView, int EdgeIndex ) throws Exception {

    // Vertex handles are drawn in black and white before the inner store paints the inner handles;
    // the old style is restored afterwards.
    STStyle OldStyle = null;
        OldStyle = TheView.GetStyle();
        TheView.SetStyle(new STStyle (Color.BLACK,Color.WHITE));
        
    if ( Edge_VertexIndexes[EdgeIndex] != null ) {
        PaintVertexHandle ( TheView, Edge_VertexIndexes[EdgeIndex][0] );
        PaintVertexHandle ( TheView, Edge_VertexIndexes[EdgeIndex][1] );
    } // End of if

        EdgeCoordinates.PaintEdgeHandles(TheView,EdgeIndex,true);

        TheView.SetStyle(OldStyle);
    } // End of PaintEdgeHandles


    ////////////////////////////////////////////////////////////
    // Handles a Mouse Moved Event. Moves the coordinate being created.
    ////////////////////////////////////////////////////////////
    @Override public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
        
    // While drawing, the selected point of the creating edge follows the pointer: a vertex through
    // SetVertex, an inner point in the store at index-1. The anchor follows the pointer too.
    // Returns false when not drawing.
    double RefX = 0;
    double RefY = 0;
    STEdgeSelection TheSelection = null;
    boolean Used = false;
    int EdgeIndex = 0;
    int CoordinateIndex = 0;
    int VertexIndex = 0;

        RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        TheSelection = GetSelection();

        if ( (TheSelection != null) && (GetRegions().GetCreating()==true) ) {
            EdgeIndex = TheSelection.GetEdgeIndex();
            CoordinateIndex = TheSelection.GetCoordinateIndex();
            
            VertexIndex = GetVertexIndexFromCoordinateIndex(EdgeIndex,CoordinateIndex);
            if ( VertexIndex != -1 ) {
                // Z is fixed at 0 while following the pointer.
                SetVertex(VertexIndex,RefX,RefY,0);
            } else {
                EdgeCoordinates.SetCoordinateInEdge(EdgeIndex,CoordinateIndex-1,RefX,RefY,0);
            }
            
            GetRegions().SetAnchor(RefX,RefY);
            Used = true;
        } // End of if

        return(Used);
    } // End of MouseMoved


    ////////////////////////////////////////////////////////////
    // Handles a Mouse Press Event. Need to for the nodes.
    ////////////////////////////////////////////////////////////
    @Override public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {

    // With the arrow tool a press selects a coordinate or segment and opens its menu on the right
    // button or starts a drag. With a drawing tool mid-drawing, a press on the start vertex closes
    // the edge, on another vertex splits or completes a poly, and otherwise adds a point or
    // finishes on a double click.
    double LastRefX = 0;
    double LastRefY = 0;
    double Tolerance = 0;
    STTool TheTool = null;
    STEdgeSelection TheSelection = null;
    int  SelectedEdgeIndex = 0;
    int  SelectedCoordinateIndex = 0;
    boolean Used = false;

    int CreatingEdgeIndex = 0;
    int VertexClickedIn = -1;
    int StartVertexIndex = 0;
    int EndVertex = 0;
    int EndVertexIndex = 0;
    double X1 = 0;
    double Y1 = 0;
    double X2 = 0;
    double Y2 = 0;
    double TargetX = 0;
    double TargetY = 0;
    double[][] TheCoordinates = null;
    STRegionSelection NewRegionSelection = null;
    
    STEdgeSelection NewSelection = null;

        // The tolerance is 8 pixels in reference units, so it stays the same on screen at any
        // zoom.
        Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
        
        LastRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        LastRefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        TheTool = STApp.GetCurrentTool();

        if ( TheTool == STToolsItemContainer.TOOL_ARROW ) {

            TheSelection = InEdgeSelection(LastRefX,LastRefY,Tolerance,true);

            if ( TheSelection != null ) {
                SelectedEdgeIndex = TheSelection.GetEdgeIndex();


                if ( TheSelection.CoordinateSelected() == true ) {
                    SetSelection(TheSelection);
                    if ( TheEvent.getButton() == MouseEvent.BUTTON3 ) {
                        ShowCoordinatePopupMenu( TheView, TheEvent.getX(), TheEvent.getY() );
                    } else {
                        GetRegions().SetAnchor(LastRefX,LastRefY);
                        GetRegions().SetDragging(true);
                    } // End of if
                    Used = true;
                } else if ( TheSelection.SegmentSelected() == true ) {
                    SetSelection(TheSelection);
                    if ( TheEvent.getButton() == MouseEvent.BUTTON3 ) {
                        GetRegions().SetAnchor(LastRefX,LastRefY);
                        ShowLineSegementPopupMenu( TheView, TheEvent.getX(), TheEvent.getY(),TheSelection.GetEdgeIndex(),
                            TheSelection.GetSegmentIndex() );
                    } else {
                        GetRegions().SetAnchor(LastRefX,LastRefY);
                        GetRegions().SetDragging(true);
                    } // End of if
                    Used = true;
                } // End of if
            } // End of if
        } else if ( (TheTool == STToolsDrawing.TOOL_ADD_PENCIL)||(TheTool == STToolsDrawing.TOOL_ADD_POLYGON) )  {

            // Outside a drawing, the drawing tools do nothing here and the press is not used.
            if ( GetRegions().GetCreating() == true ) {
                TheSelection = GetSelection();
                if ( TheSelection == null ) {
                    throw new Exception("Sorry");
                } // End of if
                CreatingEdgeIndex = TheSelection.GetEdgeIndex();

                NewSelection = InEdgeSelection(LastRefX,LastRefY,Tolerance,true);
                // A hit equal to the current selection is ignored and falls through to the click
                // handling below.
                if ( (NewSelection != null) && (!NewSelection.equals(TheSelection)) ) {
                    
                        VertexClickedIn = GetVertexIndexFromCoordinateIndex(NewSelection.GetEdgeIndex(),NewSelection.GetCoordinateIndex());
                    
                    StartVertexIndex = Edge_VertexIndexes[CreatingEdgeIndex][0];
                    if ( VertexClickedIn != -1 ) {
                    
                    // This is point completes the poly drawing of the first point in an edge.
                    if ( VertexClickedIn == StartVertexIndex ) {
                            EndVertex = Edge_VertexIndexes[CreatingEdgeIndex][1];
                            RemoveVertex_LowLevel(EndVertex,true);

                            Edge_VertexIndexes[CreatingEdgeIndex][1] = Edge_VertexIndexes[CreatingEdgeIndex][0];
                            
                            TheSelection = STEdgeSelection.SelectEdge(CreatingEdgeIndex);
                            SetSelection (TheSelection);
                            StopCreating();

                            Used = true;
                    } else { // Check to see if the section starts in an existing polygon
                        // Get the last coordinate before the click
                            if ( EdgeCoordinates.GetNumCoordinatesInEdge(CreatingEdgeIndex) == 0 ) {
                                EndVertexIndex = Edge_VertexIndexes[CreatingEdgeIndex][1];
                                X1 = TheVertices[StartVertexIndex][0]; Y1 = TheVertices[StartVertexIndex][1];
                                X2 = TheVertices[EndVertexIndex][0]; Y2 = TheVertices[EndVertexIndex][1];
                                TargetX = (X2+X1)/2;
                                TargetY = (Y2+Y1)/2;
                            } else {
                                TheCoordinates = EdgeCoordinates.GetCoordinatesInEdge(CreatingEdgeIndex);
                                TargetX = TheCoordinates[0][0];
                                TargetY = TheCoordinates[1][0];
                            } // End of if

                            NewRegionSelection = GetRegions().InRegion(TheView,TargetX,TargetY,0);

                            if ( NewRegionSelection != null ) {
                                SplitPolyFromCreatedEdge (NewRegionSelection,CreatingEdgeIndex,StartVertexIndex,VertexClickedIn);
                            } else {
                                CompletePolyFromCreatedEdge (NewSelection,CreatingEdgeIndex);
                            } // End of if

                            StopCreating();

                            Used = true;
                        } // End of if
                    } else {
                        // Make the third point
                        if ( (NewSelection.GetCoordinateIndex() >= 0) && (NewSelection.GetEdgeIndex() != TheSelection.GetEdgeIndex()) ){
                            int[] TheIndexes = SplitEdge(NewSelection.GetEdgeIndex(),NewSelection.GetCoordinateIndex());
                            int NewEdgeIndex = TheIndexes[1];
                            int i = TheIndexes[0];
                        } // End of if
                    } // End of if
                } // End of if

                if ( Used == false ) {
                    // The click count separates adding a point from finishing; the second press of
                    // a double click arrives with count 2 after the first already added a point.
                    switch ( TheEvent.getClickCount() ) {
                        case 1:
                        // PLace a coordinate when creating objects.
                            if ( CreatingType == CREATING_TYPE.UNKNOWN ) {
                                CreatingRegionSelection = GetRegions().InRegion(TheView, LastRefX, LastRefY, 0);
                                if ( CreatingRegionSelection != null ) {
                                    CreatingType = CREATING_TYPE.INSIDE;
                                } else {
                                    CreatingType = CREATING_TYPE.OUTSIDE;
                                } // End of if
                            } // End of if
                            // The returned inner index is shifted by one to select the new point
                            // in full coordinate terms.
                            int CoordinateIndex = InsertCoordinateInEdge(CreatingEdgeIndex,-1,LastRefX,LastRefY,0);
                            TheSelection = STEdgeSelection.SelectCoordinate(CreatingEdgeIndex,CoordinateIndex+1);
                            SetSelection(TheSelection); SetSelected(true);
                        break;
                        case 2:
                            // Finishes the object being created.
                            StopCreating();
                            // In closed regions a double click closes the edge the same way a
                            // click on the start vertex does.
                            if ( GetRegions().GetClosed() == true ) {
                                EndVertex = Edge_VertexIndexes[CreatingEdgeIndex][1];
                                RemoveVertex_LowLevel(EndVertex,true);

                                Edge_VertexIndexes[CreatingEdgeIndex][1] = Edge_VertexIndexes[CreatingEdgeIndex][0];
                                
                                TheSelection = STEdgeSelection.SelectEdge(CreatingEdgeIndex);
                                SetSelection(TheSelection); SetSelected(true);
                            } // End of if
                        break;
                        default:
                        break;
                    } // End of switch
                }
                // During a drawing every press counts as used, even one that changed nothing.
                Used = true;
            } // End of if
        } // End of if

        if ( Used == true ) {
            RepaintViews();
        } // End of if

        return(Used);
    } // End of MousePressed


    ////////////////////////////////////////////////////////////
    // Handles a Mouse Dragged Event. Need to intercept this for the nodes.
    ////////////////////////////////////////////////////////////
    @Override public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
        
    // Drags move the selection by the gridded pointer position minus the anchor, then move the
    // anchor, so each event applies only the motion since the last. E.g. anchor (10,10) and
    // gridded pointer (12,10) move by (2,0) and set the anchor to (12,10).
    double RefX = 0;
    double RefY = 0;
    STEdgeSelection TheSelection = null;
    boolean Used = false;
    int EdgeIndex = 0;
    STTool TheTool = null;
    STRegionSelection NewRegionSelection = null;
    double DeltaRefX = 0;
    double DeltaRefY = 0;
    int StartVertexIndex = 0;
    int EndVertexIndex = 0;
    double[] TheCoordinate = new double[2];

        RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        TheSelection = GetSelection();

        if ( (TheSelection != null) && (GetRegions().GetDragging()==true) ) {
            TheCoordinate = STItem.GetGridded(RefX,RefY);
            RefX = TheCoordinate[0]; RefY = TheCoordinate[1];
            DeltaRefX = RefX-GetRegions().GetAnchorX();
            DeltaRefY = RefY-GetRegions().GetAnchorY();

            TheTool = STApp.GetCurrentTool();
            // While a drawing is in progress nothing moves; the drag counts as used only when the
            // pointer enters a region, a different one for drawings begun inside a region.
            if ( (CreatingType != null) && (CreatingType != CREATING_TYPE.UNKNOWN) ) {
                
                RefX = TheCoordinate[0]; RefY = TheCoordinate[1];
                
                if ( CreatingType == CREATING_TYPE.INSIDE ) {
                    NewRegionSelection = GetRegions().InRegion(TheView,RefX,RefY,0);
                    if ( (NewRegionSelection != null) && (!NewRegionSelection.equals(CreatingRegionSelection)) ) {
                    Used = true;
                    } // End of if
                } else if ( CreatingType == CREATING_TYPE.OUTSIDE ) {
                    NewRegionSelection = GetRegions().InRegion(TheView,RefX,RefY,0);
                    if ( NewRegionSelection != null ) {
                    Used = true;
                    } // End of if
                } // End of if
            } else {
                EdgeIndex = TheSelection.GetEdgeIndex();
                // Segment drags go through MoveSegementInEdge; vertex drags move the shared vertex
                // so its edges follow; inner points move in the store at index-1; a whole-edge
                // selection moves only the inner points.
                if ( TheSelection.SegmentSelected() ) {
                    MoveSegementInEdge(EdgeIndex,TheSelection.GetSegmentIndex(),DeltaRefX,DeltaRefY);
                    Used = true;
                } else if ( TheSelection.GetCoordinateIndex() != -1 )  {
                
                    if ( TheSelection.GetCoordinateIndex() == 0 ) {
                        StartVertexIndex = Edge_VertexIndexes[EdgeIndex][0];
                        MoveVertex(StartVertexIndex,DeltaRefX,DeltaRefY);

                    } else if ( TheSelection.GetCoordinateIndex() == (GetNumCoordinatesInEdge(EdgeIndex)-1) ) {
                        EndVertexIndex = Edge_VertexIndexes[EdgeIndex][1];
                        MoveVertex(EndVertexIndex,DeltaRefX,DeltaRefY);
                    
                    } else {
                        EdgeCoordinates.MoveCoordinateInEdge(EdgeIndex,TheSelection.GetCoordinateIndex()-1,DeltaRefX,DeltaRefY);
                    } // End of if

                    Used = true;
                } else if ( EdgeIndex != -1 ) {
                    EdgeCoordinates.MoveEdge(EdgeIndex,DeltaRefX,DeltaRefY);
                    Used = true;
                } // End of if

                GetRegions().SetAnchor(RefX,RefY);

            } // End of if
        } // End of if

        // Anything not handled here goes to the parent class.
        if ( Used == false ) {
            Used = super.MouseDragged(TheView, TheEvent);
        } // End of if

        return(Used);
    } // End of MouseDragged
    
    @Override public void PaintHandles ( STView TheView ) throws Exception {

        // Labels come first so the selected edge's handles are drawn over them.
        PaintVertexIndexes(TheView);
        PaintEdgeIndexes(TheView);


        if ( GetPaintCoordinateIndexes() ) {
            EdgeCoordinates.PaintCoordinateIndexes(TheView);
        } // End of if

        STEdgeSelection TheSelection = GetSelection();
        if ( TheSelection != null ) {
            int EdgeIndex = TheSelection.GetEdgeIndex();
            PaintEdgeHandles (TheView,EdgeIndex);
            PaintSelectedHandle(TheView);
        } // End of if
    } // End of PaintHandles

    /**
     * Besides the parent's handling, drops this edge's cached bounds, or the whole cache for -1,
     * so GetEdgeBounds recomputes them.
     */
    @Override protected final void EdgeCoordinatesChanged (int EdgeIndex) throws Exception {
        super.EdgeCoordinatesChanged(EdgeIndex);

        if ( EdgeIndex == -1 ) {
            EdgeBounds = null;
        } else if ( EdgeBounds != null ) {
            EdgeBounds[EdgeIndex] = null;
        } // End of if
        
    } // End of EdgeCoordinatesChanged

    /**
     * Also resets CreatingType so the next drawing decides afresh whether it begins inside a
     * region.
     */
    @Override protected final void StopCreating() {
        super.StopCreating();
        CreatingType = CREATING_TYPE.UNKNOWN;
    } // End of StopCreating
}// End of STEdgesTopological Class
