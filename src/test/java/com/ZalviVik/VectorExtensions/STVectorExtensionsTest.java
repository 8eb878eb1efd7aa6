package com.ZalviVik.VectorExtensions;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.VectorTransform.TestLayers;

import org.junit.Test;

/**
 * Vector extensions run through their own Process path on layers the tests build.
 */
public class STVectorExtensionsTest {

    @Test
    public void NearestWritesTheClosestFeatureAndItsDistance() throws Exception {
        STLayerRegions From = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 0 10)");
        // Feature 0 is 10 away, feature 2 is 50 away, and feature 1 is closest.
        STLayerRegions To = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (10 0, 10 10)", "LINESTRING (3 5, 3 20)", "LINESTRING (-50 0, -50 10)");
        TestLayers.Run(new STNearest(), null, From, To);
        STTable TheTable = From.GetTable();
        // Nearest writes its two columns last: FeatureIndex, then the distance.
        int Column = TheTable.GetNumColumns() - 2;
        assertEquals("FeatureIndex", TheTable.GetHeading(Column));
        assertEquals(1, TheTable.GetDoubleCell(0, Column), 0);
        // Distances are measured between vertices: (0, 0) to (3, 5)
        assertEquals(Math.sqrt(34), TheTable.GetDoubleCell(0, Column + 1), 1e-9);
    }

    @Test
    public void NearestSkipsFeaturesWithoutVertices() throws Exception {
        STLayerRegions From = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 0 10)", "LINESTRING (1 0, 1 10)");
        STLayerRegions To = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (3 5, 3 20)", "LINESTRING (10 0, 10 10)");
        // As Delete Area leaves them: the second line of From and the first of To have no vertices
        From.GetRegion(1).DeleteArea(0);
        To.GetRegion(0).DeleteArea(0);
        TestLayers.Run(new STNearest(), null, From, To);
        STTable TheTable = From.GetTable();
        int Column = TheTable.GetNumColumns() - 2;
        // The remaining To line keeps its index of 1; the emptied feature before it is not
        // renumbered.
        assertEquals(1, TheTable.GetDoubleCell(0, Column), 0);
        // From x = 0 to x = 10.
        assertEquals(10, TheTable.GetDoubleCell(0, Column + 1), 1e-9);
    }
}
