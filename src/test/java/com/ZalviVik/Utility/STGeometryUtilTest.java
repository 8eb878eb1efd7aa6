package com.ZalviVik.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The polygon rules that area measuring and point-in-polygon selection rest on. */
public class STGeometryUtilTest {
    // an L-shaped polygon, counter-clockwise: area 3
    private static final double[] XS = {0, 2, 2, 1, 1, 0};
    /**
     * Area is a 2 x 1 strip plus the 1 x 1 upright: 3.
     */
    private static final double[] YS = {0, 0, 1, 1, 2, 2};

    @Test
    public void areaIsTheSameForEitherWinding() {
        assertEquals(3.0, STGeometryUtil.FindArea(XS, YS, 6), 1e-12);
        // The same vertices in clockwise order; the area must still come out positive.
        double[] rx = {0, 0, 1, 1, 2, 2};
        double[] ry = {0, 2, 2, 1, 1, 0};
        assertEquals(3.0, STGeometryUtil.FindArea(rx, ry, 6), 1e-12);
    }

    @Test
    public void insideTellsTheNotchFromTheBody() {
        assertTrue(STGeometryUtil.InsideAPolygon(0.5, 1.5, XS, YS, 6));
        assertFalse(STGeometryUtil.InsideAPolygon(1.5, 1.5, XS, YS, 6));
        // a ray through a vertex at the height of the notch's floor
        assertTrue(STGeometryUtil.InsideAPolygon(0.5, 1.0, XS, YS, 6));
        // A count of 2 uses only the first two vertices. That is a degenerate polygon with nothing
        // inside it.
        assertFalse(STGeometryUtil.InsideAPolygon(0.5, 0.5, XS, YS, 2));
    }

    @Test
    public void insideCountsACrossingAtTheFirstVertex() {
        // a diamond whose first vertex (2, 0) is on the ray from its centre
        double[] dx = {2, 0, -2, 0};
        double[] dy = {0, 2, 0, -2};
        assertTrue(STGeometryUtil.InsideAPolygon(0, 0, dx, dy, 4));
    }

    @Test
    public void segmentsCrossAVerticalSegmentGivenTopFirst() {
        // The segments are (0, 10)-(0, 0) and (-5, 0)-(5, 10), which lies on y = x + 5, so they
        // meet at (0, 5).
        double[] p = STGeometryUtil.FindLineSegmentIntersection(0, 10, 0, 0, -5, 0, 5, 10);
        assertEquals(0.0, p[0], 1e-12);
        assertEquals(5.0, p[1], 1e-12);
    }
}
