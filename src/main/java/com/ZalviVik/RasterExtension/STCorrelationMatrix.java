/*
 * Computes a square matrix of pairwise correlation coefficients between raster layers chosen in a
 * settings tab, using either Pearson's or Spearman's method. MySettingsPanel fills TheRasters and
 * TheType from the dialog, ProcessTile fills TheCoefficients from TheRasters, and ProcessEnd opens
 * a dialog whose Results and Output panels read both arrays. The settings must therefore be read
 * before processing, and processing must finish before the result panels are built. No output
 * layers are produced; the matrix is shown on screen and can be saved as a CSV file.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

public class STCorrelationMatrix extends STTransformRasterCombiner
{
    public static enum CORRELATION_TYPE
    {
        PEARSONS,
        SPEARMANS
    };

    /**
     * Pixel width of each coefficient label in the results grid, which is narrower than the
     * 140-pixel column spacing.
     */
    private int WidthOfMatrix = 100;
    private CORRELATION_TYPE TheType = CORRELATION_TYPE.PEARSONS;
    /**
     * TheRasters is set by MySettingsPanel.GetSettingsFromUI and TheCoefficients by ProcessTile;
     * both stay null until then, and the result panels index them without checks.
     */
    private STRaster[] TheRasters = null;
    private double[][] TheCoefficients = null;

    @Override
    public String GetMenuItemText()
    {
        return "Correlation Matrix...";
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }

    @Override
    public int GetNumInputs()
    {
        // The rasters that are correlated come from the input list control, not from the Inputs
        // array passed to ProcessTile.
        return 2;
    }

    @Override
    public int GetNumOutputs()
    {
        return 0;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Correlation Matrix";
    }

    @Override
    public void ProcessTile(int Cycle,STContent[] Inputs,STContent[] TheOutputs) throws Exception
    {
        // The matrix is reallocated on each call, replacing any earlier result; with an empty
        // raster list it is 0 by 0 and the loops below do nothing.
        TheCoefficients = new double[TheRasters.length][TheRasters.length];

        try
        {
            StartProgress("Creating matrix","");

            // NumElements and the i*j values only feed the progress text; for 3 rasters
            // NumElements is 3*2 = 6.
            int NumElements = TheRasters.length*(TheRasters.length-1);

            // Only the upper triangle of the matrix is computed; a raster correlates 1 with itself
            for(int i=0; i<TheRasters.length; i++)
            {
                TheCoefficients[i][i] = 1.0;
                for(int j=i+1; j<TheRasters.length; j++)
                {
                    UpdateProgress("Computing element "+((i*j)+1)+" of "+NumElements,0,NumElements,i*j);

                    double TheCoefficient = 0.0;

                    // A new calculator object is created for each pair, so no state carries
                    // between pairs, and any type other than SPEARMANS takes the Pearson branch.
                    if(TheType == CORRELATION_TYPE.SPEARMANS)
                    {
                        STSpearmans TheSpearmans = new STSpearmans();
                        TheCoefficient = TheSpearmans.GetCoefficient(TheRasters[i],TheRasters[j]);
                    }
                    else
                    {
                        STPearsons TheCorrelationTest = new STPearsons();
                        TheCoefficient = TheCorrelationTest.GetPearsonsProductMomentCoefficient(TheRasters[i],TheRasters[j]);
                    }

                    // Only cells with j>i are written here, so [j][i] keeps its default 0.0; for 3
                    // rasters this sets [0][1], [0][2] and [1][2] besides the three diagonal 1.0
                    // values.
                    TheCoefficients[i][j] = TheCoefficient;
                }
            }
        }
        finally
        {
            // Runs in finally so the progress display is closed even when a coefficient
            // calculation throws.
            EndProgress();
        }
    }

    @Override
    public void ProcessEnd() throws Exception
    {
        // When dialogs are off this method shows nothing, although the coefficients were still
        // computed.
        if(GetShowDialogs())
        {
            STSettingsDialog TheDialog = new STSettingsDialog((java.awt.Frame)null,false,this,null,false);
            TheDialog.setTitle("Correlation matrix");
            // Both tabs read TheRasters and TheCoefficients as ProcessTile left them.
            TheDialog.AddTabPanel("Results",new ResultsPanel(),true);
            TheDialog.AddTabPanel("Output",new OutputPanel(),true);
            TheDialog.UpdateBounds();
            TheDialog.setVisible(true);
        }
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.STATISTICS;
    }

    public STCorrelationMatrix() throws Exception
    {
        SetName("Correlation Matrix");
    }

    private class MySettingsPanel extends STProcessPanel
    {
        private STComboBoxControl CorrelationTypeControl = null;
        private STInputListControl PredictorControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The list control is bound to input index 0 of this process, and the combo box is
            // preselected with the current TheType so reopening the dialog keeps the last choice.
            PredictorControl = AddInputListControl("Covariate Layers:",0,STCorrelationMatrix.this);

            CorrelationTypeControl = AddComboBoxControl("CorrelationType:",CORRELATION_TYPE.values(),TheType);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            JList TheList = PredictorControl.GetList();
            ListModel TheModel = TheList.getModel();

            // One slot per list entry; an STProcessDataComboBoxItem is unwrapped to its content
            // first, and an entry that is not an STLayerRaster leaves its slot null.
            TheRasters = new STRaster[TheModel.getSize()];

            for(int i=0; i<TheModel.getSize(); i++)
            {
                Object TheObject = TheModel.getElementAt(i);

                if(TheObject instanceof STProcessDataComboBoxItem)
                {
                    STProcessDataComboBoxItem ProcessDataItem = (STProcessDataComboBoxItem) TheObject;
                    TheObject = ProcessDataItem.GetContent();
                }

                if(TheObject instanceof STLayerRaster)
                {
                    STLayerRaster TheLayer = (STLayerRaster) TheObject;
                    TheRasters[i] = TheLayer.GetRaster();
                }
            }

            // The cast holds because the combo box was filled with CORRELATION_TYPE.values().
            TheType = (CORRELATION_TYPE)CorrelationTypeControl.GetSelectedItem();
        }
    }

    private class CorrelationPanel extends STProcessPanel
    {
        private void SetupColorRamp() throws Exception
        {
        }

        @Override
        public void SetSettingsToUI() throws Exception
        {
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {

        }
    }

    private class ResultsPanel extends STProcessPanel
    {
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // Column headings go across the top at x = 150 + i*140 and row headings down the left
            // at y = 40 + i*30, so with three rasters the third heading sits at x 430 and y 100;
            // each raster's parent must be an STLayerRaster for the cast.
            for(int i=0; i<TheRasters.length;i++)
            {
                STLayerRaster TheLayer = (STLayerRaster)TheRasters[i].GetParent();
                String TheName = TheLayer.GetName();

                JLabel TheLabel = STGUIUtil.NewLabel(150+(i*140),10,140,20,TheName);

                this.add(TheLabel);
            }

            for(int i=0; i<TheRasters.length;i++)
            {
                STLayerRaster TheLayer = (STLayerRaster)TheRasters[i].GetParent();
                String TheName = TheLayer.GetName();

                JLabel TheLabel = STGUIUtil.NewLabel(10,40+(i*30),140,20,TheName);

                this.add(TheLabel);
            }

            for(int i=0; i<TheRasters.length;i++)
            {
                for(int j=0; j<TheRasters.length;j++)
                {
                    // Cell [i][j] is placed in column i and row j, with FormatDouble given 6 as
                    // its second argument.
                    String Temp = STStringUtil.FormatDouble(TheCoefficients[i][j],6);

                    JLabel TheLabel = STGUIUtil.NewLabel(150+(i*140),40+(j*30),WidthOfMatrix,20,Temp);

                    this.add(TheLabel);
                }
            }

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {

        }
    }

    private class OutputPanel extends STProcessPanel
    {
        private STButtonControl OutputControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            OutputControl = AddButtonControl("Output");
            OutputControl.AddActionListener(new STActionListener()
            {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    // A null path from the chooser skips the write entirely.
                    String TheFilePath = STFileChooser.GetFilePath("",STFileText.CSV, STIO.MODE.SAVE, new STFileFormatter[] {STFileText.CSV}, "File for matrix");

                    if(TheFilePath != null)
                    {
                        // One header line plus one line per raster; for layers A and B the header
                        // is ",A,B" and each row begins with its layer name followed by one
                        // comma-prefixed value per column.
                        String[] Lines = new String[TheRasters.length+1];

                        String Temp = ",";

                        // The initial "," leaves the first cell empty above the row names; every
                        // name after the first gets a preceding comma.
                        for(int i=0; i<TheRasters.length;i++)
                        {
                            STLayerRaster TheLayer = (STLayerRaster)TheRasters[i].GetParent();

                            if(i != 0)
                                Temp = Temp+",";

                            Temp = Temp + TheLayer.GetName();
                        }

                        Lines[0] = Temp;

                        for(int i=0; i<TheRasters.length;i++)
                        {
                            Temp = "";

                            STLayerRaster TheLayer = (STLayerRaster)TheRasters[i].GetParent();

                            Temp = Temp + TheLayer.GetName();

                            // Columns start at j=0, matching the header loop, so every column of
                            // the matrix is written.
                            for(int j=0; j<TheRasters.length;j++)
                            {
                                Temp = Temp + ",";
                                Temp = Temp + STStringUtil.FormatDouble(TheCoefficients[i][j],6);
                            }

                            Lines[i+1] = Temp;
                        }

                        // Row i of the file holds TheCoefficients[i][0..n-1], whereas the Results
                        // panel lays the same index i out as a column.
                        STFileText.SaveLines(TheFilePath,Lines);
                    }
                }
            });
            UpdateBounds();
        }
    }
}
