/*
 * Tests of vector transforms, each building regions layers from WKT through TestLayers, setting a
 * process's options directly or through STProperties and running it with TestLayers.Run, then
 * checking areas, point counts, coordinates and table cells. When a fresh output layer is passed,
 * the result is read from the returned layer. When null is passed, the assertions read the input
 * layer afterwards, so those tests expect the process to change its input in place. Most tests
 * share the two squares below, whose known overlap gives exact expected areas.
 */
package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;

import org.junit.Test;

/**
 * Vector transforms of the right-click menu run through their own Process path on layers the
 * tests build.
 */
public class STVectorTransformsTest {

    private static final String SQUARE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))";
    /**
     * SQUARE shifted 5 to the right: with SQUARE it shares the strip x 5..10 of area 50, and their
     * union covers 15 x 10 = 150.
     */
    private static final String SQUARE2 = "POLYGON ((5 0, 15 0, 15 10, 5 10, 5 0))";

    @Test
    public void BufferGrowsAPolygonByTheDistance() throws Exception {
        STBuffer TheProcess = new STBuffer();
        TheProcess.SetDistance(1);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), TestLayers.Polygons(SQUARE));
        // The rounded corners are made of straight segments, so the area comes out a little under
        // 140 + pi; the 0.05 tolerance below allows for that.
        Geometry TheBuffer = Result.GetGeometry(0);
        // 12 x 12 less the four rounded corners: 100 + 40 + pi
        assertEquals(140 + Math.PI, TheBuffer.getArea(), 0.05);
        // A distance of 1 moves SQUARE's left edge from 0 to -1.
        assertEquals(-1, TheBuffer.getEnvelopeInternal().getMinX(), 1e-9);
    }

    @Test
    public void BufferWithSquareEndsReachesPastTheLineEnds() throws Exception {
        STBuffer TheProcess = new STBuffer();
        TheProcess.SetDistance(1);
        TheProcess.SetEndCapStyle(STBuffer.END_CAPS.SQUARE);
        // The layer holds LINESTRINGS, so the buffer is built around an open line rather than a
        // polygon; the square ends make the area exact, hence the tight tolerance.
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 10 0)"));
        // 12 x 2: the square ends reach one distance past each end of the line
        assertEquals(24, Result.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void OverlayUnionIntersectionAndDifference() throws Exception {
        // Areas in the order of Operations: union 100 + 100 - 50 = 150, intersection the shared
        // strip 5 x 10 = 50, and SQUARE less SQUARE2 leaves x 0..5, again 50.
        double[] Expected = {150, 50, 50};
        STOverlayLayers.OVERLAY_OPERATION[] Operations = {STOverlayLayers.OVERLAY_OPERATION.UNION,
            STOverlayLayers.OVERLAY_OPERATION.INTERSECTION, STOverlayLayers.OVERLAY_OPERATION.SUBTRACT};
        for (int i = 0; i < Operations.length; i++) {
            // A new process for each operation, so no state from one run reaches the next.
            STOverlayLayers TheProcess = new STOverlayLayers();
            TheProcess.SetOperation(Operations[i]);
            STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(),
                TestLayers.Polygons(SQUARE), TestLayers.Polygons(SQUARE2));
            // The operation's name is the failure message, telling which of the three went wrong.
            assertEquals(Operations[i].toString(), Expected[i], Result.GetGeometry(0).getArea(), 1e-9);
        }
    }

    @Test
    public void OverlayIntersectionKeepsTheOverlapWhereAreasAlsoTouch() throws Exception {
        STOverlayLayers TheProcess = new STOverlayLayers();
        TheProcess.SetOperation(STOverlayLayers.OVERLAY_OPERATION.INTERSECTION);
        // The second layer's other square only touches the first square at (0 0)
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), TestLayers.Polygons(SQUARE),
            TestLayers.Polygons(SQUARE2, "POLYGON ((-5 -5, 0 -5, 0 0, -5 0, -5 -5))"));
        // The corner square meets SQUARE only at the point (0 0), which has no area; the result is
        // still expected to be of ELEMENTS type, with only the 50 strip as its area.
        assertEquals(STRegion.TYPE.ELEMENTS, Result.GetRegionType());
        assertEquals(50, Result.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void OverlaySubtractGivesNothingForAFeatureWithoutGeometry() throws Exception {
        STLayerRegions First = TestLayers.Polygons(SQUARE, SQUARE2);
        // Feature 1 is left with no region. The second layer's square lies apart at x 20..30, so
        // feature 0 keeps its full 100. The test expects only that one feature in the output.
        First.SetRegion(1, null);
        STOverlayLayers TheProcess = new STOverlayLayers();
        TheProcess.SetOperation(STOverlayLayers.OVERLAY_OPERATION.SUBTRACT);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), First,
            TestLayers.Polygons("POLYGON ((20 0, 30 0, 30 10, 20 10, 20 0))"));
        assertEquals(1, Result.GetNumFeatures());
        assertEquals(100, Result.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void MergeDissolvesFeaturesAndSumsAttributes() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(SQUARE, SQUARE2);
        STMerge TheProcess = new STMerge();
        // One operation per input column, the array sized from the column count. With no attribute
        // column set, every feature dissolves into one, whose area is the union 150.
        TheProcess.SetAttributeOperations(new int[Input.GetTable().GetNumColumns()]);
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        assertEquals(1, Result.GetNumFeatures());
        assertEquals(150, Result.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void MergeByAColumnSumsAndAveragesTheRowsOfEachGroup() throws Exception {
        // Values 5, 5 and 9: the IDs 0 and 1 merge into the first feature, ID 2 into the second
        STLayerRegions Input = TestLayers.Polygons(SQUARE, SQUARE2, SQUARE);
        int Value = Input.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        for (int i = 0; i < 3; i++) Input.GetTable().SetCell(i, Value, i < 2 ? 5.0 : 9.0);
        STMerge TheProcess = new STMerge();
        TheProcess.SetAttributeColumn(Value);
        // Operations go by column, ID first and then Value. Summing IDs 0 and 1 gives 1, and ID 2
        // alone gives 2. Averaging 5 and 5 gives 5, and 9 alone gives 9. Those are the four checks
        // below.
        TheProcess.SetAttributeOperations(new int[]{STMerge.NUMERIC_SUM, STMerge.NUMERIC_AVERAGE});
        STTable Output = TestLayers.Run(TheProcess, new STLayerRegions(), Input).GetTable();
        assertEquals(1, Output.GetLongCell(0, 0));
        assertEquals(2, Output.GetLongCell(1, 0));
        assertEquals(5, Output.GetDoubleCell(0, Value), 1e-9);
        assertEquals(9, Output.GetDoubleCell(1, Value), 1e-9);
    }

    @Test
    public void MergeSelectedOnlyLeavesAGroupWithNothingSelectedEmpty() throws Exception {
        // Values 5, 5 and 9, the two features of 5 selected: the group of 9 merges nothing
        STLayerRegions Input = TestLayers.Polygons(SQUARE, SQUARE2, SQUARE);
        int Value = Input.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        for (int i = 0; i < 3; i++) Input.GetTable().SetCell(i, Value, i < 2 ? 5.0 : 9.0);
        Input.GetTable().SetSelectedRows(new int[]{0, 1});
        STMerge TheProcess = new STMerge();
        // Row 2 is unselected, yet its value 9 still forms a group, so the output keeps a row 1
        // for it with no geometry.
        TheProcess.SetInput0SelectedOnly(true);
        TheProcess.SetAttributeColumn(Value);
        TheProcess.SetAttributeOperations(new int[]{STMerge.NUMERIC_MAX, STMerge.NUMERIC_MAX});
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        assertNull(Result.GetGeometry(1));
        // nothing is carried over from the group of 5
        assertEquals(0, Result.GetTable().GetDoubleCell(1, Value), 1e-9);
    }

    @Test
    public void MergeKeepsTheEarliestDate() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(SQUARE, SQUARE2, SQUARE);
        int When = Input.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DATE, "When");
        // The earliest date is in the middle row, so DATE_MIN is tested against neither the first
        // nor the last row's value.
        String[] Dates = {"2012-06-30", "2011-01-02", "2013-01-02"};
        for (int i = 0; i < 3; i++) Input.GetTable().SetCell(i, When, Dates[i]);
        STMerge TheProcess = new STMerge();
        // ID first, then the date column. No attribute column is set, so all three rows merge into
        // one and its When cell takes the minimum.
        TheProcess.SetAttributeOperations(new int[]{STMerge.NUMERIC_MAX, STMerge.DATE_MIN});
        STLayerRegions Result = TestLayers.Run(TheProcess, new STLayerRegions(), Input);
        assertEquals("2011-01-02", Result.GetTable().GetStringCell(0, When));
    }

    @Test
    public void ToPointGivesCentroids() throws Exception {
        STToPoint TheProcess = new STToPoint();
        TheProcess.SetMethod(STToPoint.TO_POINT_METHOD.CENTROID);
        STLayerPoint Result = TestLayers.Run(TheProcess, new STLayerPoint(), TestLayers.Polygons(SQUARE, SQUARE2));
        assertEquals(2, Result.GetNumFeatures());
        // GetPoint gives x at index 0 and y at index 1. SQUARE's centroid is (5, 5) and SQUARE2's
        // is (10, 5).
        assertEquals(5, Result.GetPoint(0)[0], 1e-9);
        assertEquals(10, Result.GetPoint(1)[0], 1e-9);
        assertEquals(5, Result.GetPoint(1)[1], 1e-9);
    }

    @Test
    public void ToPointGivesEachPointTheAttributesOfItsOwnFeature() throws Exception {
        // A two-part feature east of 20 before a square west of 15: each point keeps its feature's ID
        STLayerRegions Input = TestLayers.Polygons("MULTIPOLYGON (((20 0, 30 0, 30 10, 20 10, 20 0)), ((40 0, 50 0, 50 10, 40 10, 40 0)))", SQUARE);
        // The multipolygon has two parts, so a method may give more than one point for it. Each
        // point's x tells its source: below 15 is SQUARE, row ID 1; otherwise it is the
        // multipolygon, row ID 0.
        for (STToPoint.TO_POINT_METHOD Method : new STToPoint.TO_POINT_METHOD[]{STToPoint.TO_POINT_METHOD.CENTROID, STToPoint.TO_POINT_METHOD.ALL}) {
            STToPoint TheProcess = new STToPoint();
            TheProcess.SetMethod(Method);
            STLayerPoint Result = TestLayers.Run(TheProcess, new STLayerPoint(), Input);
            int ID = Result.GetTable().GetColumnIndexByName("ID");
            for (int i = 0; i < Result.GetNumFeatures(); i++)
                assertEquals(Method + " point " + i, Result.GetPoint(i)[0] < 15 ? 1 : 0, Result.GetTable().GetLongCell(i, ID));
        }
    }

    @Test
    public void SimplifyDropsPointsWithinTheTolerance() throws Exception {
        // The vertex (0.05 0.05) lies about 0.07 from (0 0), under the 0.1 tolerance. Dropping it
        // leaves four corners and the closing point with the area unchanged.
        STLayerRegions Input = TestLayers.Polygons("POLYGON ((0 0, 0.05 0.05, 10 0, 10 10, 0 10, 0 0))");
        STSimplifier TheProcess = new STSimplifier();
        TheProcess.SetTolerance(0.1);
        TestLayers.Run(TheProcess, null, Input);
        assertEquals(5, Input.GetGeometry(0).getNumPoints());
        assertEquals(100, Input.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void SimplifyDouglasPeuckerKeepsTheRowOfAFeatureBelowTheTolerance() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(SQUARE, "POLYGON ((20 0, 20.1 0, 20.1 0.1, 20 0.1, 20 0))");
        STSimplifier TheProcess = new STSimplifier();
        // Settings are given by property name, as a saved configuration would give them. The small
        // square is only 0.1 across, at the tolerance, so it is emptied. DeleteEmptyFeatures false
        // keeps its row.
        STProperties TheSettings = new STProperties();
        TheSettings.Add(STSimplifier.class, "TheType", STSimplifier.SIMPLIFY_TYPE.DOUGLAS_PEUCKER);
        TheSettings.Add(STSimplifier.class, "DeleteEmptyFeatures", false);
        TheProcess.SetProperties(TheSettings);
        TestLayers.Run(TheProcess, null, Input);
        // The small square is emptied, its row stays
        assertEquals(2, Input.GetNumFeatures());
        assertEquals(100, Input.GetGeometry(0).getArea(), 1e-9);
        assertNull(Input.GetGeometry(1));
    }

    @Test
    public void SimplifyKeepsBothEndsOfATwoPointLine() throws Exception {
        STLayerRegions Input = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 10 0)");
        STSimplifier TheProcess = new STSimplifier();
        TheProcess.SetTolerance(0.1);
        // "Remove Two Point Polys" unticked in the dialog
        java.lang.reflect.Field TheField = STSimplifier.class.getDeclaredField("RemoveTwoPointPolys");
        TheField.setAccessible(true);
        TheField.set(TheProcess, false);
        TestLayers.Run(TheProcess, null, Input);
        // A two-point line has nothing between its ends to drop, so both points and the length 10
        // remain.
        assertEquals(2, Input.GetGeometry(0).getNumPoints());
        assertEquals(10, Input.GetGeometry(0).getLength(), 1e-9);
    }

    @Test
    public void SimplifyKeepsTheCornersOfATopologicalLayer() throws Exception {
        // Three close pairs along the left side, then the corner (0 10)
        STLayerRegions Input = TestLayers.Run(new STToTopology(), new STLayerRegions(), TestLayers.Polygons(
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 6.05, 0 6, 0 4.05, 0 4, 0 2.05, 0 2, 0 0))"));
        STSimplifier TheProcess = new STSimplifier();
        TheProcess.SetTolerance(0.1);
        TestLayers.Run(TheProcess, null, Input);
        // One point of each pair goes; the corners stay
        assertEquals(8, Input.GetGeometry(0).getNumPoints());
        // Four corners, one point of each of the three pairs and the closing point make 8. Every
        // dropped point lies on the straight left side, so the area stays 100.
        assertEquals(100, Input.GetGeometry(0).getArea(), 1e-9);
    }
}
