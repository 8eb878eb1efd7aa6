/*
 * Draws an arrow along every segment of each curve of a vector layer. The painter accepts only
 * vector-layer containers and claims only the reference-line paint type, so DrawRefLines is where
 * its drawing happens. Each arrow outline comes from STPolyUtil.GetArrow and is drawn by the view
 * as a closed line. Its settings dialog has a content tab and a visibility tab.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Container;

public class STPainterEdgeDirection extends STPainter {

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.DEVELOPMENT;
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        super.AddMenuItems(ThePopupMenu);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
    }

    @Override
    public boolean AllowContainer(Class ContainerClass)
    {
        // Only STLayerVectors or one of its subclasses can hold this painter; any other container
        // class is refused.
        boolean Result = false;
        if (STLayerVectors.class.isAssignableFrom(ContainerClass))
            Result = true;
        return Result;
    }

    @Override
    public boolean Paints(PAINT Type)
    {
        boolean Result = false;
        // Every other paint type returns false.
        if (Type == PAINT.DRAWS_REF_LINES)
            Result = true;
        return Result;
    }


    @Override
    public void DrawRefLines(STView TheView, double[][] CurveRefXs, double[][] CurveRefYs, double[][] CurveRefZs, int[] CurveNumPoints, STTable TheTable, int Row, boolean Closed) throws Exception
    {
        double[] RefXs = null;
        double[] RefYs = null;

        // Paint each line.
        for (int i = 0;i < CurveRefXs.length;i++)
        {
            // Get the number of points.
            int NumPoints = CurveNumPoints[i];

            // A curve with N points gives N-1 segments, so 4 points draw 3 arrows; a curve with 0
            // or 1 point draws nothing.
            for (int j = 0;j < NumPoints - 1;j++)
            {
                RefXs = CurveRefXs[i];
                RefYs = CurveRefYs[i];
                double X1 = RefXs[j];
                double Y1 = RefYs[j];
                double X2 = RefXs[j + 1];
                double Y2 = RefYs[j + 1];

                // Every segment gets the same head proportions, so the head scales with the length
                // of its segment.
                double ProportionHeadOuterLength = 0.4;
                double ProportionHeadOuterWidth = 0.2;
                double ProportionHeadInnerLength = 0.3;
                double ProportionHeadInnerWidth = 0.05;

                // Get the arrow.
                double[][] TheArrow = STPolyUtil.GetArrow(X1, Y1, X2, Y2, ProportionHeadOuterLength, ProportionHeadOuterWidth, ProportionHeadInnerLength, ProportionHeadInnerWidth);

                // Render the arrow.
                TheView.DrawRefLines(TheArrow[0], TheArrow[1], null, TheArrow[0].length, true, 1);
            }
        }
    }

    /** Creates a new instance of STPainterEdgeDirection */
    public STPainterEdgeDirection() throws Exception
    {
        // This name is used until it is renamed elsewhere.
        SetName("Edge Direction Painter");
    }
}
