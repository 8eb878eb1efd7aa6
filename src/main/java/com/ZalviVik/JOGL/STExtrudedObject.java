/*
 * Turns a flat outline into a prism for the vertex grid base class. The outline's x and y values
 * are copied into two rings, one at plus half of Height and one at minus half, which GetVertices
 * returns. SetPoints, SetHeight and the settings tab each call ResetGrid after changing an input.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STExtrudedObject extends STVertexGrid
{
    private class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl YSizeControl = null;

        @Override
        public void SetSettingsToUI () throws Exception
        {
            // Shows the current Height in the tab and refreshes the bounds when the tab is filled.
            YSizeControl = AddTextFieldControl("Y Size:", Height);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI () throws Exception
        {
            // A changed value resets the grid before Height is stored; an unchanged value leaves
            // the grid alone.
            if (YSizeControl.GetDouble() != Height)
            {
                ResetGrid();
            }
            Height = YSizeControl.GetDouble();
        }
    }

    private double Height = 100.0;
    /**
     * Outline stored as [0] x values and [1] y values, both the same length; null until SetPoints
     * is called.
     */
    private double ThePoints[][] = null;
    private double TheVerticess[][][] = null;

    @Override
    public STBase.PHASE GetPhase ()
    {
        return STBase.PHASE.DEVELOPMENT;
    }

    @Override
    public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        STExtrudedObject.MySettingsPanel ThePanel = new STExtrudedObject.MySettingsPanel();
        TheDialog.AddTabPanel("Settings", ThePanel, true);
    }

    @Override
    protected double[][][] GetVertices () throws Exception
    {
        // Without points, the array built last time is returned, which is null before any
        // SetPoints call.
        if (ThePoints != null)
        {
            int NumPoints = ThePoints[0].length;
            TheVerticess = new double[2][NumPoints][3];

            for (int i = 0; i < NumPoints; i++)
            {
                // Points are read back to front, so both rings run in the reverse of the outline's
                // order. Z is plus half the height on ring 0 and minus half on ring 1, for example
                // 50 and -50 at the default 100.
                double X = ThePoints[0][NumPoints - i - 1];
                double Y = ThePoints[1][NumPoints - i - 1];
                double Z = Height * 0.5;

                TheVerticess[0][i][0] = X;
                TheVerticess[0][i][1] = Y;
                TheVerticess[0][i][2] = Z;
                TheVerticess[1][i][0] = X;
                TheVerticess[1][i][1] = Y;
                TheVerticess[1][i][2] = -Z;
            }
        }

        return TheVerticess;
    }

    public STExtrudedObject () throws Exception
    {
        SetRenderSmooth(true);
        SetSidesConnect(true);
    }

    public void SetHeight (double NewHeight)
    {
        Height = NewHeight;
        ResetGrid();
    }

    public void SetPoints (double NewPoints[][])
    {
        ThePoints = NewPoints;
        ResetGrid();
    }
}
