package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Scene.STLayerRegions;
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
        assertEquals(4, TheLayer.GetRegions().GetEdges().GetCoordinatesInEdge(EdgeIndex)[0].length);
        assertEquals(100, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void SplitterMakesOneFeaturePerPart() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(
            "MULTIPOLYGON (((0 0, 1 0, 1 1, 0 1, 0 0)), ((5 5, 7 5, 7 7, 5 7, 5 5)))");
        STLayerRegions Result = TestLayers.Run(new STSplitter(), new STLayerRegions(), Input);
        assertEquals(2, Result.GetNumFeatures());
        assertEquals(1, Result.GetGeometry(0).getArea() + Result.GetGeometry(1).getArea() - 4, 1e-9);
    }

    @Test
    public void SplitIntoSegmentsMakesOneFeaturePerSegment() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 3 0, 3 4)");
        STLayerRegions Result = TestLayers.Run(new STSplitIntoSegments(), new STLayerRegions(), Input);
        assertEquals(2, Result.GetNumFeatures());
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
}
