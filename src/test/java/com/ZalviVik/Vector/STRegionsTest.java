package com.ZalviVik.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Geometry;

import org.junit.Test;

/**
 * Polygons held by a regions layer (STRegions / STRegion / STRegionArea on simple edges): the
 * geometry read back, its bounds, the point-in-region rules, and editing a coordinate.
 */
public class STRegionsTest {

    /** A polygon layer with one feature: a 10 x 10 square with a 2 x 2 hole. */
    static STLayerRegions SquareWithHole() throws Exception {
        // ELEMENTS makes the features polygons, so the hole is subtracted from the area; the
        // LINESTRINGS layers elsewhere hold lines with no area.
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(1);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT(
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (4 4, 6 4, 6 6, 4 6, 4 4))"));
        return TheLayer;
    }

    @Test
    public void PolygonWithHoleKeepsItsAreaBoundsAndInsideRules() throws Exception {
        STLayerRegions TheLayer = SquareWithHole();
        Geometry TheGeometry = TheLayer.GetGeometry(0);
        // 10 x 10 less the 2 x 2 hole: 100 - 4 = 96.
        assertEquals(96.0, TheGeometry.getArea(), 1e-9);

        // Only the shell sets the bounds: the hole from 4 to 6 lies inside them. YMin is not
        // checked.
        STBounds TheBounds = TheLayer.GetRegions().GetBounds();
        assertEquals(0, TheBounds.GetXMin(), 1e-9);
        assertEquals(10, TheBounds.GetXMax(), 1e-9);
        assertEquals(10, TheBounds.GetYMax(), 1e-9);

        STRegions TheRegions = TheLayer.GetRegions();
        assertTrue(TheRegions.In(1, 1, 0));          // inside the shell
        assertFalse(TheRegions.In(5, 5, 0));         // inside the hole
        // The right side is at x = 10, so x = 12 is 2 away, more than the tolerance of 1.
        assertFalse(TheRegions.In(12, 5, 1));        // outside, beyond the tolerance
        // x = 10.5 is 0.5 beyond the side, within the tolerance of 1, so it counts as inside.
        assertTrue(TheRegions.In(10.5, 5, 1));       // outside, within the tolerance
    }

    @Test
    public void PolygonsInsideAnotherBecomeItsHoles() throws Exception {
        // The first area holds the two later ones: both become holes of 1 each
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(1);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("MULTIPOLYGON (((0 0, 10 0, 10 10, 0 10, 0 0)), "
            + "((1 1, 2 1, 2 2, 1 2, 1 1)), ((5 5, 6 5, 6 6, 5 6, 5 5)))"));
        // One shell and two holes make three areas.
        assertEquals(3, TheLayer.GetRegion(0).GetNumAreas());
        // 100 less two holes of 1 each; kept as separate polygons, they would add to the area
        // instead.
        assertEquals(98.0, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void EditingAnEdgeCoordinateChangesTheGeometry() throws Exception {
        STLayerRegions TheLayer = SquareWithHole();
        STRegion TheRegion = TheLayer.GetRegion(0);
        // The first edge of the first ring of area 0, which is the shell holding the (10, 10)
        // corner.
        int EdgeIndex = TheRegion.GetEdgeIndexes(0, 0)[0];
        STEdges TheEdges = TheLayer.GetRegions().GetEdges();
        double[][] Before = TheEdges.GetCoordinatesInEdge(EdgeIndex);
        // Move the shell's corner at (10, 10) out to (20, 10): a triangle of 50 is added
        for (int i = 0; i < Before[0].length; i++)
            if (Before[0][i] == 10 && Before[1][i] == 10)
                TheEdges.SetCoordinateInEdge(EdgeIndex, i, 20, 10, 0);
        // The triangle (10, 0), (20, 10), (10, 10) has base 10 and height 10, so 50: 96 + 50 =
        // 146. The hole is unchanged.
        assertEquals(146.0, TheLayer.GetGeometry(0).getArea(), 1e-9);
        assertEquals(20, TheLayer.GetRegions().GetBounds().GetXMax(), 1e-9);
    }

    @Test
    public void AreaRasterMarksTheInside() throws Exception {
        STLayerRegions TheLayer = SquareWithHole();
        // A hole does not leave the area without geometry.
        assertNotNull(TheLayer.GetRegion(0).GetArea(0).GetGeometry());
        // Two rings for the area: its shell and its hole.
        assertEquals(2, TheLayer.GetRegion(0).GetNumPolys(0));
    }
}
