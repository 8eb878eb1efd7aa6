package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Scene.STLayerRegionLabelStreams;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;

import org.junit.Test;

/**
 * Vector transforms that change or split the edges of a layer, run through their Process path.
 */
public class STVectorEditTransformsTest {

    @Test
    public void EqualLengthSegmentsResamplesEachEdgeAtTheDistance() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 3.5 0)");
        STLayerRegions Result = TestLayers.Run(new STEqualLengthSegments(), new STLayerRegions(), Input);
        Geometry TheLine = Result.GetGeometry(0);
        // Points every 1.0 (the default distance), then the last original point
        assertEquals(5, TheLine.getNumPoints());
        assertEquals(2.0, TheLine.getCoordinates()[2].x, 1e-9);
        assertEquals(3.5, TheLine.getLength(), 1e-9);
        // The input is left as it was
        assertEquals(2, Input.GetGeometry(0).getNumPoints());
    }

    @Test
    public void FixRemovesRepeatedPoints() throws Exception {
        STLayerRegions TheLayer = TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))");
        // Put a repeated corner into the polygon's edge, as an editor or file could
        STRegion TheRegion = TheLayer.GetRegion(0);
        int EdgeIndex = TheRegion.GetEdgeIndexes(0, 0)[0];
        TheLayer.GetRegions().GetEdges().TakeCoordinatesForEdge(EdgeIndex,
            new double[][]{{0, 10, 10, 10, 0, 0}, {0, 0, 0, 10, 10, 0}}, true);
        STFixProblems.Fix(TheLayer);
        // The repeated corner and the closing copy of the first point are gone
        EdgeIndex = TheLayer.GetRegion(0).GetEdgeIndexes(0, 0)[0];
        // Six coordinates less the repeat and the closing copy leave 4.
        assertEquals(4, TheLayer.GetRegions().GetEdges().GetCoordinatesInEdge(EdgeIndex)[0].length);
        assertEquals(100, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void SplitterMakesOneFeaturePerPart() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(
            "MULTIPOLYGON (((0 0, 1 0, 1 1, 0 1, 0 0)), ((5 5, 7 5, 7 7, 5 7, 5 5)))");
        STLayerRegions Result = TestLayers.Run(new STSplitter(), new STLayerRegions(), Input);
        assertEquals(2, Result.GetNumFeatures());
        // 1 + 4 - 4 = 1 whichever order the parts come out in.
        assertEquals(1, Result.GetGeometry(0).getArea() + Result.GetGeometry(1).getArea() - 4, 1e-9);
    }

    @Test
    public void SplitIntoSegmentsMakesOneFeaturePerSegment() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 3 0, 3 4)");
        STLayerRegions Result = TestLayers.Run(new STSplitIntoSegments(), new STLayerRegions(), Input);
        assertEquals(2, Result.GetNumFeatures());
        // The segments keep the line's order: 3 long first, then 4.
        assertEquals(3, Result.GetGeometry(0).getLength(), 1e-9);
        assertEquals(4, Result.GetGeometry(1).getLength(), 1e-9);
    }

    @Test
    public void ToTopologyJoinsNeighboursAtSharedEdges() throws Exception {
        STLayerRegions Input = TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))",
            "POLYGON ((10 0, 20 0, 20 10, 10 10, 10 0))");
        STLayerRegions Result = TestLayers.Run(new STToTopology(), new STLayerRegions(), Input);
        assertTrue(Result.GetRegions().GetEdges() instanceof com.ZalviVik.Vector.STEdgesTopological);
        assertEquals(2, Result.GetNumFeatures());
        assertEquals(100, Result.GetGeometry(0).getArea(), 1e-9);
        assertEquals(100, Result.GetGeometry(1).getArea(), 1e-9);
    }

    @Test
    public void FixDeletesAPartLeftWithTwoPoints() throws Exception {
        STLayerRegions TheLayer = TestLayers.Polygons(
            "MULTIPOLYGON (((0 0, 1 0, 1 1, 0 1, 0 0)), ((5 5, 7 5, 7 7, 5 7, 5 5)))");
        // Flatten the second part onto the line y = 5: two unique points once repeats go
        int EdgeIndex = TheLayer.GetRegion(0).GetEdgeIndexes(1, 0)[0];
        TheLayer.GetRegions().GetEdges().TakeCoordinatesForEdge(EdgeIndex,
            new double[][]{{5, 7, 7, 5}, {5, 5, 5, 5}}, true);
        assertEquals(2, TheLayer.GetRegion(0).GetNumAreas());
        STFixProblems.Fix(TheLayer);
        assertEquals(1, TheLayer.GetRegion(0).GetNumAreas());
        // Only the first 1 x 1 part is left.
        assertEquals(1, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void TopologyCombinesEdgesWithinTheTolerance() throws Exception {
        // Two squares a millionth apart stay two rings in a topology layer
        STLayerRegions Input = TestLayers.Run(new STToTopology(), new STLayerRegions(), TestLayers.Polygons(
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", "POLYGON ((10.000001 0, 20 0, 20 10, 10.000001 10, 10.000001 0))"));
        // The gap of 0.000001 keeps the shared length exactly 0.
        assertEquals(0, Input.GetGeometry(0).intersection(Input.GetGeometry(1)).getLength(), 0);
        STTopology TheProcess = new STTopology();
        TheProcess.SetOption(STTopology.OPTION.COMBINE_EDGES);
        // 0.001 is well above the 0.000001 gap, so the near sides are combined.
        TheProcess.SetTolerance(0.001);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        // Now they share the edge x = 10
        assertEquals(10, Result.GetGeometry(0).intersection(Result.GetGeometry(1)).getLength(), 1e-9);
        assertEquals(100, Result.GetGeometry(1).getArea(), 1e-9);
        assertEquals(1, Result.GetTable().GetDoubleCell(1, 0), 0);
    }

    @Test
    public void FixTopologyJoinsTheTwoEdgesAtAVertex() throws Exception {
        // Both rings start at (10 5) on the shared side: after combining, only the two shared
        // edges meet there, and both start there
        STLayerRegions Input = TestLayers.Run(new STToTopology(), new STLayerRegions(), TestLayers.Polygons(
            "POLYGON ((10 5, 10 10, 0 10, 0 0, 10 0, 10 5))", "POLYGON ((10 5, 10 0, 20 0, 20 10, 10 10, 10 5))"));
        STTopology TheProcess = new STTopology();
        TheProcess.SetOption(STTopology.OPTION.FIX_TOPOLOGY);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        // Each square keeps its own side and one shared edge, which runs through (10 5)
        int[] Edges0 = Result.GetRegion(0).GetEdgeIndexes(0, 0);
        int[] Edges1 = Result.GetRegion(1).GetEdgeIndexes(0, 0);
        assertEquals(2, Edges0.length);
        assertEquals(2, Edges1.length);
        // The one edge index found in both regions' edge lists is the shared edge.
        int Shared = (Edges0[0] == Edges1[0] || Edges0[0] == Edges1[1]) ? Edges0[0] : Edges0[1];
        assertTrue(Shared == Edges1[0] || Shared == Edges1[1]);
        STEdgesTopological TheEdges = (STEdgesTopological) Result.GetRegions().GetEdges();
        double[][] SharedCoordinates = TheEdges.GetCoordinatesInEdge(Shared);
        // (10 0), (10 5) and (10 10), in either direction: the middle point stays (10 5) and the
        // ends differ by 10 in y.
        assertEquals(3, SharedCoordinates[0].length);
        assertEquals(5, SharedCoordinates[1][1], 0);
        assertEquals(10, Math.abs(SharedCoordinates[1][2] - SharedCoordinates[1][0]), 0);
        // Its ends are the corners where all three edges meet
        assertEquals(3, TheEdges.GetEdgesAtVertex(TheEdges.GetStartVertexIndex(Shared)).length);
        assertEquals(10, Result.GetGeometry(0).intersection(Result.GetGeometry(1)).getLength(), 1e-9);
        assertEquals(100, Result.GetGeometry(0).getArea(), 1e-9);
        assertEquals(100, Result.GetGeometry(1).getArea(), 1e-9);
    }

    @Test
    public void TopologyOutputTakesNewCoordinates() throws Exception {
        // As Change SRS does: read all the coordinates, move them, copy them back
        STLayerRegions Input = TestLayers.Run(new STToTopology(), new STLayerRegions(), TestLayers.Polygons(
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", "POLYGON ((10.000001 0, 20 0, 20 10, 10.000001 10, 10.000001 0))"));
        STTopology TheProcess = new STTopology();
        TheProcess.SetTolerance(0.001);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        // The array is sized by the regions' coordinate count, which is what GetCoordinates fills.
        double[][] Coordinates = new double[2][Result.GetRegions().GetNumCoordinates()];
        Result.GetCoordinates(Coordinates);
        for (int i = 0; i < Coordinates[0].length; i++) Coordinates[0][i] += 100;
        Result.CopyCoordinates(Coordinates);
        // The right side at 20 moved by 100, with the shape unchanged.
        assertEquals(120, Result.GetGeometry(1).getEnvelopeInternal().getMaxX(), 1e-9);
        assertEquals(100, Result.GetGeometry(1).getArea(), 1e-9);
    }

    @Test
    public void BaselineGivesOneLinePerInputInTheChosenDirection() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (0 0, 5 0, 10 0)", "LINESTRING (0 0, 4 0, 5 3, 6 0, 10 0)");
        STLayerRegionLabelStreams Result = TestLayers.Run(new STPolylineBaseline(), new STLayerRegionLabelStreams(), Input);
        // One baseline a line, labelled with its row and ID
        assertEquals(2, Result.GetNumFeatures());
        assertEquals(1, Result.GetTable().GetDoubleCell(1, 0), 0);
        assertEquals("1", Result.GetTable().GetStringCell(1, 1));
        // The first line is already straight, from 0 to 10.
        assertEquals(10, Result.GetGeometry(0).getLength(), 1e-9);
        // Above the bump the peak stays and the turns next to it are eased
        Geometry Peak = Result.GetGeometry(1);
        assertEquals(3, Peak.getEnvelopeInternal().getMaxY(), 1e-9);
        // The turn at (4, 0) is lifted above the input's y = 0.
        assertTrue(Peak.getCoordinates()[1].y > 0);
        // Reversed, the baseline runs below the bump: the valley is filled in, the line is straight
        STPolylineBaseline Reversed = new STPolylineBaseline();
        Reversed.SetReverseDirection(true);
        Result = TestLayers.Run(Reversed, new STLayerRegionLabelStreams(), Input);
        assertEquals(2, Result.GetNumFeatures());
        // The straight line from (0, 0) to (10, 0).
        assertEquals(10, Result.GetGeometry(1).getLength(), 1e-9);
    }

    @Test
    public void BaselineSkipsAnEmptyFeature() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (0 0, 5 0, 10 0)", "LINESTRING EMPTY", "LINESTRING (0 0, 4 0, 5 3, 6 0, 10 0)");
        STLayerRegionLabelStreams Result = TestLayers.Run(new STPolylineBaseline(), new STLayerRegionLabelStreams(), Input);
        // The lines before and after the empty feature each get their baseline and row
        assertEquals(2, Result.GetNumFeatures());
        // Row 1 holds 2, the input row of the third line, so the empty feature's row is skipped
        // rather than renumbered.
        assertEquals(2, Result.GetTable().GetDoubleCell(1, 0), 0);
        assertEquals(3, Result.GetGeometry(1).getEnvelopeInternal().getMaxY(), 1e-9);
    }
}
