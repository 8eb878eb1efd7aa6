/*
 * Creates a regions layer without any inputs. It sets the layer's topological flag and region type
 * and, when data adding is on, fills the layer with fixed sample shapes around the origin. Options
 * live in fields on the outer object: the nested settings panel seeds its controls from them and
 * writes them back, and Process reads them when it runs. Linestring mode gives two three-point
 * lines in 2D or one line in 3D. Element mode gives two adjacent squares in 2D, each ring rotated
 * by a start index through SetupData, or one four-point ring in 3D.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Vector.STRegion;

public class STRegionCreator extends STTransformVector
{
    /**
     * Chooses between the 2D samples, which are two features, and the single 3D sample with z
     * values.
     */
    private boolean ThreeD = false;
    private boolean AddData= true;
    /**
     * Only ELEMENTS and LINESTRINGS produce sample data; any other type set through SetType
     * reaches the default branch of Process and adds no features.
     */
    private STRegion.TYPE Which = STRegion.TYPE.ELEMENTS;
    private boolean Topological = true;

    /**
     * Start offsets passed to SetupData for the two 2D squares; each must lie in 0..3, otherwise
     * the copy reads outside the four-point arrays. With 0 the rings keep their listed corner
     * order.
     */
    private int Edge1StartIndex = 0;
    private int Edge2StartIndex = 0;
    private boolean MultiplePoints = false;

    private class MySettingsPanel extends STControlPanel
    {
        private STComboBoxControl TheTypeComboBox = null;
        private STCheckBoxControl The3D = null;
        private STCheckBoxControl AddDataCheckBox = null;
        private STCheckBoxControl TopologicalControl = null;
        private STTextFieldControl Edge1StartIndexControl = null;
        private STTextFieldControl Edge2StartIndexControl = null;
        private STCheckBoxControl Edge2BackwardsControl = null;
        private STCheckBoxControl MultiplePointsControl = null;

        /**
         * Adds the type, 3D, data, topology and multiple-points controls, each seeded from the
         * outer fields so the dialog shows the current settings, then resizes the panel to fit
         * them.
         */
        public void SetSettingsToUI() throws Exception
        {
            // The combo box offers just the two types that Process builds sample data for.
            STRegion.TYPE[] SupportedTypes = { STRegion.TYPE.ELEMENTS, STRegion.TYPE.LINESTRINGS };
             TheTypeComboBox = AddComboBoxControl("Type:", SupportedTypes, Which);


            The3D = AddCheckBoxControl("Make 3D", ThreeD);

            AddDataCheckBox = AddCheckBoxControl("Add Data", AddData);

            TopologicalControl = AddCheckBoxControl("Topological", Topological);

            MultiplePointsControl = AddCheckBoxControl("MultiplePoints", MultiplePoints);

            UpdateBounds();
        }

        /**
         * Copies each control back into the outer fields; the controls are null until
         * SetSettingsToUI has run, so that call has to come first.
         */
        public void GetSettingsFromUI() throws Exception
        {
            Which = (STRegion.TYPE)TheTypeComboBox.GetSelectedItem();

            ThreeD = The3D.GetSelected();

            AddData = AddDataCheckBox.GetSelected();

            Topological = TopologicalControl.GetSelected();



            MultiplePoints = MultiplePointsControl.GetSelected();

        }
    }

    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    public String GetMenuItemText()
    {
        return "Create...";
    }


    /**
     * No inputs: the output is generated here rather than derived from other layers.
     */
    public int GetNumInputs()
    {
        return 0;
    }
    public int GetNumOutputs()
    {
        return 1;
    }


    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "New";
    }




    /**
     * The single output is a regions layer, which matches the cast at the start of Process.
     */
    public Class [] GetOutputClasses(int Index) throws Exception
    {
        Class [] ThoseClasses = { STLayerRegions.class };
        return ThoseClasses;
    }
    

    // Copies the coordinates into the first ring, starting at Index and wrapping around
    private void SetupData(double [] Xs, double [] Ys, int Index, double [] [] [] [] TheData)
    {
        // The ring length follows Xs, and Ys must be at least as long.
        final int NumCoordinates = Xs.length;

        // New x and y arrays replace whatever TheData[0][0] held in its first two slots, so the
        // caller only has to size that axis level.
        TheData[0][0][0] = new double [NumCoordinates];
        TheData[0][0][1] = new double [NumCoordinates];


        // Index walks forward and wraps to 0 after the last point: for Index 2 with Xs
        // {-10,-10,10,10} the ring's x values become 10, 10, -10, -10. An Index outside
        // 0..length-1 throws on the first read, because the wrap test only matches an exact step
        // onto the length.
        for (int i = 0; i < Xs.length; i++)
        {
            TheData[0][0][0][i] = Xs[Index];
            TheData[0][0][1][i] = Ys[Index];

            if (++Index == NumCoordinates)
                Index = 0;
        }
    }

    public void Process(STContent [] Inputs, STContent [] Outputs) throws Exception
    {
        // The caller must already have created the output; a null slot is reported as an error
        // rather than a layer being made here.
        STLayerRegions TheLayer = (STLayerRegions) Outputs[0];

        if (TheLayer == null)
            throw new Exception("Sorry, the output layer is not setup");



        try
        {
            // Topology and region type are applied even when AddData is off, which leaves an empty
            // layer of the chosen kind.
            TheLayer.SetTopological(this.Topological);
            TheLayer.SetRegionType(Which);

            if (AddData)
            {
                switch(Which)
                {
                    case LINESTRINGS :
                    {
                        if (!ThreeD)
                        {
                            TheLayer.SetNumFeatures(2);

                            // Arrays are indexed [0][0][axis][point], with axis 0 for x, 1 for y
                            // and 2 for z; this one has two axes and three points.
                            double [][][][] TheData = new double[1][1][2][3];

                            TheData[0][0][0][0] = -10;
                            TheData[0][0][1][0] = -10;

                            TheData[0][0][0][1] = -10;
                            TheData[0][0][1][1] = 10;


                            TheData[0][0][0][2] = 10;
                            TheData[0][0][1][2] = 10;


                            STRegion TheRegion = TheLayer.GetRegion(0);
                            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
                            TheRegion.SetRegion(TheData);


                            // Second one
                            TheData = new double[1][1][2][3];

                            // The second line starts at (10,-10) and passes through (10,10), which
                            // is the first line's end point, before running to (20,10).
                            TheData[0][0][0][0] = 10;
                            TheData[0][0][1][0] = -10;


                            TheData[0][0][0][1] = 10;
                            TheData[0][0][1][1] = 10;


                            TheData[0][0][0][2] = 20;
                            TheData[0][0][1][2] = 10;


                            TheRegion = TheLayer.GetRegion(1);
                            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
                            TheRegion.SetRegion(TheData);
                        }
                        else //ThreeD
                        {
                            // Three axes and three points: (-10,-10,-10), (-10,10,0) and
                            // (10,10,10).
                            double [][][][] TheData = new double[1][1][3][3];

                            TheData[0][0][0][0] = -10;
                            TheData[0][0][1][0] = -10;
                            TheData[0][0][2][0] = -10;


                            TheData[0][0][0][1] = -10;
                            TheData[0][0][1][1] = 10;
                            TheData[0][0][2][1] = 0;


                            TheData[0][0][0][2] = 10;
                            TheData[0][0][1][2] = 10;
                            TheData[0][0][2][2] = 10;

                            TheLayer.SetNumFeatures(1);
                            STRegion TheRegion = TheLayer.GetRegion(0);
                            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
                            // SetNumDimensions(3) matches the three axes allocated in TheData.
                            TheRegion.SetNumDimensions(3);
                            TheRegion.SetRegion(TheData);
                        }
                        break;
                    }

                    case ELEMENTS :
                    {
                        if (!ThreeD)
                        {
                            // this should produce 2 elements of 4 points each:

                            TheLayer.SetNumFeatures(2);

                            // The first square spans -10..10 in both x and y; Edge1StartIndex
                            // picks the corner where its ring begins.
                            double [] X1s = { -10, -10, 10, 10 };
                            double [] Y1s = { -10, 10, 10, -10 };

                            // Only the axis level is sized; SetupData allocates the coordinate
                            // arrays.
                            double [][][][] TheData = new double[1][1][2][];
                            SetupData(X1s, Y1s, Edge1StartIndex, TheData);

                            STRegion TheRegion = TheLayer.GetRegion(0);

                            TheRegion.SetType(STRegion.TYPE.ELEMENTS);
                            TheRegion.SetRegion(  TheData);

                            // Second one


                            TheData = new double[1][1][2][4];


                            // The second square spans 10..20 in x, so its edge at x = 10 coincides
                            // with the first square's right edge, sharing the corners (10,-10) and
                            // (10,10).
                            double [] X2s = { 10, 10, 20, 20 };
                            double [] Y2s = { -10, 10, 10, -10 };

                            SetupData(X2s, Y2s, Edge2StartIndex, TheData);

                            TheRegion = TheLayer.GetRegion(1);

                            TheRegion.SetType(STRegion.TYPE.ELEMENTS);
                            TheRegion.SetRegion(  TheData);
                        }
                        else //ThreeD
                        {
                            // A single four-point ring whose corners lie at z values -10, 0, 10
                            // and 0.
                            double [][][][] TheData = new double[1][1][3][4];

                            TheData[0][0][0][0] = -10;
                            TheData[0][0][1][0] = -10;
                            TheData[0][0][2][0] = -10;


                            TheData[0][0][0][1] = -10;
                            TheData[0][0][1][1] = 10;
                            TheData[0][0][2][1] = 0;


                            TheData[0][0][0][2] = 10;
                            TheData[0][0][1][2] = 10;
                            TheData[0][0][2][2] = 10;

                            TheData[0][0][0][3] = 10;
                            TheData[0][0][1][3] = -10;
                            TheData[0][0][2][3] = 0;

                            TheLayer.SetNumFeatures(1);
                            STRegion TheRegion = TheLayer.GetRegion(0);
                            TheRegion.SetType(STRegion.TYPE.ELEMENTS);
                            TheRegion.SetNumDimensions(3);
                            TheRegion.SetRegion(TheData);
                        }

                        break;
                    } //end case ELEMENTS
                    default:
                    {
                        break;
                    }


                } // switch (Which)
            } // if (AddData)
        }
        catch(Exception E)
        {
            throw E;
        }
    }

    /**
     * Keeps the base class panels and adds this creator's own settings tab after them.
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);

        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    public STRegionCreator() throws Exception
    {
        SetName("New Regions");
    }

    /**
     * Sets the region type without the dialog; the value also becomes the initial selection in the
     * type combo box.
     */
    public void SetType(STRegion.TYPE New)
    {
        Which = New;
    }
}
